package hu.welvirel.onlineradioapplication.util;

/**
 * Enumeration for the current playback state.
 * PLAYING: The media is playing right now
 * PAUSED: The player has been paused
 * BUFFERING: The player is buffering the next media
 * IDLE: No media is playing in the player
 */
public enum PlaybackState {
    /**
     * PLAYING, PAUSED, BUFFERING and IDLE describe the player's current state.
     */
    PLAYING,
    PAUSED,
    BUFFERING,
    IDLE
}
