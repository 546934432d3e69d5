/*
 * Robolectric UI tests that start stations through taps, the player's buttons, notification
 * actions, the media browser and audio-focus callbacks, then check which stream URL the running
 * ExoPlayer plays. tap and find locate a row by its exact text. playingService scans the running
 * BackgroundAudioService_ instances for a player that is set to play and is ready or buffering,
 * and playing(url) also requires some bytes buffered. Each test starts the local server, resets
 * the app and launches MainActivity_ first, and every wait goes through AppHost.runUntil with a
 * limit.
 */
package hu.welvirel.onlineradioapplication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.LinkedMediaSession;
import hu.welvirel.onlineradioapplication.PlayHost;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.SubInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkedMediaSession.class)
public class PlaybackTest {
    MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
    }

    /** Taps the list row that shows this text, as a finger does. */
    public static void tap(View root, String text) {
        View row = find(root, text);
        // Climbs from the matching TextView to the direct child of the RecyclerView, which is the
        // row whose click handler picks the station; the text must be on screen inside such a
        // list.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals `text`
     * exactly, or null when none does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ExoPlayer player(BackgroundAudioService service) {
        // Reads the service's private mediaPlayer; a service with no player yet gives null rather
        // than an exception.
        ExoMediaPlayer player = (ExoMediaPlayer) PlayHost.field(service, "mediaPlayer");
        return player == null ? null : player.player;
    }

    /** The running service instance whose player plays now. */
    static BackgroundAudioService playingService() {
        // Returns the first instance whose player has playWhenReady set and is READY or BUFFERING,
        // so paused, idle or ended players are skipped.
        for (android.app.Service service : AppHost.services(BackgroundAudioService_.class)) {
            ExoPlayer player = player((BackgroundAudioService) service);
            if (player != null && player.getPlayWhenReady()
                    && (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING)) {
                return (BackgroundAudioService) service;
            }
        }
        return null;
    }

    /** The player that plays now. */
    public static ExoPlayer player() {
        BackgroundAudioService service = playingService();
        return service == null ? null : player(service);
    }

    /**
     * Playing this URL: on (the app turns it on once ready) and bytes of it read into the buffer.
     * A live stream in Robolectric runs dry often (its AudioTrack plays what it is given at once),
     * so the player goes between ready and buffering while it plays.
     */
    public static boolean playing(String url) {
        ExoPlayer player = player();
        // A prefix match on the current item's URI, plus a buffered position above zero, so a
        // player that has not yet read any bytes does not count.
        return player != null && player.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(url)
                && player.getBufferedPosition() > 0;
    }

    public static boolean stopped() {
        // True when no service plays, which includes a service that still exists but is paused.
        return player() == null;
    }

    /** Taps a station in the list and waits until its stream plays. */
    void start(String name, String path) {
        tap(main.getWindow().getDecorView(), name);
        // Allows 30000 for the tapped station's stream URL to start playing.
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + path), 30000));
    }

    void click(int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void tappingTwoStationsPlaysEach() throws Exception {
        start("Rock FM", "/live/rock-fm/256.wav");
        main.onBackPressed();
        start("Talk Radio", "/live/talk-radio/128.wav");
    }

    @Test
    public void playToggleStopsAndTheMiniPlayersButtonPlaysAgain() {
        start("Rock FM", "/live/rock-fm/256.wav");
        // The toggle stops playback; the wait ends once no service has a playing player.
        click(R.id.playToggleControl);
        assertTrue(AppHost.runUntil(PlaybackTest::stopped, 10000));
        // The mini player's button must restart the same station on the same 256 stream.
        click(R.id.playerStopPlay);
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/live/rock-fm/256.wav"), 30000));
    }

    @Test
    public void nextPlaysTheNextStationOverHlsAndPreviousGoesBack() {
        start("Rock FM", "/live/rock-fm/256.wav");
        // The station after Rock FM is served over HLS (.m3u8), and previous must return to Rock
        // FM's wav stream.
        click(R.id.nextControl);
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/hls/pulse/256/live.m3u8"), 30000));
        click(R.id.prevControl);
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/live/rock-fm/256.wav"), 30000));
    }

    @Test
    public void theChosenServerPlaysAndWithASubscriptionIsRememberedForTheStation() {
        start("Rock FM", "/live/rock-fm/256.wav");
        // The test's own call makes the subscription active; the station quality setting is on.
        SubInfo paid = new SubInfo();
        paid.setStatus(true);
        MyGoogleBilling.getInstance().storeSubscriptionInfo(paid, main);
        main.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, true).commit();
        click(R.id.serverItem);
        // Index 1 is the dialog's second item, which here is Rock FM's 128 stream.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/live/rock-fm/128.wav"), 30000));
        click(R.id.nextControl);
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/hls/pulse/256/live.m3u8"), 30000));
        click(R.id.prevControl);
        // Returning to Rock FM plays 128 again, while the next station stayed on 256, so the
        // choice is kept for that station only.
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/live/rock-fm/128.wav"), 30000));
    }

    @Test
    public void closingThePlayerStopsTheService() {
        start("Rock FM", "/live/rock-fm/256.wav");
        click(R.id.playerClose);
        // Both must hold: the service instance is gone and the sliding panel is hidden; the
        // current station is cleared afterwards.
        assertTrue(AppHost.runUntil(() -> AppHost.service(BackgroundAudioService_.class) == null
                && main.getSlidingUpPanelLayout().getPanelState() == PanelState.HIDDEN, 10000));
        assertNull(RadioManager_.getInstance_(main).getActualStation());
    }

    @Test
    public void theNotificationsNextAndQuitActionsWork() throws Exception {
        start("Rock FM", "/live/rock-fm/256.wav");
        // Actions are taken from the service's last foreground notification and found by their
        // title.
        Notification shown = shadowOf(AppHost.service(BackgroundAudioService_.class)).getLastForegroundNotification();
        action(shown, "Next").send();
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/hls/pulse/256/live.m3u8"), 30000));
        shown = shadowOf(AppHost.service(BackgroundAudioService_.class)).getLastForegroundNotification();
        // Delete must both finish the activity and stop the service.
        action(shown, "Delete").send();
        assertTrue(AppHost.runUntil(() -> main.isFinishing() && AppHost.service(BackgroundAudioService_.class) == null, 10000));
    }

    @Test
    public void metadataRefreshedWhilePausedKeepsThePausedNotification() throws Exception {
        start("Rock FM", "/live/rock-fm/256.wav");
        BackgroundAudioService_ service = AppHost.service(BackgroundAudioService_.class);
        action(shadowOf(service).getLastForegroundNotification(), "Pause").send();
        // After Pause, the notification's action turns into "Play".
        assertTrue(AppHost.runUntil(() -> shows(shadowOf(service).getLastForegroundNotification(), "Play"), 10000));
        Notification paused = shadowOf(service).getLastForegroundNotification();
        // The cover button refreshes the session's metadata, which rebuilds the notification.
        click(R.id.boritoButton);
        // Waits for a new Notification object, compared by reference, so the check below sees the
        // one rebuilt after the metadata refresh.
        assertTrue(AppHost.runUntil(() -> shadowOf(service).getLastForegroundNotification() != paused, 10000));
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertTrue(shows(shown, "Play"));
        // The rebuilt paused notification must still show Play and must not have
        // FLAG_ONGOING_EVENT set.
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);
    }

    static boolean shows(Notification notification, String title) {
        // contentEquals compares the String with the CharSequence title; the first match wins.
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                return true;
            }
        }
        return false;
    }

    static PendingIntent action(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                return action.actionIntent;
            }
        }
        // Fails the test and names the missing action.
        throw new AssertionError("no " + title);
    }

    @Test
    public void aStationWhoseServersAreAllDownTriesEachAndShowsTheError() {
        RadioManager_ radioManager = RadioManager_.getInstance_(main);
        Set<String> tried = new HashSet<>();
        Set<Integer> states = new HashSet<>();
        // At each state update the delegate records the server id in use and the state, so the
        // test sees every server tried.
        PlayerManager_.getInstance_(main).addDelegate((PlayerManager.StateUpdate) state -> {
            tried.add(radioManager.getActualServer().getRsu_id());
            states.add(state.getState());
        });
        tap(main.getWindow().getDecorView(), "Night Owl");
        // Passes only after both of the station's servers, 1041 and 1042, were tried and
        // STATE_ERROR was reported.
        assertTrue(AppHost.runUntil(() -> tried.containsAll(Arrays.asList("1041", "1042"))
                && states.contains(PlaybackStateCompat.STATE_ERROR), 30000));
        assertTrue(stopped());
    }

    @Test
    public void audioFocusDucksPausesEvenWhileBufferingAndResumesAsTheSettingSays() {
        start("Rock FM", "/live/rock-fm/256.wav");
        BackgroundAudioService focus = playingService();
        // The service itself must be the listener of the last audio-focus request, so calling its
        // onAudioFocusChange acts as the system would.
        assertSame(focus, shadowOf((AudioManager) AppHost.app().getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A duckable loss lowers the volume to 0.3.
        assertEquals(0.3f, player().getVolume(), 0.001f);
        ExoPlayer playing = player();
        // The stream runs dry: the phone's clock goes half a minute on, past what the server has sent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        assertTrue(AppHost.runUntil(() -> playing.getPlaybackState() == Player.STATE_BUFFERING, 20000));
        // A transient loss while buffering must still pause: the player reaches READY but stays
        // off.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(AppHost.runUntil(() -> playing.getPlaybackState() == Player.STATE_READY, 20000));
        // Only lets the loopers run for 500 with no condition; the result is ignored, and the wait
        // confirms that play does not come back on.
        AppHost.runUntil(() -> false, 500);
        assertFalse(playing.getPlayWhenReady());
        // Regaining focus resumes the same stream at full volume 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/live/rock-fm/256.wav"), 10000));
        assertEquals(1f, player().getVolume(), 0.001f);

        // With the ducking setting off, a duckable loss leaves the volume at 1.
        AppHost.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean(SettingsActivity.SETTINGS_APPLY_DUCKING_KEY, false).commit();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(1f, player().getVolume(), 0.001f);
    }

    @Test
    public void theLastStationPlaysOnTheNextLaunch() {
        start("Rock FM", "/live/rock-fm/256.wav");
        // Finishing and relaunching the activity must start the last station's stream again on its
        // own.
        main.finish();
        main = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/live/rock-fm/256.wav"), 30000));
    }
}
