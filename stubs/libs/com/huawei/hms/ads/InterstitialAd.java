// Stand-in for Huawei HMS Ads, com.huawei.hms:ads-lite (not served here): InterstitialAd.
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Nothing is ever loaded: a load ends in onAdFailed (posted on the main thread, as a load is asynchronous). */
public class InterstitialAd {
    private static final int NO_AD = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailed(NO_AD);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
