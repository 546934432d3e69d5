package hu.welvirel.onlineradioapplication.model.events;

/**
 * Carries no data; posting an instance alone signals that favourites changed.
 */
public class FavChangedEvent {
    //class on its own serves the only purpose to invoke Event sending

    public FavChangedEvent() {

    }

}
