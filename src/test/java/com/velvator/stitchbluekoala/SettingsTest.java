/*
 * Walks SettingActivity's controls in one test, after SplashActivity has loaded the app details
 * into AppConfig. Before the settings screen opens, the test writes a 3 MB file into the cache
 * directory and turns the external cache directory into a plain file. It also sets consent to
 * UNKNOWN. The checks cover the notification switch kept in PreferenceStore, the consent switch
 * and its dialog, and the privacy text in a WebView dialog. They also cover the cache size and
 * clearing, and the intents from the rate, more apps, share and about entries.
 */
package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.velvator.utils.AppConfig;
import com.velvator.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SettingsTest extends AppTestBase {

    // Notification switch kept; consent; privacy policy from the app details; cache size and clearing; the four intents
    @Test
    public void settingsSwitchesPolicyCacheAndLinks() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's request fills AppConfig.privacyPolicy, which the privacy dialog shows
        // later.
        waitFor(() -> AppConfig.privacyPolicy != null);
        File cached = new File(splash.getCacheDir(), "img");
        // 3 * 1024 * 1024 bytes is exactly 3 MB, the size the screen must show.
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
        File external = splash.getExternalCacheDir(); // a file in its place cannot be listed
        // Both the delete and the file creation must succeed, or the setup is not what the test
        // assumes.
        assertTrue(external.delete() && external.createNewFile());
        // UNKNOWN makes the consent switch start off.
        ConsentInformation.getInstance(splash).setConsentStatus(ConsentStatus.UNKNOWN);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        SwitchCompat notification = settings.findViewById(R.id.switch_noti);
        assertTrue(notification.isChecked());
        // One click turns notifications off and stores the value; a second SettingActivity reads
        // it back unchecked.
        notification.performClick();
        assertFalse(new PreferenceStore(settings).getNotificationEnabled());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_noti)).isChecked());

        SwitchCompat consent = settings.findViewById(R.id.switch_consent);
        assertFalse(consent.isChecked());
        // Each click flips the stored status, first to PERSONALIZED, then to NON_PERSONALIZED.
        consent.performClick();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(settings).getConsentStatus());
        consent.performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(settings).getConsentStatus());
        // The consent row opens a dialog whose positive button sets PERSONALIZED; the main looper
        // is idled so the switch is updated before it is read.
        settings.findViewById(R.id.ll_consent).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(settings).getConsentStatus());
        assertTrue(consent.isChecked());

        settings.findViewById(R.id.tv_privacy).performClick();
        // The privacy dialog hands the policy to its WebView through loadDataWithBaseURL.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>This stand-in server keeps no data after it stops.</p>"));

        TextView size = settings.findViewById(R.id.tv_cachesize);
        // Clearing runs off the main thread; the size drops to 0 MB, a toast confirms, and the
        // file is gone.
        assertEquals("3 MB", size.getText().toString());
        settings.findViewById(R.id.ll_cache).performClick();
        waitFor(() -> size.getText().toString().equals("0 MB"));
        assertEquals(settings.getString(R.string.setting_cache_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        settings.findViewById(R.id.tv_rateapp).performClick();
        // Rate opens the market details for this package; More apps opens the play_more string.
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.tv_moreapp).performClick();
        assertEquals(settings.getString(R.string.play_more), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.tv_shareapp).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends ACTION_SEND whose text ends with this package's id; About starts
        // AboutActivity, which shows Version 1.0.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + settings.getPackageName()));
        settings.findViewById(R.id.tv_about).performClick();
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
    }
}
