/*
 * Drives the app from one JUnit test. The server runs as a child Java process on a free port,
 * AppConfig.serverUrl is pointed at it, and each screen is built from the intent the previous one
 * recorded as started. run advances the paused main looper, and print writes every visible
 * non-empty text.
 */
package com.velvator.stitchbluekoala;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvator.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

// Starts the app as a user would, in Robolectric: the API stand-in as its own process, then the manifest's launcher
// activity, following each screen it opens (skipping the login of a first start); prints each screen and writes
// a PNG of the last one to target/screen.png. Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and the socket closes at once so the server
        // process can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder("java", "-cp", "target/classes", "apistub.ApiServer", String.valueOf(port))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            // Gives the child process time to start listening before any screen sends a request.
            Thread.sleep(1500);
            // Set before the first activity is built, so its requests use this port.
            AppConfig.serverUrl = "http://127.0.0.1:" + port + "/";
            System.out.println("API stand-in: " + AppConfig.serverUrl);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.velvator.stitchbluekoala");
            // The launcher activity is looked up in the manifest, not named here.
            launch.setClassName("com.velvator.stitchbluekoala", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name);
            Activity activity = null;
            // Stops after four screens, or earlier once a screen starts nothing and
            // getNextStartedActivity returns null.
            for (int screen = 0; screen < 4 && launch != null; screen++) {
                // setup takes the activity through create, start, resume and visible. Robolectric
                // starts no real activity, so each one is built here from its intent.
                activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
                run(30);
                print(activity);
                if (activity instanceof LoginActivity) {
                    activity.findViewById(R.id.tv_login_skip).performClick();
                }
                launch = shadowOf(activity).getNextStartedActivity();
            }
            // a tap beside the first start's guide hides it, as a user would
            View decor = activity.getWindow().getDecorView();
            // Both events land at (5, 5), near the window's top-left corner.
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            run(10);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            // This sits in finally so the server process ends even if a step above throws.
            server.destroy();
        }
    }

    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // Each step moves the main looper 100 ms of simulated time, and the 50 ms sleep lets
            // network threads post their results. So run(30) covers 3 s simulated and at least 1.5
            // s real.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // what is on screen, or below it in a scrolling list (the other tabs stand beside it)
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A view skipped here takes its whole subtree with it. The indent never grows, so every
        // text prints at the same depth.
        if (view.getVisibility() != View.VISIBLE || location[0] >= view.getRootView().getWidth() || location[0] + view.getWidth() <= 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
