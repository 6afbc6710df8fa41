/*
 * Runs the launch screen: it picks a startup path from stored preferences, then moves to the
 * login, main or category screen and finishes itself. On first start it fetches app details,
 * checks for a required update, and otherwise opens login. A remembered login is re-run through
 * LoginTask, but only while the matching Facebook or Firebase session still exists. Without a
 * remembered login, the home screen opens after a 2-second delay. A category id passed in the
 * launch intent sends the user straight to that category. onCreate also stores the card size in
 * AppConfig for later screens.
 */
package com.velvator.stitchbluekoala;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppPrefs;
import com.velvator.utils.PreferenceStore;

import app.core.items.UserItem;
import app.core.listeners.AppDetailsListener;
import app.core.listeners.LoginListener;
import app.core.tasks.AppDetailsTask;
import app.core.tasks.LoginTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * "0" means no category was passed; openHomeScreen checks for it to choose between the main
     * and category screens.
     */
    String categoryId = "0";
    String categoryName = "";
    PreferenceStore preferences;
    ActivityHelper appHelper;
    AppPrefs startupHelper;

    private void showErrorDialog(String errorTitle, String errorMessage) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SplashActivity.this, R.style.ThemeDialog);
        alertDialogBuilder.setTitle(errorTitle);
        alertDialogBuilder.setMessage(errorMessage);
        // The dialog can't be dismissed, so the user has to retry or exit.
        alertDialogBuilder.setCancelable(false);
        // Retry is offered only for the no-connection and server-error titles. The check compares
        // localized text, so callers must pass exactly these strings.
        if (errorTitle.equals(getString(R.string.con_internet_not_connected)) || errorTitle.equals(getString(R.string.con_server_error))) {
            alertDialogBuilder.setNegativeButton(getString(R.string.con_try_again), this::onRetryClicked);
        }
        alertDialogBuilder.setPositiveButton(getString(R.string.exit_exit), this::onExitClicked);
        alertDialogBuilder.show();
    }

    private void hideSystemUi() {
        // The fullscreen flag hides the status bar while the splash is shown.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        checkAppDetails();
    }

    private void onExitClicked(DialogInterface dialog, int which) {
        finish();
    }

    private void loginUser(String type, String accessToken) {
        if (appHelper.isNetworkAvailable()) {
            new LoginTask(new LoginListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String code, String message, String id, String name) {
                    // The user counts as logged in only when both flags are "1". The email is read
                    // from preferences. Success, failure and no network all end in openHomeScreen.
                    if (success.equals("1") && code.equals("1")) {
                        com.velvator.utils.AppConfig.currentUser = new UserItem(id, name, preferences.getEmail(), "", accessToken, type);
                        com.velvator.utils.AppConfig.isLogged = true;
                    }
                    openHomeScreen();
                }
            }, appHelper.getApiRequest("user_login", 0, accessToken, type, "", "", "", "", "", preferences.getEmail(), preferences.getPassword(), "", "", "")).execute();
        } else {
            Toast.makeText(this, getString(R.string.con_internet_not_connected), Toast.LENGTH_SHORT).show();
            openHomeScreen();
        }
    }

    private void openLoginOrMain() {
        Intent intent;
        // The first-start flag is cleared before login opens, so the next launch takes a
        // non-first-start branch in onCreate.
        if (preferences.isFirstStart()) {
            preferences.setFirstStart(false);
            intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "");
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void openHomeScreen() {
        Intent intent;
        String from = "";
        // A category passed by the launching intent opens that category's screen, tagged with from
        // "noti". Otherwise the main screen opens with an empty from.
        if (!categoryId.equals("0")) {
            intent = new Intent(SplashActivity.this, WallpaperByCatActivity.class);
            intent.putExtra("cid", categoryId);
            intent.putExtra("cname", categoryName);
            from = "noti";
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void checkAppDetails() {
        if (appHelper.isNetworkAvailable()) {
            new AppDetailsTask(new AppDetailsListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String result, String code, String message) {
                    // "1" means the request succeeded, and a code of "-1" means access was
                    // refused. Any other result shows the server-error dialog, which offers retry.
                    if (result.equals("1")) {
                        if (!code.equals("-1")) {
                            String app_version = "";
                            try {
                                // If the package lookup fails, app_version stays "" for the
                                // comparison below.
                                app_version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The update dialog appears only when AppConfig marks an update as
                            // required and its version code differs from the installed one.
                            // Otherwise the current version is saved and startup continues.
                            if (com.velvator.utils.AppConfig.updateRequired && !com.velvator.utils.AppConfig.currentVersionCode.equals(app_version)) {
                                appHelper.showUpdateDialog(com.velvator.utils.AppConfig.updateUrl);
                            } else {
                                startupHelper.saveCurrentVersion();
                                openLoginOrMain();
                            }
                        } else {
                            showErrorDialog(getString(R.string.con_error_unauth_access), message);
                        }
                    } else {
                        showErrorDialog(getString(R.string.con_server_error), getString(R.string.con_server_no_conn));
                    }
                }
            }, appHelper.getApiRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "")).execute();
        } else {
            showErrorDialog(getString(R.string.con_internet_not_connected), getString(R.string.con_error_connect_net_tryagain));
        }
    }

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.activity_splash);

        hideSystemUi();

        appHelper = new ActivityHelper(this);
        preferences = new PreferenceStore(this);
        startupHelper = new AppPrefs(this);

        if (getIntent().hasExtra("cid")) {
            categoryId = getIntent().getStringExtra("cid");
            categoryName = getIntent().getStringExtra("cname");
        }

        // First start goes through the app-details check. A non-remembered login waits 2 seconds
        // before leaving. A remembered login validates the stored session first and resets the
        // remember flag if the Facebook or Firebase session is gone.
        if (preferences.isFirstStart()) {
            checkAppDetails();
        } else if (!preferences.isRememberLogin()) {
            new Handler().postDelayed(this::openHomeScreen, 2000);
        } else {
            if (preferences.getLoginType().equals("facebook")) {
                if (com.facebook.AccessToken.getCurrentAccessToken() == null) {
                    preferences.setRememberLogin(false);
                    openHomeScreen();
                } else {
                    loginUser("facebook", preferences.getLoginToken());
                }
            } else {
                if (preferences.getLoginType().equals("google")) {
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        preferences.setRememberLogin(false);
                        openHomeScreen();
                    } else {
                        loginUser("google", preferences.getLoginToken());
                    }
                } else {
                    // Any login type other than facebook or google logs in with an empty token,
                    // using the stored email and password.
                    loginUser("normal", "");
                }
            }
        }

        // With 3 dp gaps on a screen 1080 px wide at density 3, extraSpacePx is 9, so the width is
        // (1080 − 27) / 2 = 526 and the height is 526 × 1.44 = 757 after truncation.
        float extraSpacePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        com.velvator.utils.AppConfig.cardWidth = (int) ((appHelper.getScreenWidth() - (3 * extraSpacePx)) / 2);
        com.velvator.utils.AppConfig.cardHeight = (int) ((com.velvator.utils.AppConfig.cardWidth) * 1.44);
    }

}
