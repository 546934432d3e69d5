// Stand-in for Huawei HMS Ads, com.huawei.hms:ads-lite (not served here): banner.BannerView.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

/** An empty slot (inflated from layouts): nothing is ever loaded, a load ends in onAdFailed (posted on the main thread). */
public class BannerView extends FrameLayout {
    private static final int NO_AD = 3;

    private AdListener adListener;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
