/*
 * Builds a FirebaseUI sign-in picker from a custom layout resource. It binds the Google, Facebook,
 * Twitter and email provider buttons to the view ids in that layout.
 */
package hu.welvirel.onlineradioapplication.util;

import com.firebase.ui.auth.AuthMethodPickerLayout;

import hu.welvirel.onlineradioapplication.R;

public class CustomAuthMethodPicker {

    public static AuthMethodPickerLayout generateAuthMethodPickerLayout() {
        return new AuthMethodPickerLayout
                .Builder(R.layout.auth_method_picker_layout)
                .setGoogleButtonId(R.id.google_login_button)
                .setFacebookButtonId(R.id.fb_login_button)
                .setTwitterButtonId(R.id.twitter_login_button)
                .setEmailButtonId(R.id.email_login_button)
                .build();
    }

}
