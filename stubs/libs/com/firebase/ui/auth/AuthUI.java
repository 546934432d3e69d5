// Stand-in for FirebaseUI Auth, com.firebaseui:firebase-ui-auth (not served here in a usable form: it needs the unserved firebase-auth): AuthUI.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

/** Builds the intent of the stand-in sign-in screen (SignInActivity). */
public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }

        public static class TwitterBuilder {
            public IdpConfig build() {
                return new IdpConfig("twitter.com");
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    public class SignInIntentBuilder {
        private List<IdpConfig> providers = new ArrayList<>();
        private int theme;
        private int logo;

        private SignInIntentBuilder() {
        }

        /**
         * Taken as given, unlike FirebaseUI, which throws on a provider listed twice.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /** Nothing is stored on a device here. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        /** The stand-in screen is a plain form of its own; it does not use the picker layout. */
        public SignInIntentBuilder setAuthMethodPickerLayout(AuthMethodPickerLayout layout) {
            return this;
        }

        /** The screen signs in with the first provider offered. */
        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_PROVIDER, providers.isEmpty() ? "password" : providers.get(0).providerId)
                    .putExtra(SignInActivity.EXTRA_THEME, theme)
                    .putExtra(SignInActivity.EXTRA_LOGO, logo);
        }
    }
}
