/*
 * Extends BackgroundAudioService, setting its five manager fields from each manager's getInstance_
 * when the service is created, and gives a static intent builder aimed at this class.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.Context;

import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * The service class the app starts and binds: it fills the injected managers before
 * BackgroundAudioService.onCreate uses them.
 */
public final class BackgroundAudioService_ extends BackgroundAudioService {

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    /**
     * Each manager comes from its own getInstance_, called with the service as context;
     * AppHost.reset nulls these manager classes' static fields between tests, so each test's
     * service gets new ones.
     */
    private void init_() {
        networkManager = NetworkManager_.getInstance_(this);
        radioManager = RadioManager_.getInstance_(this);
        firebaseManager = FirebaseManager_.getInstance_(this);
        notificationPopupManager = NotificationPopupManager_.getInstance_(this);
        playerManager = PlayerManager_.getInstance_(this);
    }

    /**
     * The builder's component is BackgroundAudioService_, so starts and binds made with it reach
     * this subclass and its init_, not the bare base class.
     */
    public static BackgroundAudioService_.IntentBuilder_ intent(Context context) {
        return new BackgroundAudioService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<BackgroundAudioService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, BackgroundAudioService_.class);
        }
    }
}
