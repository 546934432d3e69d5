package hu.welvirel.onlineradioapplication.model.events;

/**
 * Asks the main screen to hide (true) or show again (false) the collapsed mini player.
 */
public class HideMiniPlayerEvent {
    /**
     * Set only in the constructor; the event carries no other state.
     */
    boolean hide;

    public HideMiniPlayerEvent(boolean hide) {
        this.hide = hide;
    }

    public boolean isHide() {
        return hide;
    }
}
