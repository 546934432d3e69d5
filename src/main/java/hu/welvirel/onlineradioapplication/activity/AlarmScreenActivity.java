package hu.welvirel.onlineradioapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Opened by AlarmReceiver when an alarm rings: shows the time and the alarm's station (RADIO) and
 * starts that station. Snooze silences it and rings again SNOOZE_MINUTES later; close opens the
 * app with the station. A repeating alarm stays set, a single one is cleared.
 */
public class AlarmScreenActivity extends AppCompatActivity {
    /**
     * Minutes from pressing snooze to the next ring.
     */
    public static final int SNOOZE_MINUTES = 10;

    TextView title;
    TextView time;
    TextView radio;
    Button snooze;
    Button close;

    NetworkManager networkManager;
    RadioManager radioManager;
    PlayerManager playerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown over the lock screen with the display switched on, as the splash screen does for
        // an alarm start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_alarm_mode);

        String rid = getIntent().getStringExtra("RADIO");
        // With the app closed when the alarm rings, the stations come from the saved list.
        if (radioManager.getRadioStationList().isEmpty()) {
            networkManager.getRadioStationsFromCache((stations, popups) -> radioManager.setRadioStationList(stations));
        }
        // Null when RADIO is missing or unknown; then only the name Radio shows and nothing plays.
        RadioStation station = radioManager.getStationByRadioId(rid);

        title.setText(getString(R.string.alarm));
        // The time at opening; it does not change while the screen stays up.
        time.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        radio.setText(station == null ? "Radio" : station.getR_name());

        // A recreated screen (e.g. after rotation) has already rung.
        if (savedInstanceState != null) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        // A repeating alarm reruns scheduleAlarms, and the day that rang is now past: Monday 08:00
        // ringing at 08:00:00.2 moves to the next Monday.
        if (!preferences.getBoolean(AlarmActivity.ALARM_REPEAT_KEY, false)) {
            // A single alarm rings once: its other days are dropped.
            AlarmActivity.cancelAlarms(this);
            // cancelAlarms also drops a pending snooze, since it covers request code 0.
            preferences.edit().putBoolean(AlarmActivity.ALARM_SET_KEY, false).apply();
        } else if (preferences.getBoolean(AlarmActivity.ALARM_SET_KEY, false)) {
            // The day that rang is set again for next week.
            AlarmActivity.scheduleAlarms(this);
        }

        if (station != null) {
            // The player needs an activity: without the main screen this one stands in until
            // MainActivity takes over on close.
            if (playerManager.getActivity() == null || playerManager.getActivity().isDestroyed()) {
                playerManager.setActivity(this);
            }
            radioManager.setActualStation(station);
            // Cleared so the previous station's song details do not show.
            playerManager.setSongDetails(null);
            playerManager.connect();
        }
    }

    public void snoozeClicked() {
        playerManager.pause();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, SNOOZE_MINUTES);
        // Request code 0 leaves the weekday alarms in place; a second snooze replaces the first.
        // DAY is the weekday it rings on: snoozing Sunday at 23:55 rings Monday 00:05 with DAY 2.
        AlarmActivity.scheduleAlarm(this, AlarmActivity.SNOOZE_REQUEST_CODE, calendar.getTimeInMillis(),
                getIntent().getStringExtra("RADIO"), String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)));
        finish();
    }

    /**
     * MainActivity handles the RADIO extra: it shows the player with the station and plays it.
     */
    public void closeClicked() {
        Intent intent = new Intent(this, MainActivity_.class);
        intent.putExtra("RADIO", getIntent().getStringExtra("RADIO"));
        // An existing MainActivity is brought forward and receives the intent instead of a second
        // one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
