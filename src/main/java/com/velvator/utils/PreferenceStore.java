/*
 * Wraps the private "settings" SharedPreferences file with typed getters and setters for the wall
 * type, dark mode, notifications, first start and remembered login. Each getter supplies its own
 * default, and each write uses apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.velvator.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getWallType() {
        // This is "Portrait" until setWallType stores something else.
        return preferences.getString("wall_type", "Portrait");
    }

    public void setWallType(String wallType) {
        preferences.edit().putString("wall_type", wallType).apply();
    }

    // "system", "on" or "off"
    public String getDarkMode() {
        return preferences.getString("dark_mode", "system");
    }

    public boolean getNotificationEnabled() {
        // Notifications count as on until they are switched off.
        return preferences.getBoolean("notification", true);
    }

    public void saveNotificationEnabled(boolean enabled) {
        preferences.edit().putBoolean("notification", enabled).apply();
    }

    // True until the first start has been handled
    public boolean isFirstStart() {
        return preferences.getBoolean("first_start", true);
    }

    public void setFirstStart(boolean firstStart) {
        preferences.edit().putBoolean("first_start", firstStart).apply();
    }

    public boolean isRememberLogin() {
        return preferences.getBoolean("remember_login", false);
    }

    public void setRememberLogin(boolean remember) {
        preferences.edit().putBoolean("remember_login", remember).apply();
    }

    public void saveLogin(String loginType, String loginToken, String email, String password) {
        // Saving the credentials also sets remember_login to true, in the same apply as the four
        // strings.
        preferences.edit().putString("login_type", loginType).putString("login_token", loginToken)
                .putString("email", email).putString("password", password).putBoolean("remember_login", true).apply();
    }

    public String getLoginType() {
        return preferences.getString("login_type", "");
    }

    public String getLoginToken() {
        return preferences.getString("login_token", "");
    }

    public String getEmail() {
        return preferences.getString("email", "");
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }
}
