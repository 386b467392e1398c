/*
 * Shows one menu section as pages in a ViewPager, reading which section to show from static fields
 * in Constants and loading its categories, HTML tabs or notice categories from the local database.
 * The view is inflated into the static field v, and onViewCreated styles the header and calls
 * initUI. initUI starts loadDataFromDB, so fetchDataFromDB runs on a pool thread and initComponent
 * later runs on the main thread with its results. initComponent picks an adapter and may build a
 * row of segmented category buttons; it then shows the pager, opens a lone place directly, jumps
 * to a business list or shows a no-result view. Search text and the A-Z or by-location sort choice
 * reach the pages through the filterOptionChange LiveData, which is handed to every adapter built
 * here, while static fields such as selectedCategory, Cat_Pos, SubCat_Pos and subCategory_id carry
 * the selection between instances and other screens.
 */
package com.my.city.app.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.CityHallDetailFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.PlaceDetailFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.Places;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.common.placehotspot.PlaceHotSpotFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.pageradapter.CommonViewpagerFragmentAdapter;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomAutoCompleteTextView;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display the categories of a menu section as tabbed
 * pages.
 */
public class CommonFragment extends BaseFragment {

	/**
	 * Static, so it outlives this fragment instance: it is set true once a section holding exactly
	 * one place has opened that place, so that the next load of a one-place section closes this
	 * screen instead of opening the place again (see initComponent).
	 */
	public static boolean isOpenPlaceDetailPageOnLaunch;

	/**
	 * Background frame around the segmented category buttons; initComponent makes it visible only
	 * for the subcategory layout of sections other than ReportIssue and businesses.
	 */
	private FrameLayout frameLayout;
	private LinearLayout menuTab_Container;
	private CommonViewpagerFragmentAdapter mAdapter;
	/**
	 * Categories whose parent is Constants.parent_id; each becomes a page, or a segmented button
	 * when any of them has subcategories.
	 */
	private List<Category> categories;
	private List<HtmlTab> htmlTabs;
	/**
	 * Loaded only when Constants.isCategoryClicked is set and Cat_Pos is inside categories; only a
	 * size of exactly one changes what initComponent does.
	 */
	private List<Places> mPlaces_Content;
	/**
	 * Loaded under the same conditions as mPlaces_Content; a size of exactly one keeps the pager
	 * shown instead of opening a place.
	 */
	private List<CityHall> cityHallArray;

	public ViewPager mPager;
	private TabLayout tabLayout;
	// Drawables
	private GradientDrawable leftCorner_dark, leftCorner_light;
	/**
	 * Tinted in initDrawable: the light variants with Constants.topBar_Color for unselected end
	 * buttons, the dark variants with Constants.calendar_Light for the selected end button.
	 */
	private GradientDrawable rightcorner_dark, rightcorner_light;
	/**
	 * Tinted with Constants.font_color and used as the background of menuTab_Container.
	 */
	private GradientDrawable tabContainerDrawable;

	/**
	 * Static view set in onCreateView; onPostExecute passes this field to initComponent, so the
	 * most recently inflated view is the one used.
	 */
	public static View v;
	/**
	 * Banner shown by setStandAloneHeaders only for businesses sections, in place of the tab
	 * strip.
	 */
	public static CustomTextView standAloneTitle;

	/**
	 * Segmented buttons in category order; recreated empty by each fetchDataFromDB, filled by
	 * initComponent and restyled by tabButtonClick.
	 */
	private List<LinearLayout> tab_Buttons;
	/**
	 * Carries a Bundle with the keys sort, search and pos to the pages; this one instance is
	 * passed to each adapter constructed here.
	 */
	private MutableLiveData<Bundle> filterOptionChange = new MutableLiveData<>();
	private List<NoticeCategory> noticeCategories;

	/**
	 * Set by onPause unless the pause came from the image gallery or a phone call, and cleared by
	 * onResume.
	 */
	boolean isPaused = false;

	public static List<FragmentBackLoadListener> fragmentBackLoadListeners = new ArrayList<>();

	/**
	 * Appends without a duplicate check, so registering the same listener twice stores it twice in
	 * the static list shared by all instances.
	 */
	public static void registerChildLoadListener(FragmentBackLoadListener loadListener) {
		fragmentBackLoadListeners.add(loadListener);
	}

	private String TAG = "CommonFragment";
	/**
	 * Static flag, true when at least one category of the current section has subcategories; it
	 * chooses between the flat and the segmented layout.
	 */
	public static boolean HAS_SUB = false;

	/**
	 * Index into categories of the selected segmented button; static, so it persists across
	 * instances, and fetchDataFromDB resets it to 0 when it falls outside the current list.
	 */
	public static int selectedCategory = 0;
	/**
	 * Page index chosen by setdecidedFragment from the target subcategory id; -1 when the id was
	 * not found.
	 */
	public static int selectedSubCategory = 0;
	/**
	 * Subcategories of the category at selectedCategory; they become the pages of the segmented
	 * layout.
	 */
	private List<SubCategory> selectedCategoryData;

	/**
	 * Overwritten for each category in fetchDataFromDB's loop, so it ends holding the last
	 * category's id.
	 */
	private String CatId = "";
	private String parentName = "";
	private String parentId = "";

