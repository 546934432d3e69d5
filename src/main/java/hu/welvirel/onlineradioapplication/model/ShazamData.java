/*
 * Track lookup result read from JSON: title, artist and two link strings, with unknown fields
 * ignored.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShazamData {

    private String title;
    private String artist;
    private String youtube;
    private String itunes;

}
