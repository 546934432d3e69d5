// Stand-in for Google Mobile Ads, com.google.android.gms:play-services-ads (not served here: current versions need the unserved ads-api): InitializationStatus.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    public InitializationStatus() {
    }

    @Override
    public String toString() {
        return "InitializationStatus{no ad networks}";
    }
}
