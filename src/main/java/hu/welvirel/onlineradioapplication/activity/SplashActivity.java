/*
 * Launch screen that collects startup state and then hands off to MainActivity_ with extras that
 * say which radio to open. onCreate starts the install referrer connection only when no default
 * radio is stored. It records the battery-optimization status and syncs a signed-in user's
 * settings. If a station list is already cached it calls go() at once; otherwise
 * onWindowFocusChanged animates the logo and fetches the stations before calling go(). go() takes
 * the radio source from the first match in a fixed order: URI deep link, push notification extras,
 * a forwarded DEEPLINKRADIO extra, the referrer's start_with, a RADIO extra, and then the stored
 * default radio. The referrer callback writes start_with, which go() reads once before finishing,
 * so the value only counts if it arrives first.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.databinding.ActivitySplashBinding;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Callback2;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements InstallReferrerStateListener so the referrer client started in onCreate reports back
 * to onInstallReferrerSetupFinished on this same activity.
 */
public class SplashActivity extends AppCompatActivity implements InstallReferrerStateListener {
    ActivitySplashBinding binding;
    /**
     * The manager fields are never assigned in this class; SplashActivity_.init_ fills them before
     * this onCreate body runs, and onCreate reads radioManager immediately.
     */
    public FirebaseManager firebaseManager;
    NetworkManager networkManager;
    RadioManager radioManager;
    NotificationPopupManager notificationPopupManager;
    /**
     * Radio identifier read from the install referrer's start_with query parameter; it stays empty
     * unless getReferralUser sets it, and go() treats null and empty alike as absent.
     */
    public String start_with = "";

    SharedPreferences preferences;
    /**
     * Created only when no default radio is stored, so it stays null otherwise and the referrer
     * callbacks never fire.
     */
    private InstallReferrerClient mReferrerClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("K", "START SplashActivity");
        super.onCreate(savedInstanceState);
        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTheme(R.style.AppTheme_Launcher_Main);
        binding.versionName.setText("V2.8.7.7");
        // The "settings" preferences hold SettingsActivity keys; go() reads
        // SETTINGS_LOAD_LAST_RADIO_KEY from them.
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        // The referrer lookup runs only when no default radio is stored; otherwise start_with
        // stays empty and go() falls through to the default radio.
        if (radioManager.getDefaultRadio() == null) {
            mReferrerClient = InstallReferrerClient.newBuilder(this).build();
            mReferrerClient.startConnection(this);
        }

        detectDeepLink();

        this.getIntent();

