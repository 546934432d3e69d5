/*
 * Runs the app's one screen: a station list fragment and a player fragment inside a sliding-up
 * panel, whose slide and state callbacks drive the player's expand and collapse views, stream
 * start and page-view logging. Playback can start from deep-link, alarm and push-notification
 * intent extras, read in onCreate after a delay and in onNewIntent. Each of these sets the radio
 * manager's actual station, clears song details, expands the panel through moveBottomBar and
 * connects the player manager. Broadcast receivers, a connectivity callback and an EventBus
 * subscription are registered in onCreate and onStart and released in onDestroy and onStop.
 * Delayed handlers show subscription, rating, notification-permission and station dialogs once the
 * layout has settled.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.fragment.ProfileFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioListFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioListFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioPlayerFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioPlayerFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.SettingsFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.SettingsFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment_;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.NowPlayingSongDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.model.events.HideMiniPlayerEvent;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.CCastService;
import hu.welvirel.onlineradioapplication.service.CookieConsent;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.service.NotificationBroadcastReceiver;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Callback2;
import hu.welvirel.onlineradioapplication.util.JSONParser;
import hu.welvirel.onlineradioapplication.util.RadioSlidingUpPanel;
import hu.welvirel.onlineradioapplication.util.Util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the managers and fragments that the panel listener, receivers and intent handlers all
 * share, so these callbacks assume onCreate has already filled the fragment fields.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to true by the "DESTROY_APP" broadcast receiver just before it finishes the activity; it
     * is static, so the value outlives this instance.
     */
    public static Boolean DESTROY_APP = false;
    /**
     * Request code that onRequestPermissionsResult matches to show the file-write granted or
     * failed toast.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;
    public static final int HUAW_PAYMENT_REQUEST = 6789;
    /**
     * Last state reported by the panel listener, kept so that resetPlayerFragment can put a
     * freshly built player panel back into the same state; it starts as HIDDEN, like the panel
     * itself.
     */
    SlidingUpPanelLayout.PanelState lastState = SlidingUpPanelLayout.PanelState.HIDDEN;

    /**
     * Player fragment inside player_container, created in onCreate on a fresh start or looked up
     * after recreation, and replaced by resetPlayerFragment.
     */
    RadioPlayerFragment playerFragment;

    /**
     * List fragment inside list_container; its fragment manager's back stack decides what the back
     * button does first.
     */
    RadioListFragment listFragment;

    //Services
    RadioManager radioManager;
    NetworkManager networkManager;
    FirebaseManager firebaseManager;
    PlayerManager playerManager;

    //Popup
    NotificationPopupManager notificationPopupManager;

    /**
     * Receiver for player metadata and screen on/off broadcasts, registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver receiver;

    /**
     * Connectivity snackbar, created by the first showConnectivityMessage call and reused
     * afterwards so that only one exists.
     */
    Snackbar snack;

    private RadioSlidingUpPanel slidingUpPanelLayout;

    public RadioSlidingUpPanel getSlidingUpPanelLayout() {
        return this.slidingUpPanelLayout;
    }

    /**
     * Maps the slide offset to the player fragment's view phases. Above 0.7 it calls
     * expandComplete, below 0.3 collapseComplete, and from 0.3 up to (not including) 0.7
     * collapseStart. For example, 0.5 calls only collapseStart, 0.8 only expandComplete, and
     * exactly 0.7 calls nothing.
     */
    SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {

            if (slideOffset > 0.7) {
                playerFragment.expandComplete();
            }
            if (slideOffset < 0.3) {

                playerFragment.collapseComplete();
            } else if (slideOffset < 0.7) {
                playerFragment.collapseStart();
            }

        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Recorded before the try block, so the state is kept even if the work below throws.
            lastState = newState;

            try {
                // Only a drag the user finishes as fully expanded starts the stream; programmatic
                // setPanelState calls made from non-dragging states never reach this branch.
                if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    playerFragment.startStream();
                    RadioStation rs = radioManager.getActualStation();
                    // Logs the expanded player as a page view named after the station's URL name,
                    // or "noActualRS" when no station is set.
                    firebaseManager.logPageView(playerManager.getActivity(), rs != null ? rs.getR_urlname() : "noActualRS");

                    //COOKIE lekerdezes
                    SharedPreferences settingPreferences = getSharedPreferences("default", MODE_PRIVATE);
                    // The cookie consent prompt is shown on every user expansion until the
                    // "cookieConsentV1" flag in the "default" preferences is true.
                    boolean cookieConsentV1 = settingPreferences.getBoolean("cookieConsentV1", false);
                    if (!cookieConsentV1) {
                        CookieConsent.getInstance().getCookieInformation(MainActivity.this);
                    }
                }

                // A drag that ends collapsed refreshes the radio manager's status and logs a page
                // view with "-" as its name.
                if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    radioManager.updateStatus();
                    firebaseManager.logPageView(playerManager.getActivity(), "-");
                }
            } catch (Exception e) {
                // Any failure in these panel-change steps is reported through the network manager
                // instead of being thrown from the listener.
                networkManager.sendLogToAdmin(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Boolean firstStart = false;
        // An empty station list marks a first start, and the cached station list is loaded. The
        // notification popups returned alongside it are ignored here.
        if (radioManager.getRadioStationList().size() == 0) {
            firstStart = true;
            networkManager.getRadioStationsFromCache(new Callback2<List<RadioStation>, List<NotificationPopup>>() {
                @Override
                public void handle(List<RadioStation> radioStations, List<NotificationPopup> notificationPopups) {
                    radioManager.setRadioStationList(radioStations);
                }
            });
        }

        // Must be built before registerNetworkCallback at the end of onCreate uses it. It matches
        // networks with internet capability over Wi-Fi or cellular transport.
        networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        //use Manager
        playerManager.setActivity(MainActivity.this);
        notificationPopupManager.setMActivity(MainActivity.this);

        // On recreation the fragment manager restores both fragments itself, so they are only
        // looked up; creating them again would stack duplicates in the containers.
        if (savedInstanceState == null) {
            listFragment = new RadioListFragment_();
            getFragmentManager().beginTransaction()
                    .replace(R.id.list_container, listFragment)
                    .commit();

            playerFragment = new RadioPlayerFragment_();
            getFragmentManager().beginTransaction()
                    .replace(R.id.player_container, playerFragment)
                    .commit();

        } else {
            listFragment = (RadioListFragment) getFragmentManager().findFragmentById(R.id.list_container);
            playerFragment = (RadioPlayerFragment) getFragmentManager().findFragmentById(R.id.player_container);
        }

        slidingUpPanelLayout = findViewById(R.id.activity_main);
        slidingUpPanelLayout.addPanelSlideListener(panelSlideListener);
        slidingUpPanelLayout.setTouchEnabled(true);
        // The panel starts hidden and only appears once moveBottomBar or an EventBus event sets
        // another state.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        IntentFilter filter = new IntentFilter();
        filter.addAction("radio.metadata.action");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // For "radio.metadata.action", a missing "now_playing" extra just refreshes the player
        // views. Otherwise the extra is parsed as JSON into NowPlayingSongDetails, and if parsing
        // yields null nothing is updated.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // getAction() is called on its value directly, so this code expects every
                // broadcast delivered here to carry an action.
                if (action.equals("radio.metadata.action")) {
                    String nowPlaying = intent.getStringExtra("now_playing");

                    if (nowPlaying == null) {
                        playerFragment.updateAllViews();
                        return;
                    }
                    JSONParser jsonParser = new JSONParser();
                    NowPlayingSongDetails readSong = jsonParser.readValue(nowPlaying, NowPlayingSongDetails.class);
                    if (readSong != null) {
                        playerManager.setSongDetails(readSong.getNow_playing());
                        playerFragment.updateAllViews();
                    }

                } else if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        // Screen on is passed to the player manager as 1 and screen off as 0.
                        playerManager.setScreenEventTo(1);
                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        playerManager.setScreenEventTo(0);
                        try {
                            // When the screen turns off, the list fragment may ask for the battery
                            // permission; any exception is logged so that the receiver keeps
                            // working.
                            listFragment.openBatteryPermissionIfNeed(MainActivity.this);
                        } catch (Exception e) {
                            MyLog.addMessage("openBatteryPermissionIfNeed", e);
                        }

                    }
                }

            }
        };

        // Asks for the FCM registration token only to log it through MyLog; a failed fetch is
        // logged as a warning and nothing else happens.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TOKEN", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        MyLog.addMessage("TOKEN: " + token);
                    }
                });

        registerReceiver(receiver, filter);
        // Handles the "DESTROY_APP" broadcast: it marks the static flag, stops an active recording
        // when the restricted area is allowed, clears the station, disconnects the player and
        // finishes the activity.
        buttonReceiver = new NotificationBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent pIntent) {
                DESTROY_APP = true;
                if (BillingFactory.getInstance(MainActivity.this).allowRestrictedArea()) {
                    if (playerManager.isRecording()) {
                        playerManager.setRecording(false);
                        getNowPlayingFragment().playPauseRecord(false);
                    }
                }
                radioManager.setActualStation(null);
                playerManager.disconnect();
                finish();
            }
        };
        this.registerReceiver(
                buttonReceiver,
                new IntentFilter("DESTROY_APP")
        );

        // Because && binds tighter than ||, this reads (!firstStart && (DEEPLINKRADIO || RADIO))
        // || DEEPLINKRADIO_ID || push_notification. So ID and push intents are handled even on a
        // first start, while URL-name and alarm intents are skipped then.
        if (!firstStart &&
                (getIntent().hasExtra("DEEPLINKRADIO") || getIntent().hasExtra("RADIO")
                ) || getIntent().hasExtra("DEEPLINKRADIO_ID") || getIntent().hasExtra("push_notification")) {
            // The 1200 ms delay gives the fragments and station list time to be ready before a
            // station is looked up and played.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RadioStation radioStation = null;
                        // The order of these checks sets the priority when an intent carries
                        // several extras: URL name, then push notification, then radio ID, then
                        // alarm station ID.
                        if (getIntent().hasExtra("DEEPLINKRADIO")) {
                            radioStation = radioManager.getStationByUrlName(getIntent().getStringExtra("DEEPLINKRADIO"));
                        } else if (getIntent().hasExtra("push_notification")) {
                            handleNotificationData(getIntent());
                            return;
                        } else if (getIntent().hasExtra("DEEPLINKRADIO_ID")) {
                            radioStation = radioManager.getStationByRadioId(getIntent().getStringExtra("DEEPLINKRADIO_ID"));
                        } else if (getIntent().hasExtra("RADIO")) {
                            playerManager.setActivity(MainActivity.this);
                            radioStation = radioManager.getStationByID(getIntent().getStringExtra("RADIO"));
                            firebaseManager.logEvent("runalarm", getIntent().getStringExtra("RADIO"));
                        }

                        if (radioStation != null) {

                            // Station type 0 is set only on this delayed start path; onNewIntent
                            // plays the same kinds of station without setting it.
                            radioStation.setStationType(0);
                            radioManager.setActualStation(radioStation);
                            playerManager.setSongDetails(null);
                            // The panel is expanded before connecting, which also lets
                            // moveBottomBar schedule the station's error or message popup.
                            moveBottomBar(true);
                            playerManager.connect();

                            firebaseManager.logPageView(playerManager.getActivity(), radioStation.getR_urlname());
                        }
                    } catch (Exception e) {
                        networkManager.sendLogToAdmin(e, getIntent().getStringExtra("DEEPLINKRADIO"));
                    }
                }
            }, 1200);

        }

        // After 2000 ms either thanks the user for a new subscription (with text that depends on
        // whether the Google store is active) or tries the other popups.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getIntent().hasExtra("SUBSRIPTION_STARTED")) {
                    String header = networkManager.getLocalized("app-settings-subscription");
                    String desc = networkManager.getLocalized(BillingFactory.getInstance(MainActivity.this).isIsGoogleStoreActive() ? "app-subscription-thank-you" : "app-subscription-thank-you-hw");
                    String ok = networkManager.getLocalized("app-ok");
                    DialogBoxService.getInstance().showDialog(MainActivity.this, header, desc, ok, 0, null);
                } else {
                    // The rating popup is shown only when showPopup returns false, the app is not
                    // rated yet and the start count is a multiple of 30, for example the 30th or
                    // 60th start.
                    if (!notificationPopupManager.showPopup() && !radioManager.isRated()) {
                        if (radioManager.getStarts() % 30 == 0) {
                            playerManager.presentRatingPopup();
                        }
                    }
                }
            }
        }, 2000);

        // An intent with the "Exit me" flag closes the activity right after setup; the receivers
        // registered above are released in onDestroy.
        if (getIntent().getBooleanExtra("Exit me", false)) {
            finish();
        }

        registerNetworkCallback();

        checkNotificationsPermission();
    }

    /**
     * Only runs on Android 13 (Tiramisu) and later, where posting notifications needs a runtime
     * permission. The prompt is offered on every fifth start (5, 10, 15, …) until the
     * "DialogShown" flag is set, and only while the permission is denied.
     */
    public void checkNotificationsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            long starts = radioManager.getStarts();
            SharedPreferences settingPreferences = getSharedPreferences("settings", MODE_PRIVATE);


            if (!settingPreferences.getBoolean("DialogShown", false)) {
                if (starts % 5 == 0) {
                    //Ask for permission

                    int notificationPermission = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS");
                    if (notificationPermission == PackageManager.PERMISSION_DENIED) {

                        // The explanation dialog opens 2000 ms later, so that it comes after the
                        // startup dialogs scheduled in onCreate.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String header = networkManager.getLocalized("app-notification-allow");
                                String desc = networkManager.getLocalized("app-notification-descr");
                                String ok = networkManager.getLocalized("app-ok");
                                String cancel = networkManager.getLocalized("app-cancel");

                                DialogBoxService.getInstance().showDialog(MainActivity.this, header, desc, ok, 0, new Callback<Integer>() {
                                    @Override
                                    public void handle(Integer integer) {
                                        // Any answer sets "DialogShown", so this explanation never
                                        // appears again. Only a result of 0 goes on to the system
                                        // permission request.
                                        settingPreferences.edit().putBoolean("DialogShown", true).apply();
                                        DialogBoxService.getInstance().closeDialogBox();
                                        if (integer == 0) {
                                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.POST_NOTIFICATIONS"}, SettingsFragment.REQUEST_NOTIFICATION_PERMISSION);
                                        }
                                    }
                                }, cancel);

                            }
                        }, 2000);

                    }
                }
            }
        }
    }

    /**
     * Delivered only between onStart and onStop, while the activity is registered on EventBus. The
     * event hides the mini player or brings it back collapsed, but only while playback is running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideNowPlayingMessage(HideMiniPlayerEvent event) {
        if (playerManager.getCurrentState().getState() == PlaybackState.STATE_PLAYING) {
            slidingUpPanelLayout.setPanelState(event.isHide() ? SlidingUpPanelLayout.PanelState.HIDDEN : SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Called from onResume, so it runs on every resume. It needs a signed-in Firebase user and
     * then sends the installation ID and the stored subscription info to the server.
     */
    public void syncSettings() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            // no google user
            return;
        }
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Without an installation id (a failed fetch, e.g. offline) nothing is synced.
                if (!task.isSuccessful()) {
                    return;
                }
                networkManager.syncSettings(task.getResult(), BillingFactory.getInstance(MainActivity.this).getStoredSubInfo(MainActivity.this, networkManager), new Callback<UserResponse>() {
                    @Override
                    public void handle(UserResponse userResponse) {
                        // A null response leaves the local settings unchanged; a non-null one is
                        // applied through Util.updateSettings.
                        if (userResponse != null) {
                            Util.updateSettings(MainActivity.this, userResponse, networkManager);
                        }
                    }
                });
            }
        });

    }

    /**
     * Does nothing when no station is selected. Otherwise it expands (up) or collapses the panel.
     * When expanding to a station different from the previous one, it schedules the popup check
     * below.
     */
    public void moveBottomBar(boolean up) {
        if (radioManager.getActualStation() == null) {
            return;
        }

        slidingUpPanelLayout.setPanelState(up ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.COLLAPSED);

        if (up && radioManager.getActualStation() != null) {
            if (!radioManager.getActualStation().equals(radioManager.getPrevStation())) {
                // After 500 ms the station is read again, because it may have changed or been
                // cleared in the meantime. A stream-error popup for its servers takes precedence,
                // and the station's own message is shown only when no error popup was shown.
                new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RadioStation actualStation = radioManager.getActualStation();
                                if (actualStation == null) {
                                    return;
                                }
                                boolean noErrorPopupShown = true;
                                List<StreamServer> servers = actualStation.getServers();
                                if (servers != null) {
                                    noErrorPopupShown = !notificationPopupManager.showStreamErrorPopup(servers);
                                }

                                if (noErrorPopupShown) {
                                    notificationPopupManager.showRadioMessage(radioManager.getActualStation());
                                }
                            }
                        }
                        , 500);
            }
        }

    }

    /**
     * Scans the running services reported by ActivityManager and compares class names. It returns
     * true on the first match, and false when none matches or the list is empty.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public RadioPlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public RadioListFragment getListFragment() {
        return listFragment;
    }

    /**
     * Looks the now-playing fragment up in now_fragment_container each time it is called and
     * returns null when none is attached there, so callers that dereference it depend on that
     * fragment being present.
     */
    public NowPlayingFragment_ getNowPlayingFragment() {
        return (NowPlayingFragment_) getFragmentManager().findFragmentById(R.id.now_fragment_container);
    }

    /**
     * Builds a new player fragment in place of the old one and puts the panel back into lastState.
     * Any exception is logged rather than thrown.
     */
    public void resetPlayerFragment() {
        try {
            playerFragment = new RadioPlayerFragment_();
            getFragmentManager().beginTransaction()
                    .replace(R.id.player_container, playerFragment)
                    .commit();

            slidingUpPanelLayout = findViewById(R.id.activity_main);
            // The panel already holds the listener from onCreate; it is added once, not again.
            slidingUpPanelLayout.removePanelSlideListener(panelSlideListener);
            slidingUpPanelLayout.addPanelSlideListener(panelSlideListener);
            slidingUpPanelLayout.setTouchEnabled(true);
            slidingUpPanelLayout.setPanelState(lastState);

        } catch (Exception e) {
            MyLog.addMessage("resetPlayerFragmentERR", e);
        }
    }

    /**
     * The rating popup is dismissed and presented again after 1000 ms so that it lays out for the
     * new configuration. The dialog box is repositioned 100 ms later, after the layout change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerManager.getPopup() != null && playerManager.isNeedsToPresentPopup()) {
            playerManager.getPopup().dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerManager.presentRatingPopup();

                }
            }, 1000);
        }
        // Dereferences the list fragment's view directly, so this step expects the list fragment
        // to have a view when the configuration changes.
        listFragment.getView().invalidate();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogBoxService.getInstance().refreshDialogPos(false, true, MainActivity.this);

            }
        }, 100);
        if (getNowPlayingFragment() != null) {
            getNowPlayingFragment().onViewChanged(getNowPlayingFragment());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("K", "onNewIntent2 - " + intent);
        // Handles the same four extras as the delayed path in onCreate, in the same priority
        // order, but right away and without the first-start condition.
        if (intent.hasExtra("DEEPLINKRADIO") || intent.hasExtra("RADIO") || intent.hasExtra("DEEPLINKRADIO_ID") || intent.hasExtra("push_notification")) {
            Log.e("K", "onNewIntent - DEEPLINKRADIO = " + intent.getStringExtra("DEEPLINKRADIO") + " - RADIO = " + intent.getStringExtra("RADIO"));
            RadioStation radioStation = null;
            if (intent.hasExtra("DEEPLINKRADIO")) {
                radioStation = radioManager.getStationByUrlName(intent.getStringExtra("DEEPLINKRADIO"));
            } else if (intent.hasExtra("push_notification")) {
                handleNotificationData(intent);
                return;
            } else if (intent.hasExtra("DEEPLINKRADIO_ID")) {
                radioStation = radioManager.getStationByRadioId(intent.getStringExtra("DEEPLINKRADIO_ID"));
            } else if (intent.hasExtra("RADIO")) {
                playerManager.setActivity(MainActivity.this);
                radioStation = radioManager.getStationByID(intent.getStringExtra("RADIO"));
                firebaseManager.logEvent("runalarm", intent.getStringExtra("RADIO"));
            }

            if (radioStation != null) {
                radioManager.setActualStation(radioStation);
                playerManager.setSongDetails(null);
                moveBottomBar(true);
                playerManager.connect();
            }
        } else if (!intent.hasExtra("RADIO")) {// only if not Alarm
            radioManager.updateStatus();
        }
    }

    /**
     * Parses the "notification_content" extra as a JSON object of string values and dispatches on
     * its "action" key. A missing extra or a missing action does nothing, and an unknown action is
     * only logged.
     */
    private void handleNotificationData(Intent intent) {
        String notification_content = intent.getStringExtra("notification_content");
        if (notification_content == null) {
            return;
        }
        Map<String, String> map = new Gson().fromJson(notification_content, new TypeToken<Map<String, String>>() {
        }.getType());
        //handle payload
        if (map.get("action") != null) { // msettings, rsettings, sub, open_app, open_radio
            switch (map.get("action")) {
                case "open_app":
                    firebaseManager.logEvent("pnoti_open_app");
                    break;
                case "open_radio":
                    // A missing or unknown "rid" plays nothing, but the generic "pnoti_open_radio"
                    // event below is logged either way.
                    if (map.get("rid") != null) {
                        RadioStation rStation = radioManager.getStationByRadioId(map.get("rid"));
                        if (rStation != null) {
                            radioManager.setActualStation(rStation);
                            playerManager.setSongDetails(null);
                            moveBottomBar(true);
                            playerManager.connect();
                            firebaseManager.logEvent("pnoti_open_radio_" + rStation.getRid());
                        }
                    }
                    firebaseManager.logEvent("pnoti_open_radio");
                    break;
                case "show_sublayer": //open payment
                    String header = networkManager.getLocalized("app-settings-subscription");
                    // When the restricted area is allowed, a "subscription live" dialog is shown;
                    // otherwise the payment layer opens and any failure there is reported to the
                    // admin log.
                    if (BillingFactory.getInstance(this).allowRestrictedArea()) {
                        String desc = networkManager.getLocalized(BillingFactory.getInstance(this).isIsGoogleStoreActive() ? "app-subscription-live" : "app-subscription-live-hw");
                        String ok = networkManager.getLocalized("app-ok");

                        DialogBoxService.getInstance().showDialog(MainActivity.this, header, desc, ok, 0, null);
                    } else {
                        try {
                            BillingFactory.getInstance(this).openPaymentLayer(this, header);
                        } catch (Exception e) {
                            networkManager.sendLogToAdmin(e);
                        }
                    }
                    firebaseManager.logEvent("pnoti_show_sublayer");
                    break;
                case "show_msettings_layer":
                    // The "menu" value, which may be null, is passed on as the settings entry to
                    // highlight.
                    showSettings(false, map.get("menu"));
                    firebaseManager.logEvent("pnoti_show_sublayer");
                    break;
                case "show_rsettings_layer":
                    // Plays the station when the rid resolves and logs "pnoti_srl_<menu>_<rid>".
                    // The settings layer with its extra menu opens whether or not a station was
                    // found.
                    if (map.get("rid") != null) {
                        RadioStation rStation = radioManager.getStationByRadioId(map.get("rid"));
                        if (rStation != null) {
                            radioManager.setActualStation(rStation);
                            playerManager.setSongDetails(null);
                            moveBottomBar(true);
                            playerManager.connect();
                            firebaseManager.logEvent("pnoti_srl_" + map.get("menu") + "_" + rStation.getRid());
                        }
                    }
                    showSettings(true, map.get("menu"));
                    firebaseManager.logEvent("pnoti_show_sublayer");
                    break;
                default:
                    Log.d("NOTIFICATION", "NO ACTION CONTENT");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
         syncSettings();
    }

    /**
     * Plays the alarm station given by the "RADIO" extra and does nothing if the ID is unknown.
     * For a one-time alarm it first clears the alarm-set flag in this activity's private
     * preferences.
     */
    protected void startAlarm(Intent intent) {
        String rid = intent.getStringExtra("RADIO");
        RadioStation station = radioManager.getStationByID(rid);
        if (station == null) {
            return;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        boolean aRepeat = prefs.getBoolean(AlarmActivity.ALARM_REPEAT_KEY, false);
        Log.e("K", "ALARM STAT: " + aRepeat + " - " + prefs.getBoolean(AlarmActivity.ALARM_SET_KEY, true));
        if (!aRepeat) { // if not repeat
            prefs.edit().putBoolean(AlarmActivity.ALARM_SET_KEY, false).apply();
            Log.e("K", "ALARM BUTTON RESET ! " + prefs.getBoolean(AlarmActivity.ALARM_SET_KEY, false));
            Log.e("K", "ALARM BUTTON RESET ! " + prefs.getBoolean(AlarmActivity.ALARM_SET_KEY, true));

        }

        radioManager.setActualStation(radioManager.getStationByID(rid));
        playerManager.setSongDetails(null);

        moveBottomBar(true);
        playerManager.connect();

    }

    /**
     * After the state is restored, the player views are refreshed, using the fragment that
     * onCreate found again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        playerFragment.updateAllViews();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty result array, as when the request is interrupted, counts as denied.
                // Only the first permission's result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(this, networkManager.getLocalized("app-file_write"), Toast.LENGTH_LONG).show();

                } else {
                    // permission denied
                    Toast.makeText(this, networkManager.getLocalized("app-file_write_failed"), Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first pops a settings or profile entry, then collapses an expanded or anchored
        // panel, and otherwise sends the task to the background instead of closing the activity.
        if (getListFragment().getFragmentManager().getBackStackEntryCount() > 0) {
            getListFragment().getFragmentManager().popBackStack();
        } else {
            if (slidingUpPanelLayout != null && (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                moveTaskToBack(true);

            }
        }
    }

    /**
     * Receiver for "DESTROY_APP"; it is assigned in onCreate and unregistered in onDestroy.
     */
    NotificationBroadcastReceiver buttonReceiver;
    NetworkRequest networkRequest;


    /**
     * EventBus registration is paired with onStart, so panel events are not delivered while the
     * activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        System.out.println("ONstop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Releases everything onCreate registered: the network callback, both receivers, the player
     * connection, the popup and the cast connection. It also finishes the alarm activity started
     * for result.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkCallback();
        unregisterReceiver(receiver);
        unregisterReceiver(buttonReceiver);
        playerManager.disconnect();
        notificationPopupManager.closePopup();
        CCastService.getInstance().disconnect();
        finishActivity(RadioPlayerFragment.ALARM_ACTIVITY_CODE);
    }

    /**
     * Stops an active recording before closing when the restricted area is allowed. On Lollipop
     * and later the task is also removed from the recents list.
     */
    @Override
    public void finish() {
        if (BillingFactory.getInstance(this).allowRestrictedArea()) {
            if (playerManager.isRecording()) {
                getNowPlayingFragment().stopRecording();
            }
        }


        Log.e("K", "HAPPY END FINISH! " + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }


    /**
     * Opens the settings layer over the list with slide animations. It is added to the back stack
     * as "settings", so back removes it before anything else.
     */
    public void showSettings(boolean extraMenu) {
        SettingsFragment_ fragment = new SettingsFragment_();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extraMenu", extraMenu);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.pop_enter, R.anim.pop_exit);
        transaction.replace(R.id.settings_container, fragment).addToBackStack("settings").commit();
    }

    /**
     * Same as showSettings(boolean), but it also passes a "menuHighLight" entry, which
     * handleNotificationData uses to point at a specific menu.
     */
    public void showSettings(boolean extraMenu, String menu) {
        SettingsFragment_ fragment = new SettingsFragment_();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extraMenu", extraMenu);
        bundle.putString("menuHighLight", menu);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.pop_enter, R.anim.pop_exit);
        transaction.replace(R.id.settings_container, fragment).addToBackStack("settings").commit();
    }

    public void showProfile() {
        ProfileFragment_ fragment = new ProfileFragment_();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.pop_enter, R.anim.pop_exit);
        transaction.replace(R.id.settings_container, fragment).addToBackStack("profile").commit();
    }


    /**
     * Shown only while "lotteryBought" is false and the cached app config has a non-zero game
     * layer. Sending and skipping both set the flag, so one answer stops the dialog for good.
     */
    public void showLotteryDialog() {
        SharedPreferences settingPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        if (!settingPreferences.getBoolean("lotteryBought", false)) {

            if (networkManager.getAppConfigFromCache().getGameLayer() != 0) {

                String header = networkManager.getLocalized("app-lottery-title");
                String desc = networkManager.getLocalized("app-lottery-descr");
                String ok = networkManager.getLocalized("app-ok");
                String cancel = networkManager.getLocalized("app-lottery-no");

                DialogBoxService.getInstance().showLotteryDialog(MainActivity.this, header, desc, ok, cancel, new DialogBoxService.LotteryCallback() {
                    @Override
                    public void onLotterySent() {
                        settingPreferences.edit().putBoolean("lotteryBought", true).apply();

                    }

                    @Override
                    public void onLotterySkipped() {
                        settingPreferences.edit().putBoolean("lotteryBought", true).apply();
                    }

                });
            }
        }

    }


    /**
     * Logs a Base64 "SHA" digest of each package signing signature, with "=" appended to the
     * logged text. Any failure is logged instead of thrown.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("AppLog", "key:" + hashKey + "=");
            }
        } catch (Exception e) {
            Log.e("AppLog", "error:", e);
        }
    }

    /**
     * Shows a localized snackbar when a matching network becomes available or is lost. Capability
     * changes are passed to the superclass only.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            showConnectivityMessage(networkManager.getLocalized("app-network_ok"));

        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            showConnectivityMessage(networkManager.getLocalized("app-network_error"));

        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }
    };

    /**
     * Uses networkRequest, so it must run after that request is built in onCreate;
     * unregisterNetworkCallback in onDestroy is its counterpart.
     */
    public void registerNetworkCallback() {
        ConnectivityManager connectivityManager = this.getSystemService(ConnectivityManager.class);
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    public void unregisterNetworkCallback() {
        ConnectivityManager connectivityManager = this.getSystemService(ConnectivityManager.class);
        connectivityManager.unregisterNetworkCallback(this.networkCallback);
    }

    /**
     * Network callbacks can arrive off the main thread, so the snackbar is handled on the UI
     * thread. The first call creates a 5000 ms snackbar lifted 20 dp; later calls reuse it, change
     * its text and show it.
     */
    public void showConnectivityMessage(String msg) {
        MainActivity.this.runOnUiThread(() -> {
            if (snack == null) {
                snack = Snackbar.make(slidingUpPanelLayout, msg, Snackbar.LENGTH_INDEFINITE);
                snack.setDuration(5000);
                snack.getView().setTranslationY(-Util.convertDpToPixel(20.0f));
            } else {
                snack.setText(msg);
                snack.show();
            }
        });
    }
}
