/*
 * Binds the song_cell layout to typed fields. The root is a RelativeLayout holding a title
 * TextView and an ImageView. Both inflate overloads funnel into bind, which resolves each child by
 * id in a fixed order and builds the binding only when all are found. songCell is not a separate
 * child: it is the root cast to RelativeLayout, the same object getRoot returns.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class SongCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The title of the given list cell.
   */
  @NonNull
  public final TextView radioStationTitle;

  /**
   * the song list layout cell
   */
  @NonNull
  public final RelativeLayout songCell;

  /**
   * The image of the given song
   */
  @NonNull
  public final ImageView songImage;

  private SongCellBinding(@NonNull RelativeLayout rootView, @NonNull TextView radioStationTitle,
      @NonNull RelativeLayout songCell, @NonNull ImageView songImage) {
    this.rootView = rootView;
    this.radioStationTitle = radioStationTitle;
    this.songCell = songCell;
    this.songImage = songImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SongCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SongCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. Attaching is done manually below, so
    // attachToParent true with a null parent cannot work.
    View root = inflater.inflate(R.layout.song_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SongCellBinding bind(@NonNull View rootView) {
    // id is set before each lookup so a missing view can be reported by name.
    int id;
    // A break from this block skips the return and reaches the throw. The radioStationTitle id is
    // set first, so when both views are absent, that name is the one reported.
    missingId: {
      id = R.id.radioStationTitle;
      TextView radioStationTitle = rootView.findViewById(id);
      if (radioStationTitle == null) {
        break missingId;
      }

      // The root is reused as the cell view with a plain cast. A non-RelativeLayout root fails
      // here with ClassCastException before songImage is looked up.
      RelativeLayout songCell = (RelativeLayout) rootView;

      id = R.id.songImage;
      ImageView songImage = rootView.findViewById(id);
      if (songImage == null) {
        break missingId;
      }

      return new SongCellBinding((RelativeLayout) rootView, radioStationTitle, songCell, songImage);
    }
    // The failing id is turned into its resource name so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