        // When launched with a RADIO extra, the window may show over the lock screen, dismiss the
        // keyguard, turn the screen on and keep it on; go() forwards the same extra to
        // MainActivity_.
        if (getIntent().hasExtra("RADIO")) {
            final Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Any exception from the subscription check is caught here, so startup continues whatever
        // it throws.
        try {
            BillingFactory.getInstance(this).checkSubscriptionActive(this);
        }catch (Exception e){

        }
        // True when the app is already exempt from battery optimization; the result is stored as
        // openBatteryPermissionIfNeed in the "default" preferences.
        boolean ignoring = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(
                getApplication().getPackageName());

        SharedPreferences.Editor editor = getSharedPreferences("default", MODE_PRIVATE).edit();
        editor.putBoolean("openBatteryPermissionIfNeed", ignoring);
        editor.apply();

        // Returns at once for signed-out users; otherwise the sync finishes asynchronously and
        // does not hold up navigation.
        syncSettings();
        //initial requests
        if (!BillingFactory.getInstance(this).allowRestrictedArea()){
            // MobileAds is initialized only when BillingFactory reports allowRestrictedArea() as
            // false.
            MobileAds.initialize(this);
        }

        // With no cached stations, nothing happens here; navigation waits for
        // onWindowFocusChanged, which fetches the list first.
        if(radioManager.getRadioStationList() == null || radioManager.getRadioStationList().isEmpty()){

        }else{
            go();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain. With an empty or null station list, the logo slides down 250dp
        // over 400 ms while the stations and popups are fetched; otherwise go() runs directly.
        if(hasFocus) {
            if(radioManager.getRadioStationList() == null || radioManager.getRadioStationList().isEmpty()){
                ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(binding.logoImage, "translationY", Util.convertDpToPixel(250));
                moveAnimator.setDuration(400);
                moveAnimator.start();
                // Callback2 delivers the station list and the notification popups together. Both
                // are stored in their managers before go() starts the next screen.
                networkManager.getRadioStations(new Callback2<List<RadioStation>, List<NotificationPopup>>() {
                    @Override
                    public void handle(List<RadioStation> radioStationList, List<NotificationPopup> notificationPopups) {
                        notificationPopupManager.setNotificationPopups(notificationPopups);
                        radioManager.setRadioStationList(radioStationList);
                        go();
                    }
                });
            }else{
                go();
            }
        }
    }


    /**
     * Builds the MainActivity_ intent from the launch intent and the referrer state, logs the
     * screen density, starts the activity and finishes the splash.
     */
    private void go(){
        setTheme(R.style.AppTheme_Launcher_Main);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // Records the density bucket as a string user property; for example, a densityDpi of 480
        // is sent as "480".
        firebaseAnalytics.setUserProperty("ScreenDensity", String.valueOf(getResources().getDisplayMetrics().densityDpi));

        Intent searchIntent = new Intent(this, MainActivity_.class);

        // The RADIO extra is copied whatever the branch below picks; the empty RADIO branch
        // further down exists only to keep the default radio from being added.
        if (this.getIntent().hasExtra("RADIO")) {
            searchIntent.putExtra("RADIO", this.getIntent().getStringExtra("RADIO"));
            System.out.println("RADIO" + this.getIntent().getStringExtra("RADIO"));
        }

        String dl = detectDeepLink();
        // Only the first matching branch supplies a radio source. A URI deep link wins, and its
        // path is also logged as a "deeplink" analytics event.
        if (dl != null) {
            searchIntent.putExtra("DEEPLINKRADIO", dl);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("radiourl", dl);
            mFirebaseAnalytics.logEvent("deeplink", bundle);
        } else if (getIntent().hasExtra("action")) {
            searchIntent.putExtra("push_notification", true);
            Map<String, String> content = new HashMap<>();
            content.put("action", getIntent().getStringExtra("action"));
            content.put("menu", getIntent().getStringExtra("menu"));
            content.put("rid", getIntent().getStringExtra("rid"));
            searchIntent.putExtra("notification_content", new Gson().toJson(content));
        } else if (getIntent().hasExtra("DEEPLINKRADIO")) {
            searchIntent.putExtra("DEEPLINKRADIO", getIntent().getStringExtra("DEEPLINKRADIO"));
            searchIntent.putExtra("DEEPLINKRADIO_REF", "1");
        } else if (start_with != null && !start_with.equals("")) {
            searchIntent.putExtra("DEEPLINKRADIO", start_with);
            searchIntent.putExtra("DEEPLINKRADIO_REF", "1");
        } else if (getIntent().hasExtra("RADIO")) {

        }  else{
            String defaultRadio = radioManager.getDefaultRadio();
            // The last-radio setting defaults to true when it was never saved, so a stored default
            // radio is reopened unless the user turned it off.
            if (defaultRadio != null && preferences.getBoolean(SettingsActivity.SETTINGS_LOAD_LAST_RADIO_KEY, true)) {
                searchIntent.putExtra("DEEPLINKRADIO_ID", defaultRadio);
            }
        }

        // The action is null-checked before equals, and it must match the sender's string exactly,
        // including its spelling.
        if( getIntent().getAction() != null) {
            if (getIntent().getAction().equals("SUBSRIPTION_STARTED")) {
                searchIntent.putExtra("SUBSRIPTION_STARTED", "1");
            }
        }

        searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SINGLE_TOP reuses MainActivity_ if it is already on top. finish() takes the splash off
        // the back stack, so Back does not return here.
        startActivity(searchIntent);
        finish();
    }

    public void onPlayFromSearch() {
        Log.e("K", "onPlayFromSearchonPlayFromSearchonPlayFromSearchonPlayFromSearch");
    }

    /**
     * Returns null when there is no intent or no data URI. Otherwise it removes "/android-app"
     * from the path and then drops the first character, so "/android-app/abc" becomes "/abc" and
     * then "abc".
     */
    protected String detectDeepLink() {
        Intent intent = getIntent();

        if (intent == null) {
            return null;
        }

        Uri datas = intent.getData();

        if (datas == null) {
            return null;
        } else {
            String url = datas.getPath().replace("/android-app", "");
            return url.substring(1);
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only the OK response code is handled; every other code leaves the connection open and
        // start_with unset.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    // If reading the referrer throws RemoteException, endConnection is skipped and
                    // only the error is logged.
                    getReferralUser();
                    mReferrerClient.endConnection();
                } catch (RemoteException e) {
                    Log.e("K", " " + e.toString());
                }
                break;
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    /**
     * Reads the Play install referrer, logs a diagnostic line through MyLog, and extracts
     * start_with. DIFF is the current epoch seconds minus the install-begin seconds; if now is
     * 1000 and install began at 940, DIFF is 60.
     */
    private void getReferralUser() throws RemoteException {
        ReferrerDetails response = mReferrerClient.getInstallReferrer();
        String referrer = response.getInstallReferrer();
        long referrerClickTime = response.getReferrerClickTimestampSeconds();
        long appInstallTime = response.getInstallBeginTimestampSeconds();
        boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
        String msg = "Install referrer:" + referrer + "|SysTime: " + System.currentTimeMillis() / 1000 + "|" +
                "DIFF: " + (System.currentTimeMillis() / 1000 - appInstallTime) + "|InstallTime: " + appInstallTime + "|" +
                "referrerClickTime: " + referrerClickTime + "|" +
                instantExperienceLaunched + "|Model: " + Build.MODEL;
        MyLog.addMessage(msg);
        try {
            if (!referrer.equals("")) {
                // The raw referrer is put after "?" on a fixed base URL so Uri can parse it as a
                // query string; "start_with=abc&x=1" yields "abc". If the parameter is missing,
                // start_with becomes null, the equals call throws, and the catch skips the email
                // and the analytics event; go() treats null like empty.
                start_with = Uri.parse("https://radio.example?" + referrer).getQueryParameter("start_with");
                if (!start_with.equals("")) {
                    networkManager.sendEmail(msg);
                }
                // The "reffinstall" event carries the extracted value as refradio, and is logged
                // only when the referrer string is not empty.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                Bundle b = new Bundle();
                b.putString("refradio", start_with);
                firebaseAnalytics.logEvent("reffinstall", b);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing for signed-out users. Otherwise it fetches the Firebase installation ID
     * asynchronously and sends it to the server along with the stored subscription info. A
     * non-null response is applied through Util.updateSettings.
     */
    public void syncSettings(){
        if (FirebaseAuth.getInstance().getCurrentUser() == null){
            return;
        }else{
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    String result = task.getResult();
                    BillingFactory.getInstance(SplashActivity.this);
                    networkManager.syncSettings(result, BillingFactory.getStoredSubInfo(SplashActivity.this, networkManager), new Callback<UserResponse>() {
                        @Override
                        public void handle(UserResponse userResponse) {
                            if (userResponse != null)
                                Util.updateSettings(SplashActivity.this, userResponse, networkManager);
                        }
                    });
                }
            });
        }
    }
}
