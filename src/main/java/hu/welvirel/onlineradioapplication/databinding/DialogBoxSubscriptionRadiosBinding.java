/*
 * Binds dialog_box_subscription_radios: a LinearLayout root with a RadioGroup, two RadioButtons
 * and a privacyText TextView, each of them required. inflate builds the tree, and bind fills the
 * holder. The holder only stores references, so which radio is checked must be read from the
 * widgets themselves.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class DialogBoxSubscriptionRadiosBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton oneMonthSubscription;

  @NonNull
  public final RadioButton oneYearSubscription;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final RadioGroup subscriptionRadios;

  private DialogBoxSubscriptionRadiosBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton oneMonthSubscription, @NonNull RadioButton oneYearSubscription,
      @NonNull TextView privacyText, @NonNull RadioGroup subscriptionRadios) {
    this.rootView = rootView;
    this.oneMonthSubscription = oneMonthSubscription;
    this.oneYearSubscription = oneYearSubscription;
    this.privacyText = privacyText;
    this.subscriptionRadios = subscriptionRadios;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBoxSubscriptionRadiosBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root has no parent and no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBoxSubscriptionRadiosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own LinearLayout root is what bind receives.
    View root = inflater.inflate(R.layout.dialog_box_subscription_radios, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent then throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBoxSubscriptionRadiosBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching; the first null result breaks to the exception below.
    missingId: {
      id = R.id.one_month_subscription;
      RadioButton oneMonthSubscription = rootView.findViewById(id);
      if (oneMonthSubscription == null) {
        break missingId;
      }

      id = R.id.one_year_subscription;
      RadioButton oneYearSubscription = rootView.findViewById(id);
      if (oneYearSubscription == null) {
        break missingId;
      }

      id = R.id.privacyText;
      TextView privacyText = rootView.findViewById(id);
      if (privacyText == null) {
        break missingId;
      }

      // The RadioGroup is looked up after the buttons. This order decides which ID is reported
      // when several are missing: if the group and one_year_subscription are both absent, the
      // message names one_year_subscription.
      id = R.id.subscription_radios;
      RadioGroup subscriptionRadios = rootView.findViewById(id);
      if (subscriptionRadios == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new DialogBoxSubscriptionRadiosBinding((LinearLayout) rootView, oneMonthSubscription,
          oneYearSubscription, privacyText, subscriptionRadios);
    }
    // Converts the numeric ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
