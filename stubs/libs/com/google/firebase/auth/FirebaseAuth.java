// Stand-in for Firebase Authentication, com.google.firebase:firebase-auth (not served here): FirebaseAuth.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The signed-in account is the one entered in the stand-in sign-in screen (com.firebase.ui.auth.SignInActivity).
 * It is kept in preferences, so like a real session it survives a restart until signOut().
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("standin_firebase_auth", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences p = prefs();
        String uid = p.getString("uid", null);
        if (uid == null) {
            return null;
        }
        return new FirebaseUser(uid, p.getString("email", null), p.getString("name", null), p.getString("provider", null));
    }

    public void signOut() {
        prefs().edit().clear().commit();
    }

    /** Used by the stand-in sign-in screen: the same email always gets the same uid. */
    public FirebaseUser signIn(String email, String displayName, String providerId) {
        // Unlike Firebase's random uids, this is a name-based UUID of the lower-cased email, so
        // letter case does not matter.
        String uid = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
        prefs().edit()
                .putString("uid", uid)
                .putString("email", email)
                .putString("name", displayName)
                .putString("provider", providerId)
                .commit();
        return getCurrentUser();
    }
}
