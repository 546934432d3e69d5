package hu.welvirel.onlineradioapplication.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.PlayHost;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.MyGoogleBilling;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    MainActivity_ main;
    SettingsFragment settings;
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        restart();
    }

    /**
     * Wipes stored state, then starts the app.
     */
    private void restart() throws Exception {
        AppHost.reset();
        start();
    }

    /**
     * Launches without a reset, so whatever an earlier start stored is read back.
     */
    private void start() {
        main = AppHost.launch();
        preferences = main.getSharedPreferences("settings", Context.MODE_PRIVATE);
        openSettings();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.pump();
    }

    private void openSettings() {
        main.findViewById(R.id.settings).performClick();
        // Gives the fragment transaction time to finish before the settings fragment is looked up.
        idle(1000);
        settings = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** The user the server keeps for this email, from its state file. */
    private JsonNode serverUser(String email) throws Exception {
        File state = new File("target/server-state-" + AppHost.server.substring(AppHost.server.lastIndexOf(':') + 1), "state.json");
        for (JsonNode user : new ObjectMapper().readTree(state).get("users")) {
            if (user.get("u_email").asText().equals(email)) {
                return user;
            }
        }
        // Null when the server has no user with this email.
        return null;
    }

    private String token() {
        // Null while signed out. The app stores the token only after the server accepts the
        // sign-in.
        return main.getSharedPreferences("radio.sheredprefs", Context.MODE_PRIVATE).getString("TOKEN", null);
    }

    /** Signs in through the login button and the sign-in screen with the account typed there. */
    private void signIn(String email, String name) {
        submitSignIn(email, name);
        // Server sign-in can be slow, so the wait allows up to 40 seconds.
        assertTrue(AppHost.pumpUntil(() -> token() != null, 40000));
        idle(100);
    }

    private void submitSignIn(String email, String name) {
        settings.binding.loginButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The form may begin with a non-text view. The email field, the name field and the submit
        // button then follow in that order.
        int first = form.getChildAt(0) instanceof EditText ? 0 : 1;
        ((EditText) form.getChildAt(first)).setText(email);
        ((EditText) form.getChildAt(first + 1)).setText(name);
        form.getChildAt(first + 2).performClick();
        // The screen must finish on submit, or it yields no result.
        assertTrue(screen.isFinishing());
        // The sign-in result is handed to the main activity by hand, since the two activities are
        // only linked through this test.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void togglesAreStoredAndReadBackOnTheNextStart() throws Exception {
        // A subscription is needed for the liked-list-at-start and quality toggles to take effect.
        pay();
        settings.binding.saveLastStationText.performClick();
        settings.binding.appNotiIgnore.performClick();
        settings.binding.appListFavRadio.performClick();
        settings.binding.appStationQuality.performClick();
        assertFalse(preferences.getBoolean(SettingsFragment.SETTINGS_LOAD_LAST_RADIO_KEY, true));
        assertFalse(preferences.getBoolean(SettingsFragment.SETTINGS_APPLY_DUCKING_KEY, true));

        restart();

        assertFalse(settings.binding.saveLastStation.isChecked());
        assertFalse(settings.binding.applyDuckingCheckbox.isChecked());
        assertTrue(settings.binding.rememberStationQualityCheckbox.isChecked());
        // the store answers unpaid at the start, so the liked list at start is turned off again
        assertFalse(settings.binding.saveFavSelectedStation.isChecked());
    }

    @Test
    public void theLastStationStartsAgainOnTheNextStartUnlessTurnedOff() throws Exception {
        RadioManager_ radioManager = RadioManager_.getInstance_(main);
        // The default radio 103 differs from the playing 101. The assert after restart shows that
        // 103 is the one started.
        radioManager.setDefaultRadio("103");
        radioManager.setActualStation(radioManager.getStationByID("101"));
        // liked ids as an older version saved them, a string set
        main.getSharedPreferences("likedRadios", 0).edit().putStringSet("LIKED_STATIONS", java.util.Collections.singleton("102")).commit();
        main.getPlayerFragment().heartButton.performClick();
        assertEquals(Arrays.asList("102", "101"), radioManager.getLikedStations());

        restart();
        // Gives the start time to pick and begin the station.
        idle(1500);
        assertEquals("103", RadioManager_.getInstance_(main).getActualStation().getRid());

        settings.binding.saveLastStationText.performClick();
        restart();
        idle(1500);
        assertNull(RadioManager_.getInstance_(main).getActualStation());
    }

    @Test
    public void signedInChangesAreSentToTheServer() throws Exception {
        // A fresh email each run keeps users from earlier runs on the same server apart.
        String email = unique("saver");
        signIn(email, "Sam Saver");
        pay();

        settings.binding.saveLastStationText.performClick();
        settings.binding.appStationQuality.performClick();
        settings.binding.orderRadios.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        RadioManager_ radioManager = RadioManager_.getInstance_(main);
        radioManager.setActualStation(radioManager.getStationByID("103"));
        main.getPlayerFragment().heartButton.performClick();
        // The upload is asynchronous, so the state file is polled. A missing user or a
        // half-written file throws and counts as not yet saved.
        assertTrue(AppHost.pumpUntil(() -> {
            try {
                JsonNode saved = serverUser(email).get("settings");
                // The server keeps the flags as "0"/"1" texts and the liked ids as a JSON array.
                return saved.get("load-last").asText().equals("0") && saved.get("squality-on").asText().equals("1")
                        && saved.get("order").asText().equals("3") && saved.get("fav").toString().equals("[\"103\"]");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    @Test
    public void theNotificationRowOpensTheSystemSettingsAndTheBatteryRowAsksForTheExemption() {
        settings.binding.appNotiAllow.performClick();
        Intent notifications = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        // below Android 8.0 there is no such screen: the app's details screen holds the switch
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25, below Android 8.0, and restored in finally so later code sees
        // the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            settings.binding.appNotiAllow.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        settings.binding.backgroundTraffic.performClick();
        ShadowActivity.IntentForResult battery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.getAction());
        // The exemption is marked granted before the result arrives, so the app sees it as given.
        shadowOf((android.os.PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(main.getPackageName(), true);
        shadowOf(main).receiveResult(battery.intent, Activity.RESULT_OK, null);
        idle(1100);
        assertEquals(NetworkManager_.getInstance_(main).getLocalized("app-permission-success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInCreatesTheUserOnTheServer() throws Exception {
        RadioManager_.getInstance_(main).likeActionStation(RadioManager_.getInstance_(main).getStationByID("102"));
        String email = unique("anna");

        signIn(email, "Anna Berg");

        JsonNode user = serverUser(email);
        // The typed name is split on the space into first and last name.
        assertEquals("Anna", user.get("first_name").asText());
        assertEquals("Berg", user.get("last_name").asText());
        // A station liked before sign-in is uploaded with the new user.
        assertEquals("[\"102\"]", user.get("settings").get("fav").toString());
        assertEquals(View.VISIBLE, settings.binding.settingsLoggedIn.getVisibility());
        assertEquals("Anna Berg", settings.binding.userNameText.getText().toString());
    }

    @Test
    public void anAccountTheServerRefusesEndsSignedOut() {
        // The server refuses this text as an email. The app must end signed out of Firebase, hold
        // no token and show the failure toast.
        submitSignIn("anna at home", "Anna Berg");

        assertTrue(AppHost.pumpUntil(() -> FirebaseAuth.getInstance().getCurrentUser() == null, 40000));
        idle(100);
        assertNull(token());
        assertEquals(NetworkManager_.getInstance_(main).getLocalized("app-connection-fail"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, settings.binding.settingsLoggedOut.getVisibility());
    }

    @Test
    public void aSignInTheServerAnswersAfterTheSettingsAreLeftIsStillSaved() {
        List<Runnable> held = new ArrayList<>();
        // Background tasks are collected instead of run, so the server call can be held back.
        BackgroundExecutor.setExecutor(held::add);
        try {
            submitSignIn(unique("lee"), "Lee Leaver");
            // the server call waits until the user has left the settings
            assertTrue(AppHost.pumpUntil(() -> held.stream().anyMatch(task -> task.getClass().getEnclosingMethod() != null
                    && task.getClass().getEnclosingMethod().getName().equals("authenticate")), 10000));
            main.onBackPressed();
            idle(1000);
            assertNull(main.getFragmentManager().findFragmentById(R.id.settings_container));
        } finally {
            // Restored in finally so a failure here cannot leave later tests without a running
            // executor.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // The held tasks run only after the settings fragment is gone, and the token must still be
        // stored.
        held.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
        assertTrue(AppHost.pumpUntil(() -> token() != null, 20000));
    }

    @Test
    public void aKnownAccountGetsItsSettingsFromTheServer() throws Exception {
        RadioManager_ radioManager = RadioManager_.getInstance_(main);
        radioManager.likeActionStation(radioManager.getStationByID("102"));
        // The first sign-in uploads order 4, quality on and liked 102. Everything is then changed
        // locally so that the second sign-in must restore the server's values.
        NetworkManager_.getInstance_(main).saveFile("4", main.getFilesDir().getAbsolutePath() + "/.defaultOrderBy");
        preferences.edit().putBoolean(SettingsFragment.SETTINGS_STATION_QUALITY_KEY, true).commit();
        String email = unique("known");
        signIn(email, "Kim Known");
        FirebaseAuth.getInstance().signOut();
        preferences.edit().putBoolean(SettingsFragment.SETTINGS_STATION_QUALITY_KEY, false).commit();
        // Liking 102 again removes it locally.
        radioManager.likeActionStation(radioManager.getStationByID("102"));
        NetworkManager_.getInstance_(main).saveFile("1", main.getFilesDir().getAbsolutePath() + "/.defaultOrderBy");
        // The token is cleared so that signIn waits for a new one.
        main.getSharedPreferences("radio.sheredprefs", Context.MODE_PRIVATE).edit().putString("TOKEN", null).commit();

        signIn(email, "Kim Known");

        assertEquals(Arrays.asList("102"), radioManager.getLikedStations());
        assertEquals("4", NetworkManager_.getInstance_(main).readFile(".defaultOrderBy").trim());
        assertTrue(preferences.getBoolean(SettingsFragment.SETTINGS_STATION_QUALITY_KEY, false));
        // Order 4 puts Pulse first.
        assertEquals("Pulse", radioManager.getOrderedRadioStationList().get(0).getR_name());
    }

    @Test
    public void theProfileShowsTheUserAndLogoutSignsOut() {
        String email = unique("pat");
        signIn(email, "Pat Profile");

        // While signed in, the login button opens the profile instead of the sign-in screen.
        settings.binding.loginButton.performClick();
        idle(1000);
        ProfileFragment profile = (ProfileFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
        assertEquals("Pat Profile", profile.binding.profileName.getText().toString());
        assertEquals(email, profile.binding.profileEmail.getText().toString());

        profile.binding.profileLogout.performClick();
        idle(1000);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(token());
        settings = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
        assertEquals(View.VISIBLE, settings.binding.settingsLoggedOut.getVisibility());
    }

    @Test
    public void resumingSyncsTheServersSettingsBack() {
        RadioManager_ radioManager = RadioManager_.getInstance_(main);
        radioManager.likeActionStation(radioManager.getStationByID("103"));
        signIn(unique("sync"), "Sid Sync");
        // The second like drops 103 locally. The server still holds it from the sign-in.
        radioManager.likeActionStation(radioManager.getStationByID("103"));
        assertTrue(radioManager.getLikedStations().isEmpty());

        // A pause and resume must pull the server's liked list back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        assertTrue(AppHost.pumpUntil(() -> radioManager.getLikedStations().equals(Arrays.asList("103")), 10000));
    }

    @Test
    public void dataTrafficShowsItsFigure() throws Exception {
        // 3 MiB received plus 2 MiB sent is shown as 5MB.
        ShadowTrafficStats.setTotalRxBytes(3 * 1024 * 1024);
        ShadowTrafficStats.setTotalTxBytes(2 * 1024 * 1024);

        settings.binding.settingsTraffic.performClick();

        assertTrue(dialogText(), dialogText().contains("5MB"));
    }

    @Test
    public void contactPrivacyAndTermsOpenTheirIntents() {
        settings.binding.settingsContact.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@radio.example", mail.getDataString());

        settings.binding.settingsPrivacy.performClick();
        assertEquals(AppHost.server + "/pages/privacy.html", shadowOf(main).getNextStartedActivity().getDataString());
        settings.binding.settingsTerms.performClick();
        assertEquals(AppHost.server + "/pages/terms.html", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void subscribingWithoutAStoreSaysSoAndEverythingStaysGated() throws Exception {
        // No billing store is available in the test, so subscribing shows the error toast.
        settings.binding.subscribeButton.performClick();
        idle(1000);
        assertEquals(NetworkManager_.getInstance_(main).getLocalized("app-pro_rec_error"), ShadowToast.getTextOfLatestToast());

        // Without a subscription both toggles refuse and stay unchecked.
        settings.binding.appListFavRadio.performClick();
        settings.binding.appStationQuality.performClick();
        idle(1000);
        assertFalse(settings.binding.saveFavSelectedStation.isChecked());
        assertFalse(settings.binding.rememberStationQualityCheckbox.isChecked());

        pay();
        settings.binding.subscribeButton.performClick();
        assertTrue(dialogText().endsWith(NetworkManager_.getInstance_(main).getLocalized("app-subscription-live")));
    }

    @Test
    public void thePlayersSettingsShowTheStationMenuAndAPushedMenuEntryIsHighlighted() {
        main.onBackPressed();
        idle(1000);
        main.findViewById(R.id.part_player_settings).performClick();
        idle(1000);
        settings = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
        assertEquals(View.VISIBLE, settings.binding.radioMenuLayer.getVisibility());
        assertEquals(NetworkManager_.getInstance_(main).getLocalized("app-menu-rsettings"), settings.binding.settingsTitle.getText().toString());

        // Passing a menu key opens the settings with that row highlighted. Two seconds lets the
        // blink finish.
        main.showSettings(false, "app-station-quality");
        idle(2000);

        settings = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
        // the row blinks and is left with a transparent background
        assertEquals(main.getResources().getColor(R.color.transparent), ((ColorDrawable) settings.binding.appStationQuality.getBackground()).getColor());
        // Only the highlighted row is given a color background.
        assertFalse(settings.binding.appNotiIgnore.getBackground() instanceof ColorDrawable);
    }

    private static String unique(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    private void pay() {
        SubInfo paid = new SubInfo();
        paid.setStatus(true);
        MyGoogleBilling.getInstance().storeSubscriptionInfo(paid, main);
    }

    private String dialogText() throws Exception {
        // Reads the dialog's private "view" field and returns its title and subtitle as "title:
        // subtitle".
        View dialog = (View) PlayHost.field(DialogBoxService.getInstance(), "view");
        return ((TextView) dialog.findViewById(R.id.dialogTitle)).getText() + ": " + ((TextView) dialog.findViewById(R.id.dialogSubtitle)).getText();
    }
}
