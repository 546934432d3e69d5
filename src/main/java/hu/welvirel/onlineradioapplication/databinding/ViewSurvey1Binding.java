/*
 * Binds the view_survey_1 layout to typed fields. The root is a RelativeLayout with a close
 * ImageButton, a Button, a RatingBar, and a title and subtitle TextView. inflate builds the view
 * tree from the resource and always finishes through bind. bind fetches the five children by id in
 * a fixed order and builds the binding only when every one is present. Otherwise it throws a
 * NullPointerException whose message carries the resource name of the first id that was not found.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class ViewSurvey1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Close button found by the close id.
   */
  @NonNull
  public final ImageButton close;

  @NonNull
  public final Button ratinButton;

  /**
   * Rating input found by the ratingBar id.
   */
  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView ratingSubtitle;

  @NonNull
  public final TextView ratingTitle;

  private ViewSurvey1Binding(@NonNull RelativeLayout rootView, @NonNull ImageButton close,
      @NonNull Button ratinButton, @NonNull RatingBar ratingBar,
      @NonNull TextView ratingSubtitle, @NonNull TextView ratingTitle) {
    this.rootView = rootView;
    this.close = close;
    this.ratinButton = ratinButton;
    this.ratingBar = ratingBar;
    this.ratingSubtitle = ratingSubtitle;
    this.ratingTitle = ratingTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSurvey1Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSurvey1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to derive layout params. Attaching is done by the addView
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_survey_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSurvey1Binding bind(@NonNull View rootView) {
    // id is set before each lookup so a missing view can be reported by name.
    int id;
    // The order is close, ratinButton, ratingBar, ratingSubtitle, ratingTitle. The first null
    // breaks out here and later ids are never checked. For example, if close is missing, the
    // message names close even when others are also absent.
    missingId: {
      id = R.id.close;
      ImageButton close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.ratinButton;
      Button ratinButton = rootView.findViewById(id);
      if (ratinButton == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.ratingSubtitle;
      TextView ratingSubtitle = rootView.findViewById(id);
      if (ratingSubtitle == null) {
        break missingId;
      }

      id = R.id.ratingTitle;
      TextView ratingTitle = rootView.findViewById(id);
      if (ratingTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every child is found, and another root type
      // throws ClassCastException here.
      return new ViewSurvey1Binding((RelativeLayout) rootView, close, ratinButton, ratingBar,
          ratingSubtitle, ratingTitle);
    }
    // getResourceName gives the package:id/entry form of the failed id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
