/*
 * Shows a paged wallpaper grid for one category or for a search, opening the detail screen on a
 * tap. onCreateView fixes the API method and value from the arguments, builds the grid and
 * requests the first page. After that, the scroll listener asks for more pages until the end is
 * reached. The page counter, the two flags and the wallpaper list are shared by the scroll
 * listener, the request callback and openDetails.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvator.stitchbluekoala.R;
import com.velvator.stitchbluekoala.WallPaperDetailsActivity;
import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppConfig;
import com.velvator.utils.EndlessScrollListener;
import com.velvator.utils.PreferenceStore;

import java.util.ArrayList;

import app.listener.RequestCallback;
import app.task.RequestTask;
import app.wall.WallAdapter;
import app.wall.items.Wallpaper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

// A category's wallpapers (arguments cid, cname, from), or with from "search" those matching AppConfig.searchQuery
public class CategoryFragment extends Fragment {

    private final ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    private WallAdapter wallAdapter;
    private ActivityHelper helper;
    private CircularProgressBar progressBar;
    private TextView emptyText;
    private String method, value, wallType;
    /**
     * Holds the next page to request. It starts at 1 and rises after every answer that is not an
     * auth error.
     */
    private int page = 1;
    /**
     * The loading flag blocks overlapping requests, and once endReached is set, paging stops for
     * good.
     */
    private boolean endReached = false, loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        rootView.findViewById(R.id.layout_colors).setVisibility(View.GONE);
        rootView.findViewById(R.id.fab).setVisibility(View.GONE);
        progressBar = rootView.findViewById(R.id.pb_wall);
        emptyText = rootView.findViewById(R.id.tv_empty_wall);

        helper = new ActivityHelper(getActivity());
        wallType = new PreferenceStore(getActivity()).getWallType();
        boolean search = "search".equals(getArguments().getString("from"));
        method = search ? "get_search" : "get_wallpaper_by_cat";
        // A search uses the query as it stands at creation, so a later change to
        // AppConfig.searchQuery does not reach this fragment.
        value = search ? AppConfig.searchQuery : getArguments().getString("cid");

        // The grid has two columns when the wall type is the landscape string and three otherwise.
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), wallType.equals(getString(R.string.notused_landscape)) ? 2 : 3);
        wallAdapter = new WallAdapter(getActivity(), wallType, wallpapers, this::openDetails);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items the adapter marks as full span cover the whole row, for example 3 cells in
                // the three-column grid, while all others take one cell.
                return wallAdapter.isFullSpan(position) ? gridManager.getSpanCount() : 1;
            }
        });
        RecyclerView recycler = rootView.findViewById(R.id.rv_wall);
        recycler.setLayoutManager(gridManager);
        recycler.setAdapter(wallAdapter);
        recycler.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount) {
                // The listener's nextPage is ignored; the fragment's own page counter decides what
                // is fetched.
                if (!endReached && !loading) {
                    loadWallpapers();
                }
            }
        });
        loadWallpapers();
        return rootView;
    }

    private void loadWallpapers() {
        loading = true;
        new RequestTask(new RequestCallback() {
            @Override
            public void onStart() {
                // The central spinner shows only for the first page, while nothing is on screen
                // yet.
                if (wallpapers.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String success, String code, String message, ArrayList<Wallpaper> results, int totalCount) {
                // The answer can arrive after the fragment has left its activity, and in that case
                // no view is touched.
                if (getActivity() == null) {
                    return;
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
                // An unauthorised answer shows an error dialog and leaves the list, the page
                // counter and the end flag as they were.
                if (success.equals("1") && code.equals("-1")) {
                    helper.showErrorDialog(getString(R.string.con_error_unauth_access), message);
                    return;
                }
                wallpapers.addAll(results);
                page++;
                // Paging ends on an empty page, which a failed request also gives, or once the
                // list reaches the server's total. For example, with a total of 45 and pages of
                // 20, the third answer brings 5 items, 45 >= 45, so no more loads follow.
                if (results.isEmpty() || wallpapers.size() >= totalCount) {
                    endReached = true;
                    wallAdapter.hideProgress();
                }
                wallAdapter.notifyDataSetChanged();
                emptyText.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, helper.getApiRequest(method, page, value, wallType, "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "")).execute();
    }

    private void openDetails(int position) {
        // AppConfig.detailList is shared with the detail screen. It is refilled with every loaded
        // wallpaper, and the intent carries the tapped position and the next page to fetch.
        AppConfig.detailList.clear();
        AppConfig.detailList.addAll(wallpapers);
        Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
        intent.putExtra("pos", position);
        intent.putExtra("page", page);
        startActivity(intent);
    }
}
