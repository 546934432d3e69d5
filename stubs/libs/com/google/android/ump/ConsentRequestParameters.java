// Stand-in for the User Messaging Platform (consent), com.google.android.ump:user-messaging-platform (not served here): ConsentRequestParameters.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
