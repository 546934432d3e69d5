package hu.welvirel.onlineradioapplication.model.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * The user's settings kept on the server: the list order, the liked station ids and the "1"/"0"
 * flags, under the same names the app sends them with.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Settings {
    String order;
    List<String> fav;
    /**
     * The JSON keys hold hyphens, so Gson and Jackson both need the explicit name; the field name
     * alone would not match them.
     */
    @SerializedName("fav-on")
    @JsonProperty("fav-on")
    String favOn;
    @SerializedName("squality-on")
    @JsonProperty("squality-on")
    String squalityOn;
}
