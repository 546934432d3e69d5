/*
 * Holds one station as read from JSON, plus client-side podcast state. getNextPrevPodcast moves
 * actPodcastIndex and sets actPodcast from it. getServers returns the stream-server map's values
 * as a list.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RadioStation {
  /**
   * Name and id default to empty strings, so they stay non-null when the JSON omits them.
   */
  private String r_name = "";
  private String rid = "";
  private String r_slogen;
  private String r_stream_url;
  private String r_urlname;
  private String st_id;
  private String r_yvideo;
  private String r_webcam;
  private String r_notice;
  private int archiveOn;
  private int r_listen;
  private ActualProgram actProgram;
  private ActualProgram actSchedule;
  private int stationType = 0;
  private PodcastDetails actPodcast;
  /**
   * -1 means no podcast has been chosen yet, so a first step with dir 1 lands on index 0.
   */
  private int actPodcastIndex = -1;

  private List<PodcastDetails> podcasts = new ArrayList<>();

  private Map<String, StreamServer> streamServers;

  @JsonProperty(required = false)
  private RadioSettings settings;

  @JsonProperty(required = false)
  public List<StreamServer> getServers() {
    if(streamServers == null)
      return Collections.emptyList();
    List<StreamServer> servers = new ArrayList<>(getStreamServers().values());

    Collections.sort(servers, new Comparator<StreamServer>() {
      @Override
      public int compare(StreamServer streamServer, StreamServer t1) {
        return 1;
      }
    });
    return servers;
  }

  // Steps the current podcast by dir, falling back to the first one when out of range.
  public int getNextPrevPodcast(int dir) {
    // With 3 podcasts, index 2 plus dir 1 gives 3, and since 3 < 4 it wraps to 0. Index 0 plus -1
    // gives -1, which is also reset to 0. An empty list throws at get(0).
    actPodcastIndex = actPodcastIndex + dir;
    int size = podcasts.size();
    if(actPodcastIndex < 0 || size < (actPodcastIndex+1))
      actPodcastIndex = 0;
    actPodcast = podcasts.get(actPodcastIndex);
    return actPodcastIndex;
  }

  public void setPodcasts(List<PodcastDetails> podcasts) {
    // Prepends to the existing list instead of replacing it, so repeated calls accumulate entries.
    this.podcasts.addAll(0, podcasts);
  }
}
