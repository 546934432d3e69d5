/*
 * Binds the song_pager_view_layout layout to typed fields. The root is a FrameLayout holding five
 * ImageViews: a cover image, two paging arrows and two vote buttons. inflate builds the view tree
 * from the resource and passes it to bind. bind looks up each image by id in order and stops at
 * the first absent one with a NullPointerException naming it. Unlike the cell bindings, the root
 * is cast only at the final constructor call, after every lookup has succeeded.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class SongPagerViewLayoutBinding implements ViewBinding {
  /**
   * FrameLayout holding the cover images.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The album cover image
   */
  @NonNull
  public final ImageView albumCoverList;

  /**
   * Moves the page left to show more song covers.
   */
  @NonNull
  public final ImageView pageLeftArrow;

  /**
   * Moves the page right to show more song covers.
   */
  @NonNull
  public final ImageView pageRightArrow;

  /**
   * Votes the currently displayed song down.
   */
  @NonNull
  public final ImageView voteDown;

  /**
   * Votes the currently displayed song up.
   */
  @NonNull
  public final ImageView voteUp;

  private SongPagerViewLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView albumCoverList, @NonNull ImageView pageLeftArrow,
      @NonNull ImageView pageRightArrow, @NonNull ImageView voteDown, @NonNull ImageView voteUp) {
    this.rootView = rootView;
    this.albumCoverList = albumCoverList;
    this.pageLeftArrow = pageLeftArrow;
    this.pageRightArrow = pageRightArrow;
    this.voteDown = voteDown;
    this.voteUp = voteUp;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SongPagerViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SongPagerViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root parent-derived layout params but
    // leaves it unattached. The explicit addView below does the attaching, which needs parent to
    // be non-null.
    View root = inflater.inflate(R.layout.song_pager_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SongPagerViewLayoutBinding bind(@NonNull View rootView) {
    // id is set before each lookup so a missing view can be reported by name.
    int id;
    // Lookups run in the order album_cover_list, pageLeftArrow, pageRightArrow, vote_down,
    // vote_up. A break at any step jumps past the return to the throw, reporting that one id. For
    // example, if only vote_up is missing, the four earlier lookups succeed and the message names
    // vote_up.
    missingId: {
      id = R.id.album_cover_list;
      ImageView albumCoverList = rootView.findViewById(id);
      if (albumCoverList == null) {
        break missingId;
      }

      id = R.id.pageLeftArrow;
      ImageView pageLeftArrow = rootView.findViewById(id);
      if (pageLeftArrow == null) {
        break missingId;
      }

      id = R.id.pageRightArrow;
      ImageView pageRightArrow = rootView.findViewById(id);
      if (pageRightArrow == null) {
        break missingId;
      }

      id = R.id.vote_down;
      ImageView voteDown = rootView.findViewById(id);
      if (voteDown == null) {
        break missingId;
      }

      id = R.id.vote_up;
      ImageView voteUp = rootView.findViewById(id);
      if (voteUp == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, so a root of another type throws
      // ClassCastException even though all five children were found.
      return new SongPagerViewLayoutBinding((FrameLayout) rootView, albumCoverList, pageLeftArrow,
          pageRightArrow, voteDown, voteUp);
    }
    // id holds the last lookup attempted, which is the one that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
