/*
 * List entry pairing a PodcastDetails with two flags. The constructor sets the header flag and the
 * details, while the playing flag starts false until setPlaying changes it; accessors are
 * hand-written because the fields keep the is prefix.
 */
package hu.welvirel.onlineradioapplication.model;

public class PodcastListItem {
    PodcastDetails podcastDetails;
    boolean isHeader, isPlaying;

    public PodcastListItem(boolean header, PodcastDetails details) {
        isHeader = header;
        podcastDetails = details;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public PodcastDetails getPodcastDetails() {
        return podcastDetails;
    }

    public void setPodcastDetails(PodcastDetails podcastDetails) {
        this.podcastDetails = podcastDetails;
    }
}
