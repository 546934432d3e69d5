// Stand-in for Huawei HMS Ads, com.huawei.hms:ads-lite (not served here): AdListener.
package com.huawei.hms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdFailed(int errorCode) {
    }
}
