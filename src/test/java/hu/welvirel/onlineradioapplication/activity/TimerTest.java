/*
 * Tests of the sleep timer screen, each starting with Rock FM playing. A delegate added in setUp
 * records every playback state reported from then on. pausedAndClosed counts a timer as run out
 * when main is finishing, a paused state was reported and playback has stopped. The tests set a
 * few seconds on the timer, start, pause or stop it, and reopen the screen to check the countdown
 * it shows.
 */
package hu.welvirel.onlineradioapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.LinkedMediaSession;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.service.PlaybackTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkedMediaSession.class)
public class TimerTest {
    static final String ROCK = "/live/rock-fm/256.wav";
    MainActivity_ main;
    /**
     * A set, so checks ask only whether a state was ever reported, not how often or in what order.
     */
    Set<Integer> states = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
        PlaybackTest.tap(main.getWindow().getDecorView(), "Rock FM");
        assertTrue(AppHost.runUntil(() -> PlaybackTest.playing(AppHost.server + ROCK), 30000));
        // Added after playback starts, so only states caused by the timer or later steps are
        // recorded.
        PlayerManager_.getInstance_(main).addDelegate((PlayerManager.StateUpdate) state -> states.add(state.getState()));
    }

    boolean pausedAndClosed() {
        return main.isFinishing() && states.contains(PlaybackStateCompat.STATE_PAUSED) && PlaybackTest.stopped();
    }

    TimerActivity_ openTimer() {
        main.findViewById(R.id.timerButton).performClick();
        return AppHost.follow(TimerActivity_.class, 5000);
    }

    @Test
    public void aShortTimerCountsDownThenPausesAndClosesTheApp() {
        TimerActivity_ timer = openTimer();
        // Three seconds; finishing the screen below must not stop the countdown.
        timer.secSelector.setValue(3);
        timer.startButton.performClick();
        timer.finish();

        TimerActivity_ reopened = openTimer();
        assertEquals(View.VISIBLE, reopened.countdownTextView.getVisibility());
        // The pattern allows between 0 and 3 seconds left, since time passes between start and
        // reopening.
        assertTrue(reopened.countdownTextView.getText().toString().matches("00:00:0[0-3]"));
        assertTrue(AppHost.runUntil(this::pausedAndClosed, 15000));
    }

    @Test
    public void aPausedTimerKeepsItsRemainderWhenReopenedBeforeAndAfterItsDeadline() {
        TimerActivity_ timer = openTimer();
        timer.secSelector.setValue(6);
        timer.startButton.performClick();
        // A second click on the start button pauses the timer; the text read right after is the
        // remainder it must keep.
        timer.startButton.performClick();
        String paused = timer.countdownTextView.getText().toString();
        timer.finish();

        // reopened once before the deadline the pause left behind, once after it
        for (int wait : new int[] {1200, 5000}) {
            // The condition is never true, so this only lets time pass.
            AppHost.runUntil(() -> false, wait);
            TimerActivity_ reopened = openTimer();
            assertEquals(View.VISIBLE, reopened.countdownTextView.getVisibility());
            assertEquals(paused, reopened.countdownTextView.getText().toString());
            reopened.finish();
        }
        // Starting again from a reopened screen resumes the paused remainder, which must then run
        // out and close the app.
        openTimer().startButton.performClick();
        assertTrue(AppHost.runUntil(this::pausedAndClosed, 15000));
    }

    @Test
    public void stopCancelsTheTimer() {
        TimerActivity_ timer = openTimer();
        timer.secSelector.setValue(2);
        timer.startButton.performClick();
        timer.stopButton.performClick();

        // 4000 ms is well past the 2 s that was set, so a timer still running would have closed
        // the app by now.
        AppHost.runUntil(() -> false, 4000);
        assertFalse(main.isFinishing());
        assertFalse(PlaybackTest.stopped());
        // After a stop the screen shows the time picker again instead of a countdown.
        assertEquals(View.VISIBLE, timer.timepickerLayout.getVisibility());
    }
}
