/*
 * Tests of push messages: whether RadioFirebaseMessagingService shows a notification, and what
 * tapping it does in the running app. setUp launches the main screen and lets it settle before any
 * push. pushAndTap builds a message with a notification part plus the given data pairs and
 * delivers it to a freshly created service. It then sends the notification's content intent and
 * hands the resulting intent to the open main screen. settings and flashed inspect the settings
 * layer that some actions open.
 */
package hu.welvirel.onlineradioapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.fragment.SettingsFragment_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;
import hu.welvirel.onlineradioapplication.service.RadioFirebaseMessagingService;

/** Push messages: the notification RadioFirebaseMessagingService shows, and what its tap does in the running app. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    MainActivity_ main;
    RadioManager_ radios;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
        radios = RadioManager_.getInstance_(AppHost.app());
        // 2500 ms lets the app finish starting up before the first push arrives.
        settle(2500);
    }

    void settle(long millis) {
        AppHost.settleUntil(main, () -> false, millis);
    }

    /** A message with a notification part arrives; the user taps the notification (MainActivity_ is singleTask). */
    void pushAndTap(String... data) throws Exception {
        Bundle message = new Bundle();
        // The gcm.n. keys give the RemoteMessage a notification part with this title and body;
        // without them the message is data-only.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Tonight on air");
        message.putString("gcm.n.body", "Tap to listen");
        // data is read as key/value pairs, so an odd count would throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            message.putString(data[i], data[i + 1]);
        }
        Robolectric.buildService(RadioFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        // The service must post the notification with id 0.
        Notification shown = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Tonight on air", shown.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent only records the activity start in the shadow. The test
        // checks that it targets MainActivity_ with push_notification set, then delivers it
        // through onNewIntent to the existing main, as a singleTask activity would receive it.
        shown.contentIntent.send();
        Intent tap = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("push_notification", false));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
    }

    SettingsFragment_ settings() {
        // Returns null when no settings layer is open, which unknownStationOrActionChangesNothing
        // relies on.
        return (SettingsFragment_) main.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** The row flashes: when the flash ends the row is left with a plain transparent background, unlike the other rows. */
    boolean flashed(int row) {
        // The flashed row must end with a ColorDrawable within 3000 ms while settings_auto_shotd
        // does not, so a layer where every row had one would not count as a flash.
        return AppHost.settleUntil(main, () -> settings().getView().findViewById(row).getBackground() instanceof ColorDrawable, 3000)
                && !(settings().getView().findViewById(R.id.settings_auto_shotd).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void openRadioPlaysThatStation() throws Exception {
        pushAndTap("action", "open_radio", "rid", "102");
        assertEquals("Pulse", radios.getActualStation().getR_name());
        assertTrue(AppHost.settleUntil(main, () -> AppHost.service(BackgroundAudioService_.class) != null
                && main.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED, 5000));
    }

    @Test
    public void settingsLayersOpenWithTheMenuRowHighlighted() throws Exception {
        // The mobile settings layer opens without extraMenu, and "settings-alarm" names the row
        // that flashes.
        pushAndTap("action", "show_msettings_layer", "menu", "settings-alarm");
        assertTrue(flashed(R.id.settings_alarm));
        assertFalse(settings().getArguments().getBoolean("extraMenu"));
        // Going back closes the first layer before the second push opens another.
        main.onBackPressed();
        settle(500);

        // The station variant also selects station "101" and opens the layer with extraMenu set.
        pushAndTap("action", "show_rsettings_layer", "rid", "101", "menu", "settings-lyrics");
        assertTrue(flashed(R.id.settings_lyrics));
        assertEquals("Rock FM", radios.getActualStation().getR_name());
        assertTrue(settings().getArguments().getBoolean("extraMenu"));
    }

    @Test
    public void subscriptionLayerOrTheSubscriptionLiveNotice() throws Exception {
        // Without a stored subscription the action shows the localized app-pro_rec_error toast.
        pushAndTap("action", "show_sublayer");
        settle(500);
        assertEquals(NetworkManager_.getInstance_(AppHost.app()).getLocalized("app-pro_rec_error"), ShadowToast.getTextOfLatestToast());

        // The test's own call: the store has just confirmed a purchase.
        SubInfo paid = new SubInfo();
        paid.setStatus(true);
        paid.setLastRefresh(System.currentTimeMillis());
        // A paid SubInfo with a current lastRefresh is stored as JSON under sub_info; the same
        // push then shows a popup saying the subscription is active.
        main.getSharedPreferences("settings", 0).edit().putString("sub_info", new Gson().toJson(paid)).commit();
        pushAndTap("action", "show_sublayer");
        settle(500);
        TextView text = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.dialogSubtitle);
        assertEquals("Your subscription is active. Thank you for your support!", text.getText().toString());
    }

    @Test
    public void aDataOnlyMessageShowsNoNotification() {
        // No gcm.n. keys, so this is a data-only message and no notification may appear.
        Bundle message = new Bundle();
        message.putString("action", "open_radio");
        message.putString("rid", "101");
        Robolectric.buildService(RadioFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        assertTrue(shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void unknownStationOrActionChangesNothing() throws Exception {
        // Station "999" does not resolve and show_everything is not an action the app handles;
        // neither may select a station, show the player or open settings.
        pushAndTap("action", "open_radio", "rid", "999");
        pushAndTap("action", "show_everything");
        settle(1500);
        assertNull(radios.getActualStation());
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, main.getSlidingUpPanelLayout().getPanelState());
        assertNull(settings());
    }
}
