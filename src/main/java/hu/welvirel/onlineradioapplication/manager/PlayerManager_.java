/*
 * Keeps a single lazily created PlayerManager for the whole process, bound to the application
 * context, and fills in its network, Firebase and radio managers.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayerManager_
    extends PlayerManager
{

    private Context context_;

    private PlayerManager_(Context context) {
        context_ = context;
    }

    /**
     * Not synchronized; the first call creates the instance, and any context passed after that is
     * ignored.
     */
    public static PlayerManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PlayerManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        networkManager = NetworkManager_.getInstance_(context_);
        firebaseManager = FirebaseManager_.getInstance_(context_);
        radioManager = RadioManager_.getInstance_(context_);
        // getInstance_ always passes the application context, which is not an Activity, so this
        // normally only logs. setActivity must supply the activity instead.
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("PlayerManager_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext Activity won't be populated");
        }
        init();
    }

    private static PlayerManager_ instance_;

}
