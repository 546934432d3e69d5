/*
 * Jackson-bound record of seven string fields whose snake_case names are the JSON keys themselves;
 * unknown keys are ignored and Lombok generates accessors.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationPopup {
    private String np_id;
    private String np_token;
    private String np_title;
    private String np_description;
    private String np_app_version;
    private String np_app_ver_visit;
    private String np_app_visit;
}