	/**
	 * Initializing the drawables and the content
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drawables are built on a pool thread, so they may still be unassigned when onCreate
		// returns.
		initDrawableAsyncProcess();
		Constants.manageContent_ApiCall();
	}

	/**
	 * Runs initDrawable on AsyncTask's thread pool; nothing happens when it completes.
	 */
	private void initDrawableAsyncProcess() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				initDrawable();
				return null;
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Each corner shape is loaded twice from the same resource so that a light copy and a dark
	 * copy can carry different tints; a missing resource is logged, and any field not yet assigned
	 * stays null.
	 */
	private void initDrawable() {

		/* Initializing drawables */
		try {
			leftCorner_light = (GradientDrawable) getResources()
					.getDrawable(R.drawable.left_corner_slate);
			leftCorner_dark = (GradientDrawable) getResources().getDrawable(
					R.drawable.left_corner_slate);
			leftCorner_light.setColorFilter(Constants.topBar_Color,
					PorterDuff.Mode.SRC_ATOP);
			leftCorner_dark.setColorFilter(Constants.calendar_Light,
					PorterDuff.Mode.SRC_ATOP);
			rightcorner_light = (GradientDrawable) getResources().getDrawable(
					R.drawable.right_corner_slate);
			rightcorner_dark = (GradientDrawable) getResources().getDrawable(
					R.drawable.right_corner_slate);
			rightcorner_light.setColorFilter(Constants.topBar_Color,
					PorterDuff.Mode.SRC_ATOP);
			rightcorner_dark.setColorFilter(Constants.calendar_Light,
					PorterDuff.Mode.SRC_ATOP);

			tabContainerDrawable = (GradientDrawable) getResources()
					.getDrawable(R.drawable.rounded_slate_shape);
			tabContainerDrawable.setColorFilter(Constants.font_color,
					PorterDuff.Mode.SRC_ATOP);
		} catch (Resources.NotFoundException e) {
			Print.printMessage(TAG, "InitDrawable", e);
		}
	}

