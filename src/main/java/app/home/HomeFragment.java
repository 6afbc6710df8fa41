/*
 * Builds the home screen of a wallpaper app, with a featured carousel, three horizontal rows
 * (recent, latest, popular) and a button that switches the wall type between Portrait, Landscape
 * and Square. onCreateView works out the wall type from the enabled types and the stored
 * preference, sizes the carousel and row indicators, then calls loadWallpapers. That method
 * fetches everything from the server or reads the local store, fills the shared lists and hands
 * them to bindAdapters, which builds the adapters and shows or hides each section. Clicks come
 * back through ActivityHelper into openWallpaperList, which copies the chosen section into the
 * static AppConfig.detailList before opening the details screen.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.velvator.stitchbluekoala.MainActivity;
import com.velvator.stitchbluekoala.R;
import com.velvator.stitchbluekoala.SearchWallActivity;
import com.velvator.stitchbluekoala.WallPaperDetailsActivity;
import com.velvator.utils.AppConfig;
import com.velvator.utils.AppPrefs;
import com.velvator.utils.ActivityHelper;
import com.velvator.utils.PreferenceStore;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import app.wall.asynctask.FavoriteTask;
import app.asynctask.HomeLoadTask;
import app.wall.interfaces.FavoriteCallback;
import app.interfaces.HomeLoadCallback;
import app.model.Category;
import app.items.FeaturedItem;
import app.wall.items.Wallpaper;
import app.wall.CategoryAdapter;
import app.wall.HomeImageAdapter;
import com.github.amlcurran.showcaseview.ShowcaseView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import java.util.ArrayList;

public class HomeFragment extends Fragment
{
	private RecyclerView recentRecycler, latestRecycler, popularRecycler;
	/**
	 * featuredList is read by index in HomePagerAdapter and in toggleFavorite, so it must still
	 * match the carousel's page positions. On the offline path all four lists are replaced with
	 * new objects rather than cleared.
	 */
	private ArrayList<Wallpaper> recentList, latestList, popularList, featuredList;
	private View recentIndicator, latestIndicator, popularIndicator;
	private HomeImageAdapter recentAdapter, latestAdapter, popularAdapter;
	private FloatingActionButton wallTypeFab;
	private LinearLayout recentSection, latestSection, popularSection;
	private Button recentAllButton, latestAllButton, popularAllButton;
	private ActivityHelper navigator;
	private LinearLayout contentLayout;
	private CircularProgressBar loadingBar;
	/**
	 * Set to true in onCreateView when at most one wall type is enabled; bindAdapters then skips
	 * the delayed wall-type guide.
	 */
	private Boolean showcaseSkipped = false;
	private HomePagerAdapter pagerAdapter;
	private EnchantedViewPager featuredPager;
	/**
	 * Local store. It supplies the recent ids sent with the online request and all section data
	 * when there is no network.
	 */
	private AppPrefs wallpaperDb;
	private PreferenceStore wallTypePrefs;
	private ShowcaseView showcase;
	private ArrayList<Category> categories;
	private CategoryAdapter categoryAdapter;


	public HomeFragment()
	{
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		view = inflater.inflate(R.layout.fragment_home, container, false);

		wallpaperDb = new AppPrefs(getActivity());
		wallpaperDb.init();
		wallTypePrefs  = new PreferenceStore(getActivity());

		// Item clicks handed to navigator.handleItemClick come back here with a position and a
		// section key. The keys "featured", "recent", "latest" and "popular" used in this class
		// match the cases in openWallpaperList.
		navigator = new ActivityHelper(getActivity(), (pos, from) -> openWallpaperList(pos, from));

		featuredList = new ArrayList<>();
		recentList = new ArrayList<>();
		latestList = new ArrayList<>();
		popularList = new ArrayList<>();
		categories = new ArrayList<>();

		wallTypeFab = view.findViewById(R.id.fab_wallType);
		String wallType;
		// The three-part test reduces to portrait enabled plus landscape or square. Only then is
		// the stored preference kept as it is.
		if ((AppConfig.portraitEnabled && AppConfig.landscapeEnabled && AppConfig.squareEnabled) ||
		(AppConfig.portraitEnabled && AppConfig.landscapeEnabled) ||
		(AppConfig.portraitEnabled && AppConfig.squareEnabled))
		{
			showcaseSkipped = false;
			wallType = wallTypePrefs.getWallType();
		}
		else if ((AppConfig.squareEnabled && AppConfig.landscapeEnabled))
		{
			showcaseSkipped = false;
			// Portrait is not available here, fall back to landscape
			if (wallTypePrefs.getWallType().equals("Portrait"))
			{
				wallType = "Landscape";
			}
			else
			{
				wallType = wallTypePrefs.getWallType();
			}
		}
		else
		{
			// At most one type is enabled, so there is nothing to toggle: the only enabled type is
			// forced, the button is hidden and the guide is skipped. With no type enabled the
			// value becomes an empty string, which matches no case in updateWallTypeIcon or
			// onWallTypeClick.
			showcaseSkipped = true;
			if (AppConfig.portraitEnabled)
			{
				wallType = "Portrait";
			}
			else if (AppConfig.landscapeEnabled)
			{
				wallType = "Landscape";
			}
			else
			{
				wallType = AppConfig.squareEnabled ? "Square" : "";
			}
			wallTypeFab.setVisibility(View.GONE);
		}
		// Writing the resolved value back means every later read, for sizes, icon, requests and
		// adapters, sees the same type.
		wallTypePrefs.setWallType(wallType);
		updateWallTypeIcon();

		wallTypeFab.setOnClickListener(this::onWallTypeClick);

		recentSection = view.findViewById(R.id.ll_recent);
		latestSection = view.findViewById(R.id.ll_latest);
		popularSection = view.findViewById(R.id.ll_popular);

		recentAllButton = view.findViewById(R.id.button_recent_all);
		latestAllButton = view.findViewById(R.id.button_latest_all);
		popularAllButton = view.findViewById(R.id.button_popular_all);

		recentIndicator = view.findViewById(R.id.view_recent);
		latestIndicator = view.findViewById(R.id.view_latest);
		popularIndicator = view.findViewById(R.id.view_popular);

		recentRecycler = view.findViewById(R.id.rv_home_recent);
		recentRecycler.setHasFixedSize(true);
		LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recentRecycler.setLayoutManager(recentLayoutManager);

		latestRecycler = view.findViewById(R.id.rv_home_latest);
		latestRecycler.setHasFixedSize(true);
		LinearLayoutManager latestLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		latestRecycler.setLayoutManager(latestLayoutManager);

		popularRecycler = view.findViewById(R.id.rv_home_popular);
		popularRecycler.setHasFixedSize(true);
		LinearLayoutManager popularLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		popularRecycler.setLayoutManager(popularLayoutManager);

		contentLayout = view.findViewById(R.id.ll_main_home);
		loadingBar = view.findViewById(R.id.pb_home);
		// A shared static flag, reset each time this view is created.
		AppConfig.homeShown = false;
		popularAllButton.setOnClickListener(this::onPopularAllClick);
		latestAllButton.setOnClickListener(this::onLatestAllClick);
		recentAllButton.setOnClickListener(this::onRatedAllClick);

		featuredPager = view.findViewById(R.id.infinitViewPager);
		featuredPager.useAlpha();
		featuredPager.useScale();

		// Both calls read the wall type stored above. Sizing comes first so the carousel has its
		// final height before the adapters are bound.
		updateImageSizes();
		loadWallpapers();
		this.setHasOptionsMenu(true);
		return view;
	}


	/**
	 * Sets the carousel height and the indicator bar size from the current wall type. With a 2000
	 * px tall screen, portrait gives 1100 px and landscape 600 px. Square uses the screen width
	 * minus 200, so 1080 px wide gives 880 px. A value that matches none of the three string
	 * resources gets the same 55% and 230 dp as the first branch.
	 */
	private void updateImageSizes()
	{
		Resources r = getResources();
		int height = 0;
		int indiHeight = 0;
		int padding = 0;
		LinearLayout.LayoutParams lParams = null;
		RelativeLayout.LayoutParams rParams;
		if (wallTypePrefs.getWallType().equals(getString(R.string.notused_portrait)))
		{
			height = (int) (navigator.getScreenHeight() * .55);
			indiHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());
			padding = 50;
			lParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		else if (wallTypePrefs.getWallType().equals(getString(R.string.notused_landscape)))
		{
			height = (int) (navigator.getScreenHeight() * .30);
			indiHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, r.getDisplayMetrics());
			padding = 50;
			lParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		else if (wallTypePrefs.getWallType().equals(getString(R.string.notused_square)))
		{
			height = navigator.getScreenWidth();
			indiHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics());
			padding = 50;
			lParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height - 200);
		}
		else
		{
			height = (int) (navigator.getScreenHeight() * .55);
			indiHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());
			padding = 50;
			lParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		// The 50 px top and bottom margins apply in every branch.
		lParams.setMargins(0, padding, 0, padding);
		featuredPager.setLayoutParams(lParams);

		// Indicators are 90 px wide, with a height in dp converted to pixels. They are pinned to
		// the right/end edge of their parent. One params object is shared by all three views.
		rParams = new RelativeLayout.LayoutParams(90, indiHeight);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_END);

		popularIndicator.setLayoutParams(rParams);
		latestIndicator.setLayoutParams(rParams);
		recentIndicator.setLayoutParams(rParams);

	}

	/**
	 * The online path works asynchronously: onStart empties the lists and shows the spinner, and
	 * onLoaded refills them. The offline path fills them at once and binds right away.
	 */
	private void loadWallpapers()
	{
		// If online, fetch data from server, otherwise load saved data
		if (navigator.isNetworkAvailable())
		{
			// Asks for "get_home" with the ids of recently viewed wallpapers for the current type,
			// the wall type itself and the current user's id. All other fields are left empty.
			HomeLoadTask homeLoadTask = new HomeLoadTask(getActivity(), new HomeLoadCallback()
			{
				@Override
				public void onStart()
				{
					// Clears the shared color list together with the section lists, so results
					// from a previous wall type do not pile up when onLoaded appends.
					AppConfig.colorList.clear();
					featuredList.clear();
					recentList.clear();
					latestList.clear();
					popularList.clear();
					categories.clear();
					if (pagerAdapter != null)
					{
						// The carousel's count comes from featuredList, which was just emptied, so
						// the pager is told to drop its pages now.
						pagerAdapter.notifyDataSetChanged(); // Refresh featured pager
					}
					contentLayout.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoaded(String success, ArrayList<Wallpaper> featured, ArrayList<Wallpaper> latest, ArrayList<Wallpaper> popular, ArrayList<Wallpaper> recent, ArrayList<Category> categoryList, ArrayList<FeaturedItem> colors)
				{
					// If the fragment is no longer attached when the task finishes, the results
					// are dropped and nothing is bound.
					if(getActivity() != null)
					{
						featuredList.addAll(featured);
						latestList.addAll(latest);
						popularList.addAll(popular);
						recentList.addAll(recent);
						categories.addAll(categoryList);
						AppConfig.colorList.addAll(colors);
						bindAdapters();
					}
				}
			}, navigator.getApiRequest("get_home", 0, wallpaperDb.getRecentIds(wallTypePrefs.getWallType(), ""), wallTypePrefs.getWallType(), "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), ""));

			homeLoadTask.execute();
		}
		else
		{
			// Load 10 recent wallpapers
			recentList = wallpaperDb.getRecentWallpapers(wallTypePrefs.getWallType(), "", "10");
			// Load data for featured section
			featuredList = wallpaperDb.getWallpapersByType("featured", "", wallTypePrefs.getWallType(), "");
			// Load data for latest section
			latestList = wallpaperDb.getWallpapersByType("latest", "", wallTypePrefs.getWallType(), "");
			// Load data for popular section
			popularList = wallpaperDb.getWallpapersByType("latest", "views", wallTypePrefs.getWallType(), "");

			// Categories are read from the store as well. bindAdapters runs right away because no
			// task is involved.
			categories = wallpaperDb.getCategories();
			bindAdapters();
		}
	}


	/**
	 * Hides the guide overlay if it is on screen. Any exception from the overlay is printed and
	 * ignored, so callers always go on to their own work.
	 */
	private void dismissShowcase()
	{
		try
		{
			if (showcase != null)
			{
				if (showcase.isShowing())
				{
					showcase.hide();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles clicks routed back from ActivityHelper. Each wallpaper section copies its own list
	 * into the static AppConfig.detailList and passes the tapped index as "pos", so the details
	 * screen sees the same ordering as the row.
	 */
	private void openWallpaperList(int pos, String from)
	{
		dismissShowcase();
		Intent intent;
		switch (from)
		{
			case "featured":
				// If featured section clicked, open Wallpaper Details Activity
				intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
				AppConfig.detailList.clear();
				AppConfig.detailList.addAll(featuredList);

				intent.putExtra("pos", pos);
				intent.putExtra("page", 0);
				startActivity(intent);
				break;
			case "recent":
				// If recent section clicked, open Wallpaper Details Activity
				intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
				AppConfig.detailList.clear();
				AppConfig.detailList.addAll(recentList);

				intent.putExtra("pos", pos);
				intent.putExtra("page", 0);
				startActivity(intent);
				break;
			case "latest":

				// If latest section clicked, open Wallpaper Details Activity
				intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
				AppConfig.detailList.clear();
				AppConfig.detailList.addAll(latestList);

				intent.putExtra("pos", pos);
				intent.putExtra("page", 0);
				startActivity(intent);
				break;
			case "popular":

				// If popular section clicked, open Wallpaper Details Activity
				intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
				AppConfig.detailList.clear();
				AppConfig.detailList.addAll(popularList);

				intent.putExtra("pos", pos);
				intent.putExtra("page", 0);
				startActivity(intent);
				break;
			// Opens the category at pos on top of this screen. It needs categories to hold that
			// index and this fragment to sit inside a parent fragment whose manager owns
			// R.id.frame_layout. The category name serves as tag, back-stack name and action bar
			// title.
			case "cat":
				Fragment fragment = new CategoryFragment();
				Bundle b = new Bundle();
				b.putString("cid", categories.get(pos).getId());
				b.putString("cname", categories.get(pos).getName());
				b.putString("from", "");
				fragment.setArguments(b);
				FragmentTransaction transaction = this.getParentFragment().getFragmentManager().beginTransaction();
				transaction.hide(getParentFragment());
				transaction.add(R.id.frame_layout, fragment, categories.get(pos).getName());
				transaction.addToBackStack(categories.get(pos).getName());
				transaction.commit();
				((MainActivity) getActivity()).getSupportActionBar().setTitle(categories.get(pos).getName());
				break;
		}
	}

	/**
	 * Moves to the next enabled wall type, then refreshes the icon, sizes and data, in that order.
	 */
	private void onWallTypeClick(View view)
	{
		try
		{
			// Reset the first-load flag on the other pages
			((WallpaperListFragment) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 1)).firstLoad = true;
			((WallpaperListFragment) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 2)).firstLoad = true;
			((WallpaperListFragment) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 3)).firstLoad = true;
			((CategoriesFragment) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 4)).firstLoad = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		dismissShowcase();
		// Change wall type value to next
		switch (wallTypePrefs.getWallType())
		{
			case "Portrait":
				if (AppConfig.landscapeEnabled)
				{
					wallTypePrefs.setWallType("Landscape");
				}
				else if (AppConfig.squareEnabled)
				{
					wallTypePrefs.setWallType("Square");
				}
				break;
			case "Landscape":
				if (AppConfig.squareEnabled)
				{
					wallTypePrefs.setWallType("Square");
				}
				else if (AppConfig.portraitEnabled)
				{
					wallTypePrefs.setWallType("Portrait");
				}
				break;
			case "Square":
				if (AppConfig.portraitEnabled)
				{
					wallTypePrefs.setWallType("Portrait");
				}
				else if (AppConfig.landscapeEnabled)
				{
					wallTypePrefs.setWallType("Landscape");
				}
				break;
		}
		updateWallTypeIcon(); // Change image according to new wall type
		updateImageSizes();
		loadWallpapers(); // Load images according to new wall type
	}

	private void onPopularAllClick(View view)
	{
		try
		{
			// Show all popular wallpapers by switching to popular page of pager adapter
			ViewPager vp = DashboardFragment.viewPager;
			if (vp != null)
			{
				// Page 1 of the dashboard pager, titled as popular. If the pager is null nothing
				// happens.
				vp.setCurrentItem(1);
				((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_popular));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void onLatestAllClick(View view)
	{
		try
		{
			// Show all latest wallpapers by switching to latest page of pager adapter
			ViewPager vp = DashboardFragment.viewPager;
			if (vp != null)
			{
				// Page 2 of the dashboard pager, titled as latest.
				vp.setCurrentItem(2);
				((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_latest));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Wired to the recent row's "all" button. It switches to dashboard page 3 and sets the rated
	 * title.
	 */
	private void onRatedAllClick(View view)
	{
		try
		{
			// Show all rated wallpapers by switching to rated page of pager adapter
			ViewPager vp = DashboardFragment.viewPager;
			if (vp != null)
			{
				vp.setCurrentItem(3);
				((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_rated));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void openRecentWallpaper(int pos)
	{
		// Open Wallpaper Details Activity when a wallpaper from recent section clicked
		navigator.handleItemClick(pos, "recent");
	}

	private void openLatestWallpaper(int pos)
	{
		// Open Wallpaper Details Activity when a wallpaper from latest section clicked
		navigator.handleItemClick(pos, "latest");
	}

	private void openPopularWallpaper(int pos)
	{
		// Open Wallpaper Details Activity when a wallpaper from popular section clicked
		navigator.handleItemClick(pos, "popular");
	}

	// Show guide with highlight on wall type icon
	private void showWallTypeShowcase()
	{
		if (!isAdded())
		{
			return;
		}
		String message = "";
		String wallType = wallTypePrefs.getWallType();
		ShowcaseView.Builder sequence;
		long shotId;
		switch (wallType)
		{
			case "Portrait":
				if (AppConfig.landscapeEnabled)
				{
					message = getString(R.string.notused_click_chage_landscape);
				}
				else if (AppConfig.squareEnabled)
				{
					message = getString(R.string.notused_click_chage_square);
				}
				sequence = new ShowcaseView.Builder(getActivity());
				sequence.withMaterialShowcase();
				sequence.setStyle(R.style.CustomShowcaseTheme);
				sequence.setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(wallTypeFab));
				sequence.setContentTitle(getString(R.string.notused_toggle_wall_type));
				sequence.setContentText(message);
				sequence.hideOnTouchOutside();
				shotId = 111;
				break;
			case "Landscape":
				if (AppConfig.squareEnabled)
				{
					message = getString(R.string.notused_click_chage_square);
				}
				else if (AppConfig.portraitEnabled)
				{
					message = getString(R.string.notused_click_chage_portrait);
				}
				sequence = new ShowcaseView.Builder(getActivity());
				sequence.withMaterialShowcase();
				sequence.setStyle(R.style.CustomShowcaseTheme);
				sequence.setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(wallTypeFab));
				sequence.setContentTitle(getString(R.string.notused_toggle_wall_type));
				sequence.setContentText(message);
				sequence.hideOnTouchOutside();
				shotId = 222;
				break;
			case "Square":
				if (AppConfig.portraitEnabled)
				{
					message = getString(R.string.notused_click_chage_portrait);
				}
				else if (AppConfig.landscapeEnabled)
				{
					message = getString(R.string.notused_click_chage_landscape);
				}
				sequence = new ShowcaseView.Builder(getActivity());
				sequence.withMaterialShowcase();
				sequence.setStyle(R.style.CustomShowcaseTheme);
				sequence.setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(wallTypeFab));
				sequence.setContentTitle(getString(R.string.notused_toggle_wall_type));
				sequence.setContentText(message);
				sequence.hideOnTouchOutside();
				shotId = 333;
				break;
			default:
				return;
		}
		// Each wall type has its own single-shot id, so the library shows each type's guide once
		// rather than once overall.
		sequence.singleShot(shotId);
		showcase = sequence.build();
		showcase.hideButton();
		showcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
	}

	/**
	 * Both liking and unliking send the same request. The server's reply decides the new state,
	 * which is stored on the featured item. A reply whose status is not "1" changes nothing and
	 * shows no message. Users who are not logged in get the login prompt, and users without a
	 * connection get a toast.
	 */
	private void toggleFavorite(int pos, RelativeLayout rl)
	{
		// Check user logged in
		if (AppConfig.isLogged)
		{
			// Check device has active internet connection
			if (navigator.isNetworkAvailable())
			{
				FavoriteTask favoriteTask = new FavoriteTask(new FavoriteCallback()
				{
					@Override
					public void onStart()
					{}

					@Override
					public void onEnd(String status, String favorite, String message)
					{
						if (status.equals("1"))
						{
							// Mark wallpaper as faourite based on server response
							if (favorite.equals("1"))
							{
								featuredList.get(pos).setFavorite(true);
							}
							else
							{
								featuredList.get(pos).setFavorite(false);
							}
							// Show status message
							navigator.showSnackBar(rl, message);
						}
					}

				}, navigator.getApiRequest("favorite_post", 0, featuredList.get(pos).getId(), "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "wallpaper"));

				favoriteTask.execute();

			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.con_internet_not_connected), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			navigator.showLoginPrompt();
		}
	}


	/**
	 * Builds new row adapters on each call, so they always wrap the current list objects,
	 * including the ones the offline path replaces. Each row slides in from the right once, over
	 * 500 ms, with an overshoot tension of 0.9. The carousel adapter is created once; later calls
	 * refresh it and go back to the first page.
	 */
	private void bindAdapters()
	{
		recentAdapter = new HomeImageAdapter(getActivity(), wallTypePrefs.getWallType(), recentList, pos -> openRecentWallpaper(pos));
		AnimationAdapter recentAnimatedAdapter;
		recentAnimatedAdapter = new jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter(recentAdapter);
		recentAnimatedAdapter.setFirstOnly(true);
		recentAnimatedAdapter.setDuration(500);
		recentAnimatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
		recentRecycler.setAdapter(recentAnimatedAdapter);


		latestAdapter = new HomeImageAdapter(getActivity(), wallTypePrefs.getWallType(), latestList, pos -> openLatestWallpaper(pos));
		AnimationAdapter latestAnimatedAdapter;
		latestAnimatedAdapter = new jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter(latestAdapter);
		latestAnimatedAdapter.setFirstOnly(true);
		latestAnimatedAdapter.setDuration(500);
		latestAnimatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
		latestRecycler.setAdapter(latestAnimatedAdapter);

		popularAdapter = new HomeImageAdapter(getActivity(), wallTypePrefs.getWallType(), popularList, pos -> openPopularWallpaper(pos));
		AnimationAdapter popularAnimatedAdapter;
		popularAnimatedAdapter = new jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter(popularAdapter);
		popularAnimatedAdapter.setFirstOnly(true);
		popularAnimatedAdapter.setDuration(500);
		popularAnimatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
		popularRecycler.setAdapter(popularAnimatedAdapter);

		categoryAdapter = new CategoryAdapter(getActivity(), categories);
		AnimationAdapter categoryAnimatedAdapter;
		categoryAnimatedAdapter = new jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter(categoryAdapter);
		categoryAnimatedAdapter.setFirstOnly(true);
		categoryAnimatedAdapter.setDuration(500);
		categoryAnimatedAdapter.setInterpolator(new OvershootInterpolator(.9f));

		// getCount and instantiateItem read the outer featuredList field, so a refresh picks up
		// both cleared and replaced lists.
		if (pagerAdapter == null)
		{
			pagerAdapter = new HomePagerAdapter();
			pagerAdapter.enableCarrousel();
			featuredPager.setAdapter(pagerAdapter);
		}
		else
		{
			pagerAdapter.notifyDataSetChanged();
			featuredPager.setCurrentItem(0);
		}
		updateSectionVisibility();
		// Show wall type guide
		if (!showcaseSkipped)
		{
			// The guide is delayed two seconds.
			new Handler().postDelayed(this::showWallTypeShowcase, 2000);
		}
	}

	/**
	 * Replaces the spinner with the content. The recent row needs at least two items, so a single
	 * recent wallpaper hides it. The latest and popular rows and the carousel need only one.
	 */
	private void updateSectionVisibility()
	{
		// Show content and hide progress bar
		contentLayout.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);

		if (recentList.size() < 2)
		{
			recentSection.setVisibility(View.GONE);
		}
		else
		{
			recentSection.setVisibility(View.VISIBLE);
		}

		if (latestList.size() == 0)
		{
			latestSection.setVisibility(View.GONE);
		}
		else
		{
			latestSection.setVisibility(View.VISIBLE);
		}

		if (popularList.size() == 0)
		{
			popularSection.setVisibility(View.GONE);
		}
		else
		{
			popularSection.setVisibility(View.VISIBLE);
		}

		if (featuredList.size() == 0)
		{
			featuredPager.setVisibility(View.GONE);
		}
		else
		{
			featuredPager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the button icon for the three known types. An empty or unknown type keeps whatever icon
	 * was there.
	 */
	@SuppressLint("UseCompatLoadingForDrawables")
	private void updateWallTypeIcon()
	{
		String curWallType = wallTypePrefs.getWallType();
		switch (curWallType)
		{
			case "Portrait":
				wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_portrait));
				break;
			case "Landscape":
				wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_landscape));
				break;
			case "Square":
				wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_square));
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clears the menu first so items from other fragments do not stay next to the search
		// action.
		menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
		menu.findItem(R.id.menu_search)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM |
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
				);

		((androidx.appcompat.widget.SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(searchListener);
		super.onCreateOptionsMenu(menu, inflater);
	}


	/**
	 * A submitted query is stored in the static AppConfig.searchQuery for the search screen to
	 * read, and returning true marks it as handled. Text changes return false, so the view's
	 * default handling applies.
	 */
	private androidx.appcompat.widget.SearchView.OnQueryTextListener searchListener = new androidx.appcompat.widget.SearchView.OnQueryTextListener()
	{
		@Override
		public boolean onQueryTextChange(String s)
		{
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String newText)
		{
			AppConfig.searchQuery = newText;
			Intent intent = new Intent(getActivity(), SearchWallActivity.class);
			startActivity(intent);
			return true;
		}
	};

	// Feature section View Pager Adapter
	private class HomePagerAdapter extends com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter
	{
		private LayoutInflater inflater;

		private HomePagerAdapter()
		{
			super(featuredList);
			inflater = HomeFragment.this.getLayoutInflater();
		}
		@Override
		public int getCount()
		{
			return featuredList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			View view = inflater.inflate(R.layout.layout_viewpager_home, container, false);
			RoundedImageView wallImageView = view.findViewById(R.id.iv_vp_home);
			TextView categoryTextView = view.findViewById(R.id.tv_pager_cat);
			RelativeLayout rl = view.findViewById(R.id.rl);
			LikeButton button = view.findViewById(R.id.button_pager_fav);
			// The heart starts from the stored favorite flag, which toggleFavorite updates after
			// the server replies.
			button.setLiked(featuredList.get(position).isFavorite());
			// Logged-in users get like and unlike listeners that both call toggleFavorite with
			// this page's position. Others get a plain click that prompts login.
			if (AppConfig.isLogged)
			{
				button.setOnLikeListener(new com.like.OnLikeListener()
				{
					@Override
					public void liked(LikeButton likeButton)
					{
						try
						{
							toggleFavorite(position, rl);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void unLiked(LikeButton lb)
					{
						try
						{
							toggleFavorite(position, rl);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			else
			{
				button.setOnClickListener(this::promptLogin);
			}

			categoryTextView.setText(featuredList.get(position).getCategoryName());
			RequestCreator picassoInstance;
			// The second argument to getImageUrl joins the home menu string with the current wall
			// type.
			picassoInstance = Picasso.get().load(navigator.getImageUrl(featuredList.get(position).getImage(), getString(R.string.menu_home).concat(wallTypePrefs.getWallType())));
			picassoInstance.placeholder(R.drawable.icon_placeholder_wall);

			picassoInstance.into(wallImageView);
			rl.setOnClickListener(v -> onFeaturedClick(position));
			// The tag joins a fixed prefix and the position, so position 3 is tagged
			// "ENCHANTED_VIEWPAGER_POSITION3".
			view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}


		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
			// That is how a cleared list or a new wall type reaches the carousel.
			return POSITION_NONE;
		}

		private void promptLogin(View v)
		{
			// Show user login dialog
			if (!AppConfig.isLogged)
			{
				navigator.showLoginPrompt();
			}
		}

		private void onFeaturedClick(int position)
		{
			// Open Wallpaper Details Activity from featured list
			navigator.handleItemClick(position, "featured");
		}
	}

}
