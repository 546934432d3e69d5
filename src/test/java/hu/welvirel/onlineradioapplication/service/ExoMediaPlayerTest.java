package hu.welvirel.onlineradioapplication.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import hu.welvirel.onlineradioapplication.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ExoMediaPlayerTest {
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
    }

    /** A station's progressive WAV stream and an HLS stream of the local server both play on. */
    @Test
    public void streamsOfTheServerPlay() {
        for (String path : new String[]{"/live/rock-fm/256.wav", "/hls/pulse/256/live.m3u8"}) {
            ExoMediaPlayer player = new ExoMediaPlayer(AppHost.app());
            player.setDataSource(AppHost.app(), Uri.parse(AppHost.server + path), new Player.Listener() {
            });
            player.prepareAsync();
            player.start();
            assertTrue(path, AppHost.pumpUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return player.isPlaying() && player.getCurrentPosition() > 1000;
            }, 20000));
            player.release();
        }
    }
}
