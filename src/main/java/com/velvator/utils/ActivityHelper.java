/*
 * Helpers for one screen that need its Context: network checks, the form body for API posts,
 * dialogs, screen and column sizes, dark mode and status bar colour, banner ads, snackbars, and
 * the login and logout flow. Login state is split between the static AppConfig fields and the
 * PreferenceStore remember flag, and logout resets both before it opens the login screen. The item
 * listener is optional and is set only through the two-argument constructor.
 */
package com.velvator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.velvator.stitchbluekoala.LoginActivity;
import com.velvator.stitchbluekoala.R;

import app.core.items.UserItem;
import app.listener.WallpaperItemListener;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class ActivityHelper {

    private final Context context;
    /**
     * Null unless the two-argument constructor was used, and handleItemClick needs it to be set.
     */
    private WallpaperItemListener itemListener;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    public ActivityHelper(Context context, WallpaperItemListener itemListener) {
        this(context);
        this.itemListener = itemListener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check turns
        // that case into false.
        return info != null && info.isConnected();
    }

    // The form of one POST to the API server, slot by slot
    public RequestBody getApiRequest(String method, int page, String value, String type, String s5, String s6, String s7, String s8,
                                     String name, String email, String password, String phone, String userId, String itemType) {
        // All fourteen slots are added in this fixed order on every call, and page goes as decimal
        // text, so page 2 is sent as "2".
        return new FormBody.Builder()
                .add("method", method).add("page", String.valueOf(page)).add("value", value).add("type", type)
                .add("s5", s5).add("s6", s6).add("s7", s7).add("s8", s8)
                .add("name", name).add("email", email).add("password", password).add("phone", phone)
                .add("user_id", userId).add("item_type", itemType)
                .build();
    }

    public void handleItemClick(int position, String tag) {
        itemListener.onClick(position, tag);
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showUpdateDialog(String updateUrl) {
        // The dialog can't be cancelled, so the update button is the only way out; it opens the
        // URL with whatever app handles ACTION_VIEW.
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))))
                .show();
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // The width of one of `columns` columns with `spacingDp` between and around them
    public int getColumnWidth(int columns, int spacingDp) {
        // Spacing is turned from dp into pixels first. For example, a 1080 px screen, 3 columns
        // and 8 dp at density 2 give 16 px spacing, and (1080 - 4*16) / 3 = 338.67, which
        // truncates to 338.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, metrics);
        return (int) ((getScreenWidth() - (columns + 1) * spacing) / columns);
    }

    public void configureWindow(Window window) {
        // setStatusBarColor in styleWindow only takes effect when the window draws its own system
        // bar backgrounds, and this flag turns that on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void styleWindow(Window window) {
        // The bar is black in night mode and the theme's dark primary colour otherwise, with night
        // mode read from the current configuration.
        window.setStatusBarColor(isDarkTheme() ? Color.BLACK : ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    // The dark-mode setting for this screen
    public void applyTheme() {
        String darkMode = new PreferenceStore(context).getDarkMode();
        ((AppCompatActivity) context).getDelegate().setLocalNightMode(darkMode.equals("on") ? AppCompatDelegate.MODE_NIGHT_YES
                : darkMode.equals("off") ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public boolean isDarkTheme() {
        // Masking uiMode keeps only the night bits, so other UI mode flags don't change the
        // answer.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public void showBannerAd(LinearLayout layout) {
        // Nothing is added when banner ads are switched off; otherwise the view is put in the
        // layout before the ad request is sent.
        if (AppConfig.bannerAdsEnabled) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppConfig.admobBannerId);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showSnackBar(RelativeLayout layout, String message) {
        Snackbar.make(layout, message, Snackbar.LENGTH_SHORT).show();
    }

    // Asks to log in, and opens the login screen
    public void showLoginPrompt() {
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(R.string.login_required)
                .setMessage(R.string.login_required_message)
                .setPositiveButton(R.string.menu_login, (dialog, which) -> openLogin(context))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void logout(Activity activity) {
        // The current user becomes an all-empty UserItem rather than null, and the logged-in flag
        // is cleared.
        AppConfig.currentUser = new UserItem("", "", "", "", "", "");
        AppConfig.isLogged = false;
        // This turns off the remember_login flag that saveLogin sets.
        new PreferenceStore(activity).setRememberLogin(false);
        openLogin(activity);
        // The calling activity finishes after the login screen starts, so it doesn't stay
        // underneath it.
        activity.finish();
    }

    private void openLogin(Context from) {
        Intent intent = new Intent(from, LoginActivity.class);
        // CLEAR_TOP closes the activities above an existing LoginActivity in the task instead of
        // stacking a second one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "");
        from.startActivity(intent);
    }

    // The image's URL for the size its key names
    public String getImageUrl(String image, String sizeKey) {
        // The key is lower-cased, so image "a.png" with type "Portrait" gives
        // "a.png?size=portrait".
        return image + "?size=" + sizeKey.toLowerCase();
    }
}
