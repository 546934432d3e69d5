// Stand-in for Google Mobile Ads, com.google.android.gms:play-services-ads (not served here: current versions need the unserved ads-api): AdListener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
