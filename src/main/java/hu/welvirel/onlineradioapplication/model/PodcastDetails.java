/*
 * Jackson-bound podcast record whose a_-prefixed fields mirror the JSON keys, with a_other_data
 * carrying a nested JSON string. getFileSize and getAudioDuration first call loadOtherData, which
 * parses that string into otherData once, then read from the parsed object.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hu.welvirel.onlineradioapplication.util.JSONParser;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PodcastDetails {
    private String a_id;
    private String a_title;
    private String a_description;
    private String a_source_url;
    private String a_create_date;
    private String a_other_data;
    private String ap_id;
    private PodcastOtherData otherData;

    public String getCreateDate() {
        return a_create_date;
    }

    public int getFileSize() {
        loadOtherData();
        return otherData.getFile_size();
    }

    public int getAudioDuration() {
        loadOtherData();
        return otherData.getDuration();
    }

    // Parses the raw a_other_data JSON lazily on first access
    protected void loadOtherData() {
        // Once otherData is set it is reused, so a later change to a_other_data through its setter
        // is not reparsed.
        if (otherData == null) {
            otherData = new JSONParser().readValue(a_other_data, PodcastOtherData.class);
        }
    }
}
