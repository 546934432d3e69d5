/*
 * Mutable pair of a podcast id and a long time value, both set by the constructor and each
 * settable alone; setPodcastTime takes an int, which is widened to long.
 */
package hu.welvirel.onlineradioapplication.model;

public class PodcastState {
    String podcastId;
    long podcastTime;

    public PodcastState(String podcastId, long podcastTime) {
        this.podcastId = podcastId;
        this.podcastTime = podcastTime;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public void setPodcastId(String podcastId) {
        this.podcastId = podcastId;
    }

    public long getPodcastTime() {
        return podcastTime;
    }

    public void setPodcastTime(int time) {
        this.podcastTime = time;
    }
}
