package hu.welvirel.onlineradioapplication.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What a cast session is asked to play: the stream URL with the title, subtitle and artwork shown
 * on the receiver.
 */
@Getter
@AllArgsConstructor
public class CastMediaData {
    private String url;
    private String title;
    private String subtitle;
    /**
     * There are no setters, so the values come only through the all-fields constructor.
     */
    private String imgPath;
}
