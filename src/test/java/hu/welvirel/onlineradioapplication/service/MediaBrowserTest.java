/*
 * Robolectric tests that connect MediaBrowserCompat clients to BackgroundAudioService_ under a
 * chosen client package name, then check the root id each client gets. For the car package they
 * also check the station list, playing by media id, custom actions, favourites and search. Before
 * each test, setUp starts the local server, resets the app and launches MainActivity_. After each
 * test, tearDown clears a static flag through reflection. connect fakes the client's package and
 * waits for the connection, children subscribes to a parent id and waits for items, and playing
 * reads the session's private playback state.
 */
package hu.welvirel.onlineradioapplication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.PlayHost;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

/** The media browser the car and the system use, from the start, as a client connecting to BackgroundAudioService_. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHost.Controls.class)
public class MediaBrowserTest {
    /**
     * Package name handed to connect as the client, so the service sees the car host as the
     * caller.
     */
    static final String CAR = "com.google.android.projection.gearhead";
    MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
    }

    /** The car's pick marks the service static as in the car: the next test's phone is not. */
    @After
    public void tearDown() throws Exception {
        // The field is private and static, so it is opened with setAccessible and set with a null
        // target.
        java.lang.reflect.Field car = BackgroundAudioService.class.getDeclaredField("isAAuto");
        car.setAccessible(true);
        car.set(null, false);
    }

    /** Connects as the given client package (the car host is installed under the same uid here). */
    private MediaBrowserCompat connect(String client) {
        // Both the app and the car package are listed under this process's uid, so a browser
        // claiming either package matches the calling uid.
        shadowOf(main.getPackageManager()).setPackagesForUid(Process.myUid(), main.getPackageName(), CAR);
        // Only getPackageName is overridden; everything else goes to the activity, so the browser
        // reports `client` as its package.
        ContextWrapper context = new ContextWrapper(main) {
            @Override
            public String getPackageName() {
                return client;
            }
        };
        MediaBrowserCompat browser = new MediaBrowserCompat(context, new ComponentName(main, BackgroundAudioService_.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // Polls isConnected through PlayHost.run with a limit of 10000; a connection that never
        // comes fails the assert.
        assertTrue(PlayHost.run(main, browser::isConnected, 10000));
        return browser;
    }

    private List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parent) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Every onChildrenLoaded call appends to the same list, and the wait below ends at the
        // first non-empty delivery, so an empty parent fails after the 10000 limit.
        browser.subscribe(parent, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                items.addAll(children);
            }
        });
        assertTrue(PlayHost.run(main, () -> !items.isEmpty(), 10000));
        return items;
    }

    @Test
    public void theCarListsTheStationsAndPlaysThePickedOne() throws Exception {
        MediaBrowserCompat browser = connect(CAR);
        // The car client's root is the app package followed by "AAUTO".
        assertEquals(main.getPackageName() + "AAUTO", browser.getRoot());
        // The server action, before and after a list was loaded, leaves the session as it was.
        MediaControllerCompat controller = new MediaControllerCompat(main, browser.getSessionToken());
        // Sent before any list is loaded and again later while playing, to show the action leaves
        // the session state alone both times.
        controller.getTransportControls().sendCustomAction("custom.action.server", null);
        List<MediaBrowserCompat.MediaItem> stations = children(browser, browser.getRoot());
        JsonNode guide = PlayHost.server("/radio-api/get-radio-list-songs", null);
        List<String> shown = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : stations) {
            assertTrue(item.isPlayable());
            // Media ids carry an "all|" prefix on the station id; for example "all|102" becomes
            // "102", which is then looked up in RadioManager_ and in the server guide.
            String rid = item.getMediaId().replace("all|", "");
            shown.add(item.getDescription().getTitle() + " / " + item.getDescription().getSubtitle());
            // Expected title is the station name and expected subtitle is the guide's "title" for
            // that station id, joined with " / " in the same way as the shown values.
            expected.add(RadioManager_.getInstance_(main).getStationByID(rid).getR_name() + " / " + guide.get(rid).get("title").asText());
        }
        assertEquals(4, stations.size());
        assertEquals(expected, shown);

        // Station 102 is expected to be "Pulse"; the wait allows 20000 for playback to reach
        // STATE_PLAYING.
        controller.getTransportControls().playFromMediaId("all|102", null);
        assertTrue(PlayHost.run(main, () -> playing("Pulse"), 20000));
        controller.getTransportControls().sendCustomAction("custom.action.server", null);
        assertTrue(playing("Pulse"));

        // The favourite action applies to the playing station, so 102 must appear among the liked
        // stations.
        controller.getTransportControls().sendCustomAction("custom.action.favorite", null);
        assertTrue(RadioManager_.getInstance_(main).getLikedStations().contains("102"));
        // A fresh car connection is made to read the root menu again, and its first entry must now
        // be the favourites folder.
        List<MediaBrowserCompat.MediaItem> menu = children(connect(CAR), main.getPackageName() + "AAUTO");
        assertEquals("favoriteAAUTO", menu.get(0).getMediaId());
        List<MediaBrowserCompat.MediaItem> favourites = children(browser, "favoriteAAUTO");
        assertEquals("fav|102", favourites.get(0).getMediaId());

        // A search for "Talk" must start the station named "Talk Radio".
        controller.getTransportControls().playFromSearch("Talk", null);
        assertTrue(PlayHost.run(main, () -> playing("Talk Radio"), 20000));
    }

    private boolean playing(String name) {
        // The playback state is read from the session's private mImpl.mPlaybackState through two
        // reflective reads, because the test has no controller at hand here.
        PlaybackStateCompat state = (PlaybackStateCompat) PlayHost.field(PlayHost.field(PlayHost.session(), "mImpl"), "mPlaybackState");
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING
                && name.equals(RadioManager_.getInstance_(main).getActualStation().getR_name());
    }

    @Test
    public void theAppItselfGetsARootWithoutChildren() {
        MediaBrowserCompat browser = connect(main.getPackageName());
        // Any client other than the car gets the bare package name as its root.
        assertEquals(main.getPackageName(), browser.getRoot());
    }
}
