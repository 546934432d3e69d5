package hu.welvirel.onlineradioapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    RadioStation station;
    ShadowAlarmManager alarms;
    SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        station = new RadioStation();
        station.setRid("7");
        station.setR_name("Rock FM");
        StreamServer server = new StreamServer();
        server.setRsu_id("71");
        server.setRsu_url("http://127.0.0.1:9/rock.mp3");
        Map<String, StreamServer> servers = new HashMap<>();
        servers.put("71", server);
        station.setStreamServers(servers);
        RadioManager_ radioManager = RadioManager_.getInstance_(AppHost.app());
        radioManager.setRadioStationList(new ArrayList<>(Arrays.asList(station)));
        radioManager.setActualStation(station);
        alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
        settings = AppHost.app().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private AlarmActivity_ setAlarm(boolean repeat, int hour, int minute, int... days) {
        AlarmActivity_ activity = Robolectric.buildActivity(AlarmActivity_.class).setup().get();
        activity.timePicker.setHour(hour);
        activity.timePicker.setMinute(minute);
        activity.repeatCheckbox.setChecked(repeat);
        for (int day : days) {
            new Button[]{null, activity.sundayButton, activity.mondayButton, activity.tuesdayButton, activity.wednesdayButton,
                    activity.thursdayButton, activity.fridayButton, activity.saturdayButton}[day].performClick();
        }
        activity.setButton.performClick();
        return activity;
    }

    /** Fires the next alarm as the system would and opens the screen AlarmReceiver starts. */
    private AlarmScreenActivity_ ring() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(AlarmScreenActivity_.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmScreenActivity_.class, started).setup().get();
    }

    @Test
    public void schedulesEachChosenWeekdayAtItsNextTime() {
        setAlarm(false, 6, 30, Calendar.MONDAY, Calendar.WEDNESDAY);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        HashSet<Integer> days = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("7", intent.getStringExtra("RADIO"));
            assertEquals(String.valueOf(at.get(Calendar.DAY_OF_WEEK)), intent.getStringExtra("DAY"));
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        assertEquals(new HashSet<>(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY)), days);
        assertTrue(settings.getBoolean("ALARM_SET", false));
    }

    @Test
    public void noWeekdaySetsNothing() {
        setAlarm(true, 7, 0);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(settings.getBoolean("ALARM_SET", false));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aSingleAlarmPlaysItsStationAndIsCleared() {
        setAlarm(false, 6, 30, Calendar.MONDAY, Calendar.FRIDAY);
        RadioManager_.getInstance_(AppHost.app()).setActualStation(null);

        AlarmScreenActivity_ screen = ring();

        assertEquals("Rock FM", screen.radio.getText().toString());
        assertSame(station, RadioManager_.getInstance_(AppHost.app()).getActualStation());
        assertEquals(BackgroundAudioService_.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
        assertFalse(settings.getBoolean("ALARM_SET", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aRepeatingAlarmStaysSetAndSnoozeRingsAgainLater() {
        setAlarm(true, 6, 30, Calendar.FRIDAY);

        AlarmScreenActivity_ screen = ring();

        assertTrue(settings.getBoolean("ALARM_SET", false));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Calendar.FRIDAY, next.get(Calendar.DAY_OF_WEEK));
        long beforeSnooze = System.currentTimeMillis();
        screen.snooze.performClick();
        assertTrue(screen.isFinishing());
        ShadowAlarmManager.ScheduledAlarm snoozed = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(snoozed.getTriggerAtMs() - beforeSnooze - AlarmScreenActivity.SNOOZE_MINUTES * 60000L) < 5000);
        assertEquals("7", shadowOf(snoozed.operation).getSavedIntent().getStringExtra("RADIO"));
    }
}
