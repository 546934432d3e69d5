/*
 * Lazily creates one process-wide RadioManager that holds the application context, with
 * networkManager wired and init run. Later calls return that instance and ignore their argument.
 * The view notifier is cleared during construction and then restored.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RadioManager_ extends RadioManager {
    private Context context_;
    private static RadioManager_ instance_;

    private RadioManager_(Context context) {
        context_ = context;

    }

    public static RadioManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RadioManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both fields must be set before init, which reads context.
        networkManager = NetworkManager_.getInstance_(context_);
        context = context_;
        init();
    }

}
