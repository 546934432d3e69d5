/*
 * Binds one custom_spinner_row view tree: a RelativeLayout root with an ImageView at settings_icon
 * and a TextView at settings_name. inflate builds the tree and hands it to bind. bind checks that
 * both children exist before constructing. Each call returns a new holder for the row view it was
 * given.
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

public final class CustomSpinnerRowBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final TextView settingsName;

  private CustomSpinnerRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView settingsIcon, @NonNull TextView settingsName) {
    this.rootView = rootView;
    this.settingsIcon = settingsIcon;
    this.settingsName = settingsName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row's root gets no parent-derived layout parameters and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_spinner_row, parent, false);
    // Calling with attachToParent true and a null parent fails on this addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSpinnerRowBinding bind(@NonNull View rootView) {
    int id;
    // settings_icon is searched first, so if both children are missing the exception names
    // settings_icon.
    missingId: {
      id = R.id.settings_icon;
      ImageView settingsIcon = rootView.findViewById(id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.settings_name;
      TextView settingsName = rootView.findViewById(id);
      if (settingsName == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException
      // instead of the missing-ID message.
      return new CustomSpinnerRowBinding((RelativeLayout) rootView, settingsIcon, settingsName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
