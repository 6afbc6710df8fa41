/*
 * Holds process-wide mutable statics that screens read and write directly. Everything lives in
 * memory and goes back to these defaults when the process restarts.
 */
package com.velvator.utils;

import java.util.ArrayList;

import app.core.items.PrivacyPolicy;
import app.core.items.UserItem;
import app.items.FeaturedItem;
import app.wall.items.Wallpaper;

// The app's shared state
public class AppConfig {

    // The API server's address, a setting: this machine unless the property names another
    public static String serverUrl = System.getProperty("stitchbluekoala.server", "http://127.0.0.1:8080/");

    /**
     * An empty user rather than null, so code reading currentUser before any login still gets an
     * object.
     */
    public static UserItem currentUser = new UserItem("", "", "", "", "", "");
    public static boolean isLogged = false;
    public static boolean isProfileUpdated = false;

    public static ArrayList<Wallpaper> detailList = new ArrayList<>();
    public static ArrayList<FeaturedItem> colorList = new ArrayList<>();
    /**
     * SearchWallActivity reads this in onCreate, so it must be set before that activity starts.
     */
    public static String searchQuery = "";
    public static boolean homeShown = false;
    public static int cardWidth, cardHeight;

    // Filled from the server's app details
    public static boolean updateRequired = false;
    public static String currentVersionCode = "", updateUrl = "";
    public static PrivacyPolicy privacyPolicy;
    public static boolean portraitEnabled = true, landscapeEnabled = true, squareEnabled = true;
    public static boolean colorFilterEnabled = true;
    /**
     * Until the app details arrive, all three ad kinds stay off, while portrait, landscape, square
     * and the color filter stay on.
     */
    public static boolean nativeAdsEnabled = false, customAdsEnabled = false, bannerAdsEnabled = false;
    public static boolean isNativeAdmob = false, isNativeFb = false;
    public static int nativeAdInterval = 12, customAdInterval = 12;
    public static String admobNativeId = "", fbNativeId = "", admobBannerId = "";
}
