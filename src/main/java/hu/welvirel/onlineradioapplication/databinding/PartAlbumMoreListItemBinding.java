/*
 * Gives typed access to the part_album_more_list_item layout: inflate builds the tree, and bind
 * checks that its one required ImageView exists before wrapping it with the root FrameLayout. A
 * missing ID ends in a NullPointerException that names it.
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

public final class PartAlbumMoreListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView horizontalSongDetailImage;

  private PartAlbumMoreListItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView horizontalSongDetailImage) {
    this.rootView = rootView;
    this.horizontalSongDetailImage = horizontalSongDetailImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartAlbumMoreListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartAlbumMoreListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView call below rather than to the inflater, so the returned
    // binding always wraps the inflated layout root; with attachToParent true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.part_album_more_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartAlbumMoreListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.horizontal_song_detail_image;
      ImageView horizontalSongDetailImage = rootView.findViewById(id);
      if (horizontalSongDetailImage == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a layout whose root is not a FrameLayout fails here
      // with ClassCastException, after the child check has passed.
      return new PartAlbumMoreListItemBinding((FrameLayout) rootView, horizontalSongDetailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