	/**
	 * Does the database reads off the main thread and builds the UI on the main thread in
	 * onPostExecute; doInBackground returns null, so result carries nothing.
	 */
	private void loadDataFromDB() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				fetchDataFromDB();
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Passes the static v, not a view parameter, so every view initComponent touches
				// is looked up in the most recently inflated layout.
				initComponent(v);

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs on a pool thread: it only reads the database and sets fields, leaving all view changes
	 * to initComponent.
	 */
	private void fetchDataFromDB() {
		// DB connection.
		HAS_SUB = false;
		parentId = Constants.parent_id;
		parentName = Constants.parent_name;
		categories = new DBParser(UILApplication.application.getDbHelper()
				.getReadableDatabase()).getCategory(String.format(
				DBParser.getCategory_Some, parentId));

		// Menu types are compared after trimming and lowercasing; only Htmltabbed and
		// noticebulletin sections load their own tab sources besides the categories.
		if (Functions.trim(Constants.menuType.toLowerCase()).equals(
				Functions.trim("Htmltabbed".toLowerCase()))) {
			htmlTabs = new DBParser(UILApplication.application.getDbHelper()
					.getReadableDatabase()).getHtmlTabs(String.format(
					DBParser.getHtmlTabs_internalOnly, parentId));
		} else if (Functions.trim(Constants.menuType.toLowerCase()).equals(
				Functions.trim("noticebulletin".toLowerCase()))) {
			noticeCategories = new DBParser(UILApplication.application.getDbHelper()
					.getReadableDatabase()).getNoticeCategories(String.format(
					DBParser.getNoticeCategory_Menu, parentId));
			// A local category built from the first entry's menu id is inserted at index 0, so n
			// notice categories become n+1 pages; an empty or null list is left as it is.
			if (noticeCategories!=null&&noticeCategories.size()>0){

				noticeCategories.add(0,Functions.createLocalNoticeCategoryObject(noticeCategories.get(0).getMenu_id()));
			}
		}

		// A single category with subcategories is enough to set HAS_SUB; the loop still runs to
		// the end.
		for (int i = 0; i < categories.size(); i++) {
			CatId = categories.get(i).getCategory_id();
			if (new DBParser(UILApplication.application.getDbHelper()
					.getReadableDatabase()).hasSubCat(String.format(
					DBParser.hasSubCategory, CatId, parentId))) {
				HAS_SUB = true;
			}
		}
		tab_Buttons = new ArrayList<LinearLayout>();
		// Subcategory pages are loaded only for the segmented layout; ReportIssue and businesses
		// sections show their categories flat even when subcategories exist.
		if (HAS_SUB
				&& !Functions.trim(Constants.menuType).equalsIgnoreCase(
						Functions.trim("ReportIssue"))
				&& !Functions.trim(Constants.menuType).equalsIgnoreCase(
						"businesses")) {
			// The static index may be left over from a section with more categories: for example,
			// 5 with only 3 categories becomes 0.
			if (selectedCategory < 0 || selectedCategory >= categories.size()) {
				selectedCategory = 0;
			}
			selectedCategoryData = new DBParser(UILApplication.application
					.getDbHelper().getReadableDatabase()).getSubCategory(String
					.format(DBParser.getSubCategory_Some,
							categories.get(selectedCategory).getCategory_id()));
		}
		// Same condition as in initComponent: either categories exist or the menu type is one
		// whose pages do not come from categories.
		if (categories.size() > 0
				|| Functions.trim(Constants.menuType).equalsIgnoreCase(
						Functions.trim("myreport"))
				|| Functions.trim(Constants.menuType).equalsIgnoreCase(
						Functions.trim("calendar"))
				|| Functions.trim(Constants.menuType).equalsIgnoreCase(
						Functions.trim("ReportIssue"))
				|| Functions.trim(Constants.menuType).equalsIgnoreCase(
						Functions.trim("Htmltabbed"))
				|| Functions.trim(Constants.menuType).equalsIgnoreCase(
						Functions.trim("noticebulletin"))) {

			if (categories != null && categories.size() > 0
					&& Constants.Cat_Pos >= 0
					&& Constants.Cat_Pos < categories.size()) {

				// City hall and place lists are loaded only when a category click led to this
				// screen.
				if (Constants.isCategoryClicked) {
					// A menu item detail id that is neither empty nor "0" selects city hall
					// content by that id; otherwise city halls are looked up by the category at
					// Cat_Pos.
					if (Constants.selectedMenu != null
							&& Constants.selectedMenu.getmenu_item_detail_id()
									.length() > 0
							&& !Constants.selectedMenu.getmenu_item_detail_id()
									.equalsIgnoreCase("0")) {
						cityHallArray = new DBParser(UILApplication
								.application.getDbHelper()
								.getReadableDatabase()).getCityHall(String.format(
								DBParser.getCityHall_Content,
								Constants.selectedMenu.getmenu_item_detail_id()),
								0, 0);
					} else {
						cityHallArray = new DBParser(UILApplication
								.application.getDbHelper()
								.getReadableDatabase()).getCityHall(String.format(
								DBParser.getCityHall_Some, categories
										.get(Constants.Cat_Pos).getCategory_id()),
								0, 50);
					}

					mPlaces_Content = new DBParser(UILApplication.application
							.getDbHelper().getReadableDatabase()).getPlaces(String
							.format(DBParser.getPlaces_Some, categories
									.get(Constants.Cat_Pos).getCategory_id()), 0,
							50);
				}
			}
		}
		// When a target id is set, the category to select is found by first treating the id as a
		// subcategory and taking its parent category id; if that throws, for example on get(0) of
		// an empty result, the id is treated as a category id.
		if (HAS_SUB && !Constants.subCategory_id.equalsIgnoreCase("")) {
			String subCategory_cat_id = "";
			try {
				SubCategory subCategory = new DBParser(UILApplication
						.application.getDbHelper().getReadableDatabase())
						.getSubCategory(String.format(
								DBParser.getSubCategory_Specific,
								Constants.subCategory_id)).get(0);
				subCategory_cat_id = subCategory.getSubCategory_cat_id();
			} catch (Exception e1) {
				try {
					Category category = new DBParser(UILApplication
							.application.getDbHelper().getReadableDatabase())
							.getCategory(String.format(
									DBParser.getCategory_Specific,
									Constants.subCategory_id)).get(0);
					subCategory_cat_id = category.getCategory_id();
				} catch (Exception e2) {
					subCategory_cat_id = "";
				}
			}

			// getIndexByProperty_Cat returns -1 for an id that is not among categories, so
			// selectedCategory and Cat_Pos can become -1 here.
			if (!subCategory_cat_id.equals("")) {
				selectedCategory = getIndexByProperty_Cat(subCategory_cat_id);
				Constants.Cat_Pos = selectedCategory;
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Kept in the static v because initComponent needs it after the asynchronous load
		// finishes.
		v = inflater.inflate(R.layout.fragment_news, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The header is styled before initUI starts the load, and setStandAloneHeaders runs again
		// from enableNavigationView once data has arrived; an exception in any of these steps is
		// only logged.
		try {
			super.onViewCreated(view, savedInstanceState);
			updateHeader();
			initUI(view);
			setStandAloneHeaders(view);
			// mAdapter is set only after the background load, so it is non-null here only when
			// this instance creates its view again.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Print.printMessage(TAG, "onViewCreated", e);
		}
	}

	/**
	 * The title is Constants.parent_name, except for a Businesses section when the stored city id
	 * equals a specific city id from resources, which shows the location header string instead.
	 */
	private void updateHeader() {
		if (Constants.menuType.equalsIgnoreCase("Businesses")
				&& AppPreference.getInstance(getContext()).getCityId().equalsIgnoreCase(getContext().getResources().getString(R.string.city_id_indiana_dnr))){
			MainActivity.actionbar_tv_title.setText(getActivity()
					.getString(R.string.header_location));
		}
		else {
			MainActivity.actionbar_tv_title.setText(Constants.parent_name);
		}
		MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
		MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		Utils.setCityNumber(MainActivity.btn_city_no, false);
		if (MainActivity.instance != null) {
			MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
			MainActivity.instance.unlockSlidingDrawer();
		}
		MainActivity.instance.removeActionBarShadow();
	}

	private CustomAutoCompleteTextView searchBarEditBox;
	private ImageView sortingButton;
	private View searchBar;

	/* Initializing the UI Components */
	private void initUI(View view) {
		// Views are looked up and coloured first; loadDataFromDB then starts the load, and because
		// onPostExecute runs on the main thread, initComponent only runs after this method has
		// finished wiring the search bar and the sort button.
		try {
			standAloneTitle = (CustomTextView) view
					.findViewById(R.id.standAloneTitle);
			frameLayout = (FrameLayout) view.findViewById(R.id.frame_news);
			menuTab_Container = (LinearLayout) view
					.findViewById(R.id.ll_tab_container);
			mPager = (ViewPager) view.findViewById(R.id.news_pager);
			tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
			searchBarEditBox = (CustomAutoCompleteTextView) view
					.findViewById(R.id.searchBarEditBox);
			sortingButton = (ImageView) view.findViewById(R.id.sortingButton);
			searchBar = view.findViewById(R.id.searchBar);

			view.findViewById(R.id.nws_dvdr1).setBackgroundColor(
					Constants.font_color);
			view.findViewById(R.id.nws_dvdr2).setBackgroundColor(
					Constants.font_color);
			view.findViewById(R.id.nws_dvdr3).setBackgroundColor(
					Constants.font_color);
			MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
			MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
			standAloneTitle.setVisibility(View.GONE);
			standAloneTitle.setBackgroundColor(Constants.topBar_Color);
			view.findViewById(R.id.nws_dvdr3).setVisibility(View.GONE);
			frameLayout.setBackgroundColor(Constants.topBar_Color);
			menuTab_Container.setBackgroundDrawable(tabContainerDrawable);

			loadDataFromDB();

			// The search bar starts visible only in places sections; onPageSelected later narrows
			// this page by page.
			if (Constants.menuType.equalsIgnoreCase("places")) {
				searchBar.setVisibility(View.VISIBLE);
			} else {
				searchBar.setVisibility(View.GONE);
			}

			searchBar.setBackgroundColor(Constants.topBar_Color);

			// The keyboard action sends the typed text as a search, hides the keyboard, drops
			// focus and returns true to consume the event.
			searchBarEditBox
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
							sendSearchNotification(v.getText().toString());
							Functions.hideKeyboard(getActivity(), v);
							v.clearFocus();
							v.setCursorVisible(false);
							return true;
						}
					});
			searchBarEditBox.imgCloseButton = getResources().getDrawable(
					R.drawable.ximage);
			sortingButton.setOnClickListener(sortingListener);
			// The sort mode is chosen once per instance: alphabetical when no stored location is
			// available, by location otherwise. The first filter bundle is posted right away with
			// the current text.
			if (isAlphabeticSorting==null) {

				isAlphabeticSorting = !hasLocationAvailable();
				sendSearchNotification(searchBarEditBox.getText().toString());
			}

			// Icon and accessibility description follow the current mode, including when the view
			// is rebuilt with a mode already chosen.
			if (isAlphabeticSorting) {
				sortingButton
						.setImageResource(R.drawable.button_sort_business_select);
				sortingButton
						.setContentDescription(getString(R.string.ada_buzz_sort_alpha));
			} else {
				sortingButton
						.setImageResource(R.drawable.button_sort_business_unselect);
				sortingButton
						.setContentDescription(getString(R.string.ada_buzz_sort_near_by));
			}

			mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				// Only places sections react. The search bar shows only for a CommonPageFragment
				// whose isPlaces is true, the text is cleared, and 500 ms later an empty search is
				// posted, so the newly selected page position goes out with a reset filter.
				@Override
				public void onPageSelected(final int position) {
					try {
						if (Constants.menuType.equalsIgnoreCase("places")) {
							Fragment fragment = mAdapter.getItem(position);
							if (fragment instanceof CommonPageFragment) {
								if (((CommonPageFragment) fragment).isPlaces) {
									searchBar.setVisibility(View.VISIBLE);
								} else {
									searchBar.setVisibility(View.GONE);
								}
							} else {
								searchBar.setVisibility(View.GONE);
							}
							searchBarEditBox.setText("");
							new Handler(Looper.getMainLooper()).postDelayed(
									new Runnable() {
										@Override
										public void run() {
											sendSearchNotification("");
										}
									}, 500);

						}
					} catch (Exception e) {
						Print.printMessage(e);
					}
				}
			});
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Returns false only when the stored last location is exactly 0,0; if reading it throws, for
	 * example because it is null, the result is true. For example, a stored 0.0/0.0 gives false,
	 * so sorting starts alphabetical.
	 */
	private Boolean hasLocationAvailable() {
		try {
			LatLng  userLocation= AppPreference.getInstance(getContext()).getUserLastLocation();
			Location userLastLocation=new Location("");
			userLastLocation.setLatitude(userLocation.latitude);
			userLastLocation.setLongitude(userLocation.longitude);
			if (userLocation.latitude == 0 && userLocation.longitude == 0){
				return false;
			}
			else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Null until initUI first chooses the mode; true means A-Z and false means by location.
	 */
	private Boolean isAlphabeticSorting = null;
	private View.OnClickListener sortingListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			setSortingImages(view);
		}
	};

