/*
 * Shows a tabbed pager of business categories read from the local database, with a search bar and
 * a sort toggle above it. It reaches the child pages through local broadcasts rather than direct
 * calls: search text with a page index, a sort flag, and a request to restore list position.
 * Because the inflated view is kept in a static field, onCreateView either reattaches that view
 * and reruns initUI and page selection, or inflates it fresh and runs initUI, initComponent and
 * setData in that order. initComponent depends on the pager and categories that initUI sets up.
 * Static flags such as isMap, isFocus and isAlphabeticSorting carry state across instances.
 */
package com.my.city.app.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Category;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.pageradapter.BusinessViewpagerFragmentAdapter;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomAutoCompleteTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class BusinessFragment extends Fragment {
	private BusinessViewpagerFragmentAdapter mAdapter;

	public BusinessFragment() {
	}

	/**
	 * Checked only for null before sending search or sort broadcasts; it is never called from
	 * here.
	 */
	static BusinessListener.SearchListener listener;
	private String contentId = "", parentId = "", title = "";
	public CustomAutoCompleteTextView tvSearchbar;
	private static ImageView ivAlphabetSorting;
	private GradientDrawable searchbarGradient;
	private List<Category> categories;
	/**
	 * The inflated root view is kept while this fragment lives, so coming back to it reuses the old
	 * view tree, and is released when the fragment is destroyed.
	 */
	public static View v;
	/**
	 * Page index set by setdecidedFragment, or copied from Constants.businessPager_Pos in initUI.
	 */
	public static int selectedPage;

	/**
	 * Broadcast actions sent here; receivers read the "data" extra, and for search also "id".
	 */
	public static final String ACTION_SEARCH = "action_search";
	public static final String ACTION_LIST_POS = "action_list_pos";
	public static final String ACTION_ALPHBAT_SORT = "action_alphabat_sort";
	/**
	 * isAlphabeticSorting starts true and is flipped by the sort button; isFocus makes
	 * onViewCreated request a list position restore.
	 */
	public static boolean isAlphabeticSorting = true, isMap, isFocus;
	ViewPager mPager;

	/**
	 * Hides the sort button while isMap is set and shows it otherwise; it does nothing when no
	 * button is bound.
	 */
	public static void changeSorterVisibility() {
		if (ivAlphabetSorting != null) {
			if (isMap) {
				ivAlphabetSorting.setVisibility(View.GONE);
			} else {
				ivAlphabetSorting.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void setCurrChildListener(BusinessListener.SearchListener listener) {
		BusinessFragment.listener = listener;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The flag is cleared inside the delayed task, so the position request goes out once, 200
		// ms after the view is created.
		if(isFocus){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isFocus = false;
					sendListViewPosition();
				}
			},200);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reads static fields of MainActivity, so that activity must already be created.
		MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		MainActivity.instance.checkGPS();

		// Reuse path: a view can have only one parent, so it is detached from its old container
		// first, or returning it would throw. initUI reruns to rebind fields and reload
		// categories, while the adapter and listeners from the first inflation are kept.
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null)
				parent.removeView(v);
			initUI();
			setdecidedFragment(mPager);
		} else {
			v = inflater.inflate(R.layout.fragment_business, null);
			initUI();
			initComponent();
			setData();
		}

		v.setBackgroundColor(Constants.topBar_Color);
		if (CommonFragment.standAloneTitle != null)
			CommonFragment.standAloneTitle.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private TabLayout tabLayout;

	private void initUI() {
		searchbarGradient = (GradientDrawable) getResources().getDrawable(R.drawable.rounded_trans_black_shape);
		// Stroke is 2 px wide in the configured font colour.
		searchbarGradient.setStroke(2, Constants.font_color);
		v.findViewById(R.id.busi_divider_1).setBackgroundColor(Constants.font_color);
		v.findViewById(R.id.busi_divider_2).setBackgroundColor(Constants.font_color);

		tvSearchbar = (CustomAutoCompleteTextView) v.findViewById(R.id.tv_business_searchbar);
		ivAlphabetSorting = (ImageView) v.findViewById(R.id.iv_busi_AlphaSorting);
		ivAlphabetSorting.setImageResource(R.drawable.button_sort_business_select);
		ivAlphabetSorting.setContentDescription(getString(R.string.ada_buzz_sort_alpha));
		// The sort button starts hidden until changeSorterVisibility shows it.
		ivAlphabetSorting.setVisibility(View.GONE);
		mPager = (ViewPager) v.findViewById(R.id.business_pager);
		tabLayout = v.findViewById(R.id.tabLayout);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// Missing keys leave contentId or title null; without arguments they stay empty strings.
		Bundle b = getArguments();
		if (b != null) {
			contentId = b.getString("content_id");
			title = b.getString("content_parent_name");
		}

		DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
		// Categories are selected by Constants.parent_id, not by the content_id argument.
		categories = parser.getCategory(String.format(DBParser.getCategory_Some, Constants.parent_id));
		selectedPage = Constants.businessPager_Pos;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initComponent() {
		mAdapter = new BusinessViewpagerFragmentAdapter(getActivity().getSupportFragmentManager(), categories);
		if (categories != null && categories.size() > 0) {
			// A limit equal to the page count keeps every category page alive, so each one stays
			// registered for broadcasts.
			mPager.setOffscreenPageLimit(categories.size());
		}
		mPager.setAdapter(mAdapter);
		updateTabLayoutConfig();
		setdecidedFragment(mPager);
		tabLayout.setBackgroundColor(Constants.topBar_Color);
		tabLayout.setupWithViewPager(mPager);
		tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.tab_text_color), Constants.font_color);
		// The base class switches the pager page first; onPageSelected then clears any active
		// search.
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
				onPageSelected(tab.getPosition());
			}
		});
	}

	/**
	 * More than two tabs scroll, with a white indicator; one or two tabs are fixed and fill the
	 * width. A single tab hides its indicator. Exceptions, such as a missing adapter or tab
	 * layout, are only logged.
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

	private void setSortingImages(View v) {
		// Switches to nearby sorting only when the user location is known and the sort is
		// currently alphabetical; otherwise it returns to alphabetical. Without a location, every
		// click stays alphabetical.
		if (MainActivity.instance.hasUserLocation() && isAlphabeticSorting) {
			ivAlphabetSorting.setImageResource(R.drawable.button_sort_business_unselect);
			ivAlphabetSorting.setContentDescription(getString(R.string.ada_buzz_sort_near_by));
			isAlphabeticSorting = false;
			alertSorting();
		} else {
			ivAlphabetSorting.setImageResource(R.drawable.button_sort_business_select);
			ivAlphabetSorting.setContentDescription(getString(R.string.ada_buzz_sort_alpha));
			isAlphabeticSorting = true;
			alertSorting();
		}

	}

	/**
	 * No broadcast is sent until a child page has registered a listener.
	 */
	private void alertSorting() {
		if (listener != null) {
			sendAlpbatSortNotification();
		}
	}

	// send alphabetical sort notification
	private void sendAlpbatSortNotification() {
		Intent intent;
		try {
			intent = new Intent();
			intent.setAction(ACTION_ALPHBAT_SORT);
			// true means alphabetical, false means nearby.
			intent.putExtra("data", isAlphabeticSorting);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	// send list viewPos notification
	private void sendListViewPosition() {
		Intent intent;
		try {
			intent = new Intent();
			intent.setAction(ACTION_LIST_POS);
			// Carries no extras; each receiver restores its own position.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	private void setData() {
		tvSearchbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (listener != null) {
					sendSearchNotification(v.getText().toString());
					Functions.hideKeyboard(getActivity(), v);
					v.clearFocus();
					v.setCursorVisible(false);
				}
				return true;
			}
		});
		tvSearchbar.imgCloseButton = getResources().getDrawable(R.drawable.ximage);

		ivAlphabetSorting.setOnClickListener(sortingListener);
		// Runs the toggle once at setup. With isAlphabeticSorting true and a known location, this
		// first click switches to nearby and broadcasts it. Because the flag is static, each fresh
		// inflation flips whatever value is left over.
		ivAlphabetSorting.performClick();
	}

	private View.OnClickListener sortingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setSortingImages(v);
		}
	};

	/**
	 * Stays -1 until the first search is sent.
	 */
	private int lastSearchPagerNumber = -1;

	// send search notification
	private void sendSearchNotification(String search) {
		Intent intent;
		try {
			intent = new Intent();
			intent.setAction(ACTION_SEARCH);
			intent.putExtra("data", search);
			// The current page index tells receivers which page should filter.
			intent.putExtra("id", mPager.getCurrentItem());
			lastSearchPagerNumber = mPager.getCurrentItem();
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * A non-empty Constants.subCategory_id selects that category's page and saves it in
	 * businessPager_Pos; otherwise the saved position is restored. An unknown id gives -1, which
	 * ViewPager treats as the first page.
	 */
	private void setdecidedFragment(ViewPager mPager) {
		if (mPager != null) {
			if (!Constants.subCategory_id.equalsIgnoreCase("")) {
				for (int i = 0; i < categories.size(); i++) {
					selectedPage = getIndexByProperty_Cat(Constants.subCategory_id);
					mPager.setCurrentItem(selectedPage, true);
					Constants.businessPager_Pos = selectedPage;
				}
			} else {
				mPager.setCurrentItem(Constants.businessPager_Pos, true);
			}
		}

	}

	/**
	 * Returns the index of the first category whose id matches, or -1 when there is no match or no
	 * list.
	 */
	private int getIndexByProperty_Cat(String category_id) {
		if (categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories != null && categories.get(i).getCategory_id().equals(category_id)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static references are dropped so changeSorterVisibility does nothing while no view
		// exists, and the view tree is not kept past this fragment.
		ivAlphabetSorting = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		v = null;
	}

	@Deprecated
	public void onPageScrolled(int pageNumber, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Hides the keyboard once scrolling settles into the idle state.
	 */
	@Deprecated
	public void onPageScrollStateChanged(int scrollState) {
		switch (scrollState) {
		case ViewPager.SCROLL_STATE_IDLE:
			Functions.hideKeyboard(getActivity(), v);
			break;
		}
	}

	/**
	 * Runs only when the search bar has text: it clears the text and sends an empty search to the
	 * page where the last search ran, so that page drops its filter. It then records the current
	 * page. For example, after searching on page 2 and tapping tab 0, the empty search is sent
	 * with id 2.
	 */
	public void onPageSelected(int pageNo) {
		if (tvSearchbar.getText().toString().trim().length() > 0) {
			tvSearchbar.setText("");
			Intent intent;
			intent = new Intent();
			intent.setAction(ACTION_SEARCH);
			intent.putExtra("data", "");
			intent.putExtra("id", lastSearchPagerNumber);
			lastSearchPagerNumber = mPager.getCurrentItem();
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	}

	/**
	 * Callback shape for filtering, taking the same text and page id that the search broadcast
	 * carries.
	 */
	public interface onSearchList {
		void filterList(String data, int id);
	}
}
