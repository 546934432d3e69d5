/*
 * Places Google Mobile Ads banners and interstitials into an activity and logs each ad's load,
 * failure, open and click through a FirebaseManager. One shared instance from getInstance keeps
 * the FirebaseManager, the player ad view and its layouts between calls. initFullscreenAds must
 * run before showFullScreenAds or showStickyBtmAds, because their callbacks use firebaseManager
 * without setting it; showMainRadioAds fetches it itself when missing. showMainRadioAds also logs
 * the consent status from the User Messaging Platform. When its ad loads, it shows either the ad
 * or the album art, depending on today's usage count.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;

public class AdmobHelper implements AdHelper{


    private Activity ac;
    private AdView adView;
    private AdView bottomStickyAds;
    private InterstitialAd mInterstitialAd;
    private FirebaseManager firebaseManager;
    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static AdmobHelper instance  = null;
    /**
     * Set to true by the player ad's onAdLoaded callback.
     */
    private boolean adDidload = false;
    /**
     * Holds only the newest player AdView; showMainRadioAds clears it before adding one.
     */
    private LinearLayout adLayout;
    private LinearLayout albumArtView;
    /**
     * Starts true; onAdLoaded needs it together with a daily usage above 1 before it shows the
     * player ad.
     */
    private boolean isAdSelected = true;








    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private AdmobHelper() {

    }

    public static AdmobHelper getInstance() {
        if(instance == null) {
            instance = new AdmobHelper();
        }
        return instance;
    }


    /**
     * Stores the activity and the FirebaseManager that later callbacks rely on, then starts SDK
     * initialization, which finishes asynchronously; its completion status is only written to the
     * debug log.
     */
    protected void initFullscreenAds(Activity ac) {
        this.ac = ac;
        firebaseManager = FirebaseManager_.getInstance_(ac);
        MobileAds.initialize(ac, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("init status", initializationStatus.toString());
            }
        });
    }

    /**
     * Requests a new interstitial on every call and shows it straight from onAdLoaded, so no ad is
     * kept for later; a failed load only logs an event.
     */
    public void showFullScreenAds(Activity ac) {

        InterstitialAd.load(ac,ac.getString(R.string.iadID), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                firebaseManager.logEvent("madsfullscreen_fail");
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                firebaseManager.logEvent("madsfullscreen_loaded");
                // The content callback is attached before show so that the opened and clicked
                // events are reported.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        firebaseManager.logEvent("madsfullscreen_clicked");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        firebaseManager.logEvent("madsfullscreen_opened");
                    }
                });
                // Shown on the activity passed to this method, not on the stored one.
                interstitialAd.show(ac);
            }


        });
    }

    @Override
    public void showStickyBtmAds(Activity activity) {
        RelativeLayout bdLayout = activity.findViewById(R.id.bottomStickyAds);
        AdView adView= new AdView(activity);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        adView.setAdSize(AdSize.BANNER);
        String adId = activity.getString(R.string.stickyBtmAdID);
        adView.setAdUnitId(adId);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                firebaseManager.logEvent("madsbottom_opened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                firebaseManager.logEvent("madsbottom_clicked");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                firebaseManager.logEvent("madsbottom_loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                firebaseManager.logEvent("madsbottom_fail");
            }

        });
        // The view is attached and its listener set before the request goes out, so every load
        // event reaches the listener.
        bdLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void showMainRadioAds(Activity activity) {
        // Ensures firebaseManager is set before checkCMPForm and the listener callbacks use it.
        if(null == firebaseManager) {
            this.firebaseManager = FirebaseManager_.getInstance_(activity);
        }
        ImageButton adBtn = activity.findViewById(R.id.adButton);
        ImageButton boritoBtn = activity.findViewById(R.id.boritoButton);

        // With a usage of 0 or 1 the ad button is dimmed and the cover button white; from 2 upward
        // the colours swap. This matches the "> 1" test in onAdLoaded.
        if (UserStatisticHelper.getInstance(activity).getDailyUsage() < 2) {
            adBtn.setColorFilter(ContextCompat.getColor(activity,R.color.unselectedColor));
            boritoBtn.setColorFilter(ContextCompat.getColor(activity,R.color.white));
        } else {
            adBtn.setColorFilter(ContextCompat.getColor(activity,R.color.white));
            boritoBtn.setColorFilter(ContextCompat.getColor(activity,R.color.unselectedColor));
        }


        Boolean isPortrait = activity.getResources()
                .getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT;
        // Runs after firebaseManager is set, because checkCMPForm logs through it.
        checkCMPForm(activity);

        // Replaces the adView field with a new view on every call.
        adView = new AdView(activity);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        String adId = activity.getString(R.string.adID);
        adView.setAdUnitId(adId);
        // The activity must be a MainActivity_, or this cast throws ClassCastException.
        adLayout = ((MainActivity_) activity).getNowPlayingFragment().partAlbumSectionBinding.albumAdsViewAD;
        albumArtView = activity.findViewById(R.id.album_cover_container);
        // Both branches leave the layout holding only the new ad view.
        if (adLayout.getChildCount()==0) {
            adLayout.addView(adView);
        } else {
            adLayout.removeAllViews();
            adLayout.addView(adView);
        }

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adDidload = true;
                // Example: with isAdSelected true and a usage of 2, the ad is shown and the album
                // art hidden; with a usage of 1, boritoButtonPressed is called instead.
                if (isAdSelected && UserStatisticHelper.getInstance(activity).getDailyUsage() > 1) {
                    adLayout.setVisibility(View.VISIBLE);
                    albumArtView.setVisibility(View.GONE);
                } else {
                    ((MainActivity) activity).getNowPlayingFragment().boritoButtonPressed();
                }
                if(firebaseManager != null) {
                    firebaseManager.logEvent("madsplayer_loaded");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if(firebaseManager != null) {
                    firebaseManager.logEvent("madsplayer_fail");
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                firebaseManager.logEvent("madsplayer_opened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                firebaseManager.logEvent("madsplayer_clicked");
            }

        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Set by checkCMPForm and read by loadCMPForm's dismiss listener, so checkCMPForm has to run
     * first.
     */
    private ConsentInformation consentInformation = null;
    protected void checkCMPForm(Activity activity) {
        Bundle bundle = new Bundle();
        // Today's usage count goes into the event bundle as a string.
        bundle.putString("app_start_num", ""+UserStatisticHelper.getInstance(activity).getDailyUsage());
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // The event name ends with the numeric consent status, so each status is logged as a
        // separate event.
        firebaseManager.logEvent("cmp_status_"+consentInformation.getConsentStatus(), bundle);
    }

    /**
     * Loads the consent form and shows it once loading succeeds. On dismissal, only an OBTAINED
     * status is written to MyLog; a load failure is also only logged.
     */
    protected void loadCMPForm(Activity activity) {

        UserMessagingPlatform.loadConsentForm(
                activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MyLog.addMessage("INFO4: onConsentFormLoadSuccess");
                        consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError loadAndShowError) {
                                if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                    MyLog.addMessage("OnConsentFormDismissedListener OBTAINED " + consentInformation.getConsentStatus());
                                }
                            }
                        });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        MyLog.addMessage("INFO5: onConsentFormLoadFailure");
                    }
                });
    }

    /**
     * Returns true whatever the ad state.
     */
    @Override
    public Boolean fullScreenAdReady() {
        return true;
    }
}
