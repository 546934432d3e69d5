/*
 * Binds a layout inflated from part_album_album_list_item to typed references for its root
 * FrameLayout and two children, a plain View and an ImageView. Both inflate overloads build the
 * view tree and pass it to bind. bind looks up each child by resource ID and either returns a
 * binding holding all three references or throws, naming the first ID it could not find.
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

public final class PartAlbumAlbumListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View albumHeaderFadeout;

  @NonNull
  public final ImageView horizontalSongDetailImage;

  private PartAlbumAlbumListItemBinding(@NonNull FrameLayout rootView,
      @NonNull View albumHeaderFadeout, @NonNull ImageView horizontalSongDetailImage) {
    this.rootView = rootView;
    this.albumHeaderFadeout = albumHeaderFadeout;
    this.horizontalSongDetailImage = horizontalSongDetailImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartAlbumAlbumListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartAlbumAlbumListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout parameters without adding
    // the view yet; it is added below only when asked, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.part_album_album_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartAlbumAlbumListItemBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks to one shared error path with id still holding the ID that
    // failed; for example, if only horizontal_song_detail_image is absent, the message ends with
    // that resource name.
    missingId: {
      id = R.id.album_header_fadeout;
      View albumHeaderFadeout = rootView.findViewById(id);
      if (albumHeaderFadeout == null) {
        break missingId;
      }

      id = R.id.horizontal_song_detail_image;
      ImageView horizontalSongDetailImage = rootView.findViewById(id);
      if (horizontalSongDetailImage == null) {
        break missingId;
      }

      return new PartAlbumAlbumListItemBinding((FrameLayout) rootView, albumHeaderFadeout,
          horizontalSongDetailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
