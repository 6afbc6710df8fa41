/*
 * Drives MainActivity's categories page (pager page 4) against the per-test ApiServer from
 * AppTestBase. It waits for the category grid to load, narrows it by typing in the toolbar search,
 * and taps a category, which pushes a fragment tagged with the category name. Back pops that
 * fragment. A second MainActivity, built with no active network, checks that the grid still fills
 * from what the first run left stored. DashboardFragment.viewPager is a static field, so it is set
 * again after each activity is built.
 */
package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velvator.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.home.DashboardFragment;

public class CategoriesTest extends AppTestBase {

    // The grid from the server, typing filters it by name, a tap opens the category's wallpapers, back pops them; offline from the cache
    @Test
    public void gridFiltersOpensCategoryAndOfflineFromCache() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects pager page 4, the page holding rv_cat here, before waiting on the grid.
        DashboardFragment.viewPager.setCurrentItem(4);
        RecyclerView grid = a.findViewById(R.id.rv_cat);
        // The load runs on its own thread, so the adapter can still be null when waiting starts; 4
        // is the full list from the server.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_search);
        // Expanding the action view first gives the SearchView the state a user would see; passing
        // false to setQuery changes only the text, with no submit, so the grid filters in place.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("an", false);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // settle gives the filtered grid time to lay out, so the holder at position 0 exists and
        // has real coordinates for the touch.
        settle();
        View v = grid.findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point, 5 px inside the item's top-left corner in
        // grid coordinates, reach the grid as a tap through its touch handling rather than as a
        // click on the item view.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getX() + 5, v.getY() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getX() + 5, v.getY() + 5, 0));
        // The title changes on the tap itself, before the fragment transaction has run.
        assertEquals("Animals", a.getSupportActionBar().getTitle());
        // The category fragment is added by a pending transaction, so it is run now before the
        // fragment is looked up by its tag.
        a.getSupportFragmentManager().executePendingTransactions();
        RecyclerView walls = a.getSupportFragmentManager().findFragmentByTag("Animals").requireView().findViewById(R.id.rv_wall);
        waitFor(() -> walls.getAdapter().getItemCount() == 2);
        settle();
        // Tapping the first image fills AppConfig.detailList with the category's list in order: id
        // 7, then id 4.
        walls.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
        assertEquals("7", AppConfig.detailList.get(0).getId());
        assertEquals("4", AppConfig.detailList.get(1).getId());
        a.getOnBackPressedDispatcher().onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("Animals"));
        assertEquals(a.getString(R.string.menu_categories), a.getSupportActionBar().getTitle());

        // Clearing the active network before building the second activity sends it down the cache
        // path; settle is used instead of waitFor, and the count of 4 matches the first load.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment.viewPager.setCurrentItem(4);
        settle();
        assertEquals(4, ((RecyclerView) b.findViewById(R.id.rv_cat)).getAdapter().getItemCount());
    }
}
