/*
 * Supplies Google Cast options: the receiver application id is taken from the field, and null is
 * returned for additional session providers.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class MyOptionsProvider implements OptionsProvider  {
    public String YOUR_LIBRARY_APPLICATION_ID = "CC1AD845";
    @Override
    public CastOptions getCastOptions(Context context) {

        return new CastOptions.Builder()
                .setReceiverApplicationId(YOUR_LIBRARY_APPLICATION_ID)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
