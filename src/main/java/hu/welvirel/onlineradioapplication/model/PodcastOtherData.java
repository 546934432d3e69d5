/*
 * File size and duration parsed from a podcast's a_other_data JSON; unknown keys are ignored.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PodcastOtherData {
    private int file_size;
    private int duration;
}
