/*
 * Binds the view_survey_2 layout to typed fields. The root is a RelativeLayout with a close
 * ImageButton, a Button, a title and subtitle TextView, and an EditText for free text. Both
 * inflate overloads end in bind, which resolves the five children by id one after another. If one
 * is absent, bind throws a NullPointerException naming the first id that failed. Otherwise it
 * returns a binding whose fields give callers direct access to those views.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class ViewSurvey2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final Button ratinButton;

  @NonNull
  public final TextView ratingSubtitle;

  @NonNull
  public final TextView ratingTitle;

  /**
   * Text entry field found by the textInput id.
   */
  @NonNull
  public final EditText textInput;

  private ViewSurvey2Binding(@NonNull RelativeLayout rootView, @NonNull ImageButton close,
      @NonNull Button ratinButton, @NonNull TextView ratingSubtitle, @NonNull TextView ratingTitle,
      @NonNull EditText textInput) {
    this.rootView = rootView;
    this.close = close;
    this.ratinButton = ratinButton;
    this.ratingSubtitle = ratingSubtitle;
    this.ratingTitle = ratingTitle;
    this.textInput = textInput;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSurvey2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSurvey2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only. The addView below attaches when asked and needs parent
    // to be non-null then.
    View root = inflater.inflate(R.layout.view_survey_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSurvey2Binding bind(@NonNull View rootView) {
    // id is set before each lookup so a missing view can be reported by name.
    int id;
    // The checked order is close, ratinButton, ratingSubtitle, ratingTitle, textInput, and only
    // the first null one is reported. For example, a layout lacking only textInput passes four
    // lookups before failing on textInput.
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

      id = R.id.textInput;
      EditText textInput = rootView.findViewById(id);
      if (textInput == null) {
        break missingId;
      }

      // The RelativeLayout cast of the root happens only here, after all lookups. A different root
      // type throws ClassCastException.
      return new ViewSurvey2Binding((RelativeLayout) rootView, close, ratinButton, ratingSubtitle,
          ratingTitle, textInput);
    }
    // The still-set id is the one that failed, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
