/*
 * Lets the user pick a time, weekdays and repeat for an alarm, stores them in the "settings"
 * preferences and turns them into one system alarm clock per weekday, each aimed at AlarmReceiver.
 * init fills the screen from the stored alarm, dayPressed toggles entries in selectedDays, and
 * setPressed either cancels everything or writes the preferences and then calls scheduleAlarms,
 * which reads them back. The static scheduleAlarms, scheduleAlarm and cancelAlarms need only a
 * Context, so AlarmScreenActivity reuses them when an alarm rings or is snoozed. The weekday
 * request codes 1 to 7 and SNOOZE_REQUEST_CODE together span 0 to 7, the range cancelAlarms
 * sweeps.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.service.AlarmReceiver;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

/**
 * Alarm screen: the station playing (or, with none, the last one played) starts at the chosen time
 * on the chosen weekdays, every week with repeat, else once, on the first of them. The alarm is
 * kept in the "settings" preferences: ALARM_SET, alarm_repeat, the weekdays as Calendar day
 * numbers, the time and the station's rid.
 */
public class AlarmActivity extends AppCompatActivity {
    /**
     * Preference keys in the "settings" file; AlarmScreenActivity reads ALARM_SET and alarm_repeat
     * through these constants, so changing a value orphans alarms already stored under the old
     * key.
     */
    public static final String ALARM_SET_KEY = "ALARM_SET";
    public static final String ALARM_REPEAT_KEY = "alarm_repeat";
    /**
     * Stored as a string set of Calendar day numbers, e.g. {"2", "6"} for Monday and Friday.
     */
    public static final String ALARM_DAYS_KEY = "ALARM_DAYS";
    public static final String ALARM_HOUR_KEY = "ALARM_HOUR";
    public static final String ALARM_MINUTE_KEY = "ALARM_MINUTE";
    public static final String ALARM_RADIO_KEY = "ALARM_RADIO";
    /**
     * Request code of a snoozed alarm; the weekdays use their Calendar numbers 1 to 7.
     */
    public static final int SNOOZE_REQUEST_CODE = 0;

    @ViewById(R.id.backLayout)
    RelativeLayout backLayout;

    @ViewById(R.id.radioTitleName)
    TextView title;

    @ViewById(R.id.timerPicker)
    TimePicker timePicker;

    @ViewById(R.id.checkbox)
    CheckBox repeatCheckbox;

    @ViewById(R.id.alarmSetButton)
    Button setButton;

    /**
     * dayOf maps each day button's id to its Calendar weekday; click handling goes by the view id,
     * not by which field holds the button.
     */
    @ViewById(R.id.alarm_H)
    Button mondayButton;
    @ViewById(R.id.alarm_K)
    Button tuesdayButton;
    @ViewById(R.id.alarm_Sze)
    Button wednesdayButton;
    @ViewById(R.id.alarm_Cs)
    Button thursdayButton;
    @ViewById(R.id.alarm_P)
    Button fridayButton;
    @ViewById(R.id.alarm_Szo)
    Button saturdayButton;
    @ViewById(R.id.alarm_V)
    Button sundayButton;

    @Bean
    NetworkManager networkManager;

    @Bean
    RadioManager radioManager;

    /**
     * Filled in init; selectedDays is the screen's working copy and reaches the preferences only
     * when the alarm is set.
     */
    SharedPreferences preferences;
    RadioStation station;
    Set<String> selectedDays = new HashSet<>();

    @AfterViews
    public void init() {
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A set alarm shows its own station; otherwise the alarm is for the station on air, or the
        // last one played.
        RadioStation actual = radioManager.getActualStation();
        // With an alarm set its stored rid wins even if another station is on air; with none set
        // the station on air wins over the default radio.
        String rid = preferences.getBoolean(ALARM_SET_KEY, false) ? preferences.getString(ALARM_RADIO_KEY, null)
                : actual != null ? actual.getRid() : radioManager.getDefaultRadio();
        station = radioManager.getStationByRadioId(rid);
        // A null station shows "Radio" here, and setPressed then refuses to set the alarm.
        title.setText(String.format("%s - %s", getString(R.string.alarm), station == null ? "Radio" : station.getR_name()));

        timePicker.setIs24HourView(true);
        // Without a stored hour the picker keeps its own starting time; the minute is read only
        // alongside the hour because setPressed always writes both.
        if (preferences.contains(ALARM_HOUR_KEY)) {
            timePicker.setHour(preferences.getInt(ALARM_HOUR_KEY, 0));
            timePicker.setMinute(preferences.getInt(ALARM_MINUTE_KEY, 0));
        }
        repeatCheckbox.setChecked(preferences.getBoolean(ALARM_REPEAT_KEY, false));
        // Copied because the set returned by getStringSet must not be modified, and dayPressed
        // changes selectedDays in place.
        selectedDays = new HashSet<>(preferences.getStringSet(ALARM_DAYS_KEY, new HashSet<String>()));

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Run last so the day buttons reflect the loaded days and the set button the stored state.
        updateViews();
    }

