/*
 * Station settings read from JSON. Each string is stored under its JSON key name, alongside a
 * scheduleOn flag, and unknown keys are skipped.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RadioSettings {

    private String fb_cover;
    private String play_250_250;
    private String play_512;
    private String play_256;
    private String list_45;
    private String program_guide;
    private String comment_send_radio;
    private boolean scheduleOn;

}
