/*
 * Checks that MainActivity's bottom navigation, ViewPager and action-bar title stay in step
 * whichever side changes, and that each drawer entry starts its own activity. The navigation bar
 * and pager are read through DashboardFragment's static fields after the activity is set up.
 */
package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.home.DashboardFragment;

public class DashboardTest extends AppTestBase {

    // A nav item selects its page and title; a page selected selects its nav item and title
    @Test
    public void bottomNavPagerAndTitleInStep() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = DashboardFragment.bottomNav;
        // Clicking the item view goes through the navigation's selection listener; page 3 is the
        // rated tab.
        nav.findViewById(R.id.nav_bottom_rated).performClick();
        assertEquals(3, DashboardFragment.viewPager.getCurrentItem());
        assertEquals(a.getString(R.string.menu_rated), a.getSupportActionBar().getTitle());
        // Reverse direction: setting the page directly must update the selected nav item, so page
        // 1 selects popular.
        DashboardFragment.viewPager.setCurrentItem(1);
        assertEquals(R.id.nav_bottom_popular, nav.getSelectedItemId());
        assertEquals(a.getString(R.string.menu_popular), a.getSupportActionBar().getTitle());
    }

    // The main screen's drawer opens the profile, the settings and the login
    @Test
    public void drawerOpensProfileSettingsAndLogin() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = a.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_profile, R.id.nav_settings, R.id.nav_login};
        Class<?>[] screens = {ProfileActivity.class, SettingActivity.class, LoginActivity.class};
        // items and screens are paired by index; getNextStartedActivity removes the intent it
        // returns, so each pass reads the start caused by its own item.
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