	/**
	 * Toggles the mode, but switching to location sort requires
	 * MainActivity.instance.hasUserLocation(); without a location, a click in A-Z mode keeps A-Z,
	 * and from location mode any click returns to A-Z. The new mode is posted at once with the
	 * current search text.
	 */
	private void setSortingImages(View view) {
		try {
			if (MainActivity.instance.hasUserLocation()
					&& isAlphabeticSorting) {
				sortingButton
						.setImageResource(R.drawable.button_sort_business_unselect);
				sortingButton
						.setContentDescription(getString(R.string.ada_buzz_sort_near_by));
				isAlphabeticSorting = false;
			} else {
				sortingButton
						.setImageResource(R.drawable.button_sort_business_select);
				sortingButton
						.setContentDescription(getString(R.string.ada_buzz_sort_alpha));
				isAlphabeticSorting = true;
			}
			sendSearchNotification(searchBarEditBox.getText().toString());
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Builds sort "AZ" or "LOC", the search text and the current page index (-1 before the pager
	 * is found) and posts them. postValue may be called from any thread, and LiveData delivers on
	 * the main thread, keeping only the latest value when several are posted before delivery. A
	 * null isAlphabeticSorting throws on unboxing and is only logged.
	 */
	private void sendSearchNotification(String searchKeyWord) {
		try {
			Bundle filterOptionsBundle = new Bundle();
			filterOptionsBundle.putString("sort",
					isAlphabeticSorting ? "AZ" : "LOC");
			filterOptionsBundle.putString("search", searchKeyWord);
			if (mPager != null) {
				filterOptionsBundle.putInt("pos", mPager.getCurrentItem());
			} else {
				filterOptionsBundle.putInt("pos", -1);
			}
			filterOptionChange.postValue(filterOptionsBundle);
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Opens BusinessFragment for one category as the new root of the screen: it resets the
	 * relevant position to 0, stores the id, name and pager position in Constants, empties the
	 * back stack and replaces content_frame.
	 */
	private void performReportIssueClick(final String subCategory_id,
										 final String subCategory_name, boolean fromBusinessList,
										 int businessPager_Pos) {

		// With subcategories the subcategory position is reset; otherwise the category position is
		// reset.
		if (HAS_SUB) {
			Constants.SubCat_Pos = 0;
		} else {
			Constants.Cat_Pos = 0;
		}

		Bundle content_Bundle = new Bundle();
		content_Bundle.putString("content_id", subCategory_id);
		content_Bundle.putString("content_parent_name", subCategory_name);

		Constants.businessPager_Pos = businessPager_Pos;
		Constants.subCategory_id = subCategory_id;
		Constants.subCategory_name = subCategory_name;
		// objType becomes 1 unless it is already 2.
		if (Constants.objType != 2) {
			Constants.objType = 1;
		}

		Fragment fragment = new BusinessFragment();
		fragment.setArguments(content_Bundle);
		FragmentManager fragmentManager = MainActivity.instance
				.getSupportFragmentManager();
		// Popping inclusively to the first entry removes every back-stack entry, so Back from the
		// business list does not return to this screen.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry firstEntry = fragmentManager
					.getBackStackEntryAt(0);
			int firstEntryId = firstEntry.getId();
			fragmentManager.popBackStack(firstEntryId,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			fragmentManager.popBackStack();
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The replacement is not added to the back stack.
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();

		Constants.RIP_Title = subCategory_name;

		// For Businesses with the specific city id, the location header replaces the title and
		// from_business_frag is set; the same check runs again in a runnable passed to
		// runOnUiThread.
		if (Constants.menuType.equalsIgnoreCase("Businesses") && AppPreference.getInstance(getContext()).getCityId().equalsIgnoreCase(getContext().getResources().getString(R.string.city_id_indiana_dnr))){
			Constants.from_business_frag = true;
			MainActivity.actionbar_tv_title.setText(getActivity()
					.getString(R.string.header_location));
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Constants.menuType.equalsIgnoreCase("Businesses") && AppPreference.getInstance(getContext()).getCityId().equalsIgnoreCase(getContext().getResources().getString(R.string.city_id_indiana_dnr))){
					Constants.from_business_frag = true;
					MainActivity.actionbar_tv_title.setText(getActivity()
							.getString(R.string.header_location));
				}
			}
		});
	}

	/* Initializing the View Components */
	private void initComponent(View view) {
		// Chooses the adapter from what fetchDataFromDB loaded. Without subcategories the
		// segmented row is hidden and pages come from HTML tabs, else notice categories, else
		// categories. With subcategories, ReportIssue and businesses still get flat category
		// pages, while other sections get one segmented button per category plus pages for the
		// selected category's subcategories.
		try {
			if (!HAS_SUB) {
				frameLayout.setVisibility(View.GONE);
				menuTab_Container.setVisibility(View.GONE);
				view.findViewById(R.id.nws_dvdr2).setVisibility(View.GONE);
				if (htmlTabs != null && htmlTabs.size() > 0) {
					mAdapter = new CommonViewpagerFragmentAdapter(
							getChildFragmentManager(), parentName, htmlTabs, filterOptionChange);
				} else  if (noticeCategories != null && noticeCategories.size() >0){
					mAdapter = new CommonViewpagerFragmentAdapter(
							getChildFragmentManager(), parentName, noticeCategories, filterOptionChange);
				} else {
					// a single business category opens its business list
					// directly
					if (categories.size() == 1
							&& Constants.menuType
									.equalsIgnoreCase("Businesses")) {
						// A Businesses section with exactly one category skips the pager: after
						// 200 ms its business list opens as the new root, and mAdapter stays null,
						// so enableNavigationView sets no adapter.
						Runnable runnable = () -> performReportIssueClick(
								categories.get(0).getCategory_id(), categories
										.get(0).getCategory_name().toString(),
								true, 0);
						new Handler().postDelayed(runnable, 200);
					} else {
						// getChildFragmentManager throws on a fragment that is not attached, so
						// the method stops here instead.
						if (!isAdded()) {
							return;
						}
						mAdapter = new CommonViewpagerFragmentAdapter(
								getChildFragmentManager(), categories, parentName, filterOptionChange);
					}
				}
			} else {
				if (Functions.trim(Constants.menuType).equalsIgnoreCase(
						Functions.trim("ReportIssue"))
						|| Functions.trim(Constants.menuType)
								.equalsIgnoreCase("businesses")) {
					frameLayout.setVisibility(View.GONE);
					menuTab_Container.setVisibility(View.GONE);
					view.findViewById(R.id.nws_dvdr2).setVisibility(View.GONE);
					mAdapter = new CommonViewpagerFragmentAdapter(
							getChildFragmentManager(), categories, parentName,
							filterOptionChange);
				} else {
					frameLayout.setVisibility(View.VISIBLE);
					menuTab_Container.setVisibility(View.VISIBLE);
					view.findViewById(R.id.nws_dvdr2).setVisibility(View.GONE);
					// Cleared first so a repeated load does not append a second set of buttons.
					menuTab_Container.removeAllViewsInLayout();
					for (int i = 0; i < categories.size(); i++) {
						LinearLayout btn = (LinearLayout) getActivity()
								.getLayoutInflater().inflate(
										R.layout.tab_button, null);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Weight 1 gives each button an equal share of the row.
						layoutParams.weight = 1;
						CustomTextView buttonText = (CustomTextView) btn
								.findViewById(R.id.tv_tab_button);
						buttonText.setText(categories.get(i).getCategory_name());
						buttonText.setTag(categories.get(i).getCategory_id());
						// The selected button uses the dark tints and the others the light ones.
						// The first button gets a left-corner shape, the last a right-corner
						// shape, and those between a flat colour; for example, with 3 categories
						// and selectedCategory 1, buttons 0 to 2 get leftCorner_light, flat
						// calendar_Light and rightcorner_light.
						if (i == selectedCategory) {
							buttonText.setTextColor(Constants.font_color);
							if (i == 0) {
								buttonText
										.setBackgroundDrawable(leftCorner_dark);
							} else if (i == categories.size() - 1) {
								buttonText
										.setBackgroundDrawable(rightcorner_dark);
							} else {
								buttonText
										.setBackgroundColor(Constants.calendar_Light);
							}
							// A lone category is both first and last, so it gets a new left-corner
							// drawable with all corners set to radius 6 instead of the shared
							// field.
							if (categories.size() == 1) {
								GradientDrawable leftCorner_dark = (GradientDrawable) getResources()
										.getDrawable(
												R.drawable.left_corner_slate);
								leftCorner_dark
										.setColorFilter(
												Constants.calendar_Light,
												PorterDuff.Mode.SRC_ATOP);
								leftCorner_dark.setCornerRadius(6);
								buttonText
										.setBackgroundDrawable(leftCorner_dark);
							}
						} else {
							buttonText.setTextColor(Constants.font_color);
							if (i == 0) {
								buttonText
										.setBackgroundDrawable(leftCorner_light);
							} else if (i == categories.size() - 1) {
								buttonText
										.setBackgroundDrawable(rightcorner_light);
							} else {
								buttonText
										.setBackgroundColor(Constants.topBar_Color);
							}
						}

						// The tag holds the index that tabButtonClick parses back.
						btn.setTag(i);
						btn.setOnClickListener(tabButtonClick);

						menuTab_Container.addView(btn, layoutParams);
						tab_Buttons.add(btn);
					}

					mAdapter = new CommonViewpagerFragmentAdapter(
							getChildFragmentManager(), categories,
							selectedCategoryData, parentName, filterOptionChange);
				}
			}

			// An offscreen limit equal to the page count keeps every page alive once it has been
			// created.
			if (mAdapter != null && mAdapter.getCount() > 0) {
				mPager.setOffscreenPageLimit(mAdapter.getCount());
			}
			if (categories.size() > 0
					|| Functions.trim(Constants.menuType).equalsIgnoreCase(
							Functions.trim("myreport"))
					|| Functions.trim(Constants.menuType).equalsIgnoreCase(
							Functions.trim("calendar"))
					|| Functions.trim(Constants.menuType).equalsIgnoreCase(
							Functions.trim("ReportIssue"))
					|| Functions.trim(Constants.menuType).equalsIgnoreCase(
							Functions.trim("Htmltabbed"))
					|| Functions.trim(Constants.menuType).equalsIgnoreCase(
							Functions.trim("noticebulletin"))) {

				// A lone city hall keeps the pager. A lone place opens directly on the first load
				// and closes this screen on the next load while the flag is still set; any other
				// result shows the pager. For example, a section with one place opens it and sets
				// the flag, and coming back here loads one place again, sees the flag and calls
				// closeScreen.
				if (cityHallArray != null && (cityHallArray.size() == 1)) {
					isOpenPlaceDetailPageOnLaunch = false;
					enableNavigationView(view);
				} else if (mPlaces_Content != null
						&& mPlaces_Content.size() == 1) {
					if (!isOpenPlaceDetailPageOnLaunch) {
						performPlacesClick(mPlaces_Content.get(0).getPlace_id(),
								mPlaces_Content.get(0).getPlace_category_id(),
								mPlaces_Content.get(0).getPlace_title());
					} else {
						closeScreen();
					}
					isOpenPlaceDetailPageOnLaunch = true;
				} else {
					isOpenPlaceDetailPageOnLaunch = false;
					enableNavigationView(view);
				}

			} else {
				// There are no categories and the menu type does not supply its own pages, so the
				// no-result view is shown.
				if (getActivity() != null) {
					view.findViewById(R.id.ll_noResult).setVisibility(
							View.VISIBLE);
					isOpenPlaceDetailPageOnLaunch = false;
				}

			}
		} catch (Exception e) {
			Print.printMessage(TAG, "load ui", e);
		}

	}

	/**
	 * Delegates to MainActivity.onBacked; any exception, such as a null activity, is swallowed.
	 */
	private void closeScreen() {
		try {
			((MainActivity) getActivity()).onBacked();
		} catch (Exception e) {
		}

	}

	/**
	 * Attaches the adapter, chooses the starting page and styles the tabs. The tab strip is made
	 * visible before setStandAloneHeaders runs, so that call must stay last to hide the tabs again
	 * for businesses, ReportIssue, calendar and segmented notice sections.
	 */
	private void enableNavigationView(View view) {
		try {
			if (mAdapter != null && mAdapter.getCount() > 0) {
				mPager.setOffscreenPageLimit(mAdapter.getCount());
				mPager.setAdapter(mAdapter);
				updateTabLayoutConfig();
			}
			// Runs even without an adapter, in which case ViewPager ignores setCurrentItem.
			setdecidedFragment(mPager);

			tabLayout.setBackgroundColor(Constants.topBar_Color);
			if (mAdapter != null && mAdapter.getCount() > 0) {
				tabLayout.setVisibility(View.VISIBLE);
			}
			tabLayout.setTabTextColors(
					ContextCompat.getColor(getContext(), R.color.tab_text_color),
					Constants.font_color);
			tabLayout.setupWithViewPager(mPager);

			setStandAloneHeaders(view);
			view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
		} catch (Exception e) {
			Print.printMessage("HANDLE_EXP", "enableNavigation.");
		}
	}

	/**
	 * More than 2 pages scroll with a white indicator; 1 or 2 pages share the width in fixed mode,
	 * and a single page makes the indicator transparent. For example, 4 pages scroll, while 2
	 * pages are fixed and keep the indicator colour they already had.
	 */
	public void updateTabLayoutConfig() {
		try {
			if (mAdapter.getCount() > 2) {
				tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
				tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
				tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
			} else {
				tabLayout.setTabMode(TabLayout.MODE_FIXED);
				tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
				if (mAdapter.getCount() == 1) {
					tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
				}
			}
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/*
	 * ********************************************************************************
	 * ********** Click Management
	 * **************************************************
	 * ****************************
	 */

	View.OnClickListener tabButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v instanceof LinearLayout) {

				// Only the segmented layout has these buttons. The tag set in initComponent gives
				// the clicked index, which becomes selectedCategory and Cat_Pos, and a new adapter
				// is built from that category's subcategories with a database read on the main
				// thread.
				if (categories != null && categories.size() > 0 && HAS_SUB) {

					int selected_btnIndex = Integer.parseInt(v.getTag()
							.toString());
					selectedCategory = selected_btnIndex;
					Constants.Cat_Pos = selected_btnIndex;
					mAdapter = new CommonViewpagerFragmentAdapter(
							getChildFragmentManager(),
							categories,
							new DBParser(UILApplication.application
									.getDbHelper().getReadableDatabase())
									.getSubCategory(String
											.format(DBParser.getSubCategory_Some,
													categories.get(
															selectedCategory)
															.getCategory_id())),
							parentName, filterOptionChange);
					// When the new adapter has no pages, the pager keeps the adapter it already
					// had.
					if (mAdapter != null && mAdapter.getCount() > 0) {
						mPager.setOffscreenPageLimit(mAdapter.getCount());
						mPager.setAdapter(mAdapter);
						updateTabLayoutConfig();
					}

					// Restyles every button with the same first, middle and last rules that were
					// used when the buttons were built.
					for (int i = 0; i < tab_Buttons.size(); i++) {
						LinearLayout btn = tab_Buttons.get(i);
						CustomTextView buttonText = (CustomTextView) btn
								.findViewById(R.id.tv_tab_button);
						if (selected_btnIndex == i) {
							buttonText.setTextColor(Constants.font_color);
							if (i == 0) {
								buttonText
										.setBackgroundDrawable(leftCorner_dark);
							} else if (i == categories.size() - 1) {
								buttonText
										.setBackgroundDrawable(rightcorner_dark);
							} else {
								buttonText
										.setBackgroundColor(Constants.calendar_Light);
							}
						} else {
							buttonText.setTextColor(Constants.font_color);
							if (i == 0) {
								buttonText
										.setBackgroundDrawable(leftCorner_light);
							} else if (i == tab_Buttons.size() - 1) {
								buttonText
										.setBackgroundDrawable(rightcorner_light);
							} else {
								buttonText
										.setBackgroundColor(Constants.topBar_Color);
							}
						}
					}
				}
			}
		}
	};

	private void performCityHallClick(String cityHallId,
			String cityHallParentId) {

		Bundle content_Bundle = new Bundle();
		content_Bundle.putString("city_hall_id", cityHallId);
		content_Bundle.putString("cityhall_parent_id", cityHallParentId);

		Fragment fragment = new CityHallDetailFragment();

		fragment.setArguments(content_Bundle);
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();


	}

	/**
	 * A place that has a map and passes canOpenDirectly opens PlaceHotSpotFragment added on top of
	 * this fragment, with its simple class name as both tag and back-stack name. Any other place
	 * replaces the content with PlaceDetailFragment, named on the back stack after the fragment
	 * currently in content_frame. Both are added to the back stack, so Back returns to this
	 * screen.
	 */
	private void performPlacesClick(String placeId, String placeParentId,
			String placeName) {

		Bundle content_Bundle = new Bundle();
		content_Bundle.putString("place_id", placeId);
		content_Bundle.putString("place_parent_id", placeParentId);
		content_Bundle.putString("place_name", placeName);

		FragmentManager fragmentManager = MainActivity.instance
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		if (new DBParser(UILApplication.application.getDbHelper()
				.getReadableDatabase()).hasPlaceMap(placeId)
				&& new DBParser(UILApplication.application.getDbHelper()
						.getReadableDatabase()).canOpenDirectly(placeId)) {
			Fragment hotSpotFragmentFragment = new PlaceHotSpotFragment();
			hotSpotFragmentFragment.setArguments(content_Bundle);
			fragmentTransaction.add(R.id.content_frame,
					hotSpotFragmentFragment, hotSpotFragmentFragment.getClass()
							.getSimpleName());
			fragmentTransaction.addToBackStack(hotSpotFragmentFragment
					.getClass().getSimpleName());
		} else {
			Fragment fragment = new PlaceDetailFragment();
			fragment.setArguments(content_Bundle);
			fragmentTransaction.replace(R.id.content_frame, fragment);
			fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(
					R.id.content_frame).getClass().getName().toString());
		}

		fragmentTransaction.commit();
	}

