/*
 * Drives the main activity against the local server and reads dialogs from the latest popup window
 * Robolectric recorded. dialog joins the title and subtitle of that popup while it shows. open
 * finds a TextView by exact text with the depth-first find and clicks the enclosing list row.
 * Tests seed the start counters in shared preferences before launch and check which popup texts
 * appear and what is recorded as shown.
 */
package hu.welvirel.onlineradioapplication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;

/** The server's popups (notipopups by visit counters) and the popups shown when a station opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPopupManagerTest {
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
    }

    /** The texts of the dialog on screen (title, message), or null. */
    static String dialog() {
        // Only the most recent popup is read; an earlier one still showing is not seen.
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        return ((TextView) popup.getContentView().findViewById(R.id.dialogTitle)).getText() + ": "
                + ((TextView) popup.getContentView().findViewById(R.id.dialogSubtitle)).getText();
    }

    /** Taps the station's row in the list. */
    static void open(MainActivity_ main, String name) {
        View row = find(main.getListFragment().getView(), name);
        // Climbs from the matched text to the view directly under the RecyclerView, so the click
        // lands on the row itself.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    static View find(View view, String text) {
        // Depth-first in child order; the first exact match of the whole text wins, and null means
        // none was found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSecondStartOfThisVersionShowsTheWelcomePopupOnce() {
        // Both starts and starts1355 are set to 1 before launch, which makes this the second
        // start.
        AppHost.app().getSharedPreferences("likedRadios", 0).edit().putLong("starts", 1).putLong("starts1355", 1).commit();
        MainActivity_ main = AppHost.launch();
        assertTrue(AppHost.settleUntil(main, () -> dialog() != null, 4000));
        assertEquals("Welcome back: Thanks for listening again! Tap the heart to keep your favourite stations on top.", dialog());
        // The shown popup's id is recorded in the visit_counters set, and showPopup then returns
        // false, so the popup is not shown again.
        assertEquals(Collections.singleton("welcome-2"), AppHost.app().getSharedPreferences("visit_counters", 0).getStringSet("showd_noti_popup", null));
        assertFalse(NotificationPopupManager_.getInstance_(AppHost.app()).showPopup());
    }

    @Test
    public void aStationWithAFailingMainStreamWarnsAndOneWithANoticeShowsIt() {
        MainActivity_ main = AppHost.launch();
        // A condition that is never true simply lets the activity settle for 2.5 seconds so the
        // station list can load.
        AppHost.settleUntil(main, () -> false, 2500);
        open(main, "Night Owl");
        assertTrue(AppHost.settleUntil(main, () -> dialog() != null, 3000));
        assertEquals("Attention: This station's main stream has problems at the moment.\r\n\r\nTry another stream server of the station.", dialog());

        open(main, "Talk Radio");
        // Waiting for "studio" rather than for any dialog keeps the earlier warning from ending
        // the wait.
        assertTrue(AppHost.settleUntil(main, () -> dialog() != null && dialog().contains("studio"), 3000));
        assertEquals("Attention: Our studio is moving this week: expect short breaks in the programme.", dialog());
    }
}
