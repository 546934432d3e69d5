/*
 * Tests that PowerSaverHelper returns the system intent for ignoring battery optimisation,
 * carrying a "package:" URI, only while the app is still optimised, and returns null once the
 * shadow PowerManager reports it as ignored.
 */
package hu.welvirel.onlineradioapplication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerSaverHelperTest {

    @Test
    public void asksOnlyWhileTheAppIsOptimised() {
        Context context = RuntimeEnvironment.getApplication();
        String name = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        shadowOf(powerManager).setIgnoringBatteryOptimizations(name, false);
        // The last argument is false in both calls; only the PowerManager state changes between
        // them.
        Intent intent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(context, name, false);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.getAction());
        assertEquals("package:" + name, intent.getDataString());

        shadowOf(powerManager).setIgnoringBatteryOptimizations(name, true);
        // Once optimisations are already ignored, there is nothing to ask for and no intent is
        // returned.
        assertNull(PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(context, name, false));
    }
}
