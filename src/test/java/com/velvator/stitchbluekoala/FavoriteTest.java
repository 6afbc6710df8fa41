/*
 * Exercises the favourite star (a LikeButton) on the home latest row and on the latest list page
 * (pager page 2), both logged in and logged out. Logged in, the change is checked two ways: in
 * AppConfig.detailList, which a tap on the image fills, and on the server, through a direct
 * get_latest call as user 1. Logged out, the test checks that the star stays unliked and that the
 * login dialog's button starts LoginActivity.
 */
package com.velvator.stitchbluekoala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;
import com.velvator.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.home.DashboardFragment;

public class FavoriteTest extends AppTestBase {

    // Logged in, the star of a home row item adds the favourite and that of the list item removes it, on the server and in the item
    @Test
    public void favouriteTogglesOnServerAndInItem() throws Exception {
        // Ann is registered and marked logged in as user 1 before MainActivity is built.
        logInAnn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.rv_home_latest);
        waitFor(() -> home.findViewHolderForAdapterPosition(0) != null);
        View row = home.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.button_home_fav).performClick();
        // The favourite request runs off the main thread, so the condition re-taps the image each
        // round, refilling detailList from the row, until the first item shows as favourite;
        // performClick returns true when a listener handled the click, so the && still reaches the
        // flag.
        waitFor(() -> row.findViewById(R.id.iv_home_latest).performClick() && AppConfig.detailList.get(0).isFavorite());
        // Asks the server directly for page 1 of Portrait as user 1; the first wallpaper's
        // favorite flag shows that the add reached the server.
        assertTrue(new JSONObject(api("method", "get_latest", "page", "1", "type", "Portrait", "user_id", "1")).getJSONArray("wallpapers").getJSONObject(0).getBoolean("favorite"));

        DashboardFragment.viewPager.setCurrentItem(2);
        // instantiateItem on the pager's adapter returns the page-2 fragment, and its view holds
        // the list.
        RecyclerView list = ((Fragment) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 2)).getView().findViewById(R.id.rv_wall);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View cell = list.findViewHolderForAdapterPosition(0).itemView;
        LikeButton star = cell.findViewById(R.id.button_wall_fav);
        // The star starts liked because this list loaded after the favourite was added.
        assertTrue(star.isLiked());
        star.performClick();
        // Same re-tap loop as on the home row, now waiting for the flag to clear on the first
        // item, id 7.
        waitFor(() -> cell.findViewById(R.id.my_image_view).performClick() && !AppConfig.detailList.get(0).isFavorite());
        assertEquals("7", AppConfig.detailList.get(0).getId());
        assertFalse(new JSONObject(api("method", "get_latest", "page", "1", "type", "Portrait", "user_id", "1")).getJSONArray("wallpapers").getJSONObject(0).getBoolean("favorite"));
    }

    // Logged out, the star of a home row item or of a list item asks to log in, and the dialog's button opens the login
    @Test
    public void favouriteLoggedOutAsksToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.rv_home_latest);
        DashboardFragment.viewPager.setCurrentItem(2);
        RecyclerView list = ((Fragment) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 2)).getView().findViewById(R.id.rv_wall);
        // Both lists are waited for together, so the loop below can use either one.
        waitFor(() -> home.findViewHolderForAdapterPosition(0) != null && list.findViewHolderForAdapterPosition(0) != null);
        for (RecyclerView recycler : new RecyclerView[]{home, list}) {
            // The home row and the list cell use different star ids, picked by which recycler is
            // in hand.
            LikeButton star = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(recycler == home ? R.id.button_home_fav : R.id.button_wall_fav);
            star.performClick();
            // Logged out, the click does not turn the star on.
            assertFalse(star.isLiked());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The button's work is posted to the main looper; idle runs it so the login start is
            // recorded.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
