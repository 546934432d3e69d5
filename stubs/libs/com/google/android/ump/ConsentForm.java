// Stand-in for the User Messaging Platform (consent), com.google.android.ump:user-messaging-platform (not served here): ConsentForm.
package com.google.android.ump;

import android.app.Activity;

/** Never handed out here: no form is available. */
public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
