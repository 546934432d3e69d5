package hu.welvirel.onlineradioapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;

/**
 * The phone's part around playing, which Robolectric leaves out: the app's clock runs with the
 * real one and the screen is drawn (so delays and the panel's slide run), and the system's media
 * session routing (Robolectric's MediaController only records): a controller's transport controls
 * reach the session's callback (Controls, a shadow), and the session's state and metadata reach
 * the activity's controller (run); and the sound card, which plays a track's frames at its sample
 * rate (Track, a shadow for every test in robolectric.properties).
 */
public final class PlayHost {
    private static Object lastState;
    private static Object lastMetadata;

    private PlayHost() {
    }

    /** Pumps as AppHost does while the clock runs, the screen is drawn and the session's changes are delivered. */
    public static boolean run(Activity activity, BooleanSupplier done, long millis) {
        // Kept in an array so the lambda can update it between rounds.
        long[] last = {System.currentTimeMillis()};
        // A 1x1 bitmap gives the draw pass a real target at almost no cost.
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        return AppHost.pumpUntil(() -> {
            long now = System.currentTimeMillis();
            // The device clock advances by the real time since the last round, so a post delayed
            // by 5 s fires after about 5 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last[0]));
            last[0] = now;
            activity.getWindow().getDecorView().draw(screen);
            // Delivered before done is checked, so this round's changes have reached the
            // controller by then.
            deliver(activity);
            return done.getAsBoolean();
        }, millis);
    }

    private static void deliver(Activity activity) {
        MediaSessionCompat session = session();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        // With no session yet or no controller on the activity, there is nothing to deliver.
        if (session == null || controller == null) {
            return;
        }
        MediaController fwk = (MediaController) controller.getMediaController();
        PlaybackStateCompat state = (PlaybackStateCompat) field(field(session, "mImpl"), "mPlaybackState");
        MediaMetadataCompat metadata = (MediaMetadataCompat) field(field(session, "mImpl"), "mMetadata");
        // Compared by identity: an object is passed on only once, and only when it differs from
        // the last one delivered.
        if (metadata != null && metadata != lastMetadata) {
            lastMetadata = metadata;
            // Set before the callback fires, so a listener that reads getMetadata sees the new
            // value.
            shadowOf(fwk).setMetadata((MediaMetadata) metadata.getMediaMetadata());
            shadowOf(fwk).executeOnMetadataChanged((MediaMetadata) metadata.getMediaMetadata());
        }
        if (state != null && state != lastState) {
            lastState = state;
            shadowOf(fwk).setPlaybackState((PlaybackState) state.getPlaybackState());
            shadowOf(fwk).executeOnPlaybackStateChanged((PlaybackState) state.getPlaybackState());
        }
    }

    /** The app's media session: the one BackgroundAudioService_ runs. */
    public static MediaSessionCompat session() {
        BackgroundAudioService_ service = service();
        // Null when no service runs or its media session service does not exist yet.
        return service == null || service.getMediaSessionService() == null ? null : service.getMediaSessionService().mMediaSessionCompat;
    }

    /**
     * The player service the app's media browser is bound to (Robolectric makes a new instance for
     * each new binding, where a phone keeps the started one), else the started one.
     */
    public static BackgroundAudioService_ service() {
        // The bound instance wins, because each binding gets its own instance here and the media
        // browser talks to that one.
        BackgroundAudioService_ bound = (BackgroundAudioService_) AppHost.bound(new ComponentName(AppHost.app(), BackgroundAudioService_.class));
        return bound != null ? bound : AppHost.service(BackgroundAudioService_.class);
    }

