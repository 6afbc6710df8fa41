/*
 * Asks the consent SDK whether the user may be in the EEA. If the caller then shows the form, the
 * user's choice of personalized or non-personalized ads is stored in the SDK and the callback
 * passed to the constructor runs.
 */
package com.velvator.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.velvator.stitchbluekoala.R;

// The ads consent: asked where the consent SDK says it is required
public class ConsentHelper {

    private final Activity activity;
    private final Runnable onConsentChanged;

    public ConsentHelper(Activity activity, Runnable onConsentChanged) {
        this.activity = activity;
        this.onConsentChanged = onConsentChanged;
    }

    public boolean isConsentRequired() {
        return ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
    }

    public void showConsentForm() {
        // The dialog stays cancelable, so dismissing it with back sets no status and skips the
        // callback.
        new AlertDialog.Builder(activity, R.style.ThemeDialog)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.consent_personalized, (dialog, which) -> setStatus(ConsentStatus.PERSONALIZED))
                .setNegativeButton(R.string.consent_non_personalized, (dialog, which) -> setStatus(ConsentStatus.NON_PERSONALIZED))
                .show();
    }

    private void setStatus(ConsentStatus status) {
        // The status is stored before the callback runs, so the callback already reads the new
        // choice.
        ConsentInformation.getInstance(activity).setConsentStatus(status);
        onConsentChanged.run();
    }
}
