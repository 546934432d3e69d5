/*
 * Plays streams from the local server through ExoMediaPlayer and CachedMediaPlayer. Each test
 * calls setDataSource, prepareAsync and start in that order, and release at the end.
 * AppHost.runUntil polls a condition for up to 20 seconds, and playback counts once isPlaying is
 * true and the position passes a given mark.
 */
package hu.welvirel.onlineradioapplication.service;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.media3.common.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;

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
        // One progressive WAV path and one HLS playlist; each gets a new player, released before
        // the next path.
        for (String path : new String[]{"/live/rock-fm/256.wav", "/hls/pulse/256/live.m3u8"}) {
            ExoMediaPlayer player = new ExoMediaPlayer(AppHost.app());
            // An empty listener, since only the player's state is polled.
            player.setDataSource(AppHost.app(), Uri.parse(AppHost.server + path), new Player.Listener() {
            });
            player.prepareAsync();
            player.start();
            assertTrue(path, AppHost.runUntil(() -> player.isPlaying() && player.getCurrentPosition() > 1000, 20000));
            player.release();
        }
    }

    /** The cached player plays a station's stream through its local proxy and keeps what it plays. */
    @Test
    public void theCachedPlayerPlaysThroughItsProxyAndKeepsTheStream() throws Exception {
        File dir = new File(AppHost.app().getCacheDir(), "cached");
        // The file checked below, rock.mp3, takes its name from the "rock" passed here and lives
        // in the folder set next.
        CachedMediaPlayer player = new CachedMediaPlayer(AppHost.app(), "rock");
        player.setCacheDir(dir.getPath());
        player.setDataSource(AppHost.app(), AppHost.server + "/live/rock-fm/256.wav");
        player.prepareAsync();
        player.start();
        assertTrue(AppHost.runUntil(() -> player.isPlaying() && player.getCurrentPosition() > 1000, 20000));
        // A non-empty cache file shows that the played bytes were written as they passed through.
        assertTrue(new File(dir, "rock.mp3").length() > 0);
        player.release();
    }

    /** A podcast of the server is a file with a length that the player seeks in. */
    @Test
    public void aPodcastPlaysFromWhereItIsSeekedTo() throws Exception {
        NetworkManager_ net = NetworkManager_.getInstance_(AppHost.app());
        CompletableFuture<List<RadioStation>> stations = new CompletableFuture<>();
        net.getRadioStations((radios, popups) -> stations.complete(radios));
        CompletableFuture<List<PodcastDetails>> podcasts = new CompletableFuture<>();
        // Takes the first podcast of the first station.
        net.getPodcasts(stations.get(30, TimeUnit.SECONDS).get(0), null, null, podcasts::complete);
        ExoMediaPlayer player = new ExoMediaPlayer(AppHost.app());
        player.setDataSource(AppHost.app(), Uri.parse(podcasts.get(30, TimeUnit.SECONDS).get(0).getA_source_url()), new Player.Listener() {
        });
        player.prepareAsync();
        player.start();
        // Waits for a known duration of at least 15 minutes (900000 ms), so a seek to 10 minutes
        // lands inside the file.
        assertTrue(AppHost.runUntil(() -> player.isPlaying() && player.getContentDuration() >= 15 * 60000, 20000));
        player.seekTo(10 * 60000);
        // A position past 601000 ms shows that playback continued from the seek point rather than
        // from the start.
        assertTrue(AppHost.runUntil(() -> player.isPlaying() && player.getCurrentPosition() > 10 * 60000 + 1000, 20000));
        player.release();
    }
}
