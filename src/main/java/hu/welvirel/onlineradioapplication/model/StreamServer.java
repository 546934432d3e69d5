/*
 * Jackson-bound stream server entry whose toString shows its name and bandwidth, for example "Main
 * - 128 Kbps".
 */
package hu.welvirel.onlineradioapplication.model;

import android.support.v4.media.session.PlaybackStateCompat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class StreamServer {

    private String rsu_id, rsu_name, rsu_url, rsu_hash, rsu_bandwidth, rsu_error;
    /**
     * Each instance starts in STATE_NONE, with position 0 and playback speed 0.
     */
    private PlaybackStateCompat state = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_NONE, 0, 0).build();

    public String getFormattedName() {
        return rsu_name + " - " + rsu_bandwidth + " Kbps";
    }

    @Override
    public String toString() {
        return getFormattedName();
    }
}
