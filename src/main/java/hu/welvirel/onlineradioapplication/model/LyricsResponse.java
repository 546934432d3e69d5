/*
 * Jackson-bound lyrics reply with text and status strings; unknown JSON keys are ignored.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class LyricsResponse {
    private String txt;
    private String status;
}
