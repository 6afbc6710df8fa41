package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.velvator.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    // The first start checks the app details and opens the login; a later start the main screen with five tabs
    @Test
    public void firstStartOpensLoginThenLaterStartsOpenMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", AppConfig.currentVersionCode);

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(later).peekNextStartedActivity() != null);
        Intent main = shadowOf(later).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_bottom);
        assertEquals(5, pager.getAdapter().getCount());
    }
}
