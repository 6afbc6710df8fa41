/*
 * Covers MainActivity's home page: rows loaded from the server (top pager, latest, popular,
 * recent), what a tap puts in AppConfig.detailList and in the details intent's "pos" extra, and
 * WallPaperDetailsActivity built from that intent. It also covers the "All" buttons, the wall-type
 * button, and the toolbar search that hands off to SearchWallActivity. Several activities are
 * built in turn inside one test. They share static AppConfig and DashboardFragment fields and the
 * app's stored data, so later checks such as the recent row and the offline cache depend on what
 * earlier steps left behind.
 */
package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velvator.utils.AppConfig;
import com.velvator.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.stream.Collectors;

import app.home.DashboardFragment;
import app.wall.items.Wallpaper;

public class HomeTest extends AppTestBase {

    // Rows from the server; a tap opens the details, recorded as recent for the next home; offline rows from the cache;
    // details without their list close; a home left early does not show its guide
    @Test
    public void rowsFromServerTapOpensDetailsAndOfflineFromCache() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView latest = a.findViewById(R.id.rv_home_latest);
        waitFor(() -> latest.getAdapter() != null);
        // waitFor returns once the adapter exists, possibly before everything is bound; settle
        // gives the rest time, and 7 is the latest count from the server.
        settle();
        assertEquals(7, latest.getAdapter().getItemCount());
        // The top pager's pages are tagged ENCHANTED_VIEWPAGER_POSITION plus their index; clicking
        // page 0's rl fills detailList with that pager's list (ids 6, 3, 1) and starts details at
        // pos 0.
        a.findViewById(R.id.infinitViewPager).findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0").findViewById(R.id.rl).performClick();
        assertEquals("6,3,1", AppConfig.detailList.stream().map(Wallpaper::getId).collect(Collectors.joining(",")));
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("pos", -1));
        ((RecyclerView) a.findViewById(R.id.rv_home_popular)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_home_latest).performClick();
        assertEquals("4,7,2,6,1,3,5", AppConfig.detailList.stream().map(Wallpaper::getId).collect(Collectors.joining(",")));
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(1, details.getIntExtra("pos", -1));
        // Details read the item at pos from detailList, so the category Animals and the two tags
        // belong to id 7, index 1 of 4,7,2,6,1,3,5.
        WallPaperDetailsActivity d = Robolectric.buildActivity(WallPaperDetailsActivity.class, details).setup().get();
        assertEquals("Animals", ((TextView) d.findViewById(R.id.tv_details_cat)).getText().toString());
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.rv_details_tags)).getAdapter().getItemCount());
        AppConfig.detailList.clear(); // as after the system restarted the process
        // With detailList emptied, the same intent has nothing at pos 1, and the activity is
        // already finishing right after setup.
        assertTrue(Robolectric.buildActivity(WallPaperDetailsActivity.class, details).setup().get().isFinishing());
        // The latest row's second item, id 6, is opened and its details set up, so that visit
        // comes before the next home is built.
        latest.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_home_latest).performClick();
        Robolectric.buildActivity(WallPaperDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup();

        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recent = b.findViewById(R.id.rv_home_recent);
        waitFor(() -> recent.getAdapter() != null);
        settle();
        recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_home_latest).performClick();
        // The recent row lists opened details newest first: 6 from the latest row, then 7 from the
        // popular row; the details that finished at once added nothing.
        assertEquals("6,7", AppConfig.detailList.stream().map(Wallpaper::getId).collect(Collectors.joining(",")));
        // left before the wall-type guide shows
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is torn down after its rows load but before any guide appears; settle then
        // runs the clock on, so this leaving path is covered.
        waitFor(() -> ((RecyclerView) left.get().findViewById(R.id.rv_home_latest)).getAdapter() != null);
        left.pause().stop().destroy();
        settle();

        // Offline, the third home fills from the cache the earlier loads stored; its latest row
        // holds ids 7 down to 1.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity c = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((RecyclerView) c.findViewById(R.id.rv_home_latest)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_home_latest).performClick();
        assertEquals("7,6,5,4,3,2,1", AppConfig.detailList.stream().map(Wallpaper::getId).collect(Collectors.joining(",")));
    }

    // "All" buttons switch tab and title; the wall-type button cycles the enabled types and reloads the rows
    @Test
    public void allButtonsAndWallTypeCycle() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView latest = a.findViewById(R.id.rv_home_latest);
        waitFor(() -> latest.getAdapter() != null);
        // "All" on popular moves the pager to page 1 with the popular title; "All" on latest moves
        // it to page 2.
        a.findViewById(R.id.button_popular_all).performClick();
        assertEquals(1, DashboardFragment.viewPager.getCurrentItem());
        assertEquals(a.getString(R.string.menu_popular), a.getSupportActionBar().getTitle());
        a.findViewById(R.id.button_latest_all).performClick();
        assertEquals(2, DashboardFragment.viewPager.getCurrentItem());
        assertEquals(a.getString(R.string.menu_latest), a.getSupportActionBar().getTitle());
        View fab = a.findViewById(R.id.fab_wallType);
        // Each fab click moves to the next enabled wall type and reloads; the latest row holds 3,
        // then 2, then 7 items, and 7, its starting count, shows the cycle came back round.
        for (int count : new int[]{3, 2, 7}) {
            fab.performClick();
            waitFor(() -> latest.getAdapter().getItemCount() == count);
        }
        // With landscape disabled, the next click skips the 3-item type and lands on the 2-item
        // type, which PreferenceStore records as "Square".
        AppConfig.landscapeEnabled = false;
        fab.performClick();
        waitFor(() -> latest.getAdapter().getItemCount() == 2);
        assertEquals("Square", new PreferenceStore(a).getWallType());
    }

    // A search submitted on home or on a list opens SearchWallActivity, which shows the server's matches page by page, or its empty text
    @Test
    public void searchFromHomeAndListShowsMatches() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = a.findViewById(R.id.toolbar_main);
        // settle lets the home finish loading before the toolbar search is used.
        settle();
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("a", true);
        // Submitting with true starts SearchWallActivity with the query instead of filtering in
        // place.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchWallActivity.class.getName(), intent.getComponent().getClassName());
        SearchWallActivity s = Robolectric.buildActivity(SearchWallActivity.class, intent).setup().get();
        assertEquals("a", s.getSupportActionBar().getTitle());
        RecyclerView results = s.findViewById(R.id.rv_wall);
        // "a" matches five wallpapers on the server; tapping the first fills detailList with them
        // in the server's order, 7,5,4,3,1.
        waitFor(() -> results.getAdapter().getItemCount() == 5);
        settle();
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
        assertEquals("7,5,4,3,1", AppConfig.detailList.stream().map(Wallpaper::getId).collect(Collectors.joining(",")));

        // From the latest list page the same toolbar search also starts SearchWallActivity;
        // "koalas" matches nothing, so the empty text becomes visible.
        DashboardFragment.viewPager.setCurrentItem(2);
        settle();
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("koalas", true);
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchWallActivity.class.getName(), intent.getComponent().getClassName());
        SearchWallActivity none = Robolectric.buildActivity(SearchWallActivity.class, intent).setup().get();
        waitFor(() -> none.findViewById(R.id.tv_empty_wall).getVisibility() == View.VISIBLE);
    }
}
