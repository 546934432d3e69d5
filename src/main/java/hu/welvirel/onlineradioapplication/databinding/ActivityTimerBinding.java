/*
 * Binds the activity_timer layout, keeping three NumberPickers, two ImageButtons, seven TextViews
 * and three layouts from the RelativeLayout root in final fields. inflate creates the tree from
 * the layout and passes it to bind, and bind can also wrap a tree inflated elsewhere. Lookups run
 * in a fixed order and the first absent id throws, so a returned binding has all fifteen fields
 * non-null.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

/**
 * Instances come only from bind, since the constructor is private.
 */
public final class ActivityTimerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * backLayout, radioTitleName and topBar share ids with ActivityAlarmBinding; each binding
   * searches only its own root, so the same id maps to different view objects on the two screens.
   */
  @NonNull
  public final RelativeLayout backLayout;

  @NonNull
  public final TextView countdownTextView;

  /**
   * Each NumberPicker is stored as found; this class sets no range or value on it.
   */
  @NonNull
  public final NumberPicker hourSelector;

  @NonNull
  public final TextView hourTxt;

  @NonNull
  public final NumberPicker minSelector;

  @NonNull
  public final TextView minTxt;

  @NonNull
  public final TextView radioTitleName;

  @NonNull
  public final NumberPicker secSelector;

  @NonNull
  public final TextView secTxt;

  @NonNull
  public final ImageButton startButton;

  @NonNull
  public final TextView startButtonText;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final TextView stopButtonText;

  @NonNull
  public final LinearLayout timepickerLayout;

  @NonNull
  public final LinearLayout topBar;

  private ActivityTimerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout backLayout, @NonNull TextView countdownTextView,
      @NonNull NumberPicker hourSelector, @NonNull TextView hourTxt,
      @NonNull NumberPicker minSelector, @NonNull TextView minTxt,
      @NonNull TextView radioTitleName, @NonNull NumberPicker secSelector,
      @NonNull TextView secTxt, @NonNull ImageButton startButton,
      @NonNull TextView startButtonText, @NonNull ImageButton stopButton,
      @NonNull TextView stopButtonText, @NonNull LinearLayout timepickerLayout,
      @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.backLayout = backLayout;
    this.countdownTextView = countdownTextView;
    this.hourSelector = hourSelector;
    this.hourTxt = hourTxt;
    this.minSelector = minSelector;
    this.minTxt = minTxt;
    this.radioTitleName = radioTitleName;
    this.secSelector = secSelector;
    this.secTxt = secTxt;
    this.startButton = startButton;
    this.startButtonText = startButtonText;
    this.stopButton = stopButton;
    this.stopButtonText = stopButtonText;
    this.timepickerLayout = timepickerLayout;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The same object passed to bind, returned as RelativeLayout.
    return rootView;
  }

  @NonNull
  public static ActivityTimerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a parent only provides layout params, and the branch below does
    // the attaching.
    View root = inflater.inflate(R.layout.activity_timer, parent, false);
    // Needs a non-null parent when true, else addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimerBinding bind(@NonNull View rootView) {
    // Set before each findViewById so that after a break it names the failed lookup.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the throw.
    missingId: {
      id = R.id.backLayout;
      RelativeLayout backLayout = rootView.findViewById(R.id.backLayout);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.countdownTextView;
      TextView countdownTextView = rootView.findViewById(R.id.countdownTextView);
      if (countdownTextView == null) {
        break missingId;
      }

      id = R.id.hourSelector;
      NumberPicker hourSelector = rootView.findViewById(R.id.hourSelector);
      if (hourSelector == null) {
        break missingId;
      }

      id = R.id.hourTxt;
      TextView hourTxt = rootView.findViewById(R.id.hourTxt);
      if (hourTxt == null) {
        break missingId;
      }

      id = R.id.minSelector;
      NumberPicker minSelector = rootView.findViewById(R.id.minSelector);
      if (minSelector == null) {
        break missingId;
      }

      id = R.id.minTxt;
      TextView minTxt = rootView.findViewById(R.id.minTxt);
      if (minTxt == null) {
        break missingId;
      }

      id = R.id.radioTitleName;
      TextView radioTitleName = rootView.findViewById(R.id.radioTitleName);
      if (radioTitleName == null) {
        break missingId;
      }

      id = R.id.secSelector;
      NumberPicker secSelector = rootView.findViewById(R.id.secSelector);
      if (secSelector == null) {
        break missingId;
      }

      id = R.id.secTxt;
      TextView secTxt = rootView.findViewById(R.id.secTxt);
      if (secTxt == null) {
        break missingId;
      }

      id = R.id.startButton;
      ImageButton startButton = rootView.findViewById(R.id.startButton);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.startButtonText;
      TextView startButtonText = rootView.findViewById(R.id.startButtonText);
      if (startButtonText == null) {
        break missingId;
      }

      id = R.id.stopButton;
      ImageButton stopButton = rootView.findViewById(R.id.stopButton);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.stopButtonText;
      TextView stopButtonText = rootView.findViewById(R.id.stopButtonText);
      if (stopButtonText == null) {
        break missingId;
      }

      id = R.id.timepickerLayout;
      LinearLayout timepickerLayout = rootView.findViewById(R.id.timepickerLayout);
      if (timepickerLayout == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = rootView.findViewById(R.id.topBar);
      if (topBar == null) {
        break missingId;
      }

      // Cast to RelativeLayout; a layout with another root type throws ClassCastException here,
      // after all fifteen lookups have succeeded.
      return new ActivityTimerBinding((RelativeLayout) rootView, backLayout, countdownTextView,
          hourSelector, hourTxt, minSelector, minTxt, radioTitleName, secSelector, secTxt,
          startButton, startButtonText, stopButton, stopButtonText, timepickerLayout, topBar);
    }
    // Example: with backLayout through secTxt present and startButton absent, the tenth lookup
    // breaks with id equal to R.id.startButton, so the message names id/startButton.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException although nothing was dereferenced; code that
    // wants to handle a layout lacking these ids must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
