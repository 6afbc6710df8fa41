/*
 * Drives SplashActivity's start-up paths against ApiServer: update and unauthorised replies, an
 * unreachable server, no network, remembered logins, a notification that opens a category, and the
 * dark-mode setting read by MyApplication. The "settings" SharedPreferences is read and written
 * directly, and several tests set first_start to false before building the splash. Dialogs are
 * fetched with ShadowDialog.getLatestDialog and compared by identity, so a new dialog can be told
 * apart from the previous one.
 */
package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;
import com.velvator.utils.AppConfig;
import com.velvator.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import apistub.ApiServer;

public class SplashTest extends AppTestBase {

    /**
     * The application context, shared by every activity these tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the splash and MyApplication read at start; tests write first_start and
     * dark_mode here and read remember_login back.
     */
    private final SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

    // A newer version on the server shows the update dialog; "-1" the unauthorised dialog with the server's message
    @Test
    public void updateAvailableAndUnauthorised() throws Exception {
        // A copy of the server's data file with update=true and version_code=2 is served by a
        // second ApiServer, so the splash sees a newer version.
        Path data = Files.createTempFile("data", ".txt");
        Files.writeString(data, Files.readString(Paths.get("stubs/apistub/data.txt"))
                .replace("update=false", "update=true").replace("version_code=1", "version_code=2"));
        ApiServer newer = ApiServer.start(0, data);
        AppConfig.serverUrl = newer.url();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog is already shown, so the extra server is no longer needed.
        newer.stop();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.update_now), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peek leaves the update intent in place for getNextStartedActivity to read.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1/update", shadowOf(splash).getNextStartedActivity().getDataString());

        AppConfig.serverUrl = server.url();
        // With this flag the server answers as unauthorised; the dialog's message is the server's
        // text.
        server.unauthorised = true;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waiting until the latest dialog is no longer the update dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog unauth = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.con_error_unauth_access), ((TextView) unauth.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Unauthorised access", ((TextView) unauth.findViewById(android.R.id.message)).getText().toString());
    }

    // An unreachable server gives the server-error dialog whose Retry checks again and Exit finishes; no network its dialog
    @Test
    public void serverUnreachableRetryExitAndNoNetwork() {
        // Stopping the server before the splash makes its request fail.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.con_server_error), ((TextView) first.findViewById(R.id.alertTitle)).getText().toString());
        // The negative button retries, giving a fresh server-error dialog while the splash keeps
        // running; the positive button finishes it.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.con_server_error), ((TextView) again.findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(splash.isFinishing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(splash::isFinishing);

        // With no active network the offline dialog is shown during setup, so it is read without
        // waiting.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(again, offline);
        assertEquals(context.getString(R.string.con_internet_not_connected), ((TextView) offline.findViewById(R.id.alertTitle)).getText().toString());
    }

    // A remembered normal login logs the user in through the server and opens the main screen; offline the main screen alone
    @Test
    public void rememberedLoginLogsIn() throws Exception {
        api("method", "user_register", "name", "Ann", "email", "ann@example.com", "password", "secret", "phone", "555-0101");
        settings.edit().putBoolean("first_start", false).apply();
        // A remembered normal login with the registered email and password; the splash logs in
        // through the server, and currentUser becomes id 1, Ann.
        new PreferenceStore(context).saveLogin("normal", "", "ann@example.com", "secret");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppConfig.isLogged);
        assertEquals("1 Ann ann@example.com", AppConfig.currentUser.getId() + " " + AppConfig.currentUser.getName() + " " + AppConfig.currentUser.getEmail());

        // with no network the main screen opens without the login
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, the main screen is started during setup, with no login attempted.
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    // A remembered facebook or google login without a signed-in session is forgotten and home opens
    @Test
    public void socialLoginWithoutSessionForgotten() {
        settings.edit().putBoolean("first_start", false).apply();
        for (String type : new String[]{"facebook", "google"}) {
            // No facebook or google session is signed in, so remember_login is cleared (reading it
            // with a default of true shows it was written false) and the user stays logged out.
            new PreferenceStore(context).saveLogin(type, "token", "ann@example.com", "");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertFalse(settings.getBoolean("remember_login", true));
            assertFalse(AppConfig.isLogged);
        }
    }

    // A tapped notification starts the splash, which lands in the category's wallpapers from the server
    @Test
    public void notificationOpensCategory() throws Exception {
        settings.edit().putBoolean("first_start", false).apply();
        // The notification's custom payload carries "i" n1 and "a" with cid 2 and cname City;
        // handleNotificationOpen starts SplashActivity, which passes the category on.
        JSONObject custom = new JSONObject().put("i", "n1").put("a", new JSONObject().put("cid", "2").put("cname", "City"));
        OneSignal.handleNotificationOpen(context, new JSONArray().put(new JSONObject().put("custom", custom.toString())), false, "n1");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // OneSignal's own launcher start after the handler's
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(WallpaperByCatActivity.class.getName(), intent.getComponent().getClassName());
        WallpaperByCatActivity activity = Robolectric.buildActivity(WallpaperByCatActivity.class, intent).setup().get();
        assertEquals("City", activity.getSupportActionBar().getTitle());
        RecyclerView recycler = activity.findViewById(R.id.rv_wall);
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        // The recycler is measured and laid out at 1080x1920 so its first holder exists for the
        // click.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
        // detailList holds category 2's two wallpapers, ids 6 and 2, each named City.
        assertEquals("6 City 2 City", AppConfig.detailList.get(0).getId() + " " + AppConfig.detailList.get(0).getCategoryName()
                + " " + AppConfig.detailList.get(1).getId() + " " + AppConfig.detailList.get(1).getCategoryName());
    }

    // The dark-mode setting sets the default night mode when the application starts
    @Test
    public void darkModeAppliedAtStart() {
        String[] modes = {"on", "off", "system"};
        int[] expected = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        for (int i = 0; i < modes.length; i++) {
            settings.edit().putString("dark_mode", modes[i]).apply();
            ((MyApplication) context).onCreate();
            assertEquals(expected[i], AppCompatDelegate.getDefaultNightMode());
        }
    }
}
