/*
 * Billing operations that BillingFactory forwards to a store-specific implementation such as
 * MyGoogleBilling.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;

import hu.welvirel.onlineradioapplication.model.User.SubscriptionData;

public interface BillingHelper {
    void openPaymentLayer(Activity activity, String productId);
    Boolean allowRestrictedArea();
    void checkSubscriptionActive(Activity activity);
    void handleOtherSub(SubscriptionData userSubscription);


}