    /** The local server's answer, GET or (with a form) POST, as JSON. */
    public static JsonNode server(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppHost.server + path).openConnection();
        // A form turns the request into a POST with a UTF-8 body; without one it is a GET.
        if (form != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // An answer that is not 2xx makes getInputStream throw an IOException.
        try (InputStream in = http.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /** The texts of the given view in each row the list shows, top to bottom. */
    public static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows attached now are listed; rows scrolled out of view are not.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    public static Object field(Object owner, String name) {
        // Walks up the class chain, so fields declared in a superclass, such as
        // BackgroundAudioService's fields on BackgroundAudioService_, are found.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ignored) {
                // in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // No class in the chain declares this field.
        throw new IllegalStateException(name);
    }

    /** Taps the station's row in the list, as a listener does, and waits until it plays. */
    public static void play(MainActivity_ main, String name) {
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        // Waits up to 10 s for the row to be laid out.
        assertTrue(run(main, () -> row(list, name) != null, 10000));
        row(list, name).performClick();
        // Waits up to 3 s for the previous playback to stop, so plays() cannot match a state left
        // from before the tap.
        run(main, () -> !playing(main), 3000);
        // Up to 40 s for the stream to buffer and start.
        assertTrue("plays " + name, run(main, () -> plays(main, name), 40000));
    }

    /** This station plays: it is the actual station and its state is playing. */
    public static boolean plays(MainActivity_ main, String name) {
        // Assumes an actual station is set; the name is compared first, then the playback state.
        return name.equals(RadioManager_.getInstance_(main).getActualStation().getR_name()) && playing(main);
    }

    public static boolean playing(Activity activity) {
        PlaybackStateCompat state = PlayerManager_.getInstance_(activity).getCurrentState();
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.radioStationTitle);
            // contentEquals compares the shown text by its characters only.
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A controller's transport controls, delivered to the app's session callback as the system does. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        private static MediaSessionCompat.Callback callback() {
            // Looked up on every call, so a session that has been replaced since is still reached.
            return ((MediaSessionCompat.Callback) field(field(session(), "mImpl"), "mCallback"));
        }

        @Implementation
        protected void play() {
            callback().onPlay();
        }

        @Implementation
        protected void pause() {
            callback().onPause();
        }

        @Implementation
        protected void stop() {
            callback().onStop();
        }

        @Implementation
        protected void skipToNext() {
            callback().onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            callback().onSkipToPrevious();
        }

        @Implementation
        protected void seekTo(long pos) {
            callback().onSeekTo(pos);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            callback().onPlayFromMediaId(mediaId, extras);
        }

        @Implementation
        protected void playFromSearch(String query, Bundle extras) {
            callback().onPlayFromSearch(query, extras);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            callback().onCustomAction(action, args);
        }
    }

    /**
     * An AudioTrack that plays what is written at its sample rate by the device clock, as a phone's
     * does: Robolectric's counts each frame as played once written, so a podcast ran minutes ahead.
     */
    @Implements(AudioTrack.class)
    public static class Track extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long played;
        private long since = -1;

        @Implementation
        protected void play() {
            super.play();
            // The clock restarts at play; frames counted before a pause stay in played.
            since = SystemClock.elapsedRealtime();
        }

        @Implementation
        protected void pause() {
            // Frozen at the position reached so far; since = -1 stops the clock part.
            played = getPlaybackHeadPosition();
            since = -1;
            // Runs AudioTrack's own pause and skips the parent shadow's.
            Shadow.directlyOn(track, AudioTrack.class, "pause");
        }

        @Implementation
        protected void flush() {
            super.flush();
            played = 0;
            // A paused track stays paused; a playing one counts again from now.
            since = since < 0 ? -1 : SystemClock.elapsedRealtime();
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            // Frames played by the clock since play; for example 500 ms at 44100 Hz is 22050
            // frames.
            long playing = since < 0 ? 0 : (SystemClock.elapsedRealtime() - since) * track.getSampleRate() / 1000;
            // Never ahead of the frames written, so the head stops at the end of the written data,
            // as on a starved track.
            return (int) Math.min(super.getPlaybackHeadPosition(), played + playing);
        }
    }
}
