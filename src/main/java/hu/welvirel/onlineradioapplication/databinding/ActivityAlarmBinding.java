/*
 * Wraps the view tree of the activity_alarm layout in an object whose public final fields hold
 * each required child view, so callers reach the buttons, checkbox, time picker and layouts
 * without their own lookups. Both inflate methods build the tree from the layout and pass its root
 * to bind, and bind can also wrap a tree inflated elsewhere. bind finds each child by id in a
 * fixed order and throws at the first one absent, so no binding ever exists with a null field.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

/**
 * The constructor is private, so instances come only from bind, directly or through inflate, and
 * every field is set once.
 */
public final class ActivityAlarmBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button alarmCs;

  @NonNull
  public final Button alarmH;

  @NonNull
  public final Button alarmK;

  @NonNull
  public final Button alarmP;

  @NonNull
  public final Button alarmSetButton;

  @NonNull
  public final Button alarmSze;

  @NonNull
  public final Button alarmSzo;

  @NonNull
  public final Button alarmV;

  @NonNull
  public final RelativeLayout backLayout;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView radioTitleName;

  @NonNull
  public final TimePicker timerPicker;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout weekdays;

  private ActivityAlarmBinding(@NonNull RelativeLayout rootView, @NonNull Button alarmCs,
      @NonNull Button alarmH, @NonNull Button alarmK, @NonNull Button alarmP,
      @NonNull Button alarmSetButton, @NonNull Button alarmSze, @NonNull Button alarmSzo,
      @NonNull Button alarmV, @NonNull RelativeLayout backLayout, @NonNull CheckBox checkbox,
      @NonNull TextView radioTitleName, @NonNull TimePicker timerPicker,
      @NonNull LinearLayout topBar, @NonNull LinearLayout weekdays) {
    this.rootView = rootView;
    this.alarmCs = alarmCs;
    this.alarmH = alarmH;
    this.alarmK = alarmK;
    this.alarmP = alarmP;
    this.alarmSetButton = alarmSetButton;
    this.alarmSze = alarmSze;
    this.alarmSzo = alarmSzo;
    this.alarmV = alarmV;
    this.backLayout = backLayout;
    this.checkbox = checkbox;
    this.radioTitleName = radioTitleName;
    this.timerPicker = timerPicker;
    this.topBar = topBar;
    this.weekdays = weekdays;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object that was passed to bind, typed as RelativeLayout rather than plain
    // View.
    return rootView;
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the root's own
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; parent, if given, only supplies layout params, and
    // attaching is done below by hand.
    View root = inflater.inflate(R.layout.activity_alarm, parent, false);
    // When attachToParent is true the parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, a root already added to parent stays attached to it.
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; it is read after the block only when a break left
    // it, so it names the view not found.
    int id;
    missingId: {
      id = R.id.alarm_Cs;
      // Lookups run in this order and the first null ends the search, so only one missing id is
      // reported even when several are absent.
      Button alarmCs = rootView.findViewById(R.id.alarm_Cs);
      if (alarmCs == null) {
        break missingId;
      }

      id = R.id.alarm_H;
      Button alarmH = rootView.findViewById(R.id.alarm_H);
      if (alarmH == null) {
        break missingId;
      }

      id = R.id.alarm_K;
      Button alarmK = rootView.findViewById(R.id.alarm_K);
      if (alarmK == null) {
        break missingId;
      }

      id = R.id.alarm_P;
      Button alarmP = rootView.findViewById(R.id.alarm_P);
      if (alarmP == null) {
        break missingId;
      }

      id = R.id.alarmSetButton;
      Button alarmSetButton = rootView.findViewById(R.id.alarmSetButton);
      if (alarmSetButton == null) {
        break missingId;
      }

      id = R.id.alarm_Sze;
      Button alarmSze = rootView.findViewById(R.id.alarm_Sze);
      if (alarmSze == null) {
        break missingId;
      }

      id = R.id.alarm_Szo;
      Button alarmSzo = rootView.findViewById(R.id.alarm_Szo);
      if (alarmSzo == null) {
        break missingId;
      }

      id = R.id.alarm_V;
      Button alarmV = rootView.findViewById(R.id.alarm_V);
      if (alarmV == null) {
        break missingId;
      }

      id = R.id.backLayout;
      RelativeLayout backLayout = rootView.findViewById(R.id.backLayout);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(R.id.checkbox);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.radioTitleName;
      TextView radioTitleName = rootView.findViewById(R.id.radioTitleName);
      if (radioTitleName == null) {
        break missingId;
      }

      id = R.id.timerPicker;
      TimePicker timerPicker = rootView.findViewById(R.id.timerPicker);
      if (timerPicker == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = rootView.findViewById(R.id.topBar);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.weekdays;
      LinearLayout weekdays = rootView.findViewById(R.id.weekdays);
      if (weekdays == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type fails here with
      // ClassCastException, not the missing-view error.
      return new ActivityAlarmBinding((RelativeLayout) rootView, alarmCs, alarmH, alarmK, alarmP,
          alarmSetButton, alarmSze, alarmSzo, alarmV, backLayout, checkbox, radioTitleName,
          timerPicker, topBar, weekdays);
    }
    // getResourceName yields the full name in package:type/entry form; if alarm_Cs is found but
    // alarm_H is not, id still equals R.id.alarm_H and the message ends in id/alarm_H.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
