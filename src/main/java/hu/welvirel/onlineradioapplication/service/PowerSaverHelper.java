package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Builds the system request that exempts the app from battery optimisation, so playback in the
 * background is not cut by Doze.
 */
public class PowerSaverHelper {

    /**
     * Returns null when the app is already exempt (unless alsoWhenWhiteListed), so callers only
     * ask when there is something to ask for. The request needs the
     * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission.
     */
    public static Intent prepareIntentForWhiteListingOfBatteryOptimization(Context context, String packageName, boolean alsoWhenWhiteListed) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With alsoWhenWhiteListed the exemption check is skipped entirely and an intent is always
        // returned.
        if (!alsoWhenWhiteListed && powerManager.isIgnoringBatteryOptimizations(packageName)) {
            return null;
        }
        // The data must be a package: URI naming the app the system dialog asks to exempt.
        return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
    }
}
