// Stand-in for Google's consent SDK (part of the ad service, not rebuilt here): no consent server is
// reached, so the stored status stays unknown until the user answers the form.
package com.google.ads.consent;

import android.content.Context;

public final class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void setTagForUnderAgeOfConsent(boolean underAge) {
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Calls back synchronously, unlike the SDK's asynchronous request.
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }
}
