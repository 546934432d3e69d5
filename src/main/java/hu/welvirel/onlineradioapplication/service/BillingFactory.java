/*
 * Forwards billing calls to one BillingHelper kept in a static field, which getInstance chooses.
 * It picks MyGoogleBilling when AdFactory reports the Play Store as installed. The helper, the
 * current activity and the instance are static and shared by all callers. The forwarding instance
 * methods expect getInstance to have chosen a helper already. The static lookups fall back to a
 * SubInfo stored as JSON under "sub_info" in the "settings" preferences.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.User.SubscriptionData;

public class BillingFactory implements BillingHelper {
    private static BillingHelper myBillingHelper;
    private static Activity currentActivity = null;
    private static BillingFactory instance = null;

    public static BillingFactory getInstance(Activity newActivity) {
        if (instance == null) {
            instance = new BillingFactory();
        }
        // The helper is chosen again only when a different activity is passed in. Without the Play
        // Store, the previous helper stays as it is.
        if (currentActivity == null || currentActivity != newActivity) {
            currentActivity = newActivity;
            if(AdFactory.isPlayStoreInstalled(newActivity)) {
                myBillingHelper = MyGoogleBilling.getInstance();
            }
        }
        return instance;
    }

    /**
     * True only when the current helper is a MyGoogleBilling.
     */
    public boolean isIsGoogleStoreActive() {
        if(myBillingHelper instanceof MyGoogleBilling) {
            return true;
        }
        return false;
    }

    @Override
    public void openPaymentLayer(Activity activity, String ref) {
        // If no helper is set yet, getInstance is called with this activity to choose one.
        if (myBillingHelper == null) {
            getInstance(activity);
        }
        myBillingHelper.openPaymentLayer(activity, ref);
    }

    @Override
    public Boolean allowRestrictedArea() {
        return myBillingHelper.allowRestrictedArea();
    }

    /**
     * Uses the live helper first. Otherwise it reads the stored JSON, and otherwise it returns the
     * status of a default SubInfo.
     */
    public static boolean allowRestrictedArea(Context context, NetworkManager networkManager) {
        if (myBillingHelper != null) {
            return myBillingHelper.allowRestrictedArea();
        } else {
            SubInfo subInfo = new SubInfo();
            if (context == null) {
                return subInfo.getStatus();
            }
            SharedPreferences mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String subInfoStr = mPrefs.getString("sub_info", "");
            // An empty string means nothing has been stored yet.
            if (subInfoStr.equals("")) {
                return subInfo.getStatus();
            } else {
                Gson gson = new Gson();
                subInfo = gson.fromJson(subInfoStr, SubInfo.class);
                return subInfo.getStatus();
            }
        }
    }


    /**
     * Uses the same preference lookup as allowRestrictedArea but returns the whole object. With no
     * context or nothing stored, it returns a new default SubInfo.
     */
    public static SubInfo getStoredSubInfo(Context context, NetworkManager networkManager) {
        SubInfo subInfo = new SubInfo();
        if (context == null) {
            return subInfo;
        }
        SharedPreferences mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String subInfoStr = mPrefs.getString("sub_info", "");
        if (subInfoStr.equals("")) {
            return subInfo;
        } else {
            Gson gson = new Gson();
            subInfo = gson.fromJson(subInfoStr, SubInfo.class);
            return subInfo;
        }
    }


    @Override
    public void checkSubscriptionActive(Activity activity) {
        myBillingHelper.checkSubscriptionActive(activity);
    }

    @Override
    public void handleOtherSub(SubscriptionData userSubscription) {
        myBillingHelper.handleOtherSub(userSubscription);
    }
}
