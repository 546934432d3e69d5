package hu.welvirel.onlineradioapplication.util;

/**
 *  Enumeration for the location of playback.
 *  LOCAL: The device that the app is running in
 *  REMOTE: Another device
 */
public enum PlaybackLocation {
   /**
    * Playback happens on this device.
    */
   LOCAL,
   REMOTE
}
