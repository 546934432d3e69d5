package hu.welvirel.onlineradioapplication.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A vote given on one song of the song pager; songId is the song's rs_id or, without one, its
 * title.
 */
@Data
@AllArgsConstructor
public class SongVote {
    private boolean liked;
    private String songId;
}
