/*
 * One Robolectric test that puts several adapters in turn on a single RecyclerView in a bare
 * Activity and checks what their bound views show. It covers a null entry bound as an ad slot,
 * taps reaching the listener, a hidden link entry that is shown again, the chooser opened for a
 * link, items at position 1000, and tag text.
 */
package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.wall.CategoryAdapter3;
import app.wall.ImageWallAdapter;
import app.wall.TagAdapter;
import app.wall.WallAdapter;
import app.wall.items.CategoryItem;
import app.wall.items.Wallpaper;

public class AdapterTest extends AppTestBase {

    // ImageWallAdapter (items, ad slots, taps), CategoryAdapter3 (link chooser, status 0 hidden, shown again), TagAdapter;
    // ImageWallAdapter and WallAdapter past a thousand items
    @Test
    public void adaptersNoScreenHoldsBindTheirItems() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(host);
        recycler.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(recycler);
        String image = server.url() + "images/w1.png";
        List<Integer> taps = new ArrayList<>();
        // The null at index 0 is bound with the native ad layout, so the wallpaper sits at
        // position 1 and a tap on its image reports 1.
        recycler.setAdapter(new ImageWallAdapter(host, new ArrayList<>(Arrays.asList(null, new Wallpaper("1", image, "Nature", "sea", "2", "Portrait", 1, 4f, false))), taps::add));
        // Binding happens on a later layout pass, so the test waits for position 1 before reading
        // any views.
        waitFor(() -> recycler.findViewHolderForAdapterPosition(1) != null);
        assertEquals(R.id.rl_native_ad, recycler.findViewHolderForAdapterPosition(0).itemView.getId());
        View item = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Nature", ((TextView) item.findViewById(R.id.tv_wall_cat)).getText().toString());
        item.findViewById(R.id.my_image_view).performClick();
        assertEquals(Arrays.asList(1), taps);

        List<CategoryItem> links = new ArrayList<>(Arrays.asList(new CategoryItem("More", image, "https://example.com/more", 1), new CategoryItem("Old", image, "https://example.com/old", 0)));
        recycler.setAdapter(new CategoryAdapter3(host, links));
        waitFor(() -> recycler.findViewHolderForAdapterPosition(1) != null);
        View more = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("More", ((TextView) more.findViewById(R.id.tv_morewall)).getText().toString());
        // An entry with status 0 stays in the list but is bound GONE with zero height.
        assertEquals(View.GONE, recycler.findViewHolderForAdapterPosition(1).itemView.getVisibility());
        assertEquals(0, recycler.findViewHolderForAdapterPosition(1).itemView.getHeight());
        // Swapping the hidden entry for one with status 1 and notifying must make the reused view
        // visible and sized again.
        links.set(1, new CategoryItem("New", image, "https://example.com/new", 1));
        recycler.getAdapter().notifyDataSetChanged();
        waitFor(() -> recycler.findViewHolderForAdapterPosition(1) != null);
        for (int i = 0; i < 2; i++) {
            assertTrue(recycler.findViewHolderForAdapterPosition(i).itemView.getHeight() > 0);
        }
        // Tapping the first entry wraps an intent carrying its link in a chooser, and the inner
        // intent holds the URL.
        more.performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/more", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // past a thousand wallpapers an item still shows as a wallpaper
        ArrayList<Wallpaper> many = new ArrayList<>();
        // i <= 1000 makes 1001 items, so position 1000 exists.
        for (int i = 0; i <= 1000; i++) {
            many.add(new Wallpaper(String.valueOf(i), image, "Nature", "sea", "2", "Portrait", 1, 4f, false));
        }
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(new ImageWallAdapter(host, many, taps::add), new WallAdapter(host, "Portrait", many, taps::add))) {
            recycler.setAdapter(adapter);
            // Only items near the visible area get view holders, so the list scrolls before the
            // wait.
            recycler.scrollToPosition(1000);
            waitFor(() -> recycler.findViewHolderForAdapterPosition(1000) != null);
            // Each adapter must still bind a wallpaper layout, with my_image_view, at that
            // position.
            assertNotNull(recycler.findViewHolderForAdapterPosition(1000).itemView.findViewById(R.id.my_image_view));
        }

        recycler.setAdapter(new TagAdapter(new ArrayList<>(Arrays.asList("sea", "blue"))));
        waitFor(() -> recycler.findViewHolderForAdapterPosition(1) != null);
        // Position 1 holds the second tag, which shows that TagAdapter keeps the list's order.
        assertEquals("blue", ((TextView) recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_tags)).getText().toString());
    }
}
