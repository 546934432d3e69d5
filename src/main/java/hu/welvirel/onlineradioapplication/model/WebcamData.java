/*
 * Jackson-bound holder for a single r_webcam string, with unknown JSON fields ignored.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@ToString
public class WebcamData {

    private String r_webcam;
}
