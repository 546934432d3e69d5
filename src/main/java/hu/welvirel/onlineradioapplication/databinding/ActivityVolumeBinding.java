/*
 * Wraps the activity_volume layout as typed view references. inflate builds the view tree and
 * passes its root to bind. bind looks up seven required children by ID and, only when all are
 * found, stores them with the root in final fields. Callers reach the LinearLayout root through
 * getRoot and the widgets through the public fields, all fixed to the one tree they were found in.
 * If a child ID is absent, bind throws a NullPointerException that names the resource instead of
 * returning a partly filled object.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class ActivityVolumeBinding implements ViewBinding {

  /**
   * Kept private and exposed only through getRoot, whose return type narrows ViewBinding's View to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout backLayout;

  @NonNull
  public final TextView progressTitleText;

  @NonNull
  public final CheckBox saveVolumeSetting;

  @NonNull
  public final TextView saveVolumeSettingText;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView volumePercent;

  @NonNull
  public final SeekBar volumePercentSeekbar;

  private ActivityVolumeBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout backLayout,
      @NonNull TextView progressTitleText, @NonNull CheckBox saveVolumeSetting,
      @NonNull TextView saveVolumeSettingText, @NonNull TextView toolbarTitle,
      @NonNull TextView volumePercent, @NonNull SeekBar volumePercentSeekbar) {
    this.rootView = rootView;
    this.backLayout = backLayout;
    this.progressTitleText = progressTitleText;
    this.saveVolumeSetting = saveVolumeSetting;
    this.saveVolumeSettingText = saveVolumeSettingText;
    this.toolbarTitle = toolbarTitle;
    this.volumePercent = volumePercent;
    this.volumePercentSeekbar = volumePercentSeekbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout parameters from a parent and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout's own root rather than the
    // parent; a non-null parent is still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_volume, parent, false);
    // When attachToParent is true, the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVolumeBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the first view that was
    // not found.
    int id;
    // Lookups run in a fixed order, and the first null result breaks out of this labeled block;
    // reaching the return means all seven were found.
    missingId: {
      id = R.id.backLayout;
      RelativeLayout backLayout = rootView.findViewById(id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.progress_title_text;
      TextView progressTitleText = rootView.findViewById(id);
      if (progressTitleText == null) {
        break missingId;
      }

      id = R.id.save_volume_setting;
      CheckBox saveVolumeSetting = rootView.findViewById(id);
      if (saveVolumeSetting == null) {
        break missingId;
      }

      id = R.id.save_volume_setting_text;
      TextView saveVolumeSettingText = rootView.findViewById(id);
      if (saveVolumeSettingText == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.volume_percent;
      TextView volumePercent = rootView.findViewById(id);
      if (volumePercent == null) {
        break missingId;
      }

      id = R.id.volume_percent_seekbar;
      SeekBar volumePercentSeekbar = rootView.findViewById(id);
      if (volumePercentSeekbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; a root of another type throws
      // ClassCastException here.
      return new ActivityVolumeBinding((LinearLayout) rootView, backLayout, progressTitleText,
          saveVolumeSetting, saveVolumeSettingText, toolbarTitle, volumePercent,
          volumePercentSeekbar);
    }
    // Reached only through a break; it turns the numeric ID into its full resource name, so a
    // missing volume_percent_seekbar produces a message ending in id/volume_percent_seekbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
