/*
 * Tests of app-level behaviour of the main screen. They cover the consent check started when the
 * player panel is dragged, the messages shown on losing and regaining the network, and the
 * notification's close action, which stops the audio service and finishes the app. Each test
 * starts the test server and resets state, then launches the app on its own. Two of them reuse
 * DeepLinkTest.open and plays to start playing a station.
 */
package hu.welvirel.onlineradioapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;

/** App-level paths of the main screen: cookie consent, connectivity messages, quitting from the notification. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
    }

    @Test
    public void draggingThePlayerOpenAsksForConsentAndGoesOn() {
        MainActivity_ main = DeepLinkTest.open("https://radio-site.example/rock-fm");
        assertTrue(DeepLinkTest.plays(main, "Rock FM"));
        // The listener is called directly, from DRAGGING to EXPANDED, as a drag on the panel would
        // report it.
        main.panelSlideListener.onPanelStateChanged(main.getSlidingUpPanelLayout(), SlidingUpPanelLayout.PanelState.DRAGGING,
                SlidingUpPanelLayout.PanelState.EXPANDED);
        // The condition is never true, so this only gives the consent request 1000 ms to run.
        AppHost.settleUntil(main, () -> false, 1000);
        // Asked; consent is not required here and no form exists, so nothing is shown and nothing is stored.
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, UserMessagingPlatform.getConsentInformation(main).getConsentStatus());
        assertFalse(main.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("cookieConsentV1", false));
        assertNull(shadowOf(AppHost.app()).getLatestPopupWindow());
        // The check must not interrupt playback: the station is still Rock FM.
        assertEquals("Rock FM", RadioManager_.getInstance_(AppHost.app()).getActualStation().getR_name());
    }

    @Test
    public void losingAndRegainingTheNetworkShowsTheDictionaryMessages() {
        MainActivity_ main = AppHost.launch();
        AppHost.settleUntil(main, () -> false, 500);
        // A fake network handed to the app's callback.
        Network network = ShadowNetwork.newInstance(1);
        // Takes the first callback registered with the ConnectivityManager; the 500 ms settle
        // before gives the app time to register it.
        ConnectivityManager.NetworkCallback callback = shadowOf(main.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next();
        // Reported as available first, so the loss follows a connected state.
        callback.onAvailable(network);
        callback.onLost(network);
        // The message must show among the visible texts within 2000 ms, and "Back online." must
        // show once the network returns.
        assertTrue(AppHost.settleUntil(main, () -> AppHost.visibleTexts(main.getWindow().getDecorView()).contains("No internet connection."), 2000));
        callback.onAvailable(network);
        assertTrue(AppHost.settleUntil(main, () -> AppHost.visibleTexts(main.getWindow().getDecorView()).contains("Back online."), 2000));
    }

    @Test
    public void theNotificationsCloseActionStopsPlaybackAndClosesTheApp() throws Exception {
        MainActivity_ main = DeepLinkTest.open("https://radio-site.example/pulse");
        assertTrue(DeepLinkTest.plays(main, "Pulse"));
        BackgroundAudioService_ service = AppHost.service(BackgroundAudioService_.class);
        // A one-element array lets the lambda keep the action it finds, since a captured local
        // must be effectively final.
        Notification.Action[] close = new Notification.Action[1];
        assertTrue(AppHost.settleUntil(main, () -> {
            Notification shown = shadowOf(service).getLastForegroundNotification();
            // The loop skips a notification that is null or has no actions and keeps the last
            // action titled "Delete".
            for (int i = 0; shown != null && shown.actions != null && i < shown.actions.length; i++) {
                if ("Delete".contentEquals(shown.actions[i].title)) {
                    close[0] = shown.actions[i];
                }
            }
            return close[0] != null;
        }, 10000));
        // Sending the action's PendingIntent stands in for the user's tap on it.
        close[0].actionIntent.send();
        assertTrue(AppHost.settleUntil(main, () -> AppHost.service(BackgroundAudioService_.class) == null, 3000));
        // Besides the service stopping, the static DESTROY_APP flag must be set, main must be
        // finishing and no station may remain selected.
        assertTrue(MainActivity.DESTROY_APP);
        assertTrue(main.isFinishing());
        assertNull(RadioManager_.getInstance_(AppHost.app()).getActualStation());
    }
}
