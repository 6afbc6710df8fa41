package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvator.utils.AppConfig;
import com.velvator.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import app.home.DashboardFragment;
import app.wall.items.Wallpaper;

public class WallpaperListTest extends AppTestBase {

    // The lists in the server's order, paged to the end by scrolling (footer gone), ad slots between items, the FAB to the top
    @Test
    public void listsInServerOrderPagedToTheEndWithAdSlots() {
        AppConfig.nativeAdsEnabled = true;
        AppConfig.nativeAdInterval = 2;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = DashboardFragment.viewPager;
        pager.setCurrentItem(2);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).requireView();
        RecyclerView rv = page.findViewById(R.id.rv_wall);
        waitFor(() -> { rv.scrollBy(0, 500); return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10 && rv.getAdapter().getItemViewType(9) == 0; });
        assertEquals("2,5,8", IntStream.range(0, 10).filter(i -> rv.getAdapter().getItemViewType(i) >= 1000).mapToObj(String::valueOf).collect(Collectors.joining(",")));
        assertEquals(R.id.rl_native_ad, rv.findViewHolderForAdapterPosition(8).itemView.getId());
        page.findViewById(R.id.fab).performClick();
        settle();
        assertEquals(0, ((GridLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.my_image_view).performClick();
        assertEquals("7,6,5,4,3,2,1", AppConfig.detailList.stream().map(Wallpaper::getId).collect(Collectors.joining(",")));
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("pos", -1));

        for (int p : new int[]{1, 3}) {
            pager.setCurrentItem(p);
            RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, p)).requireView().findViewById(R.id.rv_wall);
            waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
            String ids = AppConfig.detailList.stream().map(Wallpaper::getId).collect(Collectors.joining(","));
            assertTrue(ids, ids.startsWith(p == 1 ? "4,7,2" : "3,6,1"));
        }
    }

    // Tapped colour chips reload the list with only those colours; none of the type: empty
    @Test
    public void colourFilterReloadsAndEmptyState() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).setWallType("Landscape");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppConfig.colorList.size() == 5);
        ViewPager pager = DashboardFragment.viewPager;
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).requireView();
        RecyclerView rv = page.findViewById(R.id.rv_wall);
        pager.setCurrentItem(2);
        waitFor(() -> { rv.scrollBy(0, 500); return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3; });
        RecyclerView colors = page.findViewById(R.id.rv_wall_colors);
        for (int[] chips : new int[][]{{0}, {0, 2}}) {
            for (int chip : chips) {
                View v = colors.findViewHolderForAdapterPosition(chip).itemView;
                long t = SystemClock.uptimeMillis();
                colors.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getX() + 5, v.getY() + 5, 0));
                colors.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getX() + 5, v.getY() + 5, 0));
            }
            page.findViewById(R.id.button_colors_go).performClick();
            settle();
            if (chips.length == 1) {
                rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
                assertEquals("9", AppConfig.detailList.stream().map(Wallpaper::getId).collect(Collectors.joining(",")));
            }
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty_wall).getVisibility());
    }

    // Offline a list comes from the cache of the last online load, also on a screen recreated before the old page's delayed load ran,
    // and a tap opens the tapped wallpaper
    @Test
    public void offlineListFromCacheOpensDetails() {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppConfig.colorList.size() == 5);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DashboardFragment.viewPager.setCurrentItem(1);
        controller.recreate();
        MainActivity a = controller.get();
        ViewPager pager = DashboardFragment.viewPager;
        RecyclerView rv = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).requireView().findViewById(R.id.rv_wall);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 7);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_image_view).performClick();
        assertEquals("4,7,2,6,1,3,5", AppConfig.detailList.stream().map(Wallpaper::getId).collect(Collectors.joining(",")));
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("pos", -1));
    }

    // An unauthorised answer shows the error dialog; an unreachable server the empty text
    @Test
    public void unauthorisedShowsErrorUnreachableShowsEmpty() {
        server.unauthorised = true;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment.viewPager.setCurrentItem(2);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(a.getString(R.string.con_error_unauth_access), ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        AppConfig.serverUrl = "http://127.0.0.1:1/";
        DashboardFragment.viewPager.setCurrentItem(4);
        waitFor(() -> a.findViewById(R.id.tv_empty_cat).getVisibility() == View.VISIBLE);
    }
}
