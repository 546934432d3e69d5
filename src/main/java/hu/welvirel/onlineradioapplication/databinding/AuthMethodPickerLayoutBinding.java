/*
 * Turns the auth_method_picker_layout view tree into a holder of nine typed child references plus
 * its LinearLayout root. Both inflate overloads end in bind. bind finds each child by ID in a
 * fixed order, from app_logo through twitter_login_button. It calls the private constructor only
 * after every lookup has succeeded, so the holder is never partly filled. The public final fields
 * give a screen its buttons, the eula checkbox and the containers without its own findViewById
 * calls. If any ID is absent, bind throws instead of returning.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class AuthMethodPickerLayoutBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final Button emailLoginButton;

  @NonNull
  public final CheckBox eula;

  @NonNull
  public final Button fbLoginButton;

  @NonNull
  public final Button googleLoginButton;

  @NonNull
  public final LinearLayout lockLayer;

  @NonNull
  public final LinearLayout loginButtonsContainer;

  @NonNull
  public final TextView loginSubtext;

  @NonNull
  public final Button twitterLoginButton;

  private AuthMethodPickerLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView appLogo,
      @NonNull Button emailLoginButton, @NonNull CheckBox eula, @NonNull Button fbLoginButton,
      @NonNull Button googleLoginButton, @NonNull LinearLayout lockLayer,
      @NonNull LinearLayout loginButtonsContainer, @NonNull TextView loginSubtext,
      @NonNull Button twitterLoginButton) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.emailLoginButton = emailLoginButton;
    this.eula = eula;
    this.fbLoginButton = fbLoginButton;
    this.googleLoginButton = googleLoginButton;
    this.lockLayer = lockLayer;
    this.loginButtonsContainer = loginButtonsContainer;
    this.loginSubtext = loginSubtext;
    this.twitterLoginButton = twitterLoginButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthMethodPickerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching; the caller must place getRoot() in a
    // view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthMethodPickerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is consulted only for layout parameters here. Attaching happens separately below,
    // so the returned View is the layout root that bind expects, not the parent.
    View root = inflater.inflate(R.layout.auth_method_picker_layout, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthMethodPickerLayoutBinding bind(@NonNull View rootView) {
    // Updated before each findViewById, so the error path can report which ID failed.
    int id;
    // A break skips the constructor call and falls through to the exception. For example, if eula
    // is absent, the third lookup breaks with id equal to R.id.eula, and the later buttons are
    // never searched.
    missingId: {
      id = R.id.app_logo;
      ImageView appLogo = rootView.findViewById(id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.email_login_button;
      Button emailLoginButton = rootView.findViewById(id);
      if (emailLoginButton == null) {
        break missingId;
      }

      id = R.id.eula;
      CheckBox eula = rootView.findViewById(id);
      if (eula == null) {
        break missingId;
      }

      id = R.id.fb_login_button;
      Button fbLoginButton = rootView.findViewById(id);
      if (fbLoginButton == null) {
        break missingId;
      }

      id = R.id.google_login_button;
      Button googleLoginButton = rootView.findViewById(id);
      if (googleLoginButton == null) {
        break missingId;
      }

      id = R.id.lock_layer;
      LinearLayout lockLayer = rootView.findViewById(id);
      if (lockLayer == null) {
        break missingId;
      }

      id = R.id.login_buttons_container;
      LinearLayout loginButtonsContainer = rootView.findViewById(id);
      if (loginButtonsContainer == null) {
        break missingId;
      }

      id = R.id.login_subtext;
      TextView loginSubtext = rootView.findViewById(id);
      if (loginSubtext == null) {
        break missingId;
      }

      id = R.id.twitter_login_button;
      Button twitterLoginButton = rootView.findViewById(id);
      if (twitterLoginButton == null) {
        break missingId;
      }

      // The cast requires that the view passed to bind, or returned by the inflater, is itself a
      // LinearLayout; otherwise ClassCastException is thrown here.
      return new AuthMethodPickerLayoutBinding((LinearLayout) rootView, appLogo, emailLoginButton,
          eula, fbLoginButton, googleLoginButton, lockLayer, loginButtonsContainer, loginSubtext,
          twitterLoginButton);
    }
    // Converts the failing numeric ID into its resource name, so the message identifies the
    // missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
