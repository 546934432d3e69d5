// Stand-in for Firebase Authentication, com.google.firebase:firebase-auth (not served here): FirebaseUser.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** An account entered in the stand-in sign-in screen: email and name, no photo. */
public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final String providerId;

    FirebaseUser(String uid, String email, String displayName, String providerId) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.providerId = providerId;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getProviderId() {
        return providerId;
    }

    /** An identity provider vouches for its email; a password account would need a mail link, which no one sends here. */
    public boolean isEmailVerified() {
        return !"password".equals(providerId);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Unlike Firebase, this token is no signed JWT, only the uid behind a fixed prefix.
        return Tasks.forResult(new GetTokenResult("standin-" + uid));
    }

    /** No mail is sent from here. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
