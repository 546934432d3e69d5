// Stand-in for FirebaseUI Auth, com.firebaseui:firebase-ui-auth (not served here in a usable form: it needs the unserved firebase-auth): AuthMethodPickerLayout.
package com.firebase.ui.auth;

/** Accepted and not used: the stand-in sign-in screen builds its own plain form. */
public class AuthMethodPickerLayout {
    private AuthMethodPickerLayout() {
    }

    public static class Builder {
        public Builder(int mainLayout) {
        }

        /**
         * Ignored, unlike FirebaseUI, which binds this button.
         */
        public Builder setGoogleButtonId(int id) {
            return this;
        }

        public Builder setFacebookButtonId(int id) {
            return this;
        }

        public Builder setTwitterButtonId(int id) {
            return this;
        }

        public Builder setEmailButtonId(int id) {
            return this;
        }

        public AuthMethodPickerLayout build() {
            return new AuthMethodPickerLayout();
        }
    }
}
