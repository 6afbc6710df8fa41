package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvator.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import app.core.items.UserItem;

// Every test runs against its own API stand-in on a free port, with the app's shared state as at a new start
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port.
        server = ApiServer.start(0);
        AppConfig.serverUrl = server.url();
        // AppConfig fields are static and survive from test to test in the same process, so each
        // one is reset here.
        AppConfig.currentUser = new UserItem("", "", "", "", "", "");
        AppConfig.isLogged = false;
        AppConfig.isProfileUpdated = false;
        AppConfig.detailList = new ArrayList<>();
        AppConfig.colorList = new ArrayList<>();
        AppConfig.searchQuery = "";
        AppConfig.updateRequired = false;
        AppConfig.privacyPolicy = null;
        AppConfig.portraitEnabled = AppConfig.landscapeEnabled = AppConfig.squareEnabled = true;
        AppConfig.colorFilterEnabled = true;
        // With ads off, showBannerAd adds no ad view.
        AppConfig.nativeAdsEnabled = AppConfig.customAdsEnabled = AppConfig.bannerAdsEnabled = false;
        AppConfig.isNativeAdmob = AppConfig.isNativeFb = false;
    }

    @After
    public void stopServer() {
        // Stopping the server frees its port for the next test.
        server.stop();
    }

    // Runs the main looper, its clock going on, until the condition holds (tasks work on their own threads)
    protected static void waitFor(BooleanSupplier condition) {
        // At most 300 steps, each 100 ms of looper time plus 20 ms of real time: about 30 s of
        // looper clock and 6 s of real waiting.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    // Lets the main looper run for two seconds of its clock, for what should not happen
    protected static void settle() {
        // 20 steps of 100 ms each make two seconds of looper clock.
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The real sleep gives background threads time to finish network work, which idling
            // the looper does not advance.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // One call to the stand-in server, outside the app (name/value pairs)
    protected String api(String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Values are URL-encoded and names are not. ("method", "user_register", "name", "Ann")
            // becomes "method=user_register&name=Ann". An odd number of arguments throws.
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "api").openConnection();
        // Sending a body turns the request into a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For an error status, getInputStream throws an IOException instead of returning the body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // Registers ann@example.com (password "secret") on the server and logs her in as LoginActivity does
    protected void logInAnn() throws IOException {
        api("method", "user_register", "name", "Ann", "email", "ann@example.com", "password", "secret", "phone", "555-0101");
        // The same user state the login screen leaves behind. Id "1" assumes this is the server's
        // first registration.
        AppConfig.currentUser = new UserItem("1", "Ann", "ann@example.com", "", "", "normal");
        AppConfig.isLogged = true;
    }
}
