/*
 * Binds a layout with a text input and a terms checkbox row, its container and its text, under a
 * LinearLayout root. inflate builds the tree and passes it to bind, which looks up the four
 * children in order and builds the instance only when all are present. The first missing child
 * stops the lookup and its resource name goes into a NullPointerException; a root that is not a
 * LinearLayout throws ClassCastException instead.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class LotteryViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as EditText, so the view inside the layout that has this ID must be an EditText or a
   * subclass, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final EditText lotteryInputLayout;

  @NonNull
  public final CheckBox lotteryTermsCheckbox;

  /**
   * The container and the checkbox are separate views; bind requires both, and does not check that
   * one sits inside the other.
   */
  @NonNull
  public final LinearLayout lotteryTermsCheckboxContainer;

  @NonNull
  public final TextView lotteryTermsText;

  private LotteryViewBinding(@NonNull LinearLayout rootView, @NonNull EditText lotteryInputLayout,
      @NonNull CheckBox lotteryTermsCheckbox,
      @NonNull LinearLayout lotteryTermsCheckboxContainer, @NonNull TextView lotteryTermsText) {
    this.rootView = rootView;
    this.lotteryInputLayout = lotteryInputLayout;
    this.lotteryTermsCheckbox = lotteryTermsCheckbox;
    this.lotteryTermsCheckboxContainer = lotteryTermsCheckboxContainer;
    this.lotteryTermsText = lotteryTermsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LotteryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LotteryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the parent must be non-null, because addView below is called on
    // it directly.
    View root = inflater.inflate(R.layout.lottery_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LotteryViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order sets which ID the error names; if the input and the text are both missing,
      // lottery_input_layout is reported.
      id = R.id.lottery_input_layout;
      EditText lotteryInputLayout = rootView.findViewById(id);
      if (lotteryInputLayout == null) {
        break missingId;
      }

      id = R.id.lottery_terms_checkbox;
      CheckBox lotteryTermsCheckbox = rootView.findViewById(id);
      if (lotteryTermsCheckbox == null) {
        break missingId;
      }

      id = R.id.lottery_terms_checkbox_container;
      LinearLayout lotteryTermsCheckboxContainer = rootView.findViewById(id);
      if (lotteryTermsCheckboxContainer == null) {
        break missingId;
      }

      id = R.id.lottery_terms_text;
      TextView lotteryTermsText = rootView.findViewById(id);
      if (lotteryTermsText == null) {
        break missingId;
      }

      // Constructed only after all four lookups succeed, so every public field of a returned
      // binding refers to a real view.
      return new LotteryViewBinding((LinearLayout) rootView, lotteryInputLayout,
          lotteryTermsCheckbox, lotteryTermsCheckboxContainer, lotteryTermsText);
    }
    // The ID left over from the failed lookup becomes its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
