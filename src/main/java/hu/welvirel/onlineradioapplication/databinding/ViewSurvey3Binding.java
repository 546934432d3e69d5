/*
 * Binds the view_survey_3 layout to typed fields. The root is a RelativeLayout holding a close
 * ImageButton, a Button, and a title and subtitle TextView. inflate produces the view tree and
 * passes it to bind. bind looks up the four children by id and returns a binding only when all
 * exist. A missing child stops bind at the first absent id, which it reports by resource name in a
 * NullPointerException.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class ViewSurvey3Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Close button found by the close id.
   */
  @NonNull
  public final ImageButton close;

  @NonNull
  public final Button ratinButton;

  @NonNull
  public final TextView ratingSubtitle;

  @NonNull
  public final TextView ratingTitle;

  private ViewSurvey3Binding(@NonNull RelativeLayout rootView, @NonNull ImageButton close,
      @NonNull Button ratinButton, @NonNull TextView ratingSubtitle,
      @NonNull TextView ratingTitle) {
    this.rootView = rootView;
    this.close = close;
    this.ratinButton = ratinButton;
    this.ratingSubtitle = ratingSubtitle;
    this.ratingTitle = ratingTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSurvey3Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSurvey3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only. When attachToParent is true, the root is added below,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.view_survey_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSurvey3Binding bind(@NonNull View rootView) {
    // id is set before each lookup so a missing view can be reported by name.
    int id;
    // Ids are checked as close, ratinButton, ratingSubtitle, ratingTitle. The first null leaves
    // the block, so later ids go unchecked. For example, if ratinButton is absent, the message
    // names ratinButton regardless of the titles.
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

      // The root is cast to RelativeLayout only after the four lookups succeed, throwing
      // ClassCastException for any other root type.
      return new ViewSurvey3Binding((RelativeLayout) rootView, close, ratinButton, ratingSubtitle,
          ratingTitle);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
