// Stand-in for FirebaseUI Auth, com.firebaseui:firebase-ui-auth (not served here in a usable form: it needs the unserved firebase-auth): IdpResponse.
package com.firebase.ui.auth;

import android.content.Intent;

/** What the stand-in sign-in screen returns: the provider used and its token (no OAuth secret). */
public class IdpResponse {
    static final String EXTRA_TOKEN = "standin_idp_token";

    private final User user;
    private final String idpToken;

    IdpResponse(String providerId, String idpToken) {
        this.user = new User(providerId);
        this.idpToken = idpToken;
    }

    /** Null when the screen was left without signing in. */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInActivity.EXTRA_PROVIDER)) {
            return null;
        }
        return new IdpResponse(data.getStringExtra(SignInActivity.EXTRA_PROVIDER), data.getStringExtra(EXTRA_TOKEN));
    }

    Intent toIntent() {
        return new Intent().putExtra(SignInActivity.EXTRA_PROVIDER, user.getProviderId()).putExtra(EXTRA_TOKEN, idpToken);
    }

    public User getUser() {
        return user;
    }

    public String getIdpToken() {
        return idpToken;
    }

    /**
     * Always null, unlike FirebaseUI, which gives Twitter's secret.
     */
    public String getIdpSecret() {
        return null;
    }

    public static class User {
        private final String providerId;

        User(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }
    }
}
