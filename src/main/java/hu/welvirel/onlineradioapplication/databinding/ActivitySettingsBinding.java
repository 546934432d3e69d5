/*
 * Binds the activity_settings layout: thirteen child views, four checkboxes, five text views,
 * three LinearLayouts and a RelativeLayout, are found by id and kept in final fields alongside the
 * LinearLayout root. inflate builds the tree from the layout and feeds it to bind, which can also
 * wrap an existing tree. bind stops at the first absent id and throws, so a returned binding has
 * every field set.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

/**
 * The private constructor and final fields fix the views at bind time; binding another tree needs
 * a new instance.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox applyDuckingCheckbox;

  @NonNull
  public final LinearLayout applyDuckingLayout;

  @NonNull
  public final TextView applyDuckingText;

  /**
   * The id backLayout is also looked up by the alarm and timer bindings; each searches only its
   * own root, so the views do not clash.
   */
  @NonNull
  public final RelativeLayout backLayout;

  @NonNull
  public final LinearLayout favListStartShowLayout;

  @NonNull
  public final CheckBox rememberStationQualityCheckbox;

  @NonNull
  public final LinearLayout rememberStationQualityLayout;

  @NonNull
  public final TextView rememberStationQualityText;

  @NonNull
  public final CheckBox saveFavSelectedStation;

  @NonNull
  public final TextView saveFavSelectedText;

  @NonNull
  public final CheckBox saveLastStation;

  @NonNull
  public final TextView saveLastStationText;

  @NonNull
  public final TextView toolbarTitle;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox applyDuckingCheckbox, @NonNull LinearLayout applyDuckingLayout,
      @NonNull TextView applyDuckingText, @NonNull RelativeLayout backLayout,
      @NonNull LinearLayout favListStartShowLayout, @NonNull CheckBox rememberStationQualityCheckbox,
      @NonNull LinearLayout rememberStationQualityLayout,
      @NonNull TextView rememberStationQualityText, @NonNull CheckBox saveFavSelectedStation,
      @NonNull TextView saveFavSelectedText, @NonNull CheckBox saveLastStation,
      @NonNull TextView saveLastStationText, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.applyDuckingCheckbox = applyDuckingCheckbox;
    this.applyDuckingLayout = applyDuckingLayout;
    this.applyDuckingText = applyDuckingText;
    this.backLayout = backLayout;
    this.favListStartShowLayout = favListStartShowLayout;
    this.rememberStationQualityCheckbox = rememberStationQualityCheckbox;
    this.rememberStationQualityLayout = rememberStationQualityLayout;
    this.rememberStationQualityText = rememberStationQualityText;
    this.saveFavSelectedStation = saveFavSelectedStation;
    this.saveFavSelectedText = saveFavSelectedText;
    this.saveLastStation = saveLastStation;
    this.saveLastStationText = saveLastStationText;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrows the ViewBinding return type to LinearLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater drops the root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching is wanted, so the add happens once, below,
    // after inflation.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // A true flag requires a non-null parent; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Records the current lookup so the throw below can name it.
    int id;
    missingId: {
      id = R.id.apply_ducking_checkbox;
      // The thirteen lookups run in a fixed order; with several ids absent, only the earliest is
      // reported.
      CheckBox applyDuckingCheckbox = rootView.findViewById(R.id.apply_ducking_checkbox);
      if (applyDuckingCheckbox == null) {
        break missingId;
      }

      id = R.id.apply_ducking_layout;
      LinearLayout applyDuckingLayout = rootView.findViewById(R.id.apply_ducking_layout);
      if (applyDuckingLayout == null) {
        break missingId;
      }

      id = R.id.apply_ducking_text;
      TextView applyDuckingText = rootView.findViewById(R.id.apply_ducking_text);
      if (applyDuckingText == null) {
        break missingId;
      }

      id = R.id.backLayout;
      RelativeLayout backLayout = rootView.findViewById(R.id.backLayout);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.fav_list_start_show_layout;
      LinearLayout favListStartShowLayout = rootView.findViewById(R.id.fav_list_start_show_layout);
      if (favListStartShowLayout == null) {
        break missingId;
      }

      id = R.id.remember_station_quality_checkbox;
      CheckBox rememberStationQualityCheckbox = rootView.findViewById(R.id.remember_station_quality_checkbox);
      if (rememberStationQualityCheckbox == null) {
        break missingId;
      }

      id = R.id.remember_station_quality_layout;
      LinearLayout rememberStationQualityLayout = rootView.findViewById(R.id.remember_station_quality_layout);
      if (rememberStationQualityLayout == null) {
        break missingId;
      }

      id = R.id.remember_station_quality_text;
      TextView rememberStationQualityText = rootView.findViewById(R.id.remember_station_quality_text);
      if (rememberStationQualityText == null) {
        break missingId;
      }

      id = R.id.save_fav_selected_station;
      CheckBox saveFavSelectedStation = rootView.findViewById(R.id.save_fav_selected_station);
      if (saveFavSelectedStation == null) {
        break missingId;
      }

      id = R.id.save_fav_selected_text;
      TextView saveFavSelectedText = rootView.findViewById(R.id.save_fav_selected_text);
      if (saveFavSelectedText == null) {
        break missingId;
      }

      id = R.id.save_last_station;
      CheckBox saveLastStation = rootView.findViewById(R.id.save_last_station);
      if (saveLastStation == null) {
        break missingId;
      }

      id = R.id.save_last_station_text;
      TextView saveLastStationText = rootView.findViewById(R.id.save_last_station_text);
      if (saveLastStationText == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(R.id.toolbar_title);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root element throws ClassCastException here
      // instead of the missing-view exception.
      return new ActivitySettingsBinding((LinearLayout) rootView, applyDuckingCheckbox,
          applyDuckingLayout, applyDuckingText, backLayout, favListStartShowLayout,
          rememberStationQualityCheckbox, rememberStationQualityLayout, rememberStationQualityText,
          saveFavSelectedStation, saveFavSelectedText, saveLastStation, saveLastStationText,
          toolbarTitle);
    }
    // Example: if the first eight lookups succeed and save_fav_selected_station is absent, id
    // equals R.id.save_fav_selected_station, and its package:id/save_fav_selected_station name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never see a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
