/*
 * Wraps the custom_timepicker layout: a LinearLayout root holding three NumberPickers
 * (hourSelector, minSelector, secSelector), their three TextViews, a pickerTitle, an okButton and
 * an inner timepickerLayout container. inflate produces the tree, and bind fills the fields. One
 * field needs no lookup, because it is taken from the root itself. The eight remaining children
 * are all required. bind checks them in order and throws on the first one not found.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class CustomTimepickerBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout customTimepicker;

  @NonNull
  public final NumberPicker hourSelector;

  @NonNull
  public final TextView hourTxt;

  @NonNull
  public final NumberPicker minSelector;

  @NonNull
  public final TextView minTxt;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView pickerTitle;

  @NonNull
  public final NumberPicker secSelector;

  @NonNull
  public final TextView secTxt;

  @NonNull
  public final LinearLayout timepickerLayout;

  private CustomTimepickerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customTimepicker, @NonNull NumberPicker hourSelector,
      @NonNull TextView hourTxt, @NonNull NumberPicker minSelector, @NonNull TextView minTxt,
      @NonNull Button okButton, @NonNull TextView pickerTitle, @NonNull NumberPicker secSelector,
      @NonNull TextView secTxt, @NonNull LinearLayout timepickerLayout) {
    this.rootView = rootView;
    this.customTimepicker = customTimepicker;
    this.hourSelector = hourSelector;
    this.hourTxt = hourTxt;
    this.minSelector = minSelector;
    this.minTxt = minTxt;
    this.okButton = okButton;
    this.pickerTitle = pickerTitle;
    this.secSelector = secSelector;
    this.secTxt = secTxt;
    this.timepickerLayout = timepickerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomTimepickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomTimepickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_timepicker, parent, false);
    // Attaching is done here, not by the inflater, so the returned View stays the layout root; a
    // null parent with attachToParent true fails on this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomTimepickerBinding bind(@NonNull View rootView) {
    // Records the ID being searched, so the exception after the block can name it.
    int id;
    missingId: {
      // Taken from the root by cast rather than by findViewById, so this step cannot break out of
      // the block. A root of another type throws ClassCastException before any child lookup.
      // Afterwards customTimepicker and getRoot() refer to the same object.
      LinearLayout customTimepicker = (LinearLayout) rootView;

      id = R.id.hourSelector;
      NumberPicker hourSelector = rootView.findViewById(id);
      if (hourSelector == null) {
        break missingId;
      }

      id = R.id.hourTxt;
      TextView hourTxt = rootView.findViewById(id);
      if (hourTxt == null) {
        break missingId;
      }

      id = R.id.minSelector;
      NumberPicker minSelector = rootView.findViewById(id);
      if (minSelector == null) {
        break missingId;
      }

      id = R.id.minTxt;
      TextView minTxt = rootView.findViewById(id);
      if (minTxt == null) {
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

      id = R.id.secSelector;
      NumberPicker secSelector = rootView.findViewById(id);
      if (secSelector == null) {
        break missingId;
      }

      id = R.id.secTxt;
      TextView secTxt = rootView.findViewById(id);
      if (secTxt == null) {
        break missingId;
      }

      // This is the last required lookup; for example, if only timepickerLayout is missing, all
      // earlier lookups succeed and the exception names timepickerLayout.
      id = R.id.timepickerLayout;
      LinearLayout timepickerLayout = rootView.findViewById(id);
      if (timepickerLayout == null) {
        break missingId;
      }

      // The root is cast a second time, but it already passed the same cast above, so this step
      // cannot fail.
      return new CustomTimepickerBinding((LinearLayout) rootView, customTimepicker, hourSelector,
          hourTxt, minSelector, minTxt, okButton, pickerTitle, secSelector, secTxt,
          timepickerLayout);
    }
    // Reached only by a break; the resource name, not the raw integer, goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
