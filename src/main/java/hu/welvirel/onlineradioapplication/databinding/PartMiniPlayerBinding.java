/*
 * Binds the part_mini_player layout, a LinearLayout root holding two TextViews, two ImageButtons
 * and two ImageViews. inflate creates the tree and calls bind. bind first takes the root itself as
 * miniPlayerView, then finds the six children by ID, and throws with the first missing ID's
 * resource name if any lookup fails.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class PartMiniPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView; bind sets both from the one root view.
   */
  @NonNull
  public final LinearLayout miniPlayerView;

  @NonNull
  public final TextView miniTitle;

  @NonNull
  public final ImageButton playerClose;

  @NonNull
  public final ImageButton playerStopPlay;

  @NonNull
  public final ImageView radioImage;

  @NonNull
  public final TextView radioStationSong;

  @NonNull
  public final ImageView typeIndicator;

  private PartMiniPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout miniPlayerView, @NonNull TextView miniTitle,
      @NonNull ImageButton playerClose, @NonNull ImageButton playerStopPlay,
      @NonNull ImageView radioImage, @NonNull TextView radioStationSong,
      @NonNull ImageView typeIndicator) {
    this.rootView = rootView;
    this.miniPlayerView = miniPlayerView;
    this.miniTitle = miniTitle;
    this.playerClose = playerClose;
    this.playerStopPlay = playerStopPlay;
    this.radioImage = radioImage;
    this.radioStationSong = radioStationSong;
    this.typeIndicator = typeIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartMiniPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartMiniPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the inflated root as the return value; adding it
    // to parent is done separately and needs parent to be non-null.
    View root = inflater.inflate(R.layout.part_mini_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartMiniPlayerBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even when all children are present.
    LinearLayout miniPlayerView = (LinearLayout) rootView;

    int id;
    // Each step sets id before calling findViewById, so on a break id names the view that was
    // missing; for example, a layout lacking only typeIndicator passes five lookups and then
    // reports typeIndicator.
    missingId: {
      id = R.id.mini_title;
      TextView miniTitle = rootView.findViewById(id);
      if (miniTitle == null) {
        break missingId;
      }

      id = R.id.playerClose;
      ImageButton playerClose = rootView.findViewById(id);
      if (playerClose == null) {
        break missingId;
      }

      id = R.id.playerStopPlay;
      ImageButton playerStopPlay = rootView.findViewById(id);
      if (playerStopPlay == null) {
        break missingId;
      }

      id = R.id.radioImage;
      ImageView radioImage = rootView.findViewById(id);
      if (radioImage == null) {
        break missingId;
      }

      id = R.id.radioStationSong;
      TextView radioStationSong = rootView.findViewById(id);
      if (radioStationSong == null) {
        break missingId;
      }

      id = R.id.typeIndicator;
      ImageView typeIndicator = rootView.findViewById(id);
      if (typeIndicator == null) {
        break missingId;
      }

      return new PartMiniPlayerBinding((LinearLayout) rootView, miniPlayerView, miniTitle,
          playerClose, playerStopPlay, radioImage, radioStationSong, typeIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
