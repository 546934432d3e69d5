/*
 * Tests of how the app starts with a station: a VIEW link handed to the splash screen, the
 * manifest's link filters, launcher extras from a push, and a saved default station. open launches
 * SplashActivity_ with a link. plays waits until RadioManager_ reports the named station, the
 * background audio service runs and the player panel is expanded. setUp launches nothing, because
 * each test needs its own start intent.
 */
package hu.welvirel.onlineradioapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;

/** Starts with a station: a VIEW link to the station's page, or the saved default radio. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
    }

    static MainActivity_ open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Naming the class sends the link straight to the splash screen whatever the intent
        // filters say; opensTheApp checks the filters on their own.
        view.setClassName(AppHost.app(), SplashActivity_.class.getName());
        return AppHost.launch(view);
    }

    static boolean plays(MainActivity_ main, String name) {
        RadioManager_ radios = RadioManager_.getInstance_(AppHost.app());
        // settleUntil returns false if these conditions do not all hold within 5000 ms, so plays
        // returns false rather than failing.
        return AppHost.settleUntil(main, () -> radios.getActualStation() != null && name.equals(radios.getActualStation().getR_name())
                && AppHost.service(BackgroundAudioService_.class) != null
                && main.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED, 5000);
    }

    @Test
    public void aStationLinkPlaysThatStation() {
        assertTrue(plays(open("https://radio-site.example/android-app/pulse"), "Pulse"));
    }

    static boolean opensTheApp(String link) {
        // BROWSABLE is the category a browser adds to links. queryIntentActivities matches against
        // the manifest's filters, and the link counts only if the splash activity is among the
        // matches.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        for (ResolveInfo info : AppHost.app().getPackageManager().queryIntentActivities(view, 0)) {
            if (SplashActivity_.class.getName().equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /** The site's home page, as the list's logo links to it, stays in the browser; station links open the app. */
    @Test
    public void onlyLinksWithAPathOpenTheApp() {
        // A link with no path does not open the app, even with query parameters.
        assertFalse(opensTheApp("https://radio-site.example?utm_source=android&utm_medium=logo&utm_campaign=android_click"));
        assertFalse(opensTheApp("https://radio-site.example"));
        assertTrue(opensTheApp("https://radio-site.example/android-app/pulse"));
        assertTrue(opensTheApp("https://radio-site.example/pulse"));
    }

    @Test
    public void aLinkToNoStationOpensTheListOnly() {
        MainActivity_ main = open("https://radio-site.example/android-app/no-such-radio");
        // The condition is never true, so this just lets the app run for 2000 ms to handle the
        // link before the checks.
        AppHost.settleUntil(main, () -> false, 2000);
        assertNull(RadioManager_.getInstance_(AppHost.app()).getActualStation());
        // Nothing is selected, so the player panel stays hidden.
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, main.getSlidingUpPanelLayout().getPanelState());
    }

    /** A push tapped while the app was closed opens the launcher with the message's data as extras. */
    @Test
    public void aPushOpenedFromTheLauncherPlaysItsStation() {
        // The launch intent stands in for a tap on the app icon. The push's action and rid become
        // extras, and rid "101" must resolve to Rock FM.
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        launcher.putExtra("action", "open_radio").putExtra("rid", "101");
        assertTrue(plays(AppHost.launch(launcher), "Rock FM"));
    }

    /** With a station saved as the default the install referrer is not asked and the default plays. */
    @Test
    public void theSavedDefaultRadioPlaysAtStart() {
        // commit writes synchronously, so the default station "103" is stored before the launch
        // reads it.
        AppHost.app().getSharedPreferences("likedRadios", 0).edit().putString("defaultRadio", "103").commit();
        assertTrue(plays(AppHost.launch(), "Talk Radio"));
    }
}
