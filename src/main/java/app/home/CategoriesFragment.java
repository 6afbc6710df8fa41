/*
 * Shows the category grid of one dashboard page and opens a category's wallpapers on tap. Nothing
 * loads in onCreateView. The first time the page becomes visible, setUserVisibleHint calls
 * loadCategories, which fetches categories from the API when the network is up and otherwise reads
 * the stored list. refreshAdapter then builds a new animated adapter over the categories list.
 * Grid taps go to the ActivityHelper's handleItemClick, and openCategory is the listener that
 * helper was built with. The search box filters the adapter in place, so openCategory maps the
 * tapped position back to the full list by category id.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvator.stitchbluekoala.MainActivity;
import com.velvator.stitchbluekoala.R;
import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppPrefs;
import com.velvator.utils.PreferenceStore;
import com.velvator.utils.RecyclerItemClickListener;

import app.wall.CategoryAdapter;

import app.task.CategoryLoadTask;
import app.listener.CategoryCallback;
import app.listener.WallpaperItemListener;
import app.model.Category;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    /**
     * True until the first visible load starts, so swiping back to this page does not load again.
     */
    Boolean firstLoad = true;
    private AppPrefs wallpaperDb;
    private PreferenceStore settingsStore;
    private CategoryAdapter categoryAdapter;
    private ArrayList<Category> categories;
    private RecyclerView categoryRecycler;
    private TextView emptyText;
    private ActivityHelper wallpaperApi;
    /**
     * Set while a request is running, so a second visibility change cannot start a parallel load.
     */
    private Boolean loading = false;
    private CircularProgressBar progressBar;
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // Handed to the ActivityHelper below; this is the route by which a tap ends in
        // openCategory.
        WallpaperItemListener itemListener = (position, tag) -> openCategory(position, tag);
        settingsStore = new PreferenceStore(getActivity());
        wallpaperDb = new AppPrefs(getActivity());
        wallpaperApi = new ActivityHelper(getActivity(), itemListener);
        categories = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyText = rootView.findViewById(R.id.tv_empty_cat);
        categoryRecycler = rootView.findViewById(R.id.rv_cat);

        // Three columns.
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 3);

        categoryRecycler.setLayoutManager(gridManager);

        categoryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
            onCategoryClicked(view, position);
        }));

        // Without this, onCreateOptionsMenu is not called and the search box never appears.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void openCategory(int pos, String tag) {
        // The search filter can narrow the adapter, so the id at the tapped position is looked up
        // in the full categories list instead of using pos directly.
        int clickedPos = findCategoryPosition(categoryAdapter.getCategoryId(pos));
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", categories.get(clickedPos).getId());
        bundle.putString("cname", categories.get(clickedPos).getName());
        bundle.putString("from", "");
        categoryFragment.setArguments(bundle);
        // Uses the parent fragment's manager: the parent is hidden and the category page is added
        // over it in frame_layout. This fragment must therefore be hosted as a child fragment, or
        // getParentFragment() returns null.
        FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
        fragmentTransaction.hide(getParentFragment());
        fragmentTransaction.add(R.id.frame_layout, categoryFragment, categories.get(clickedPos).getName());
        // The category name is both the fragment tag and the back-stack entry name, so Back pops
        // the category page and shows the parent again.
        fragmentTransaction.addToBackStack(categories.get(clickedPos).getName());
        // Allows the commit even after the activity has saved its state, at the cost of losing
        // this transaction if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(categories.get(clickedPos).getName());
    }

    /*
    Recycler Click Listener
     */
    private void onCategoryClicked(View v, int pos) {
        wallpaperApi.handleItemClick(pos, "");
    }

    /*
    Load Categories
    */
    private void loadCategories() {
        // The online path is asynchronous; the offline path below fills the list right away.
        if (wallpaperApi.isNetworkAvailable()) {
            new CategoryLoadTask(getActivity(), new CategoryCallback() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String success, String code, String message, ArrayList<Category> results) {
                    // The task can finish after the fragment has left its activity; in that case
                    // nothing is touched, not even the progress bar.
                    if (getActivity()!=null) {
                        if (success.equals("1")) {
                            // Code "-1" under success "1" is treated as unauthorized access and
                            // only shows a dialog; the list stays unchanged.
                            if (code.equals("-1")) {
                                wallpaperApi.showErrorDialog(getString(R.string.con_error_unauth_access), message);
                            } else {
                                // Appends, relying on setUserVisibleHint having cleared the list
                                // before the request.
                                categories.addAll(results);
                                refreshAdapter();
                            }
                        } else {
                            // A failed request keeps whatever is in the list and only switches
                            // between the empty text and the grid.
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, wallpaperApi.getApiRequest("get_category", 0, "", settingsStore.getWallType(), "", "", "", "", "", "", "", "", "", "")).execute();
        } else {
            // Replaces the list object with the stored copy; when that is null, the adapter is not
            // rebuilt and only the progress bar is hidden.
            categories = wallpaperDb.getCategories();
            if (categories != null) {
                refreshAdapter();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search by id that returns the first match, or 0 when no category has that id.
     * Example: ids [a, b, c] give 2 for c and 0 for x.
     */
    private int findCategoryPosition(String cid) {
        int position = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (cid.equals(categories.get(i).getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void updateEmptyState() {
        // An empty list shows the empty text and hides the grid; otherwise the reverse.
        if (categories.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            categoryRecycler.setVisibility(View.GONE);
        } else {
            categoryRecycler.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override

    public void setUserVisibleHint(boolean visible) {
        // Runs only the first time the page is shown, and only while no load is in flight.
        if (visible && firstLoad && !loading) {
            loading = true;
            firstLoad = false;
            // Cleared and notified before loading, so the old adapter never shows stale rows while
            // the new request runs.
            categories.clear();
            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
            loadCategories();
        }
        super.setUserVisibleHint(visible);
    }

    public void refreshAdapter() {
        // A fresh adapter is built for each load rather than notifying the old one.
        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(categoryAdapter);
        // Items animate only the first time they appear, not when scrolled back into view, over
        // 500 ms with an overshoot tension of 0.9.
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        categoryRecycler.setAdapter(animationAdapter);
        updateEmptyState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so menu items from another page do not remain next to this page's search
        // item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field because the query listener checks whether the search view is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is open, and only once an adapter exists after
            // the first load.
            if (!searchView.isIconified()) {
                if (categoryAdapter != null) {
                    categoryAdapter.getSearchFilter().filter(query);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
            // Returning false leaves the default handling of the text change to the search view.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting adds nothing beyond the live filter; returning true marks the submit as
            // handled.
            return true;
        }
    };
}
