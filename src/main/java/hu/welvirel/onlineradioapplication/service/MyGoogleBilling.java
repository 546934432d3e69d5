/*
 * Keeps one shared instance that asks the platform billing library for subscriptions, starts a
 * purchase and stores the outcome as JSON in the "settings" preferences. checkGoogleBillings
 * builds a new client for the given activity, connects, lists owned subscriptions and records the
 * verified ones. If it finds none, it launches the purchase flow for the requested product.
 * openPaymentLayer loads prices for the two plans, shows a choice dialog and feeds the choice back
 * into checkGoogleBillings. onPurchasesUpdated passes new purchases to handlePurchase, which
 * acknowledges and verifies them, stores them and restarts the app. allowRestrictedArea reads the
 * stored state and triggers a new check when it is more than a day old.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.User.SubscriptionData;
import hu.welvirel.onlineradioapplication.util.Callback;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGoogleBilling implements PurchasesUpdatedListener, BillingHelper {

    /**
     * Preferences key under which the JSON form of a SubInfo is kept in the "settings" file.
     */
    public static final String SUB_INFO_KEY = "sub_info";

    /**
     * Created eagerly, so getInstance always returns this same object and every caller shares its
     * client, activity and managers.
     */
    private static final MyGoogleBilling instance = new MyGoogleBilling();

    /**
     * Rebuilt on every checkGoogleBillings call, so callbacks from an older connection can still
     * arrive while this field points to a newer client.
     */
    private BillingClient billingClient;
    /**
     * Set once per process after the first verified purchase, so only one success email and
     * success event are sent.
     */
    private Boolean adminNotified = false;
    /**
     * Activity most recently passed in; its preferences hold the stored state, and its application
     * context is used for the restart.
     */
    private Activity myActivity;
    /**
     * Checks the JSON and signature of each purchase; only purchases it accepts are stored as
     * active.
     */
    private Security mySec = new Security("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhjA+SNfxs8pztGPVDdtfelYQ76shw9eq2es9gjY2lm97XgmzDLBmOden5Q2vrcBoMYVI3ogrSziUDWBO0rVSb0Bk0SaU/YlnkQvVc8874fNfkmS/DqgaBJb5jyNLHoiqAkszn68uAf5DYyiRFzy05RJybBed9rVH2wrpGreB0CNQdo/AkGUPQIUQGnvLXoQMvQ5RP/46jbb6IN1RFYMPbhSXJSXFluRqfOOKV4oNG/BUjzwtjJiJHZxJkiyTqY6RlQFmpiNqET8tzjZO0aGCLqkh6lHpQgZq5gTHYOAhpaRDjzPqUtAMAQ8yhUiGPlbIYDh9qdqC4A03hL9kWpyJFwIDAQAB");

    NetworkManager networkManager;

    FirebaseManager firebaseManager;

    private MyGoogleBilling() {
    }

    public static MyGoogleBilling getInstance() {
        return instance;
    }

    /**
     * Does nothing for a null activity; a non-null subscription means "buy this product if no
     * valid one is owned", and null only refreshes the stored state.
     */
    public void checkGoogleBillings(String subscription, final Activity actActivity) {
        if(actActivity == null) {
            return;
        }

        // Must run before the toast below, which reads text through networkManager.
        setNetworkManager(actActivity);

        if(!AdFactory.isPlayStoreInstalled(actActivity.getApplicationContext())) {
            // Splash screens fail silently; any other screen shows an error toast and logs the
            // event.
            if(!actActivity.getClass().getName().contains("Splash")) {
                Toast.makeText(actActivity.getApplicationContext(), networkManager.getLocalized("app-pro_rec_error"), Toast.LENGTH_LONG).show();
                firebaseManager.logEvent("no_subscription_added", "2");
                Log.e("K0", "NO SUBSCRIPTION ALLOWED! NOT ISSET PLAYSTORE!");
            }
            return;
        }

        // Saved before connecting, because setSubscriptionStatus later writes through this
        // activity's preferences.
        myActivity = actActivity;
        try {
            billingClient = BillingClient.newBuilder(actActivity).enablePendingPurchases().setListener(this).build();
        } catch(Exception e) {
            // When the client cannot be built, the method leaves without changing the stored
            // state.
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            private BillingResult billingResult;
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Runs whatever the setup result code is; that code is passed to
                // startGoogleBilling, which launches a purchase only when it is OK.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), (result, list) -> {
                    boolean activeSubFound = false;
                    if(list.size() > 0) {
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        // Each verified purchase overwrites the stored state, so the last verified
                        // one in the list is the one kept.
                        for(Purchase purchase : list) {
                            // free subscriptions only count in the year they were issued for
                            if(purchase.getOriginalJson().contains("free_subscription")) {
                                // With the current year N, a free subscription counts only if its
                                // JSON contains N followed by "_free_subscription"; free ones from
                                // other years are skipped.
                                if(!purchase.getOriginalJson().contains(year + "_free_subscription")) {
                                    continue;
                                }
                            }
                            if(mySec.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                                SubInfo subInfo = new SubInfo();
                                subInfo.setStatus(true);
                                subInfo.setSubType(getPurchasedProductName(purchase));
                                subInfo.setStartDate(String.valueOf(purchase.getPurchaseTime()));
                                subInfo.setPurchase_token(purchase.getPurchaseToken());
                                setSubscriptionStatus(subInfo);
                                activeSubFound = true;
                            } else {
                                networkManager.sendEmail("verifyPurchase FAIL!");
                            }
                        }
                    }
                    // With no valid purchase, an empty SubInfo is stored, which replaces any
                    // earlier active state and also updates the refresh time.
                    if(!activeSubFound) {
                        setSubscriptionStatus(new SubInfo());
                        if(subscription != null) {
                            startGoogleBilling(result, subscription, actActivity);
                        }
                    }
                });
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e("K", "RESP: DISCONNECT!");
            }
        });

    }

    @Override
    public void checkSubscriptionActive(Activity actActivity) {
        // A null product name makes the check refresh the stored state only, with no purchase
        // flow.
        checkGoogleBillings(null, actActivity);
    }

    @Override
    public void handleOtherSub(SubscriptionData userSubs) {
        if(myActivity != null) {
            // A null gift is written as null, which SharedPreferences treats as removing the key.
            myActivity.getSharedPreferences("settings", 0).edit().putString("SUB_GIFT", userSubs != null ? new Gson().toJson(userSubs) : null).apply();
        }
    }

    /**
     * Returns true only for a stored gift that is a test entry or ends after the current time;
     * with no activity, no gift, or an unparsable date, it returns false.
     */
    public boolean hasValidSubGift() {
        boolean valid = false;
        if(myActivity != null) {
            String subGifts = myActivity.getSharedPreferences("settings", 0).getString("SUB_GIFT", null);
            if(subGifts != null) {
                SubscriptionData userSubData = new Gson().fromJson(subGifts, SubscriptionData.class);
                try {
                    // Expects dates such as "2030-01-01 10:00:00"; a parse failure is swallowed in
                    // the catch below and leaves valid false.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    Date d1;
                    d1 = sdf.parse(userSubData.getUs_to());
                    valid = userSubData.getS_test() == 1 || d1.after(new Date());
                } catch (Exception e) {
                }
            }
        }
        return valid;
    }

    @Override
    public void openPaymentLayer(final Activity myActivity, final String title) {
        try {
            // Before any client exists, only a status check runs and no dialog is shown, so the
            // caller must open the layer again after it connects.
            if(billingClient == null) {
                checkGoogleBillings(null, myActivity);
                return;
            }

            this.myActivity = myActivity;
            setNetworkManager(myActivity);

            final String subMsg = networkManager.getLocalized("app-subscription-promo");
            final String subBtn = networkManager.getLocalized("app-subscription-btn");

            //  request list of available SKUs query list params
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    Arrays.asList(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("one_month_subscription")
                                                    .setProductType(BillingClient.SkuType.SUBS)
                                                    .build(),
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("one_year_subscription")
                                                    .setProductType(BillingClient.SkuType.SUBS)
                                                    .build()

                                    )
                            )
                            .build();

            //  fetch subscription product details
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    (billingResult, productDetails) -> {

                        // Both plans must come back, because the dialog shows a price for each.
                        if(productDetails.size() < 2) {
                            Toast.makeText(myActivity.getApplicationContext(), networkManager.getLocalized("app-pro_rec_error"), Toast.LENGTH_LONG).show();
                            Log.e("K0", "NO SUBSCRIPTION ADDED! SKU LIST EMPTY! " + String.valueOf(productDetails) + " MSG: " + billingResult.getDebugMessage());
                            firebaseManager.logEvent("no_subscription_added", "1");
                            return;
                        }

                        Map<String, String> prices = new HashMap<>();

                        for(ProductDetails productDetail : productDetails) {
                            List<ProductDetails.PricingPhase> pricingPhaseList = productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                            // if the first phase is free and a further phase exists, show the price of the next phase
                            ProductDetails.PricingPhase phase = pricingPhaseList.get(0);
                            // When there is a free trial phase of 0 micros followed by a paid
                            // phase, the paid phase's price is shown instead of zero.
                            if(phase.getPriceAmountMicros() == 0 && pricingPhaseList.size() > 1) {
                                phase = pricingPhaseList.get(1);
                            }
                            // Maps each product id to its display price for the dialog, which
                            // fills its radio labels from this map.
                            prices.put(productDetail.getProductId(), phase.getFormattedPrice());
                        }

                        // The details callback may run off the main thread, so the dialog is
                        // posted to the UI thread.
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogBoxService.getInstance().showNoAutoCloseDialog(myActivity, title, subMsg, subBtn, R.layout.dialog_box_subscription_radios, new Callback<Integer>() {
                                    @Override
                                    public void handle(Integer value) {
                                        // Any selection other than the yearly radio falls back to
                                        // the monthly product.
                                        String subscription = value == R.id.one_year_subscription ? "one_year_subscription" : "one_month_subscription";
                                        MyGoogleBilling.getInstance().checkGoogleBillings(subscription, myActivity);
                                    }
                                }, prices);
                            }
                        });
                        Bundle firebaseBundle = new Bundle();
                        firebaseManager.logEvent("subscription_start", firebaseBundle);
                    });


        } catch(Exception e) {
            // Any failure while building the query or registering the callback is recorded in
            // MyLog and, when a manager exists, reported.
            MyLog.addMessage("querySkuDetailsAsync - " + e.toString());

            if(networkManager != null) {
                networkManager.sendLogToAdmin(e, "openPaymantLayer ERR: billingClient: " + billingClient);
            }
        }
    }

    /**
     * Runs only from the purchase query callback in checkGoogleBillings, once no valid
     * subscription has been found.
     */
    protected void startGoogleBilling(BillingResult billingResult, String subscription, Activity actActivity) {
        Log.e("K", "startGoogleBilling ");
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    Arrays.asList(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(subscription)
                                                    .setProductType(BillingClient.SkuType.SUBS)
                                                    .build()
                                    )
                            )
                            .build();
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                            // A non-OK or null details result ends the flow silently, with no
                            // purchase screen.
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if(productDetailsList != null) {
                                    for(ProductDetails productDetails : productDetailsList) {
                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamList =
                                                Arrays.asList(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails(productDetails)
                                                                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                                                .build()
                                        );

                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamList)
                                                .build();
                                        // Launches one flow for each returned detail; only a
                                        // single product was requested, so normally this runs
                                        // once.
                                        billingClient.launchBillingFlow(actActivity, billingFlowParams);
                                    }
                                }
                            }
                        }

                    }
            );
        } else {
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("status", "not_supported");
            firebaseManager.logEvent("subscription", firebaseBundle);
            Log.e("J", "IS NOT OK! " + billingResult.getResponseCode());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for(Purchase purchase : list) {
                handlePurchase(purchase);
                // The open subscription dialog is closed after each purchase is handled.
                DialogBoxService.getInstance().closeDialogBox();
            }
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Bundle firebaseBundle = new Bundle();
            // Logged as a status value for cancellation; the other branch logs any remaining
            // response code as "other_err".
            firebaseBundle.putString("status", "canceld");
            firebaseManager.logEvent("subscription", firebaseBundle);
            // Handle an error caused by a user cancelling the purchase flow.
        } else {
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("status", "other_err");
            firebaseManager.logEvent("subscription", firebaseBundle);
            // Handle any other error codes.
        }
    }

    /**
     * Only purchased items that are not yet acknowledged go on to be stored; already acknowledged
     * ones are ignored here, and pending ones are only logged.
     */
    public void handlePurchase(Purchase purchase) {
        Log.e("J", "handlePurchase " + purchase.getPurchaseState() + ", 1");
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(!purchase.isAcknowledged()) {
                Log.e("JJ", "Purchase isAcknowledged!! - " + purchase.getPurchaseState());
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.e("JJ", "Purchase acknowledged END");
                    }
                };
                // The acknowledgement is requested before the signature check, and its result is
                // only logged.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                if(mySec.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    SubInfo subInfo = new SubInfo();
                    subInfo.setStatus(true);
                    subInfo.setSubType(getPurchasedProductName(purchase));
                    subInfo.setStartDate(String.valueOf(purchase.getPurchaseTime()));
                    subInfo.setPurchase_token(purchase.getPurchaseToken());
                    setSubscriptionStatus(subInfo);
                    try {
                        // The email and success event are guarded together, so a failure in either
                        // is swallowed without affecting the restart below.
                        if(!adminNotified) {
                            adminNotified = true;
                            networkManager.sendEmail("Successfully Subscription! A_APP: ie.welvirel.onlineradioapplication, " + getPurchasedProductName(purchase) + ", " + networkManager.getIpAddress() + ", release");

                            Bundle firebaseBundle = new Bundle();
                            firebaseBundle.putString("status", "success");
                            firebaseManager.logEvent("subscription", firebaseBundle);
                        }
                    } catch(Exception e) {

                    }
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyGoogleBilling.getInstance().triggerRebirth();
                        }
                    }, 300);
                }
            }
        } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e("JJ", "Purchase PENDING!!");
        }
    }

    /**
     * Writes through myActivity, so it needs checkGoogleBillings or openPaymentLayer to have set
     * that field first.
     */
    protected void setSubscriptionStatus(SubInfo subInfo) {
        storeSubscriptionInfo(subInfo, myActivity);
    }

    @Override
    public Boolean allowRestrictedArea() {
        long currentTime = System.currentTimeMillis();
        SubInfo subInfo = getSubscriptionInfo(myActivity);
        // 1000 * 60 * 1440 ms is 86,400,000 ms, which is 24 hours; an older refresh time starts a
        // check in the background.
        if(currentTime > subInfo.getLastRefresh() + (1000 * 60 * 1440)) {
            checkGoogleBillings(null, myActivity);
        }
        // The answer uses the cached state; any check started above updates it only for later
        // calls.
        return hasValidSubGift() || subInfo.getStatus();
    }

    public void storeSubscriptionInfo(SubInfo subInfo, Activity myActivity) {
        // Each write stamps the current time, which is the refresh time allowRestrictedArea
        // compares against.
        subInfo.setLastRefresh(System.currentTimeMillis());
        SharedPreferences preferences = myActivity.getSharedPreferences("settings", 0);
        preferences.edit().putString(SUB_INFO_KEY, new Gson().toJson(subInfo)).apply();
    }

    /**
     * Returns a default SubInfo when there is no activity or nothing is stored. If the stored JSON
     * fails to parse, it also returns the default and reports the error through networkManager.
     */
    protected SubInfo getSubscriptionInfo(Activity myActivity) {
        SubInfo subInfo = new SubInfo();
        if(myActivity == null) {
            return subInfo;
        }
        SharedPreferences preferences = myActivity.getSharedPreferences("settings", 0);
        String billingCache = preferences.getString(SUB_INFO_KEY, "");
        if(!billingCache.equals("")) {
            try {
                subInfo = new Gson().fromJson(billingCache, SubInfo.class);
            } catch(Exception e) {
                networkManager.sendLogToAdmin(e, "billingCache: " + billingCache);
            }
        }
        return subInfo;
    }

    public void setNetworkManager(Activity actContext) {
        // Both managers are created together on the first call and then reused, whichever activity
        // is passed later.
        if(networkManager == null) {
            networkManager = NetworkManager_.getInstance_(actContext);
            firebaseManager = FirebaseManager_.getInstance_(actContext);
        }
    }

    /**
     * Needs myActivity to be set. It starts the package's launch activity as a fresh task with
     * this action, then ends the process.
     */
    public void triggerRebirth() {
        Context context = myActivity.getApplicationContext();

        Intent rebootIntent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        rebootIntent.setAction("SUBSRIPTION_STARTED");
        context.startActivity(rebootIntent);
        System.exit(0);
    }

    /**
     * Returns the first product id of the purchase, or an empty string when it has none.
     */
    public String getPurchasedProductName(Purchase purchase) {
        for(String sku : purchase.getSkus()) {
            return sku;
        }
        return "";
    }

}
