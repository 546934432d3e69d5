/*
 * Common calls for an ad provider: three ways to show ads, a readiness check, and a default usage
 * gate.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;

public interface AdHelper {

    void showFullScreenAds(Activity ac);

    void showStickyBtmAds(Activity ac);

    void showMainRadioAds(Activity ac);

    /**
     * Allows extra ads only when UserStatisticHelper's daily usage is above 5; 6 passes, 5 does
     * not.
     */
    default Boolean allowExtraAds(Activity ac) {
        return UserStatisticHelper.getInstance(ac).getDailyUsage() > 5;

    }

    static AdHelper getInstance() {
        return null;
    }

    Boolean fullScreenAdReady();


}
