/*
 * Checks in Robolectric, with PlayHost.Controls as a shadow and the local server, what the player
 * panel's webcam button does. It must turn the screen to landscape, disconnect the media browser
 * and show the station's webcam page. Closing the page must return to portrait, reconnect and play
 * Rock FM again.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.PlayHost;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;

/** The webcam from the player panel, with Rock FM playing from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHost.Controls.class)
public class WebcamTest {
    MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
        PlayHost.play(main, "Rock FM");
    }

    /**
     * Looks for the webview in every view added to the window manager, not only in the activity's
     * layout. Gives null while no such view is attached.
     */
    private WebView webView() {
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) main.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            View found = view.findViewById(R.id.webview);
            if (found != null) {
                return (WebView) found;
            }
        }
        return null;
    }

    @Test
    public void theWebcamShowsTheStationsPageAndClosingPlaysTheStreamAgain() throws Exception {
        main.findViewById(R.id.webCam).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // Waits for a page to be loaded into the webview, then for the media browser to
        // disconnect.
        assertTrue(PlayHost.run(main, () -> webView() != null && shadowOf(webView()).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(PlayHost.run(main, () -> !PlayerManager_.getInstance_(main).getMediaBrowser().isConnected(), 10000));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView()).getLastLoadDataWithBaseURL();
        // The page's base URL must be NetworkManager.REFERER. Its content must hold the server's
        // r_webcam markup up to the width attribute, with the width set to 100%. For markup like
        // <iframe src="a" width="640">, the page must contain <iframe src="a" width="100%".
        String webcam = PlayHost.server("/get-webcam/rock-fm", null).get("r_webcam").asText();
        assertEquals(NetworkManager.REFERER, page.baseUrl);
        assertTrue(page.data, page.data.contains(webcam.substring(0, webcam.indexOf(" width=")) + " width=\"100%\""));

        // The close button sits in the webview's parent view.
        View close = ((View) webView().getParent()).findViewById(R.id.close);
        close.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
        // Playback counts as restored when the media browser is connected, Rock FM plays and the
        // session's internal playback state, read by reflection, is set.
        assertTrue(PlayHost.run(main, () -> PlayerManager_.getInstance_(main).getMediaBrowser().isConnected() && PlayHost.plays(main, "Rock FM")
                && PlayHost.field(PlayHost.field(PlayHost.session(), "mImpl"), "mPlaybackState") != null, 30000));
        assertFalse(webView() != null && webView().isShown());
    }
}
