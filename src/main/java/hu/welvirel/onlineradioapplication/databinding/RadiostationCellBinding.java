/*
 * Binds the radiostation_cell layout to typed fields. inflate turns the layout resource into a
 * view tree and passes it to bind, which looks up five child views by id. The private constructor
 * then stores those views together with the root. Callers either inflate a new cell or call bind
 * on a view they already hold, and both paths end in bind, so a missing view fails the same way in
 * each. The root must be a RelativeLayout, and radioStationCell holds that same root object rather
 * than a child.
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

import com.google.android.material.imageview.ShapeableImageView;

import hu.welvirel.onlineradioapplication.R;

public final class RadiostationCellBinding implements ViewBinding {
  /**
   * The radio station list layout cell
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Drag indicator icon
   */
  @NonNull
  public final ImageView dragIcon;

  /**
   * The given radio station's image
   */
  @NonNull
  public final ShapeableImageView radioImage;

  /**
   * The radio station list layout cell
   */
  @NonNull
  public final RelativeLayout radioStationCell;

  /**
   * The subtitle of the cell what info the radiostation should show like current song info/listen count etc.
   */
  @NonNull
  public final TextView radioStationSong;

  /**
   * The title of the given list cell.
   */
  @NonNull
  public final TextView radioStationTitle;

  /**
   * Type indicator icon of the cell
   */
  @NonNull
  public final ImageView typeIndicator;

  /**
   * Only bind calls this constructor, and it passes views it has already checked for null.
   */
  private RadiostationCellBinding(@NonNull RelativeLayout rootView, @NonNull ImageView dragIcon,
      @NonNull ShapeableImageView radioImage, @NonNull RelativeLayout radioStationCell,
      @NonNull TextView radioStationSong, @NonNull TextView radioStationTitle,
      @NonNull ImageView typeIndicator) {
    this.rootView = rootView;
    this.dragIcon = dragIcon;
    this.radioImage = radioImage;
    this.radioStationCell = radioStationCell;
    this.radioStationSong = radioStationSong;
    this.radioStationTitle = radioStationTitle;
    this.typeIndicator = typeIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadiostationCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadiostationCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from it
    // without adding the view. Adding happens below only when asked, so a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.radiostation_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadiostationCellBinding bind(@NonNull View rootView) {
    // id is set before each lookup so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block to the throw below, so only the first
    // missing id in lookup order is reported. For example, if drag_icon and typeIndicator are both
    // absent, the message names drag_icon.
    missingId: {
      id = R.id.drag_icon;
      ImageView dragIcon = rootView.findViewById(id);
      if (dragIcon == null) {
        break missingId;
      }

      id = R.id.radioImage;
      ShapeableImageView radioImage = rootView.findViewById(id);
      if (radioImage == null) {
        break missingId;
      }

      // The cell field is the root itself, taken by cast rather than by id lookup. A root of any
      // other type throws ClassCastException here.
      RelativeLayout radioStationCell = (RelativeLayout) rootView;

      id = R.id.radioStationSong;
      TextView radioStationSong = rootView.findViewById(id);
      if (radioStationSong == null) {
        break missingId;
      }

      id = R.id.radioStationTitle;
      TextView radioStationTitle = rootView.findViewById(id);
      if (radioStationTitle == null) {
        break missingId;
      }

      id = R.id.typeIndicator;
      ImageView typeIndicator = rootView.findViewById(id);
      if (typeIndicator == null) {
        break missingId;
      }

      return new RadiostationCellBinding((RelativeLayout) rootView, dragIcon, radioImage,
          radioStationCell, radioStationSong, radioStationTitle, typeIndicator);
    }
    // getResourceName turns the int id into a full name of the form package:id/entry for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
