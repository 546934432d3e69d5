package hu.welvirel.onlineradioapplication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.LinkedMediaSession;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;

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
    static void tap(View root, String text) {
        View row = find(root, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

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

    /** The ExoPlayer behind the running service's player. */
    static androidx.media3.exoplayer.ExoPlayer player() throws Exception {
        BackgroundAudioService service = AppHost.service(BackgroundAudioService_.class);
        if (service == null) {
            return null;
        }
        Field field = BackgroundAudioService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        ExoMediaPlayer player = (ExoMediaPlayer) field.get(service);
        return player == null ? null : player.player;
    }

    static boolean playing(String url) {
        try {
            androidx.media3.exoplayer.ExoPlayer player = player();
            return player != null && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()
                    && player.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(url)
                    && player.getBufferedPosition() > 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void tappingTwoStationsPlaysEach() throws Exception {
        tap(main.getWindow().getDecorView(), "Rock FM");
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/live/rock-fm/256.wav"), 30000));
        main.onBackPressed();
        tap(main.getWindow().getDecorView(), "Talk Radio");
        assertTrue(AppHost.runUntil(() -> playing(AppHost.server + "/live/talk-radio/128.wav"), 30000));
    }
}
