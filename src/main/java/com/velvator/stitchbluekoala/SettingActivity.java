/*
 * Runs the settings screen: a notification switch, an ad-consent switch, links to the store, more
 * apps, about, share and privacy, and a row that shows and clears the cache size. onCreate reads
 * stored state, finds the views, sets each switch's starting value before attaching its listener,
 * and then wires the click handlers. The consent switch is re-synced from ConsentInformation both
 * at startup and through the ConsentHelper callback. Clearing the cache shows a progress dialog,
 * deletes both cache directories off the UI thread, then dismisses the dialog and resets the size
 * label.
 */
package com.velvator.stitchbluekoala;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.velvator.utils.ActivityHelper;
import com.velvator.utils.PreferenceStore;
import com.onesignal.OneSignal;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Objects;

public class SettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout adViewLayout, consentLayout, cacheLayout;
    SwitchCompat notificationSwitch, consentSwitch;
    TextView rateAppText, moreAppText, privacyText, cacheSizeText, shareAppText, aboutText;
    View moreAppView;
    /**
     * Starts as true but is overwritten from preferences in onCreate before the switch reads it.
     */
    Boolean notificationEnabled = true;
    com.velvator.utils.ConsentHelper consentHelper;
    ProgressDialog progressDialog;

    PreferenceStore preferences;
    ActivityHelper appHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors; this has to happen here, before any layout is inflated.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        preferences = new PreferenceStore(this);

        appHelper = new ActivityHelper(this);
        appHelper.configureWindow(getWindow());
        appHelper.styleWindow(getWindow());

        notificationEnabled = preferences.getNotificationEnabled();

        appHelper.applyTheme();

        toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.menu_action_settings));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.setting_clearing_cache));

        // The helper gets refreshConsentSwitch as its callback, so the switch can be re-synced
        // after the consent form changes the status.
        consentHelper = new com.velvator.utils.ConsentHelper(this, this::refreshConsentSwitch);

        //view
        consentLayout = findViewById(R.id.ll_consent);
        notificationSwitch = findViewById(R.id.switch_noti);
        consentSwitch = findViewById(R.id.switch_consent);
        rateAppText = findViewById(R.id.tv_rateapp);
        moreAppText = findViewById(R.id.tv_moreapp);
        privacyText = findViewById(R.id.tv_privacy);
        cacheSizeText = findViewById(R.id.tv_cachesize);
        shareAppText = findViewById(R.id.tv_shareapp);
        aboutText = findViewById(R.id.tv_about);
        adViewLayout = findViewById(R.id.ll_adView);
        cacheLayout = findViewById(R.id.ll_cache);
        moreAppView = findViewById(R.id.view_moreapp);

        appHelper.showBannerAd(adViewLayout);

        // An empty play_more string hides both the more-apps row and its divider, so openMoreApps
        // can't be reached with an empty URI.
        if (getString(R.string.play_more).equals("")) {
            moreAppView.setVisibility(View.GONE);
            moreAppText.setVisibility(View.GONE);
        }

        updateCacheSize();

        // When consent is not required, the whole consent row is hidden and the switch is never
        // synced.
        if (consentHelper.isConsentRequired()) {
            refreshConsentSwitch();
        } else {
            consentLayout.setVisibility(View.GONE);
        }

        // The checked state is set before the listener is attached on the next line, so restoring
        // the saved value does not call OneSignal or re-save the preference.
        notificationSwitch.setChecked(notificationEnabled);
        notificationSwitch.setOnCheckedChangeListener(this::setNotificationEnabled);

        consentSwitch.setOnCheckedChangeListener(this::applyConsentChoice);

        rateAppText.setOnClickListener(this::openPlayStore);

        privacyText.setOnClickListener(this::onPrivacyClicked);

        moreAppText.setOnClickListener(this::openMoreApps);

        aboutText.setOnClickListener(this::openAbout);

        shareAppText.setOnClickListener(this::shareApp);

        consentLayout.setOnClickListener(this::openConsentDialog);

        cacheLayout.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {

                // onPreExecute and onPostExecute run on the UI thread around doInBackground. The
                // dialog is shown before the deletion starts and dismissed only after it ends.
                new AsyncTask<String, String, String>() {

                    @Override
                    protected String doInBackground(String... strings) {
                        // deleteQuietly removes each cache directory tree and ignores failures. It
                        // also accepts a null directory, which getExternalCacheDir can return.
                        org.apache.commons.io.FileUtils.deleteQuietly(getCacheDir());
                        org.apache.commons.io.FileUtils.deleteQuietly(getExternalCacheDir());
                        return null;
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    protected void onPostExecute(String resultString) {
                        progressDialog.dismiss();
                        Toast.makeText(SettingActivity.this, getString(R.string.setting_cache_cleared), Toast.LENGTH_SHORT).show();
                        // This fixed text is not recomputed through updateCacheSize, so it does
                        // not go through formatFileSize.
                        cacheSizeText.setText("0 MB");
                        super.onPostExecute(resultString);
                    }

                    @Override
                    protected void onPreExecute() {
                        progressDialog.show();
                        super.onPreExecute();
                    }
                }.execute();

            }
        });

        tintSwitches();
    }

    private void tintSwitches() {
        // A ColorStateList uses the first spec that matches, so index 0 (not checked) and index 1
        // (checked) line up with the colour arrays below.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] thumbColors = new int[]{
                androidx.core.content.ContextCompat.getColor(this, R.color.switch_disable),
                androidx.core.content.ContextCompat.getColor(this, R.color.switch_enable)
        };
        // The track uses the same colour in both states; only the thumb changes with the checked
        // state.
        int[] trackColors = new int[]{
                androidx.core.content.ContextCompat.getColor(this, R.color.switch_track),
                androidx.core.content.ContextCompat.getColor(this, R.color.switch_track)
        };

        androidx.core.graphics.drawable.DrawableCompat.setTintList(androidx.core.graphics.drawable.DrawableCompat.wrap(notificationSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        androidx.core.graphics.drawable.DrawableCompat.setTintList(androidx.core.graphics.drawable.DrawableCompat.wrap(notificationSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));
        androidx.core.graphics.drawable.DrawableCompat.setTintList(androidx.core.graphics.drawable.DrawableCompat.wrap(consentSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        androidx.core.graphics.drawable.DrawableCompat.setTintList(androidx.core.graphics.drawable.DrawableCompat.wrap(consentSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));
    }

    private void updateCacheSize() {
        // Both cache trees are summed. A null external cache directory adds 0, because
        // calculateSize returns 0 for null.
        long size = calculateSize(getCacheDir()) + calculateSize(getExternalCacheDir());
        cacheSizeText.setText(formatFileSize(size));
    }

    /**
     * Runs on every user toggle. It updates the OneSignal subscription and saves the value so the
     * next onCreate restores it.
     */
    private void setNotificationEnabled(CompoundButton buttonView, boolean isChecked) {
        OneSignal.setSubscription(isChecked);
        preferences.saveNotificationEnabled(isChecked);
    }

    private void applyConsentChoice(CompoundButton buttonView, boolean isChecked) {
        // Checked maps to PERSONALIZED and unchecked to NON_PERSONALIZED; this switch never sets
        // UNKNOWN.
        ConsentInformation.getInstance(this).setConsentStatus(isChecked ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
    }

    private void openPlayStore(View v) {
        final String appPackageName = getPackageName();
        // The market: URI needs an installed handler. If none exists, ActivityNotFoundException
        // makes the code retry with the web store URL.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException exp) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void onPrivacyClicked(View v) {
        showPrivacyDialog();
    }

    private void openMoreApps(View v) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.play_more))));
    }

    private void openAbout(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void shareApp(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared text is the app name plus a store link built from this package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(sendIntent);
    }

    private void openConsentDialog(View v) {
        consentHelper.showConsentForm();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toolbar up arrow enabled in onCreate; it acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showPrivacyDialog() {

        Dialog dialog;
        // On API 21 and above the dialog uses the platform Material light alert theme; older
        // versions use the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new Dialog(this);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_privacy);

        WebView webView = dialog.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // If no privacy policy is loaded, the dialog still opens, but with an empty WebView.
        if(com.velvator.utils.AppConfig.privacyPolicy != null) {
            // The text colour is picked to contrast with the current theme. The !important rule
            // overrides colours set by the content's own non-important styles, and the transparent
            // background lets the dialog background show through.
            String htmlStart = appHelper.isDarkTheme() ? "<html><head><style> body{color:#fff !important;text-align:left}</style></head><body>" : "<html><head><style> body{color:#000 !important;text-align:left}</style></head><body>";
            String htmlEnd = "</body></html>";
            String html = htmlStart + com.velvator.utils.AppConfig.privacyPolicy.getContent() + htmlEnd;
            webView.setBackgroundColor(Color.TRANSPARENT);
            // The HTML is loaded from a string with a fixed base URL and an empty history URL, so
            // nothing is fetched for the page itself.
            webView.loadDataWithBaseURL("blarg://ignored", html, "text/html;charset=UTF-8", "utf-8", "");
        }

        dialog.show();
        // Set after show(): the window fills the screen width and its height wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Walks the tree recursively and adds up the lengths of regular files. A null directory, or a
     * listFiles that returns null (not a directory or unreadable), counts as 0, so a single file
     * of 1000 bytes inside one subfolder gives 1000.
     */
    public long calculateSize(File directory) {
        long length = 0;
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return length;
        }
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                length += calculateSize(file);
            } else if (file != null && file.isFile()) {
                length += file.length();
            }
        }
        return length;
    }

    /**
     * The unit index is floor(log base 1024 of size). For example, 1536 gives log ratio 1.057, so
     * index 1, and 1536/1024 = 1.5 gives "1.5 kB". 3,000,000 gives index 2, and
     * 3,000,000/1,048,576 ≈ 2.86 gives "2.9 MB". 500 gives "500 Bytes".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private void refreshConsentSwitch() {
        // Only PERSONALIZED shows as checked; NON_PERSONALIZED and UNKNOWN both show as unchecked.
        consentSwitch.setChecked(ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.PERSONALIZED);
    }

}
