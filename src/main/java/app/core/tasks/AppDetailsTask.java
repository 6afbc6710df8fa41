/*
 * Copies the answer's "app" object into AppConfig's static settings during the background read.
 * The FavoriteTask base reports start and status to the listener.
 */
package app.core.tasks;

import com.velvator.utils.AppConfig;

import org.json.JSONObject;

import app.core.items.PrivacyPolicy;
import app.core.listeners.AppDetailsListener;
import app.wall.asynctask.FavoriteTask;
import okhttp3.RequestBody;

// The app's details from the server, into AppConfig
public class AppDetailsTask extends FavoriteTask {

    public AppDetailsTask(AppDetailsListener listener, RequestBody requestBody) {
        super(listener, requestBody);
    }

    @Override
    protected void read(JSONObject json) {
        JSONObject app = json.optJSONObject("app");
        // Without an "app" object, every setting keeps its current value.
        if (app == null) {
            return;
        }
        // Missing keys still overwrite: optString gives "" and optBoolean gives false, so an
        // absent flag turns its feature off.
        AppConfig.currentVersionCode = app.optString("version_code");
        AppConfig.updateRequired = app.optBoolean("update");
        AppConfig.updateUrl = app.optString("update_url");
        // A new PrivacyPolicy is built on each call, holding "" when the key is missing.
        AppConfig.privacyPolicy = new PrivacyPolicy(app.optString("privacy_policy"));
        AppConfig.portraitEnabled = app.optBoolean("portrait");
        AppConfig.landscapeEnabled = app.optBoolean("landscape");
        AppConfig.squareEnabled = app.optBoolean("square");
        AppConfig.nativeAdsEnabled = app.optBoolean("native_ads");
        AppConfig.customAdsEnabled = app.optBoolean("custom_ads");
        // The interval falls back to 12 when the key is absent or not a number.
        AppConfig.nativeAdInterval = app.optInt("ad_interval", 12);
        AppConfig.customAdInterval = app.optInt("ad_interval", 12);
        AppConfig.isNativeAdmob = app.optBoolean("admob_native");
        AppConfig.isNativeFb = app.optBoolean("fb_native");
        AppConfig.admobNativeId = app.optString("admob_native_id");
        AppConfig.fbNativeId = app.optString("fb_native_id");
        AppConfig.bannerAdsEnabled = app.optBoolean("banner_ads");
        AppConfig.admobBannerId = app.optString("admob_banner_id");
        AppConfig.colorFilterEnabled = app.optBoolean("color_filter");
    }
}