    @Click({R.id.alarm_H, R.id.alarm_K, R.id.alarm_Sze, R.id.alarm_Cs, R.id.alarm_P, R.id.alarm_Szo, R.id.alarm_V})
    void dayPressed(View view) {
        // Days are kept as strings because the preferences store a string set.
        String day = String.valueOf(dayOf(view));
        // remove returns false when the day was absent, so one click toggles: "2" present is
        // removed, absent is added.
        if (!selectedDays.remove(day)) {
            selectedDays.add(day);
        }
        updateViews();
    }

    /**
     * Sets the alarm, or deletes it when one is set.
     */
    @Click(R.id.alarmSetButton)
    void setPressed() {
        // The system alarms are cancelled before the flag is cleared; the stored days, time and
        // station stay and are shown again next time.
        if (preferences.getBoolean(ALARM_SET_KEY, false)) {
            cancelAlarms(this);
            preferences.edit().putBoolean(ALARM_SET_KEY, false).apply();
        } else if (station == null) {
            // Checked in order: no station, then no days; either case shows a toast and stores
            // nothing.
            Toast.makeText(this, networkManager.getLocalized("app-alarm-no-radio"), Toast.LENGTH_LONG).show();
        } else if (selectedDays.isEmpty()) {
            Toast.makeText(this, networkManager.getLocalized("app-alarm-no-day"), Toast.LENGTH_LONG).show();
        } else {
            // Everything is written before scheduleAlarms reads it back; apply updates the
            // in-memory preferences at once, so that read already sees the new values.
            preferences.edit()
                    .putStringSet(ALARM_DAYS_KEY, new HashSet<>(selectedDays))
                    .putInt(ALARM_HOUR_KEY, timePicker.getHour())
                    .putInt(ALARM_MINUTE_KEY, timePicker.getMinute())
                    .putBoolean(ALARM_REPEAT_KEY, repeatCheckbox.isChecked())
                    .putString(ALARM_RADIO_KEY, station.getRid())
                    .putBoolean(ALARM_SET_KEY, true)
                    .apply();
            scheduleAlarms(this);
        }
        // The button label follows the new ALARM_SET: delete when set, set otherwise.
        updateViews();
    }

    private void updateViews() {
        // A button is selected and blue exactly when its weekday is in selectedDays.
        for (Button button : new Button[]{mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton}) {
            boolean selected = selectedDays.contains(String.valueOf(dayOf(button)));
            button.setSelected(selected);
            button.setTextColor(ContextCompat.getColor(this, selected ? R.color.blue : R.color.unselectedColor));
        }
        setButton.setText(preferences.getBoolean(ALARM_SET_KEY, false) ? networkManager.getLocalized("app-delete") : getString(R.string.alarm_set));
    }

    /**
     * Any id not listed falls through, so an unknown view counts as Sunday.
     */
    private int dayOf(View button) {
        int id = button.getId();
        if (id == R.id.alarm_H) return Calendar.MONDAY;
        if (id == R.id.alarm_K) return Calendar.TUESDAY;
        if (id == R.id.alarm_Sze) return Calendar.WEDNESDAY;
        if (id == R.id.alarm_Cs) return Calendar.THURSDAY;
        if (id == R.id.alarm_P) return Calendar.FRIDAY;
        if (id == R.id.alarm_Szo) return Calendar.SATURDAY;
        return Calendar.SUNDAY;
    }

    /**
     * Schedules each stored weekday at its next occurrence of the stored time, after now. Run
     * again when a repeating alarm rings, it moves that day on by a week.
     */
    static void scheduleAlarms(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        for (String day : preferences.getStringSet(ALARM_DAYS_KEY, new HashSet<String>())) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, preferences.getInt(ALARM_HOUR_KEY, 0));
            calendar.set(Calendar.MINUTE, preferences.getInt(ALARM_MINUTE_KEY, 0));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Starts today at the stored time and steps one day at a time until the weekday
            // matches and the moment is strictly in the future. Example: on a Wednesday at 08:00
            // with 07:30 stored, day "4" (Wednesday) skips today, whose 07:30 has passed, and
            // lands on next Wednesday after seven steps; day "2" reaches the coming Monday after
            // five.
            while (calendar.get(Calendar.DAY_OF_WEEK) != Integer.parseInt(day) || calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The weekday is the request code, so each day owns one pending alarm and rescheduling
            // a day replaces its earlier one.
            scheduleAlarm(context, Integer.parseInt(day), calendar.getTimeInMillis(), preferences.getString(ALARM_RADIO_KEY, null), day);
        }
    }

    /**
     * At triggerAt the system hands AlarmReceiver the station's rid (RADIO) and the day (DAY). An
     * alarm clock alarm rings on time even in Doze.
     */
    static void scheduleAlarm(Context context, int requestCode, long triggerAt, String rid, String day) {
        // Extras do not make two intents distinct, so the request code alone separates the alarms;
        // FLAG_UPDATE_CURRENT puts the newest RADIO and DAY into an existing one.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("RADIO", rid);
        intent.putExtra("DAY", day);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAt, null), pendingIntent);
    }

    static void cancelAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Codes 0 to 7 cover the snooze alarm and all seven weekdays, whether or not they are
        // still in the stored set.
        for (int requestCode = SNOOZE_REQUEST_CODE; requestCode <= Calendar.SATURDAY; requestCode++) {
            // FLAG_NO_CREATE returns null instead of making a new pending intent, so codes with no
            // alarm are skipped; the bare intent still matches because extras are not compared.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }
}
