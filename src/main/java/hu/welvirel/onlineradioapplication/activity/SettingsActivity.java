/*
 * Shows a settings screen whose four checkboxes are backed by a private SharedPreferences file
 * named settings, with labels taken from NetworkManager's localized strings. init runs once the
 * views are bound. It sets each checkbox from its stored value, then adds change listeners that
 * write each new value back. For three of the boxes, the listener also sends the value through
 * saveSetting when a Firebase user is signed in. Taps on the favourite-list and station-quality
 * rows toggle their boxes only when billing allows the restricted area, and otherwise open the
 * payment layer; those taps and the ducking row are logged as Firebase events.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.service.BillingFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.HashMap;
import java.util.Map;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends AppCompatActivity {

    /**
     * Keys into the settings preference file; init reads them and the checkbox listeners write
     * them.
     */
    public static String SETTINGS_LOAD_LAST_RADIO_KEY = "app_load_last_station";
    public static String SETTINGS_SAVE_FAV_SELECTED_KEY = "app_list_fav_station";
    public static String SETTINGS_STATION_QUALITY_KEY = "app_station_quality";
    public static String SETTINGS_APPLY_DUCKING_KEY = "app_ignore_ducking";
    /**
     * Set at the start of init, before any listener that writes to it is attached.
     */
    SharedPreferences preferences;

    @Bean
    public FirebaseManager firebaseManager;

    @ViewById (R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewById (R.id.backLayout)
    RelativeLayout backLayout;

    @ViewById (R.id.save_last_station)
    CheckBox saveLastRadioCheckBox;


    @ViewById (R.id.save_last_station_text)
    TextView saveLastStationText;

    @ViewById (R.id.save_fav_selected_station)
    CheckBox saveFavSelectedCheckBox;

    @ViewById (R.id.save_fav_selected_text)
    TextView saveFavSelectedText;

    @ViewById (R.id.fav_list_start_show_layout)
    View favListStartShowLayout;

    @ViewById (R.id.remember_station_quality_layout)
    View rememberStationQualityZone;

    @ViewById (R.id.remember_station_quality_checkbox)
    CheckBox rememberStationQualityCheckbox;

    @ViewById (R.id.remember_station_quality_text)
    TextView rememberStationQualityText;

    @ViewById (R.id.apply_ducking_layout)
    View applyDuckingZone;

    @ViewById (R.id.apply_ducking_checkbox)
    CheckBox applyDuckingCheckbox;

    @ViewById (R.id.apply_ducking_text)
    TextView applyDuckingText;

    @Bean
    NetworkManager networkManager;

    @AfterViews
    public void init () {

        // Must be loaded first, because every checkbox below reads its initial state from it.
        this.preferences = getSharedPreferences("settings" ,MODE_PRIVATE);

        toolbarTitle.setText(networkManager.getLocalized("app-other-settings"));
        backLayout.setOnClickListener(v -> finish());

        saveLastStationText.setText(networkManager.getLocalized("app-startw-last-radio"));
        // Tapping the label flips the box, which then goes through the change listener below and
        // is saved exactly like a direct tap.
        saveLastStationText.setOnClickListener(v -> this.saveLastRadioCheckBox.setChecked(!saveLastRadioCheckBox.isChecked()));
        // The stored value is applied before the listener is attached, so restoring it neither
        // writes it back nor calls saveSetting. The default is true, so on a first run this box
        // starts checked.
        saveLastRadioCheckBox.setChecked(this.preferences.getBoolean(SETTINGS_LOAD_LAST_RADIO_KEY, true));
        saveLastRadioCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // apply writes asynchronously; saveSetting then sends the same value under the server
            // key load-last, so unchecking sends load-last=0.
            this.preferences.edit().putBoolean(SETTINGS_LOAD_LAST_RADIO_KEY,isChecked).apply();
            this.saveSetting("load-last", isChecked);
        });

        saveFavSelectedText.setText(networkManager.getLocalized("app-list-fav-radio"));
        saveFavSelectedCheckBox.setChecked(this.preferences.getBoolean(SETTINGS_SAVE_FAV_SELECTED_KEY, false));
        saveFavSelectedCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.preferences.edit().putBoolean(SETTINGS_SAVE_FAV_SELECTED_KEY, isChecked).apply();
            this.saveSetting("fav-on", isChecked);
        });
        // The whole row, not the label, acts as the billing-gated toggle handled by
        // favListPressed.
        this.favListStartShowLayout.setOnClickListener(v -> this.favListPressed());

        this.rememberStationQualityText.setText(networkManager.getLocalized("app-station-quality"));
        this.rememberStationQualityCheckbox.setChecked(this.preferences.getBoolean(SETTINGS_STATION_QUALITY_KEY, false));
        this.rememberStationQualityCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.preferences.edit().putBoolean(SETTINGS_STATION_QUALITY_KEY,isChecked).apply();
            this.saveSetting("squality-on", isChecked);
        });
        this.rememberStationQualityZone.setOnClickListener(v -> this.rememberStationQualityPressed());

        this.applyDuckingText.setText(networkManager.getLocalized("app-noti-ignore"));
        this.applyDuckingCheckbox.setChecked(this.preferences.getBoolean(SETTINGS_APPLY_DUCKING_KEY, false));
        // Unlike the other three boxes, this one is stored only locally and is never passed to
        // saveSetting.
        this.applyDuckingCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> this.preferences.edit().putBoolean(SETTINGS_APPLY_DUCKING_KEY,isChecked).apply());
        this.applyDuckingZone.setOnClickListener(v -> this.applyDuckingPressed());
    }

    private void favListPressed() {
        Bundle bundle = new Bundle();
        // When allowed, toggling the box fires its change listener, so the value is saved locally
        // and sent as fav-on. Otherwise the box stays unchanged and the payment layer opens with
        // the setting's localized name.
        if(BillingFactory.getInstance(this).allowRestrictedArea()) {
            this.saveFavSelectedCheckBox.setChecked(!this.saveFavSelectedCheckBox.isChecked());
            bundle.putString("is_subscribed", "1");
        } else {
            BillingFactory.getInstance(this).openPaymentLayer(this ,networkManager.getLocalized("app-list-fav-radio"));
            bundle.putString("is_subscribed","0");
        }
        // Logged in both branches; is_subscribed records which branch ran.
        this.firebaseManager.logEvent("fav_list_pressed",bundle);
    }

    private void rememberStationQualityPressed() {
        Bundle bundle = new Bundle();
        if(BillingFactory.getInstance(this).allowRestrictedArea()) {
            // Same gating as favListPressed; a successful toggle goes through the listener and is
            // sent as squality-on.
            this.rememberStationQualityCheckbox.setChecked(!this.rememberStationQualityCheckbox.isChecked());
            bundle.putString("is_subscribed","1");
        } else {
            BillingFactory.getInstance(this).openPaymentLayer(this ,networkManager.getLocalized("app-station-quality"));
            bundle.putString("is_subscribed","0");
        }
        this.firebaseManager.logEvent("remember_station_pressed",bundle);
    }

    private void applyDuckingPressed() {
        // Not gated by billing. The event reports the state after the toggle: for example, an
        // unchecked box flips to checked and logs ducking_selected=1.
        this.applyDuckingCheckbox.setChecked(!this.applyDuckingCheckbox.isChecked());
        Bundle bundle = new Bundle();
        bundle.putString("ducking_selected" ,this.applyDuckingCheckbox.isChecked() ? "1" : "0");
        this.firebaseManager.logEvent("ignore_ducking_pressed",bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sends one key with value 1 or 0. Nothing is sent while no Firebase user is signed in,
     * although by then the listener has already written the local preference.
     */
    public void saveSetting(String key, boolean isChecked) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null) {
            return;
        }
        Map<String, String> settings = new HashMap<>();
        settings.put(key , isChecked ? "1" : "0");
        // A single-entry map is built per change, so each toggle goes out as its own call; the
        // second argument is passed as null.
        this.networkManager.saveSetting(settings, null);
    }
}
