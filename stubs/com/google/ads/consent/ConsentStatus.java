// Stand-in for Google's consent SDK (part of the ad service, not rebuilt here).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
