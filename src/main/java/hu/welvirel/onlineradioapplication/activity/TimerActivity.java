/*
 * Sleep-timer screen whose state lives in activity-private preferences. TIMER holds an absolute
 * deadline in epoch ms, where 0 means no timer; RUNNING is 1 or 0; TIMER_H, TIMER_M and TIMER_S
 * hold the remainder saved at pause. startPressed toggles between running and paused, and
 * stopPressed clears everything. updateView recomputes the countdown, both from init and from
 * PlayerManager through updated(). When a running timer expires, updateView pauses playback and
 * closes this screen and the player's activity. init must run first because it sets preferences
 * and registers the delegate.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements PlayerManager.TimerUpdate so that, once init registers it with addDelegate, the
 * player manager can call updated().
 */
public class TimerActivity extends AppCompatActivity implements PlayerManager.TimerUpdate {
    RadioManager radioManager;
    NetworkManager networkManager;

    RelativeLayout backLayout;

    TextView countdownTextView;

    NumberPicker hourSelector;
    TextView hourTxt;
    NumberPicker minSelector;
    TextView minTxt;
    NumberPicker secSelector;
    TextView secTxt;

    LinearLayout timepickerLayout;

    ImageButton startButton;
    ImageButton stopButton;

    TextView startButtonText;
    TextView stopButtonText;

    TextView title;

    SharedPreferences preferences;
    PlayerManager playerManager;

    /**
     * Toggles the timer. Pausing parses the shown "HH:MM:SS" into TIMER_H/M/S, so "01:05:30" saves
     * 1, 5 and 30; it leaves TIMER as a stale deadline that updateView ignores while paused.
     * Starting sets a new deadline of now plus either the pickers or the saved remainder.
     */
    public void startPressed() {
        if (preferences.getLong("RUNNING", 0) == 1) {
            preferences.edit().putLong("RUNNING", 0).apply();
            // The countdown text comes from updateView's %02d:%02d:%02d format, so splitting on
            // ":" yields three numeric parts.
            String[] split = this.countdownTextView.getText().toString().split(":");
            preferences.edit().putLong("TIMER_H", Integer.parseInt(split[0])).apply();
            preferences.edit().putLong("TIMER_M", Integer.parseInt(split[1])).apply();
            preferences.edit().putLong("TIMER_S", Integer.parseInt(split[2])).apply();

            playerManager.stopTimer();
        } else {
            preferences.edit().putLong("RUNNING", 1).apply();

            long hours = preferences.getLong("TIMER_H", 0);
            long minutes = preferences.getLong("TIMER_M", 0);
            long seconds = preferences.getLong("TIMER_S", 0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            long timer = preferences.getLong("TIMER", 0);
            // TIMER equal to 0 means a fresh start from the pickers; a nonzero value means
            // resuming the remainder saved at pause. For example, 0 h 30 m 0 s picked at time T
            // gives a deadline of T + 1,800,000 ms.
            if (timer == 0) {
                calendar.add(Calendar.MINUTE, minSelector.getValue());
                calendar.add(Calendar.SECOND, secSelector.getValue());
                calendar.add(Calendar.HOUR, hourSelector.getValue());
            } else {
                calendar.add(Calendar.MINUTE, (int) minutes);
                calendar.add(Calendar.SECOND, (int) seconds);
                calendar.add(Calendar.HOUR, (int) hours);
            }

            preferences.edit().putLong("TIMER", calendar.getTimeInMillis()).apply();
            playerManager.startTimer(this);
        }

        updateButtons();
    }

    /**
     * While running it shows the pause label and the countdown; when not running it only relabels,
     * and updateView decides what is visible.
     */
    private void updateButtons() {
        if (preferences.getLong("RUNNING", 0) == 1) {
            this.startButtonText.setText(networkManager.getLocalized("app-pause"));
            this.countdownTextView.setVisibility(View.VISIBLE);
            this.timepickerLayout.setVisibility(View.GONE);
        } else {
            this.startButtonText.setText(networkManager.getLocalized("app-start"));
        }
    }

    /**
     * Clears the prefs before redrawing, so updateView sees TIMER as 0 and brings back the
     * pickers.
     */
    public void stopPressed() {
        playerManager.stopTimer();
        resetTimers();
        updateButtons();
        updateView();
    }

    /**
     * All five keys set to zero is the "no timer" state that updateView and startPressed test for.
     */
    private void resetTimers() {
        preferences.edit().putLong("TIMER", 0).apply();
        preferences.edit().putLong("RUNNING", 0).apply();
        preferences.edit().putLong("TIMER_H", 0).apply();
        preferences.edit().putLong("TIMER_M", 0).apply();
        preferences.edit().putLong("TIMER_S", 0).apply();
    }

    /**
     * Remaining time is the deadline minus now, or the saved remainder while paused; it drives
     * both the expiry handling and the HH:MM:SS text.
     */
    private void updateView() {
        long now = new Date().getTime();
        long timer = preferences.getLong("TIMER", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timer);
        calendar.add(Calendar.MILLISECOND, (int) -now);
        long diff = timer - now;
        // A paused timer keeps the remainder saved when it was paused; its deadline is stale.
        if (timer != 0 && preferences.getLong("RUNNING", 0) == 0) {
            // Converts the saved remainder to ms; H=0, M=2, S=5 gives (0*60+2)*60+5 = 125 s, which
            // is 125,000 ms.
            diff = ((preferences.getLong("TIMER_H", 0) * 60 + preferences.getLong("TIMER_M", 0)) * 60 + preferences.getLong("TIMER_S", 0)) * 1000;
        }
        long sec = diff / 1000;
        long min = sec / 60;
        long hour = min / 60;

        // Expiry fires only while RUNNING; with no timer set the state is just cleared.
        if (diff <= 0 && preferences.getLong("RUNNING", 0) == 1) {
            playerManager.stopTimer();
            resetTimers();
            updateButtons();

            playerManager.pause();
            // From Lollipop on, finishAndRemoveTask also drops the player's task from recents;
            // older versions only finish the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.finish();
                playerManager.getActivity().finishAndRemoveTask();
            } else {
                this.finish();
                playerManager.getActivity().finish();
            }
        } else if (diff < 0) {
            resetTimers();
            updateButtons();
        }

        // With no timer the pickers show and the delete button is greyed and disabled; otherwise
        // the countdown shows and the button is red and enabled.
        if (preferences.getLong("TIMER", 0) == 0) {
            this.countdownTextView.setVisibility(View.GONE);
            this.timepickerLayout.setVisibility(View.VISIBLE);
            stopButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
            stopButtonText.setText(networkManager.getLocalized("app-delete"));
            stopButtonText.setTextColor(ContextCompat.getColor(this, R.color.unselectedColor));
            stopButtonText.setEnabled(false);
        } else {
            this.countdownTextView.setVisibility(View.VISIBLE);
            this.timepickerLayout.setVisibility(View.GONE);
            stopButton.setColorFilter(ContextCompat.getColor(this, R.color.red));
            stopButtonText.setTextColor(ContextCompat.getColor(this, R.color.white));
            stopButtonText.setEnabled(true);
            stopButtonText.setText(networkManager.getLocalized("app-delete"));
        }

        // Uses truncating division; a diff of 3,725,000 ms gives sec 3725, min 62 and hour 1,
        // which prints "01:02:05".
        this.countdownTextView.setText(String.format("%02d:%02d:%02d", hour, min - hour * 60, sec - (min - hour * 60) * 60 - hour * 3600));
    }

