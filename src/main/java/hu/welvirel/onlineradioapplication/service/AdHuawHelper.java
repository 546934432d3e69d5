/*
 * Implements AdHelper with the HMS ads SDK as a lazily created singleton. Each show method stores
 * the activity and fetches a FirebaseManager for it, then loads an ad with a default AdParam. It
 * attaches a listener from adListenerFactory whose load callback decides what becomes visible.
 * Because ac and firebaseManager are shared fields, callbacks work on the activity from the latest
 * show call. A show method must run before any click reaches a listener, so that firebaseManager
 * is set.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;

public class AdHuawHelper implements AdHelper {
    private String testAdsID = "testw6vs28auh3";
    private Activity ac;

    private static AdHuawHelper instance = null;

    /**
     * Set by every show method; read only by the click handler to log events.
     */
    private FirebaseManager firebaseManager;

    private AdHuawHelper() {

    }

    public static AdHuawHelper getInstance() {
        if (instance == null) {
            instance = new AdHuawHelper();
        }
        return instance;
    }

    /**
     * The returned listener runs callback when an ad loads and logs two Firebase events on a
     * click. On failure it does nothing, so no banner is revealed and no interstitial is shown.
     */
    protected AdListener adListenerFactory(Runnable callback) {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.run();
                MyLog.addMessage("onAdLoaded");
            }

            @Override
            public void onAdClicked() {
                firebaseManager.logEvent("mobileads_clicked", "clicked");
                firebaseManager.logEvent("mobileads", "clicked");
                MyLog.addMessage("onAdClicked");
            }

            @Override
            public void onAdFailed(int i) {
            }
        };
    }

    @Override
    public void showFullScreenAds(Activity ac) {
        this.ac = ac;
        firebaseManager = FirebaseManager_.getInstance_(ac);
        // The interstitial uses its own ad ID resource, iadIDHW; both banner methods use adIDHW.
        String adId = this.ac.getString(R.string.iadIDHW);

        InterstitialAd interstitialAd = new InterstitialAd(this.ac);
        interstitialAd.setAdId(adId);
        AdParam adParam = new AdParam.Builder().build();
        interstitialAd.loadAd(adParam);
        interstitialAd.setAdListener(adListenerFactory(new Runnable() {
            @Override
            public void run() {
                // Shows the interstitial only when the SDK reports it loaded.
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        //Display interstitial ad.
                        interstitialAd.show();
                    }
                }
            }
        }));
    }

    public void showStickyBtmAds(Activity ac) {
        this.ac = ac;

        firebaseManager = FirebaseManager_.getInstance_(ac);

        String adId = ac.getString(R.string.adIDHW);

        // The current activity's layout must contain bottomStickyAdsHW, or bannerAdHW is null.
        BannerView bannerAdHW = ac.findViewById(R.id.bottomStickyAdsHW);
        bannerAdHW.setAdId(adId);
        AdParam adParam = new AdParam.Builder().build();
        bannerAdHW.loadAd(adParam);
        bannerAdHW.setAdListener(adListenerFactory(new Runnable() {
            @Override
            public void run() {
                showBottomBnr();
            }
        }));

    }

    @Override
    public void showMainRadioAds(Activity ac) {
        this.ac = ac;

        firebaseManager = FirebaseManager_.getInstance_(ac);

        String adId = ac.getString(R.string.adIDHW);
        // Casts ac to MainActivity_, so this needs that activity with its now-playing fragment's
        // binding in place.
        BannerView bannerAdHW = ((MainActivity_) ac).getNowPlayingFragment().partAlbumSectionBinding.albumAdsViewHW;
        bannerAdHW.setAdId(adId);
        AdParam adParam = new AdParam.Builder().build();
        bannerAdHW.loadAd(adParam);

        bannerAdHW.setAdListener(adListenerFactory(
                new Runnable() {
                    @Override
                    public void run() {
                        setCoverStatus();
                    }
                }
        ));
    }

    /**
     * Uses the activity from the latest show call. At a daily usage of 2 or more, the album banner
     * replaces the cover image. At 0 or 1 it calls boritoButtonPressed instead.
     */
    private void setCoverStatus() {
        if (UserStatisticHelper.getInstance(ac).getDailyUsage() > 1) {
            BannerView adsAlbum = ((MainActivity_) ac).getNowPlayingFragment().partAlbumSectionBinding.albumAdsViewHW;
            ImageView coverContainer = ac.findViewById(R.id.album_cover_container);
            adsAlbum.setVisibility(View.VISIBLE);
            coverContainer.setVisibility(View.GONE);
        } else {
            ((MainActivity) ac).getNowPlayingFragment().boritoButtonPressed();
        }
    }

    private void showBottomBnr() {
        MyLog.addMessage("showBottomBnr");
        // The banner is made visible only at a daily usage of 2 or more; otherwise it keeps its
        // layout visibility.
        if (UserStatisticHelper.getInstance(ac).getDailyUsage() > 1) {
            BannerView stickyBnr = ac.findViewById(R.id.bottomStickyAdsHW);
            stickyBnr.setVisibility(View.VISIBLE);
            MyLog.addMessage("KstickyBnr" + stickyBnr);
        }
    }

    /**
     * Returns true, so with this provider AdFactory always counts page views and shows an ad on
     * every 13th.
     */
    @Override
    public Boolean fullScreenAdReady() {
        return true;
    }


}
