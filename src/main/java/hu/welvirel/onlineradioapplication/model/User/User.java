/*
 * Jackson-mapped account record that nests Settings and SubscriptionData; unknown JSON keys are
 * skipped, and the hand-written settings accessors take the place of those Lombok @Data would
 * generate.
 */
package hu.welvirel.onlineradioapplication.model.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    String u_id;
    String u_email;
    String u_last_login;
    Settings settings;
    SubscriptionData subscription;

    public User() {
        super();
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }
}
