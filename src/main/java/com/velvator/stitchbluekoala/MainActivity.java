/*
 * Hosts the dashboard fragment in frame_layout and a navigation drawer opened from the toolbar's
 * toggle, whose items start the profile, settings or login activities. A back stack listener waits
 * until every pushed fragment is popped, then pokes the dashboard's static bottom navigation.
 */
package com.velvator.stitchbluekoala;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.velvator.utils.ActivityHelper;

import app.home.DashboardFragment;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

// The main screen: the dashboard's tabs under a toolbar, and a drawer to the other screens
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate inflates any layout, routes every view this activity
        // inflates through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActivityHelper helper = new ActivityHelper(this);
        helper.configureWindow(getWindow());
        helper.styleWindow(getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.menu_home);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // Calling syncState after the listener is added makes the toolbar icon match the drawer's
        // current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);

        // On recreation the fragment manager restores the dashboard itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, new DashboardFragment()).commit();
        }
        // back from a category: the title of the dashboard's page again
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // A count of zero means every transaction put on the back stack has been popped.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // The current item is passed back in, so the page stays the same while the bottom
                // navigation handles the selection again.
                DashboardFragment.bottomNav.setSelectedItemId(DashboardFragment.bottomNav.getSelectedItemId());
            }
        });
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        drawer.closeDrawers();
        if (item.getItemId() == R.id.nav_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (item.getItemId() == R.id.nav_login) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("from", ""));
        }
        // Every item returns true, matched or not, which tells NavigationView the tap was handled.
        return true;
    }
}
