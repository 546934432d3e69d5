/*
 * Binds the view_dateselector layout to typed fields. The root is a LinearLayout holding a
 * DatePicker, a TimePicker, an OK Button and a title TextView. inflate creates the tree and passes
 * it to bind. bind looks up the four children by id and throws a NullPointerException naming the
 * first one it cannot find. Callers get the pickers and button directly as fields, with getRoot
 * giving the whole view for display.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class ViewDateselectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Date picker found by the datePicker id.
   */
  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView pickerTitle;

  /**
   * Time picker found by the timePicker id.
   */
  @NonNull
  public final TimePicker timePicker;

  private ViewDateselectorBinding(@NonNull LinearLayout rootView, @NonNull DatePicker datePicker,
      @NonNull Button okButton, @NonNull TextView pickerTitle, @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.datePicker = datePicker;
    this.okButton = okButton;
    this.pickerTitle = pickerTitle;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDateselectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDateselectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params. The explicit addView below needs it non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_dateselector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDateselectorBinding bind(@NonNull View rootView) {
    // id is set before each lookup so a missing view can be reported by name.
    int id;
    // Lookups go datePicker, okButton, pickerTitle, timePicker. A break at any of them skips the
    // return, so only the first missing one is named. For example, with pickerTitle and timePicker
    // both absent, pickerTitle is reported.
    missingId: {
      id = R.id.datePicker;
      DatePicker datePicker = rootView.findViewById(id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.pickerTitle;
      TextView pickerTitle = rootView.findViewById(id);
      if (pickerTitle == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = rootView.findViewById(id);
      if (timePicker == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups pass, so a wrong root type
      // surfaces here as ClassCastException.
      return new ViewDateselectorBinding((LinearLayout) rootView, datePicker, okButton, pickerTitle,
          timePicker);
    }
    // Converts the failing int id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
