/*
 * Shows one sorted, paginated wallpaper grid on a dashboard page: latest, most viewed, most rated
 * or recently stored, chosen by the "pos" argument. The first time the page becomes visible,
 * setUserVisibleHint resets paging, sets up the color bar and schedules loadWallpapers; scrolling
 * near the end calls it again through reloadWallpapers for the next page. Online, each page is
 * fetched with the current page number and color ids, cached locally and appended to two lists.
 * wallpapers is what the adapter shows, including null ad placeholders; pageWallpapers holds only
 * real wallpapers and feeds the details screen. Offline, the whole cached list is shown at once
 * and paging ends.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velvator.stitchbluekoala.R;
import com.velvator.stitchbluekoala.SearchWallActivity;
import com.velvator.stitchbluekoala.WallPaperDetailsActivity;
import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppConfig;
import com.velvator.utils.AppPrefs;
import com.velvator.utils.EndlessScrollListener;
import com.velvator.utils.PreferenceStore;
import com.velvator.utils.RecyclerItemClickListener;

import app.wall.ColorAdapter;
import app.wall.WallAdapter;

import app.task.RequestTask;
import app.listener.RequestCallback;
import app.listener.WallpaperItemListener;
import app.wall.items.Wallpaper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class WallpaperListFragment extends Fragment {

    /**
     * True until the first visible load; later visibility changes do not reload.
     */
    Boolean firstLoad = true;
    /**
     * 0 latest, 1 most viewed, 2 most rated, 3 recent from local storage.
     */
    private int sortType;
    private String wallType;
    private PreferenceStore settingsStore;
    private WallAdapter wallAdapter;
    private ArrayList<Wallpaper> wallpapers;
    private ArrayList<Wallpaper> pageWallpapers;
    private ColorAdapter colorAdapter;
    private RecyclerView wallRecycler, colorsRecycler;
    private TextView emptyText;
    private ActivityHelper wallpaperApi;
    /**
     * Next page to request, starting at 1 and raised after each page that brings items.
     */
    private int page = 1;
    /**
     * endReached stops paging. refreshing makes refreshAdapter notify the current adapter instead
     * of building a new one. loading blocks a second first load.
     */
    private Boolean endReached = false, refreshing = false, loading = false;
    private AppPrefs wallpaperDb;
    private CircularProgressBar progressBar;
    private FloatingActionButton fab;
    private GridLayoutManager gridManager;
    /**
     * Color ids taken from the color bar when its button is pressed; sent with every request and
     * local query.
     */
    private String colorIds = "";
    private RelativeLayout colorsLayout;
    private Button colorsButton;
    /**
     * The number of wallpapers between ad placeholders, not a grid span: 12 unless native or
     * custom ads set their own interval.
     */
    private int spanCount = 12;

    /**
     * The argument becomes sortType in onCreateView.
     */
    static WallpaperListFragment newInstance(int num) {
        WallpaperListFragment f = new WallpaperListFragment();
        Bundle args = new Bundle();
        args.putInt("pos", num);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // When both kinds of ads are enabled, the native ad interval wins.
        if (AppConfig.nativeAdsEnabled) {
            spanCount = AppConfig.nativeAdInterval;
        } else if (AppConfig.customAdsEnabled) {
            spanCount = AppConfig.customAdInterval;
        }
        settingsStore = new PreferenceStore(getActivity());
        colorsButton = rootView.findViewById(R.id.button_colors_go);
        colorsRecycler = rootView.findViewById(R.id.rv_wall_colors);

        // Three columns by default; setUserVisibleHint switches to 2 for the landscape wall type.
        gridManager = new GridLayoutManager(getActivity(), 3);
        if (getArguments() != null) {
            sortType = getArguments().getInt("pos");
        }
        WallpaperItemListener wallpaperItemListener = (position, tag) -> openDetails(position, tag);
        wallpaperDb = new AppPrefs(getActivity());
        wallpaperApi = new ActivityHelper(getActivity(), wallpaperItemListener);
        wallpapers = new ArrayList<>();
        pageWallpapers = new ArrayList<>();
        fab = rootView.findViewById(R.id.fab);
        progressBar = rootView.findViewById(R.id.pb_wall);
        emptyText = rootView.findViewById(R.id.tv_empty_wall);
        colorsLayout = rootView.findViewById(R.id.layout_colors);

        wallRecycler = rootView.findViewById(R.id.rv_wall);
        wallRecycler.setHasFixedSize(true);

        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types from 1000 up and full-span items take the whole row
                return wallAdapter.getItemViewType(position) < 1000 && !wallAdapter.isFullSpan(position) ? 1 : gridManager.getSpanCount();
            }
        });
        wallRecycler.setLayoutManager(gridManager);
        wallRecycler.setNestedScrollingEnabled(false);
        wallRecycler.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // Waits a second, then fetches the next page with refreshing set, so rows are
                    // appended to the existing adapter.
                    new Handler().postDelayed(() -> reloadWallpapers(), 1000);
                } else {
                    // After the last page, only the adapter's loading footer is hidden.
                    wallAdapter.hideProgress();
                }
            }
        });

        wallRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The FAB appears once the first visible item is past position 6; tapping it
                // scrolls back to the top.
                if (gridManager.findFirstVisibleItemPosition() > 6) {
                    fab.show(); // show FAB
                } else {
                    fab.hide(); // hide FAB
                }
            }
        });

        fab.setOnClickListener(this::onFabClick);
        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadWallpapers() {
        // a delayed load can come after the page has left its screen
        if (!isAdded()) {
            return;
        }

        // Recent wallpapers come only from local storage, 30 of them, filtered by wall type and
        // color ids. No paging follows, so endReached is set.
        if (sortType == 3) {
            wallpapers.addAll(wallpaperDb.getRecentWallpapers(settingsStore.getWallType(), colorIds, "30"));

            refreshAdapter();
            endReached = true;
            progressBar.setVisibility(View.INVISIBLE);
            // Any exception from hideProgress is only printed, so the list still shows.
            try {
                wallAdapter.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (wallpaperApi.isNetworkAvailable()) {
                RequestBody apiRequest = null;

                // Each sort maps to one API action with the same arguments: page, color ids, wall
                // type and the current user's id.
                if (sortType == 0) {
                    apiRequest = wallpaperApi.getApiRequest("get_latest", page, colorIds, wallType, "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "");
                } else if (sortType == 1) {
                    apiRequest = wallpaperApi.getApiRequest("get_wallpaper_most_viewed", page, colorIds, wallType, "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "");
                } else if (sortType == 2) {
                    apiRequest = wallpaperApi.getApiRequest("get_wallpaper_most_rated", page, colorIds, wallType, "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "");
                }

                new RequestTask(new RequestCallback() {

                    @Override
                    public void onStart() {
                        // Only the first page clears pageWallpapers and shows the center spinner;
                        // later pages rely on the adapter's footer.
                        if (wallpapers.size() == 0) {
                            pageWallpapers.clear();
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    private void addResults(ArrayList<Wallpaper> items, int totalResults) {
                        // a fresh latest list replaces the offline one once it has come
                        if (wallpapers.size() == 0 && sortType == 0) {
                            wallpaperDb.clearWallpapers("latest");
                        }
                        // pageWallpapers gets the items alone, without placeholders.
                        pageWallpapers.addAll(items);

                        for (int i = 0; i < items.size(); i++) {
                            // Every sort is cached under "latest"; the offline branch reads that
                            // one store back with different orderings.
                            wallpaperDb.addWallpaper(items.get(i), "latest");

                            wallpapers.add(items.get(i));
                            if (AppConfig.nativeAdsEnabled || AppConfig.customAdsEnabled) {
                                // a null entry is inserted as a placeholder every spanCount items
                                int lastAdIndex = wallpapers.lastIndexOf(null);
                                // Counts the wallpapers since the last placeholder, or since the
                                // start when there is none, because lastIndexOf gives -1. With
                                // spanCount 12, the 12th item gives 12 - 0 = 12, so a null goes at
                                // index 12. The 24th item makes the size 25 with the last null at
                                // 12, and 25 - 13 = 12 adds another.
                                if ((wallpapers.size() - (lastAdIndex + 1)) % spanCount == 0) {
                                    // Skipped for the last item of the last page, when
                                    // pageWallpapers has reached the total, so the list does not
                                    // end in a placeholder.
                                    if (!(items.size() - 1 == i && pageWallpapers.size() == totalResults)) {
                                        wallpapers.add(null);
                                    }
                                }
                            }
                        }
                        // Raised only when items arrived; an empty page leaves the number as it
                        // is.
                        page++;
                        // With refreshing false (the first page) this builds a new adapter; for
                        // later pages it notifies the existing one.
                        refreshAdapter();
                    }

                    @Override
                    public void onEnd(String success, String code, String message, ArrayList<Wallpaper> results, int totalCount) {
                        // Nothing is touched if the fragment left its activity before the request
                        // ended.
                        if (getActivity()!=null) {
                            if (success.equals("1")) {
                                if (code.equals("-1")) {
                                    wallpaperApi.showErrorDialog(getString(R.string.con_error_unauth_access), message);
                                } else {
                                    if (results.size() != 0) {
                                        // Posted to the UI thread because it changes the lists the
                                        // adapter reads and then notifies the adapter.
                                        getActivity().runOnUiThread(() -> addResults(results, totalCount));
                                    } else {
                                        // An empty page ends paging; if it is the first page, the
                                        // empty text appears.
                                        endReached = true;
                                        try {
                                            wallAdapter.hideProgress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        updateEmptyState();
                                    }
                                }
                            } else {
                                updateEmptyState();
                            }
                            progressBar.setVisibility(View.GONE);
                            // Reset on every ending, including errors and the unauthorized dialog.
                            loading = false;
                        }
                    }
                }, apiRequest).execute();
            } else {
                if (sortType == 0) {
                    // Offline, the whole cached list replaces wallpapers in one step, sorted by
                    // the requested field and without ad placeholders.
                    wallpapers = wallpaperDb.getWallpapersByType("latest", "", wallType, colorIds);
                } else if (sortType == 1) {
                    wallpapers = wallpaperDb.getWallpapersByType("latest", "views", wallType, colorIds);
                } else if (sortType == 2) {
                    wallpapers = wallpaperDb.getWallpapersByType("latest", "rate", wallType, colorIds);
                }
                // A separate copy, so later additions to wallpapers do not change the details
                // list.
                pageWallpapers = new ArrayList<>(wallpapers);
                // Forces a new adapter for the replaced list object; endReached then stops paging.
                refreshing = false;
                refreshAdapter();
                endReached = true;
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void openDetails(int position, String tag) {
        Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
        // The tapped position counts placeholders; the adapter turns it into the index in
        // pageWallpapers.
        intent.putExtra("pos", wallAdapter.indexOfDuplicate(position, pageWallpapers));
        intent.putExtra("pos_type", sortType);
        // Together with the sort, wall type and color ids, this hands the paging state to the
        // details screen.
        intent.putExtra("page", page);
        intent.putExtra("wallType", wallType);
        intent.putExtra("color_ids", colorIds);

        // The shared detail list is replaced by the current real wallpapers.
        AppConfig.detailList.clear();
        AppConfig.detailList.addAll(pageWallpapers);

        startActivity(intent);
    }

    private void onFabClick(View v) {
        wallRecycler.smoothScrollToPosition(0);
    }

    private void onWallpaperClicked(int pos) {
        wallpaperApi.handleItemClick(pos, "");
    }

    private void resetAndReload(View v) {
        // Runs when the color button is pressed: picks up the selected colors, empties the grid
        // and starts again from page 1.
        colorIds = colorAdapter.getSelectedColorIds();
        wallpapers.clear();
        if (wallAdapter != null) {
            wallAdapter.notifyDataSetChanged();
        }
        // Recent lists do not page, so their paging state is left alone.
        if (sortType != 3) {
            page = 1;
            refreshing = false;
            endReached = false;
        }
        loadWallpapers();
    }

    private void onColorClicked(View v, int pos) {
        // Tapping only toggles the selection; the filter applies when the button is pressed.
        colorAdapter.toggleSelection(pos);
    }

    private void setupColors() {
        // The color bar is hidden unless color filtering is enabled and at least one color exists.
        if (AppConfig.colorFilterEnabled && AppConfig.colorList.size() > 0) {
            colorsRecycler.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            colorsRecycler.setLayoutManager(llm);
            colorsRecycler.setNestedScrollingEnabled(false);
            colorAdapter = new ColorAdapter(getActivity(), AppConfig.colorList);
            colorsRecycler.setAdapter(colorAdapter);

            colorsButton.setOnClickListener(v -> {
                resetAndReload(v);
            });

            colorsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
                onColorClicked(view, position);
            }));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }
    }

    private void updateEmptyState() {
        // Also hides the center spinner before choosing between the empty text and the grid.
        progressBar.setVisibility(View.INVISIBLE);
        if (wallpapers.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        } else {
            wallRecycler.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override

    public void setUserVisibleHint(boolean visible) {
        // Runs only the first visible time with no load running, and sets up the color bar once.
        if (visible && firstLoad && !loading) {
            setupColors();
            loading = true;
            firstLoad = false;
            wallpapers.clear();
            if (wallAdapter != null) {
                wallAdapter.notifyDataSetChanged();
            }
            if (sortType != 3) {
                page = 1;
                refreshing = false;
                endReached = false;
            }

            // Read when the page is first shown; it decides the grid width and goes into every
            // later request.
            wallType = settingsStore.getWallType();

            if (wallType.equals(getString(R.string.notused_landscape))) {
                gridManager.setSpanCount(2);
            } else {
                gridManager.setSpanCount(3);
            }
            // The load starts half a second later; loadWallpapers checks isAdded because the page
            // may be gone by then.
            new Handler().postDelayed(() -> loadWallpapers(), 500);
        }
        super.setUserVisibleHint(visible);
    }

    private void reloadWallpapers() {
        // Stays true afterwards, so each next page is appended to the same adapter.
        refreshing = true;
        loadWallpapers();
    }

    public void refreshAdapter() {
        // A new adapter animates items on their first appearance; while paging, the current
        // adapter is only notified.
        if (!refreshing) {
            wallAdapter = new WallAdapter(getActivity(), wallType, wallpapers, position -> onWallpaperClicked(position));

            AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(wallAdapter);
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
            wallRecycler.setAdapter(animationAdapter);
            updateEmptyState();
        } else {
            wallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        if (wallAdapter != null) {
            // Lets the adapter release its ads.
            wallAdapter.destroyAds();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so items from another page do not remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Typing does nothing; only submit acts.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query reaches SearchWallActivity through a shared static field, not through the
            // intent.
            AppConfig.searchQuery = query;
            Intent intent = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(intent);
            return true;
        }
    };
}
