/*
 * Picks one ad provider and forwards ad calls to it, adding limits on how often full-screen ads
 * appear. getInstance keeps a single factory. Each time it gets an activity other than the one
 * last held, it picks the provider again: AdmobHelper when isPlayStoreInstalled returns true,
 * otherwise AdHuawHelper. The provider and activity are static, so every caller shares the latest
 * choice. getInstance must run before the other methods, or myAdhelper is still null.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import java.lang.ref.WeakReference;

public class AdFactory implements AdHelper {

    private static AdFactory instance = null;
    /**
     * Weak, so the activity is not kept alive; once it is collected, get() returns null, which
     * never equals a live activity, so the provider is picked again.
     */
    private static WeakReference<Activity> currentActivity = null;

    private static AdHelper myAdhelper;

    public static AdFactory getInstance(Activity ac) {
        //to create only one instance of this class
        if (instance == null) {
            instance = new AdFactory();
        }

        if (currentActivity == null || currentActivity.get() != ac) {
            currentActivity = new WeakReference<>(ac);
            if (isPlayStoreInstalled(ac)) {
                myAdhelper = AdmobHelper.getInstance();
            } else {
                myAdhelper = AdHuawHelper.getInstance();
            }
        }

        return instance;
    }

    public String getAdhelperType() {
        // Returns "Admob" when the provider's class name contains "Admob", otherwise "Huaw".
        return myAdhelper.getClass().getName().indexOf("Admob") > -1 ? "Admob" : "Huaw";

    }

    /**
     * Checks run in order: stop when BillingFactory allows the restricted area, then stop when
     * extra ads are not allowed. If the provider reports no ad ready, hand over at once without
     * counting. Otherwise count the page view.
     */
    public void showFullScreenAds(Activity ac) {

        if (BillingFactory.getInstance(ac).allowRestrictedArea()) {
            return;
        }

        if (!allowExtraAds(ac))

            return;


        if(!fullScreenAdReady()){
            myAdhelper.showFullScreenAds(ac);
            return;
        }
        UserStatisticHelper.getInstance(ac).increasePageViewNum();

        // the numerical trigger point for FullScreen Ad to appear
        if (UserStatisticHelper.getInstance(ac).getPageViewNum() % 13 != 0) {
            return;
        }
        MyLog.addMessage("showFullScreenAds");
        myAdhelper.showFullScreenAds(ac);

    }

    public void showStickyBtmAds(Activity ac) {
        myAdhelper.showStickyBtmAds(ac);
    }

    public Boolean allowExtraAds(Activity ac) {
        return myAdhelper.allowExtraAds(ac);
    }

    @Override
    public void showMainRadioAds(Activity ac) {
        myAdhelper.showMainRadioAds(ac);
    }

    public Boolean fullScreenAdReady() {
        return myAdhelper.fullScreenAdReady();
    }

    /**
     * On devices whose manufacturer is "HUAWEI", looks up the com.google.android.gms package; a
     * missing package makes getPackageInfo throw, and that returns false. Other manufacturers
     * return true without a lookup.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            if (Build.MANUFACTURER.equals("HUAWEI")) {

                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        "com.google.android.gms", 0);
                long version = PackageInfoCompat.getLongVersionCode(info);
                return true;

            } else
                return true;

        } catch (Exception ex) {
            return false;
        }
    }
}
