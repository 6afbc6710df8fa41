// Stand-in for com.google.ads.consent.ConsentInformation (Google Mobile Ads Consent SDK); not the real library.
package com.google.ads.consent;

import android.content.Context;

/** One per process; keeps the status that was set (in memory) and answers it back. */
public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public synchronized void setConsentStatus(ConsentStatus consentStatus) {
        status = consentStatus;
    }

    public synchronized ConsentStatus getConsentStatus() {
        return status;
    }

    /** The stand-in treats every user as possibly in the EEA, so consent is asked for. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
