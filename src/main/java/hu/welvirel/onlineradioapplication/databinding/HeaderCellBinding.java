/*
 * Binds a header cell layout made of a title, an image and the root LinearLayout, which is also
 * exposed as the song cell. inflate hands the new view tree to bind, which requires both children
 * and otherwise throws with the name of the first one that is missing.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class HeaderCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headerTitle;

  /**
   * Refers to the very same object that getRoot returns, not to a separate child view, so changes
   * through either reference affect one view.
   */
  @NonNull
  public final LinearLayout songCell;

  @NonNull
  public final ImageView songImage;

  private HeaderCellBinding(@NonNull LinearLayout rootView, @NonNull TextView headerTitle,
      @NonNull LinearLayout songCell, @NonNull ImageView songImage) {
    this.rootView = rootView;
    this.headerTitle = headerTitle;
    this.songCell = songCell;
    this.songImage = songImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done afterwards by addView and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.header_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked before the image, so a layout missing both views reports headerTitle.
      id = R.id.headerTitle;
      TextView headerTitle = rootView.findViewById(id);
      if (headerTitle == null) {
        break missingId;
      }

      // The root layout itself serves as the song cell.
      LinearLayout songCell = (LinearLayout) rootView;

      id = R.id.songImage;
      ImageView songImage = rootView.findViewById(id);
      if (songImage == null) {
        break missingId;
      }

      // The root is passed twice, once as the root and once as songCell, which keeps the two
      // references identical.
      return new HeaderCellBinding((LinearLayout) rootView, headerTitle, songCell, songImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
