// Stand-in for com.google.ads.consent.ConsentStatus (Google Mobile Ads Consent SDK); not the real library.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
