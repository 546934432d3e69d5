/*
 * Shows a volume slider that sets the player's volume to the slider's progress divided by 100,
 * with a checkbox that decides whether that level is remembered in the private "settings"
 * preferences. init runs once the views and managers are bound: it localizes the labels through
 * the network manager, restores the saved level if remembering is on, then attaches the listeners.
 * Moving the slider pushes the level to the player, and the checkbox and drag-end handlers keep
 * the stored level and the remember flag in step. persistVolumeSetting writes only while the box
 * is checked.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ViewById;

public class VolumeActivity extends AppCompatActivity {

    /**
     * These are keys in the "settings" preferences: one for the remembered level and one for the
     * flag that tells init whether to restore it.
     */
    public static String LAST_VOLUME_KEY = "app_last_volume";
    public static String VOLUME_LOAD_LAST_VOLUME_KEY = "app_load_last_volume";

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewById(R.id.backLayout)
    RelativeLayout backLayout;

    @ViewById(R.id.volume_percent_seekbar)
    SeekBar percentSeekBar;

    @ViewById(R.id.volume_percent)
    TextView volumePercentText;

    @ViewById(R.id.progress_title_text)
    TextView progressTitleText;

    @ViewById(R.id.save_volume_setting)
    CheckBox saveVolumeSetting;

    @ViewById(R.id.save_volume_setting_text)
    TextView saveVolumeSettingText;

    SharedPreferences preferences;

    @Bean
    NetworkManager networkManager;

    @Bean
    PlayerManager playerManager;

    /**
     * This is the floor for the slider; any progress at or below it is forced up to it.
     */
    final int minValue = 5;
    /**
     * This is the level in percent that persistVolumeSetting stores. It is refreshed from the
     * slider when a drag ends or the checkbox changes.
     */
    int volume = 100;

    @AfterViews
    public void init() {
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        toolbarTitle.setText(networkManager.getLocalized("app-volume-settings"));
        progressTitleText.setText(networkManager.getLocalized("app-volume-settings"));
        saveVolumeSettingText.setText(networkManager.getLocalized("app-volume-store"));

        boolean isLoadLastVolume = preferences.getBoolean(VOLUME_LOAD_LAST_VOLUME_KEY, false);
        // With the flag off, or with no stored level, the screen starts at 100, which gives a
        // player volume of 1.0.
        volume = isLoadLastVolume ? preferences.getInt(LAST_VOLUME_KEY, 100) : 100;
        // The slider listener is not attached yet, so this causes no clamping and no write. That
        // is why the player volume is set explicitly on the next line.
        percentSeekBar.setProgress(volume);
        playerManager.setVolumeTo((float) volume / 100);
        volumePercentText.setText(volume + " %");

        backLayout.setOnClickListener(v -> {
            finish();
        });
        // The box is restored before its change listener is attached, so setting it here writes
        // nothing.
        saveVolumeSetting.setChecked(preferences.getBoolean(VOLUME_LOAD_LAST_VOLUME_KEY, false));
        // Unchecking resets the remembered volume to 100 but leaves the stored value untouched,
        // because persistVolumeSetting writes only while checked. Checking stores the slider's level.
        saveVolumeSetting.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            preferences.edit().putBoolean(VOLUME_LOAD_LAST_VOLUME_KEY, isChecked).apply();
            if (!isChecked) {
                volume = 100;
            } else {
                volume = percentSeekBar.getProgress();
            }
            persistVolumeSetting();
        });
        percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, dragging to 3 resets the bar to 5, shows "5%" and sets the player
                // to 0.05, while dragging to 42 sets 0.42 and shows "42%".
                if (progress <= minValue) {
                    percentSeekBar.setProgress(minValue);
                    volumePercentText.setText(minValue + "%");
                    playerManager.setVolumeTo((float) (minValue / 100.0));

                } else {
                    playerManager.setVolumeTo((float) progress / 100);
                    volumePercentText.setText(progress + "%");
                }
                // This writes the volume field, which this callback does not update, so the stored
                // level follows the last drag end or checkbox change.
                persistVolumeSetting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is read back from the bar, so a drag that was clamped stores 5.
                volume = seekBar.getProgress();
                persistVolumeSetting();
            }
        });
    }

    /**
     * This does nothing while the checkbox is unchecked, and apply writes in the background.
     */
    void persistVolumeSetting() {
        if (saveVolumeSetting.isChecked()) {
            preferences.edit().putInt(LAST_VOLUME_KEY, volume).apply();
        }
    }
}
