/*
 * Binds the podcast_cell layout to typed references for four TextViews, one LinearLayout and one
 * ImageView inside it; the root RelativeLayout also serves as the podcastCell field. bind casts
 * the root first, then looks up the six children by ID in order. It either returns a binding with
 * all of them or throws a NullPointerException naming the first missing ID. Both inflate overloads
 * end in bind, so the same checks apply whether the caller inflates or supplies an existing tree.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class PodcastCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind sets both fields from its single cast.
   */
  @NonNull
  public final RelativeLayout podcastCell;

  @NonNull
  public final TextView podcastDate;

  @NonNull
  public final TextView podcastDuration;

  @NonNull
  public final LinearLayout podcastDurationCont;

  @NonNull
  public final TextView podcastFileSize;

  @NonNull
  public final ImageView podcastListControll;

  @NonNull
  public final TextView podcastTitle;

  private PodcastCellBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout podcastCell, @NonNull TextView podcastDate,
      @NonNull TextView podcastDuration, @NonNull LinearLayout podcastDurationCont,
      @NonNull TextView podcastFileSize, @NonNull ImageView podcastListControll,
      @NonNull TextView podcastTitle) {
    this.rootView = rootView;
    this.podcastCell = podcastCell;
    this.podcastDate = podcastDate;
    this.podcastDuration = podcastDuration;
    this.podcastDurationCont = podcastDurationCont;
    this.podcastFileSize = podcastFileSize;
    this.podcastListControll = podcastListControll;
    this.podcastTitle = podcastTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PodcastCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PodcastCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout parameters from parent while
    // returning the root itself; the separate addView needs parent non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.podcast_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PodcastCellBinding bind(@NonNull View rootView) {
    // Done before the lookup block, so a root of another type throws ClassCastException rather
    // than the missing-view error.
    RelativeLayout podcastCell = (RelativeLayout) rootView;

    int id;
    // The block ends either with the return or a break; reaching the lines after it means id holds
    // the lookup that returned null, for example podcastFileSize if the first three children were
    // found but that one was not.
    missingId: {
      id = R.id.podcastDate;
      TextView podcastDate = rootView.findViewById(id);
      if (podcastDate == null) {
        break missingId;
      }

      id = R.id.podcastDuration;
      TextView podcastDuration = rootView.findViewById(id);
      if (podcastDuration == null) {
        break missingId;
      }

      id = R.id.podcastDurationCont;
      LinearLayout podcastDurationCont = rootView.findViewById(id);
      if (podcastDurationCont == null) {
        break missingId;
      }

      id = R.id.podcastFileSize;
      TextView podcastFileSize = rootView.findViewById(id);
      if (podcastFileSize == null) {
        break missingId;
      }

      id = R.id.podcastListControll;
      ImageView podcastListControll = rootView.findViewById(id);
      if (podcastListControll == null) {
        break missingId;
      }

      id = R.id.podcastTitle;
      TextView podcastTitle = rootView.findViewById(id);
      if (podcastTitle == null) {
        break missingId;
      }

      return new PodcastCellBinding((RelativeLayout) rootView, podcastCell, podcastDate,
          podcastDuration, podcastDurationCont, podcastFileSize, podcastListControll, podcastTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