    public void init() {
        // getPreferences(MODE_PRIVATE) is private to this activity, so the timer state is not
        // shared with other activities.
        preferences = getPreferences(MODE_PRIVATE);
        // Registering as delegate is what makes PlayerManager call updated() on this screen.
        playerManager.addDelegate(this);
        RadioStation actualStation = radioManager.getActualStation();
        // Falls back to "Radio" in the title when no station is playing.
        title.setText(String.format("%s - %s", networkManager.getLocalized("app-timer-title"), actualStation == null ? "Radio" : actualStation.getR_name()));
        hourTxt.setText(networkManager.getLocalized("app-timer-hour"));
        secTxt.setText(networkManager.getLocalized("app-timer-sec"));
        minTxt.setText(networkManager.getLocalized("app-timer-min"));
        updateButtons();
        updateView();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // NumberPicker.setTextColor exists only from Android Q; older versions are coloured
        // through Util.setNumberPickerTextColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hourSelector.setTextColor(Color.WHITE);
        } else {
            Util.setNumberPickerTextColor(hourSelector, Color.WHITE);
        }

        Util.setDividerColor(hourSelector, Color.WHITE);
        hourSelector.setMinValue(0);
        // The pickers cap a fresh timer at 23:59:59.
        hourSelector.setMaxValue(23);

        hourSelector.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            minSelector.setTextColor(Color.WHITE);
        } else {
            Util.setNumberPickerTextColor(minSelector, Color.WHITE);
        }

        Util.setDividerColor(minSelector, Color.WHITE);
        minSelector.setMinValue(0);
        minSelector.setMaxValue(59);

        minSelector.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            secSelector.setTextColor(Color.WHITE);
        } else {
            Util.setNumberPickerTextColor(secSelector, Color.WHITE);
        }

        Util.setDividerColor(secSelector, Color.WHITE);
        secSelector.setMinValue(0);
        secSelector.setMaxValue(59);

        secSelector.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

            }
        });
    }

    /**
     * Each TimerUpdate callback redraws the countdown and, through updateView, checks for expiry.
     */
    @Override
    public void updated() {
        updateView();
    }
}
