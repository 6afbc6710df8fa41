/*
 * Sets up process-wide services once, when the app process starts and before any activity runs.
 * attachBaseContext installs MultiDex first. onCreate then does these in order: registers the
 * default font with ViewPump, loads the saved colour list from AppPrefs into the shared
 * AppConfig.colorList, and registers a OneSignal handler that opens SplashActivity when a
 * notification is tapped. It then starts the Fresco, Facebook and Mobile Ads SDKs and finally
 * applies the stored dark-mode choice.
 */
package com.velvator.stitchbluekoala;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvator.utils.AppConfig;
import com.velvator.utils.AppPrefs;
import com.velvator.utils.PreferenceStore;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class MyApplication extends  Application {

    /**
     * Only read in onCreate, to get the dark-mode setting.
     */
    PreferenceStore preferences;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs in attachBaseContext so secondary dex files are loaded before onCreate touches
        // classes that may live in them.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/conthraxsb.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build())
        );
        // Any activity that wraps its context with ViewPumpContextWrapper, as the profile and
        // register screens do, inflates its views with this default font.
        ViewPump.init(builder.build());

        FirebaseAnalytics.getInstance(getApplicationContext());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // A failure here is only printed, so startup continues and colorList keeps whatever state
        // it reached before the exception.
        try {
            AppPrefs appPrefs = new AppPrefs(getApplicationContext());
            appPrefs.onCreate(appPrefs.getWritableDatabase());
            // Clearing first makes the load replace the list's contents rather than append to
            // them.
            AppConfig.colorList.clear();
            AppConfig.colorList.addAll(appPrefs.loadColors());
        } catch (Exception e) {
            e.printStackTrace();
        }

        OneSignal.Builder notificationBuilder = OneSignal.startInit(this);
        notificationBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        notificationBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        notificationBuilder.setNotificationOpenedHandler(result -> {
            JSONObject data = result.notification.payload.additionalData;
            // NEW_TASK is needed because this is started from the Application context, not from an
            // activity.
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extras are added only when the payload has "cid". optString then gives an empty
            // string for a missing "cname".
            if (data != null && data.has("cid")) {
                intent.putExtra("cid", data.optString("cid"));
                intent.putExtra("cname", data.optString("cname"));
            }
            startActivity(intent);
        });
        notificationBuilder.init();

        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        com.google.android.gms.ads.MobileAds.initialize(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));

        preferences = new PreferenceStore(this);

        // Apply the saved dark mode setting
        switch (preferences.getDarkMode()){
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "on":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            // Any other stored value leaves the AppCompat default night mode unchanged.
            default:
                break;
        }

    }
}
