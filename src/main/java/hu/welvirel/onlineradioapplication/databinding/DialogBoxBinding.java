/*
 * Binds the dialog_box layout under a RelativeLayout root. The layout contains title and subtitle
 * TextViews, a close ImageButton, close and OK Buttons, an inner LinearLayout container and a
 * ViewStub. bind resolves all seven by ID before building the holder, and both inflate overloads
 * end in bind. The first absent ID ends binding with an exception naming it.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class DialogBoxBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout dialogBoxInnerCont;

  @NonNull
  public final ImageButton dialogClose;

  @NonNull
  public final Button dialogCloseBtn;

  @NonNull
  public final Button dialogOkBtn;

  @NonNull
  public final TextView dialogSubtitle;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Holds the stub as found at bind time. Once a ViewStub is inflated it replaces itself in its
   * parent, so this field then points at the detached stub, not at the content that took its
   * place.
   */
  @NonNull
  public final ViewStub layoutStub;

  private DialogBoxBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout dialogBoxInnerCont, @NonNull ImageButton dialogClose,
      @NonNull Button dialogCloseBtn, @NonNull Button dialogOkBtn,
      @NonNull TextView dialogSubtitle, @NonNull TextView dialogTitle,
      @NonNull ViewStub layoutStub) {
    this.rootView = rootView;
    this.dialogBoxInnerCont = dialogBoxInnerCont;
    this.dialogClose = dialogClose;
    this.dialogCloseBtn = dialogCloseBtn;
    this.dialogOkBtn = dialogOkBtn;
    this.dialogSubtitle = dialogSubtitle;
    this.dialogTitle = dialogTitle;
    this.layoutStub = layoutStub;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so root is the RelativeLayout from the layout rather than the
    // parent.
    View root = inflater.inflate(R.layout.dialog_box, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBoxBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.dialog_box_inner_cont;
      LinearLayout dialogBoxInnerCont = rootView.findViewById(id);
      if (dialogBoxInnerCont == null) {
        break missingId;
      }

      id = R.id.dialogClose;
      ImageButton dialogClose = rootView.findViewById(id);
      if (dialogClose == null) {
        break missingId;
      }

      id = R.id.dialogCloseBtn;
      Button dialogCloseBtn = rootView.findViewById(id);
      if (dialogCloseBtn == null) {
        break missingId;
      }

      id = R.id.dialogOkBtn;
      Button dialogOkBtn = rootView.findViewById(id);
      if (dialogOkBtn == null) {
        break missingId;
      }

      id = R.id.dialogSubtitle;
      TextView dialogSubtitle = rootView.findViewById(id);
      if (dialogSubtitle == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = rootView.findViewById(id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.layout_stub;
      ViewStub layoutStub = rootView.findViewById(id);
      if (layoutStub == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout; that check happens
      // only after all seven lookups have succeeded.
      return new DialogBoxBinding((RelativeLayout) rootView, dialogBoxInnerCont, dialogClose,
          dialogCloseBtn, dialogOkBtn, dialogSubtitle, dialogTitle, layoutStub);
    }
    // Only the first missing ID is reported, because the block stops at the first null lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
