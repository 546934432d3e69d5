/*
 * Jackson-bound song metadata that builds image URLs on demand. Each call to getImageUrl or
 * getSmallImageUrl first reruns generateUrls. The getter then prefers the iTunes URL, then the
 * video thumbnail, then the plain imageUrl. The quality fields pick the large or small size suffix
 * for each source.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hu.welvirel.onlineradioapplication.util.Util;
import lombok.Data;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@ToString
public class SongDetails {

    private String itunes_pic, artist, track, rs_artist, rs_track, rs_youtube_id, time, rs_id, f_time, live, type;
    private String imageUrl = "", iTunesImageUrl = "", YTImageUrl = "";

    private String YTDefaultQuality = "/mqdefault.jpg", itunesDefaultQuality = "/source/300x300bb.jpg";
    private String YTSDQuality = "/default.jpg", itunesSDQuality = "/source/50x50bb.jpg";

    /**
     * Only one branch runs per call, so when a video id or YTImageUrl is present, iTunesImageUrl
     * keeps whatever value it had before. The startsWith check stops repeated getter calls from
     * adding the prefix to YTImageUrl twice.
     */
    private void generateUrls() {
        if (Util.NotNullOrEmpty(rs_youtube_id))
            YTImageUrl = "https://i1.ytimg.com/vi/" + rs_youtube_id;
        else if (Util.NotNullOrEmpty(YTImageUrl))
            YTImageUrl = YTImageUrl.startsWith("https://i1.ytimg.com/vi/") ? YTImageUrl : "https://i1.ytimg.com/vi/" + YTImageUrl;
        else if (Util.NotNullOrEmpty(itunes_pic) && !itunes_pic.equals("false")) {
            // A picture is kept as it is if it sits on the radio server host or is already an
            // https link. The host is the radio.server property with its scheme removed. Any other
            // value is treated as a path under the iTunes image base.
            if (itunes_pic.contains(System.getProperty("radio.server", "https://radio-app.example").replaceFirst("^https?://", "")))
                iTunesImageUrl = itunes_pic;
            else if (itunes_pic.startsWith("https://"))
                iTunesImageUrl = itunes_pic;
            else
                iTunesImageUrl = "https://is1-ssl.mzstatic.com/image/thumb/" + itunes_pic;
        } else
            iTunesImageUrl = "";
    }

    public String getImageUrl() {
        generateUrls();
        if (Util.NotNullOrEmpty(iTunesImageUrl))
            return extractImageUrl(itunesDefaultQuality);
        else if (Util.NotNullOrEmpty(YTImageUrl))
            return YTImageUrl + YTDefaultQuality;
        else
            return imageUrl;
    }

    public String getSmallImageUrl() {
        generateUrls();
        if (Util.NotNullOrEmpty(iTunesImageUrl))
            return extractImageUrl(itunesSDQuality);
        else if (Util.NotNullOrEmpty(YTImageUrl))
            return YTImageUrl + YTSDQuality;
        else
            return imageUrl;
    }

    /**
     * For example, itunes_pic "Music/a.jpg" with the large quality gives the base plus
     * "Music/a.jpg/300x300bb.jpg", because "/source" is dropped. Other paths keep "/source", and
     * radio-server images get no suffix at all.
     */
    private String extractImageUrl(String quality) {
        if (iTunesImageUrl.contains(System.getProperty("radio.server", "https://radio-app.example").replaceFirst("^https?://", "")))
            return iTunesImageUrl;
        else if ((itunes_pic.contains("Music") || itunes_pic.contains("Features") || itunes_pic.contains("Video")) && (itunes_pic.contains(".jpg") || itunes_pic.contains(".png")))
            return iTunesImageUrl + quality.replace("/source", "");
        else
            return iTunesImageUrl + quality;
    }
}
