/*
 * Binds the activity_splash layout, where the ConstraintLayout root is itself exposed as
 * activitySplash and two children, a logo ImageView and a version TextView, are found by id.
 * inflate builds the tree and hands its root to bind, which throws for the first missing child.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout activitySplash;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView versionName;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activitySplash, @NonNull ImageView logoImage,
      @NonNull TextView versionName) {
    this.rootView = rootView;
    this.activitySplash = activitySplash;
    this.logoImage = logoImage;
    this.versionName = versionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // No lookup or null check is needed for this field: the root is cast directly, and a root
      // that is not a ConstraintLayout fails here with ClassCastException before any id is
      // searched.
      ConstraintLayout activitySplash = (ConstraintLayout) rootView;

      id = R.id.logoImage;
      ImageView logoImage = rootView.findViewById(R.id.logoImage);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.versionName;
      TextView versionName = rootView.findViewById(R.id.versionName);
      if (versionName == null) {
        break missingId;
      }

      return new ActivitySplashBinding((ConstraintLayout) rootView, activitySplash, logoImage,
          versionName);
    }
    // Reached only if logoImage or versionName is absent; id then holds whichever of the two was
    // being looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
