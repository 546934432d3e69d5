/*
 * Binds the activity_alarm_mode layout: inflate builds its tree, and bind finds two buttons and
 * three text views by id and keeps them in final fields beside the LinearLayout root. A missing
 * child aborts with an exception naming it, so every field is non-null once an instance exists.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class ActivityAlarmModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button close;

  @NonNull
  public final TextView radioTextView;

  @NonNull
  public final Button snooze;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final TextView titleTextView;

  private ActivityAlarmModeBinding(@NonNull LinearLayout rootView, @NonNull Button close,
      @NonNull TextView radioTextView, @NonNull Button snooze, @NonNull TextView timeTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.close = close;
    this.radioTextView = radioTextView;
    this.snooze = snooze;
    this.timeTextView = timeTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout, so callers need no cast; it is the view bind received.
    return rootView;
  }

  @NonNull
  public static ActivityAlarmModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; asking to attach with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_alarm_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmModeBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so after a break it still names the child just found
    // missing.
    int id;
    missingId: {
      id = R.id.close;
      // findViewById searches rootView and its descendants, so these children may sit at any depth
      // in the tree.
      Button close = rootView.findViewById(R.id.close);
      if (close == null) {
        break missingId;
      }

      id = R.id.radioTextView;
      TextView radioTextView = rootView.findViewById(R.id.radioTextView);
      if (radioTextView == null) {
        break missingId;
      }

      id = R.id.snooze;
      Button snooze = rootView.findViewById(R.id.snooze);
      if (snooze == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = rootView.findViewById(R.id.timeTextView);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(R.id.titleTextView);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout whose root has another type fails here.
      return new ActivityAlarmModeBinding((LinearLayout) rootView, close, radioTextView, snooze,
          timeTextView, titleTextView);
    }
    // Example: if close, radioTextView and snooze are found but timeTextView is not, id holds
    // R.id.timeTextView and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
