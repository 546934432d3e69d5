/*
 * Sets the start counters to 29 so that the launch shows the rating popup, then answers it. rate
 * sets the stars, presses the button, lets the activity settle and checks the rate flag in
 * likedRadios. A second press then either sends the typed review to the server or starts the store
 * intent. popup returns PlayerManager_'s popup only while it is showing, and null otherwise.
 */
package hu.welvirel.onlineradioapplication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;

/** The rating popup of every 30th start: few stars lead to the review form, many to the store listing. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerRatingTest {
    MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        // With 29 starts stored, this launch is the 30th.
        AppHost.app().getSharedPreferences("likedRadios", 0).edit().putLong("starts", 29).putLong("starts1355", 29).commit();
        main = AppHost.launch();
        // Waits until a showing popup holds the rating bar.
        assertTrue(AppHost.settleUntil(main, () -> popup() != null && popup().getContentView().findViewById(R.id.ratingBar) != null, 4000));
    }

    static PopupWindow popup() {
        PopupWindow popup = PlayerManager_.getInstance_(AppHost.app()).getPopup();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** Gives the stars and sends them. */
    void rate(float stars) {
        ((RatingBar) popup().getContentView().findViewById(R.id.ratingBar)).setRating(stars);
        popup().getContentView().findViewById(R.id.ratinButton).performClick();
        // Settles for 300 ms so the press is handled before the flag is read.
        AppHost.settleUntil(main, () -> false, 300);
        assertTrue(AppHost.app().getSharedPreferences("likedRadios", 0).getBoolean("rate", false));
    }

    @Test
    public void twoStarsAskForAReviewThatReachesTheServer() throws Exception {
        rate(2);
        String review = "The list loads slowly " + System.nanoTime();
        ((EditText) popup().getContentView().findViewById(R.id.textInput)).setText(review);
        popup().getContentView().findViewById(R.id.ratinButton).performClick();
        // Polls the server state for up to 20 seconds; a read error counts as not there yet.
        assertTrue(AppHost.pumpUntil(() -> {
            try {
                return AppHost.serverState().contains("rating: 2, message: " + review);
            } catch (java.io.IOException e) {
                return false;
            }
        }, 20000));
    }

    @Test
    public void fiveStarsOpenTheStoreListing() {
        rate(5);
        popup().getContentView().findViewById(R.id.ratinButton).performClick();
        // The second press must have started a VIEW intent for the market details URI of the app's
        // package.
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=hu.welvirel.onlineradioapplication", store.getDataString());
    }
}
