/*
 * Checks in Robolectric, with LinkedMediaSession as a shadow, that the volume screen's seek bar
 * sets the volume of the stream that is playing, and that the player for the next station starts
 * at that same volume. The test plays Rock FM from the list and opens the volume screen through
 * the settings. It then switches saving on, moves the bar to 40 and skips to the next station.
 */
package hu.welvirel.onlineradioapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.LinkedMediaSession;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.service.PlaybackTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkedMediaSession.class)
public class VolumeTest {
    @Test
    public void theSeekBarSetsThePlayingStreamsVolumeAndTheNextPlayerKeepsIt() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        MainActivity_ main = AppHost.launch();
        PlaybackTest.tap(main.getWindow().getDecorView(), "Rock FM");
        assertTrue(AppHost.runUntil(() -> PlaybackTest.playing(AppHost.server + "/live/rock-fm/256.wav"), 30000));
        main.showSettings(false);
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.settings_volume) != null, 5000));
        main.findViewById(R.id.settings_volume).performClick();
        VolumeActivity_ volume = AppHost.follow(VolumeActivity_.class, 5000);

        volume.saveVolumeSetting.performClick();
        volume.percentSeekBar.setProgress(40);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // by hand. A bar value of 40 must give a player volume of 0.4.
        shadowOf(volume.percentSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(volume.percentSeekBar);
        assertEquals(0.4f, PlaybackTest.player().getVolume(), 0.001f);

        volume.finish();
        // The volume screen is closed first so the next-station control on the main screen can be
        // tapped. The new HLS player must then report 0.4 as well.
        main.findViewById(R.id.nextControl).performClick();
        assertTrue(AppHost.runUntil(() -> PlaybackTest.playing(AppHost.server + "/hls/pulse/256/live.m3u8"), 30000));
        assertEquals(0.4f, PlaybackTest.player().getVolume(), 0.001f);
    }
}
