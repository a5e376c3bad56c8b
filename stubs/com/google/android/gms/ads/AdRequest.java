// Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt here).
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // The extras are dropped; the SDK keeps them for the adapter.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
