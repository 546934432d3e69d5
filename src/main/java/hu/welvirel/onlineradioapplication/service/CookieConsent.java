/*
 * Runs the User Messaging Platform consent flow through one shared instance. getCookieInformation
 * must be called first, because it stores the FirebaseManager and ConsentInformation that the
 * later steps use. It then requests a consent update and, when a form is available, moves on to
 * needCookieLayer. needCookieLayer loads the form, records the status, and either shows the form
 * through openCookieLayer or sets the cookieConsentV1 preference; both paths log the status to
 * Firebase.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;

public class CookieConsent {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final CookieConsent instance = new CookieConsent();

    private FirebaseManager firebaseManager;
    private  ConsentInformation consentInformation;
    private  ConsentForm consentForm;
    /**
     * Starts as UNKNOWN and is updated by needCookieLayer once a form loads.
     */
    private int currentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    public void setConsentForm(ConsentForm consentForm) {
        this.consentForm = consentForm;
    }


    private CookieConsent(){

    }
    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public static CookieConsent getInstance() {
        return instance;
    }

    public void getCookieInformation(Activity activity){
        firebaseManager = FirebaseManager_.getInstance_(activity);
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Results arrive through the listeners below; a failure only logs a message, and the flow
        // goes no further.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // When no form is available nothing more happens, so the preference flag
                        // is not set on this path.
                        if (consentInformation.isConsentFormAvailable()) {
                            needCookieLayer(activity);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        MyLog.addMessage("onConsentInfoUpdateFailure");
                    }
                });
    }

    protected void needCookieLayer(Activity activity){
        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // The form and status are stored in the singleton so that openCookieLayer
                        // can show the form kept there.
                        CookieConsent.getInstance().setConsentForm(consentForm);
                        int consentStatus = consentInformation.getConsentStatus();
                        CookieConsent.getInstance().setCurrentStatus(consentStatus);
                        // A status of 2 shows the form; any other status stores cookieConsentV1 as
                        // true without showing it.
                        if(consentStatus== 2){
                            //not set
                            CookieConsent.getInstance().openCookieLayer(activity);
                        }else{
                            activity.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("cookieConsentV1",true).apply();
                        }
                        // Logged on both branches; for example, status 2 gives the event value
                        // act_status_2.
                        firebaseManager.logEvent("cookie_layer","act_status_"+consentStatus);
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        MyLog.addMessage("onConsentFormLoadFailure onConsentFormLoadFailure");
                    }});
    }
    /**
     * Relies on consentForm stored by needCookieLayer and firebaseManager stored by
     * getCookieInformation.
     */
    protected void openCookieLayer(Activity activity) {
        consentForm.show(
                activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        // Logs the same event on every dismissal, whatever the user chose and
                        // whether or not formError is set.
                        firebaseManager.logEvent("cookie_layer","disabled");
                    }
                });
    }
}
