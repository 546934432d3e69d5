/*
 * Jackson-bound app settings whose hyphenated JSON keys map onto fields; socketVer "2", socketPort
 * 8000 and gameLayer 0 apply when the JSON omits them, and unknown keys are ignored.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfig {
    @JsonProperty("socket-ver")
    String socketVer = "2";
    @JsonProperty("socket-port")
    int socketPort = 8000;
    @JsonProperty("game-layer")
    int gameLayer = 0;
    @JsonProperty("app-login")
    int appLogin;
    @JsonProperty("terms-of-use")
    String termsOfUse;
    @JsonProperty("privacy-policy")
    String privacyPolicy;
}
