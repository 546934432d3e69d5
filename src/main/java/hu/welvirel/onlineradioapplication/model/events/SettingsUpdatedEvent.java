/*
 * Carries one UserResponse as an event payload, given at construction and readable or replaceable
 * through its accessors.
 */
package hu.welvirel.onlineradioapplication.model.events;

import hu.welvirel.onlineradioapplication.model.UserResponse;

public class SettingsUpdatedEvent {
    UserResponse response;

    public UserResponse getResponse() {
        return response;
    }

    public void setResponse(UserResponse response) {
        this.response = response;
    }

    public SettingsUpdatedEvent(UserResponse response) {
        this.response = response;
    }
}