	/**
	 * Only businesses sections show the stand-alone title in place of the tabs. ReportIssue,
	 * calendar and notice sections shown in segments only hide the tabs and a divider, and other
	 * types are left unchanged.
	 */
	private void setStandAloneHeaders(View v) {
		if (Functions.trim(Constants.menuType).equalsIgnoreCase("businesses")) {
			standAloneTitle.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			standAloneTitle.setBackgroundColor(Constants.topBar_Color);
			standAloneTitle.setTextColor(Constants.font_color);
			v.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
			v.findViewById(R.id.nws_dvdr3).setVisibility(View.VISIBLE);
			String businessCategoryBg = AppPreference.getInstance(
					getActivity()).getBusinessCategoryBg();
			// When a background image is stored, the view gets the top bar colour until Glide
			// delivers the image. The bitmap is then saved through Functions.save_weatherIcon and
			// set as the view background, and the title background is cleared so the image shows
			// through. Errors, such as a drawable that is not a BitmapDrawable, are ignored.
			if (!businessCategoryBg.equalsIgnoreCase("")) {
				v.setBackgroundColor(Constants.topBar_Color);
				Glide
						.with(this)
						.load(businessCategoryBg)
						.into(new CustomTarget<Drawable>() {
							@Override
							public void onResourceReady(final Drawable resource,
								Transition<? super Drawable> transition) {
								try {
									Bitmap catIconBitmap = ((BitmapDrawable) resource).getBitmap();
									Functions
											.save_weatherIcon(
													MainActivity.instance.getApplicationContext(), catIconBitmap);
									v.setBackground(new BitmapDrawable(
											CommonFragment.this.getActivity()
													.getResources(),
											catIconBitmap));
									standAloneTitle.setBackgroundColor(0);
								} catch (Exception e) {

								}
							}

							@Override
							public void onLoadCleared(Drawable placeholder) {
							}
						});
			}
			if (Functions.trim(Constants.menuType).equalsIgnoreCase(
					Functions.trim("ReportIssue"))) {
				standAloneTitle.setText("Please choose an Issue to begin");
			} else {
				standAloneTitle.setText("Please choose a category to begin");
			}
		} else if (Functions.trim(Constants.menuType).equalsIgnoreCase(
				Functions.trim("ReportIssue"))) {
			v.findViewById(R.id.nws_dvdr2).setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);
		} else if (Functions.trim(Constants.menuType).equalsIgnoreCase(
				"calendar")) {
			tabLayout.setVisibility(View.GONE);
			v.findViewById(R.id.nws_dvdr2).setVisibility(View.GONE);
		} else if (Functions.trim(Constants.menuType).equalsIgnoreCase(
				Functions.trim("noticebulletin"))&&Constants.show_in_segment){
			v.findViewById(R.id.nws_dvdr2).setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * Picks the starting page. With a target Constants.subCategory_id and subcategories, it
	 * searches each category's subcategory list in order, moving the pager each time and stopping
	 * at the first hit; for example, an id at index 3 of the second category's list leaves page 3
	 * and SubCat_Pos 3. A miss gives -1, which ViewPager clamps to page 0. Html tabbed and notice
	 * sections use Cat_Pos, and other flat sections look the id up among categories. Without a
	 * target, SubCat_Pos or Cat_Pos is used.
	 */
	private void setdecidedFragment(ViewPager mPager) {
		if (mPager != null) {
			if (!Constants.subCategory_id.equalsIgnoreCase("")) {

				if (HAS_SUB) {
					for (int i = 0; i < categories.size(); i++) {
						selectedSubCategory = getIndexByProperty_SubCat(
								Constants.subCategory_id,
								new DBParser(UILApplication.application
										.getDbHelper().getReadableDatabase())
										.getSubCategory(String
												.format(DBParser.getSubCategory_Some,
														categories.get(i)
																.getCategory_id())));
						mPager.setCurrentItem(selectedSubCategory, true);
						Constants.SubCat_Pos = selectedSubCategory;
						if (Constants.SubCat_Pos != -1) {
							break;
						}
					}
				} else {
					if (Functions.trim(Constants.menuType.toLowerCase())
							.equalsIgnoreCase(
									"Htmltabbed".toLowerCase())
							||Functions.trim(Constants.menuType.toLowerCase())
							.equalsIgnoreCase(
									"noticebulletin".toLowerCase())
							) {
						mPager.setCurrentItem(Constants.Cat_Pos, true);
					} else {
						selectedCategory = getIndexByProperty_Cat(Constants.subCategory_id);
						mPager.setCurrentItem(selectedCategory, true);
						Constants.Cat_Pos = selectedCategory;
					}
				}

			} else {
				if (HAS_SUB) {
					mPager.setCurrentItem(Constants.SubCat_Pos, true);
				} else {
					mPager.setCurrentItem(Constants.Cat_Pos, true);
				}
			}
		}
	}

	/**
	 * Linear search that returns the index of the first category whose id equals property, or -1
	 * when there is none or categories is null.
	 */
	private int getIndexByProperty_Cat(String property) {
		if (categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories != null
						&& categories.get(i).getCategory_id().equals(property)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Linear search over the given list that returns the first subcategory index whose id equals
	 * property, or -1 for a null list or no match.
	 */
	private int getIndexByProperty_SubCat(String property,
			List<SubCategory> mySubCat) {
		if (mySubCat != null) {
			for (int i = 0; i < mySubCat.size(); i++) {
				if (mySubCat != null
						&& mySubCat.get(i).getSubCategory_id().equals(property)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * A pause caused by the image gallery or a phone call does not mark the fragment paused;
	 * instead both Constants flags are reset, so each one covers a single pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!Constants.isImageGallery_Called && !Constants.isCalling) {
			isPaused = true;
		} else {
			Constants.isImageGallery_Called = false;
			Constants.isCalling = false;
		}
	}

	@Override
	public void onResume() {
		if (isPaused) {
			isPaused = false;
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Callback type stored in the static fragmentBackLoadListeners list through
	 * registerChildLoadListener.
	 */
	public interface FragmentBackLoadListener {
		void onFragmentVisible();
	}
}
