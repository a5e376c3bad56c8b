// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ads are served.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing here, unlike the real SDK, which starts initializing.
     */
    public static void initialize(Context context) {
    }
}
