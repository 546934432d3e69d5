/*
 * Robolectric tests of the alarm flow from setting an alarm to the screen it opens. Each test
 * starts the local test server, resets app state, launches the main screen and gets Rock FM
 * playing. It then sets an alarm through the alarm screen's own controls and reads what the
 * shadowed AlarmManager and the "settings" preferences hold. ring() fires the alarm the shadow
 * reports as next, so it only makes sense after setAlarm has scheduled one.
 */
package hu.welvirel.onlineradioapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.LinkedMediaSession;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;
import hu.welvirel.onlineradioapplication.service.PlaybackTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkedMediaSession.class)
public class AlarmTest {
    /**
     * Appended to AppHost.server this gives the stream URL that PlaybackTest.playing checks for
     * Rock FM.
     */
    static final String ROCK = "/live/rock-fm/256.wav";
    MainActivity_ main;
    ShadowAlarmManager alarms;
    SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
        // The shadow records alarms instead of letting the system run them, so tests read their
        // trigger times and intents and fire them by hand.
        alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
        settings = AppHost.app().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Rock FM must be playing before any test: setAlarm opens the alarm screen from the
        // player's button, and the first test expects that station's id "101" in the alarm
        // intents.
        PlaybackTest.tap(main.getWindow().getDecorView(), "Rock FM");
        assertTrue(AppHost.runUntil(() -> PlaybackTest.playing(AppHost.server + ROCK), 30000));
    }

    /** Opens the alarm screen from the player's alarm button and sets it there. */
    private AlarmActivity_ setAlarm(boolean repeat, int hour, int minute, int... days) {
        main.findViewById(R.id.alarmButton).performClick();
        AlarmActivity_ activity = AppHost.follow(AlarmActivity_.class, 5000);
        activity.timePicker.setHour(hour);
        activity.timePicker.setMinute(minute);
        activity.repeatCheckbox.setChecked(repeat);
        for (int day : days) {
            // The array is indexed by Calendar's weekday constants, which run from SUNDAY = 1 to
            // SATURDAY = 7, so Calendar.MONDAY (2) picks mondayButton; slot 0 is null, so a day of
            // 0 cannot be passed.
            new Button[]{null, activity.sundayButton, activity.mondayButton, activity.tuesdayButton, activity.wednesdayButton,
                    activity.thursdayButton, activity.fridayButton, activity.saturdayButton}[day].performClick();
        }
        // With no days given the loop clicks nothing, which is the case noWeekdaySetsNothing
        // checks.
        activity.setButton.performClick();
        return activity;
    }

    /** Fires the next alarm as the system does at its time and opens the screen AlarmReceiver starts. */
    private AlarmScreenActivity_ ring() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        return AppHost.follow(AlarmScreenActivity_.class, 5000);
    }

    @Test
    public void anAlarmForTwoWeekdaysRingsAtItsTimeAndPlaysItsStation() {
        // A one-shot alarm at 06:30 for Monday and Wednesday.
        setAlarm(false, 6, 30, Calendar.MONDAY, Calendar.WEDNESDAY);
        HashSet<Integer> days = new HashSet<>();
        // Every scheduled alarm must fall at 06:30 local time (390 minutes into the day), later
        // than now and no more than seven days ahead. Its intent must carry station "101" and, as
        // a string, the weekday it falls on, such as "2" for Monday.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(6 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("101", intent.getStringExtra("RADIO"));
            assertEquals(String.valueOf(at.get(Calendar.DAY_OF_WEEK)), intent.getStringExtra("DAY"));
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        // Duplicates merge in the set, so this checks that the weekdays seen are exactly Monday
        // and Wednesday.
        assertEquals(new HashSet<>(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY)), days);
        // Stopping the player and waiting until the audio service is gone means any playback after
        // ring() must come from the alarm, not from setUp.
        main.findViewById(R.id.playerClose).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.service(BackgroundAudioService_.class) == null, 10000));

        AlarmScreenActivity_ screen = ring();

        assertEquals("Rock FM", screen.radio.getText().toString());
        assertTrue(AppHost.runUntil(() -> PlaybackTest.playing(AppHost.server + ROCK), 30000));
        // The default is true, so a missing key fails too: a non-repeating alarm must clear
        // ALARM_SET and leave no alarm scheduled, Wednesday's included.
        assertFalse(settings.getBoolean("ALARM_SET", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Closing the alarm screen must open the main screen with the player bound to it, its
        // panel expanded and the stream still playing.
        screen.close.performClick();
        assertTrue(screen.isFinishing());
        MainActivity_ opened = AppHost.follow(MainActivity_.class, 5000);
        assertTrue(AppHost.runUntil(() -> PlayerManager_.getInstance_(opened).getActivity() == opened
                && opened.getSlidingUpPanelLayout().getPanelState() == PanelState.EXPANDED
                && PlaybackTest.playing(AppHost.server + ROCK), 30000));
    }

    @Test
    public void noWeekdaySetsNothing() {
        // Repeat is on but no weekday is chosen.
        AlarmActivity_ activity = setAlarm(true, 7, 0);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // With default false this passes whether the key is missing or false.
        assertFalse(settings.getBoolean("ALARM_SET", false));
        assertEquals(activity.networkManager.getLocalized("app-alarm-no-day"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRepeatingAlarmStaysSetAndSnoozeRingsAgainLater() {
        // A repeating alarm for Friday only.
        setAlarm(true, 6, 30, Calendar.FRIDAY);

        AlarmScreenActivity_ screen = ring();

        // After ringing, a repeating alarm keeps ALARM_SET, and the next alarm still falls on a
        // Friday.
        assertTrue(settings.getBoolean("ALARM_SET", false));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Calendar.FRIDAY, next.get(Calendar.DAY_OF_WEEK));
        // The time is taken before the click, so the snooze must fire within 5 s of beforeSnooze +
        // SNOOZE_MINUTES × 60000 ms; for 5 minutes that is 300000 ms after the click.
        long beforeSnooze = System.currentTimeMillis();
        screen.snooze.performClick();
        assertTrue(screen.isFinishing());
        // The test expects the snooze to be the earliest alarm now scheduled, and it must still
        // carry station "101".
        ShadowAlarmManager.ScheduledAlarm snoozed = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(snoozed.getTriggerAtMs() - beforeSnooze - AlarmScreenActivity.SNOOZE_MINUTES * 60000L) < 5000);
        assertEquals("101", shadowOf(snoozed.operation).getSavedIntent().getStringExtra("RADIO"));
    }
}
