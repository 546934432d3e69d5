/*
 * Top-level JSON response holding the app config (which starts as a fresh instance), the station
 * list and the notification popups.
 */
package hu.welvirel.onlineradioapplication.model;

import java.util.List;

import lombok.Data;

@Data
public class RadioStationResponse {
    private AppConfig appconfig = new AppConfig();
    private List<RadioStation> radios;
    private List<NotificationPopup> notipopups;

}
