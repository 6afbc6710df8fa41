/*
 * Hosts the five main pages in a ViewPager and keeps it in step with a bottom navigation bar.
 * Swiping selects the matching nav item, and selecting a nav item moves the pager and sets the
 * toolbar title, so every change passes through navListener. DashboardPagerAdapter creates the
 * pages on the child fragment manager, so each page's getParentFragment is this fragment. Those
 * pages load lazily from setUserVisibleHint, which the single-argument FragmentPagerAdapter
 * constructor keeps calling as pages become current.
 */
package app.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velvator.stitchbluekoala.MainActivity;
import com.velvator.stitchbluekoala.R;

public class DashboardFragment extends Fragment {

    /**
     * Static, so all instances share one pager and one nav bar, and each onCreateView overwrites
     * them.
     */
    public static ViewPager viewPager;
    public static BottomNavigationView bottomNav;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        DashboardPagerAdapter adapterViewPager = new DashboardPagerAdapter(getChildFragmentManager());
        viewPager = rootView.findViewById(R.id.vp_bottom);
        viewPager.setAdapter(adapterViewPager);
        // There are five pages, so a limit of 5 keeps every page alive once created and none is
        // rebuilt when the user jumps between far tabs.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps page index to nav item. setSelectedItemId fires navListener, which also
                // sets the title when the user swipes.
                switch (position) {
                    case 0:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_home);
                        break;
                    case 1:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_popular);
                        break;
                    case 2:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_latest);
                        break;
                    case 3:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_rated);
                        break;
                    case 4:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_cat);
                        break;
                }
            }
        });

        // Assigned after the page listener is added; that listener only runs on later page
        // changes, by which time bottomNav is set.
        bottomNav = rootView.findViewById(R.id.navigation_bottom);
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        setHasOptionsMenu(true);

        return rootView;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {


        @Override
        @SuppressLint("NonConstantResourceId")
        public boolean onNavigationItemSelected(MenuItem item) {
            // Maps nav item to page index, the inverse of onPageSelected; returning true shows the
            // item as selected.
            switch (item.getItemId()) {
                case R.id.nav_bottom_home:
                    viewPager.setCurrentItem(0);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_home));
                    return true;
                case R.id.nav_bottom_popular:
                    viewPager.setCurrentItem(1);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_popular));
                    return true;
                case R.id.nav_bottom_latest:
                    viewPager.setCurrentItem(2);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_latest));
                    return true;
                case R.id.nav_bottom_rated:
                    viewPager.setCurrentItem(3);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_rated));
                    return true;
                case R.id.nav_bottom_cat:
                    viewPager.setCurrentItem(4);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_categories));
                    return true;
            }
            // Unknown ids are not selected.
            return false;
        }
    };

    public class DashboardPagerAdapter extends FragmentPagerAdapter {

        DashboardPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            // Page order matches the nav bar. Pages 1, 2 and 3 pass sort numbers 1 (most viewed),
            // 0 (latest) and 2 (most rated), which WallpaperListFragment turns into API actions.
            switch (position) {
                case 0:
                    return new HomeFragment();
                case 1:
                    return WallpaperListFragment.newInstance(1);
                case 2:
                    return WallpaperListFragment.newInstance(0);
                case 3:
                    return WallpaperListFragment.newInstance(2);
                case 4:
                    return new CategoriesFragment();
                // Never reached while getCount returns 5.
                default:
                    return new HomeFragment();
            }
        }
    }

}
