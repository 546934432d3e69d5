/*
 * Sends analytics events to Firebase Analytics. The context must be set before init runs, because
 * init gets the analytics instance from it. Each logEvent overload builds a Bundle and hands it to
 * the analytics instance. logPageView logs a screen_view event only when the screen name differs
 * from the last one logged, which is kept in lastPage. The showInLog flag controls both the debug
 * log output and the fixed user id set at start.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean
public class FirebaseManager {
    private FirebaseAnalytics mFirebaseAnalytics;

    Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    private String lastPage = "-";

    /**
     * Stays false, so setUserId and the Log output are skipped unless this is changed in code.
     */
    private Boolean showInLog = false;

    /**
     * Runs after injection. The context must already be set here, and the generated subclass sets
     * it just before calling this.
     */
    @AfterInject
    void init() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);

        if (showInLog) {
            mFirebaseAnalytics.setUserId("987654321");
        }
    }

    public void logEvent(String category, String action, String label) {
        String message = (category + " _ " + action + " _ " + label);
        this.showInLog(message);

        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);

        this.logEvent(category, bundle);
    }

    /**
     * The single label is stored under the "action" key, and no "label" key is written.
     */
    public void logEvent(String category, String label) {
        String message = (category + " _ " + label);
        this.showInLog(message);

        Bundle bundle = new Bundle();
        bundle.putString("action", label);

        this.logEvent(category, bundle);
    }

    public void logEvent(String category, Bundle bundle) {
        mFirebaseAnalytics.logEvent(category, bundle);
    }

    /**
     * Sends an empty bundle, so the event carries only its name.
     */
    public void logEvent(String category) {
        Bundle bundle = new Bundle();

        mFirebaseAnalytics.logEvent(category, bundle);
    }


    public void logPageView(Activity activity, String screenName) {
        // lastPage starts as "-", so the first call with any other name logs an event. Two calls
        // in a row with "player" log only once.
        if (!TextUtils.equals(this.lastPage, screenName)) {
            this.showInLog(screenName);

            Bundle bundle = new Bundle();
            // Adds a leading slash, so "player" is sent as "/player".
            bundle.putString("screen_name", "/" + screenName);
            bundle.putString("screen_class", activity.getClass().getName());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

            this.lastPage = screenName;
        }
    }

    protected void showInLog(String text) {
        if (showInLog) {
            Log.e("K", ("FIREBASE: " + text));
        }
    }
}
