/*
 * Builds the home screen: a city header showing the name, day, date, temperature and weather icon,
 * and a horizontally scrolling set of pages holding two-column dashboard menu tiles. onCreateView
 * picks the image display options, then initComponent finds the views and registers a one-time
 * layout listener, and setData fills the header from city, menu and weather rows in the local
 * database. After the scroll view has been measured, the listener calls CreateLL with its size to
 * build the tile pages, and getItemView makes each tile. Tapping a tile resets shared selection
 * state held in static fields on Constants, MainActivity and CommonFragment, then opens an
 * installed app, a web page or a replacement fragment.
 */
package com.my.city.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.WeatherInfo;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.common.fragment.MyReports_Fr;
import com.my.city.app.database.DBParser;
import com.my.city.app.opinion.OpinionMain_Fr;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeHorizontalFragment extends Fragment {
    View v;
    HorizontalScrollView horizontalScrollView;
    LinearLayout mainContainer, ll_cityDetail;
    List<DashboardMenu> dashboardMenus = new ArrayList<>();
    List<WeatherInfo> weatherInfo = new ArrayList<>();
    List<CityInfo> cityInfo = new ArrayList<>();
    LayoutInflater inflator;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private CustomTextView tv_cityName;
    private CustomTextView tv_cityDay;
    private CustomTextView tv_cityDate;
    private CustomTextView tv_cityTemp;
    private ImageView iv_cityTempIcon;
    /**
     * Holds the Holder made for the most recent tile; getItemView replaces it for every tile, so
     * after CreateLL it points at the last one.
     */
    Holder h;

    public HomeHorizontalFragment() {
    }

    /**
     * Makes sure the placeholder-based display options are built only once per fragment instance,
     * whether that happens in onCreateView or, if Constants.urlPlaceholder is set later, in
     * getItemView.
     */
    private boolean hasHolder = false;
    private ImageView home_h_mainiv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_home_horizontal, container, false);
        // With a placeholder URL, the tiles use the options from Functions.getDisplayOptions at
        // size 60; without one, they fall back to plain memory and disk caching.
        if (Constants.urlPlaceholder != null) {
            if (!hasHolder) {
                hasHolder = true;
                options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
            }
        } else {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        }
        MainActivity.instance.setHomeHeader();
        // initComponent must run before setData, because setData writes into the text views that
        // initComponent looks up.
        initComponent();
        setData();
        return v;
    }

    private void initComponent() {
        inflator = LayoutInflater.from(MainActivity.instance);
        horizontalScrollView = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollView1);
        mainContainer = (LinearLayout) v.findViewById(R.id.ll_mainMenuDock);
        ll_cityDetail = (LinearLayout) v.findViewById(R.id.ll_cityDetail);
        tv_cityName = (CustomTextView) v.findViewById(R.id.tv_cityName);
        tv_cityDay = (CustomTextView) v.findViewById(R.id.tv_cityDay);
        tv_cityDate = (CustomTextView) v.findViewById(R.id.tv_cityDate);
        tv_cityTemp = (CustomTextView) v.findViewById(R.id.tv_cityTemp);
        iv_cityTempIcon = (ImageView) v.findViewById(R.id.iv_cityTempIcon);

        // The scroll view has no size while onCreateView runs, so CreateLL waits for the first
        // global layout pass, when the width and height are real.
        final ViewTreeObserver observer = v.findViewById(R.id.rl_main).getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CreateLL(horizontalScrollView.getWidth(), horizontalScrollView.getHeight());
                // Detaching after the first pass stops every later layout pass from adding another
                // full set of pages to mainContainer.
                v.findViewById(R.id.rl_main).getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void setData() {
        // The city list is read first because getCityInfo on the next line reuses it, and its
        // first entry filters the dashboard menu query.
        cityInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(MainActivity.instance);
        dashboardMenus = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getDashboardMenu(DBParser.getDashBoard_All, getCityInfo());
        weatherInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getWeatherInfo(MainActivity.instance);
        tv_cityName.setTextColor(Constants.font_color);
        tv_cityDay.setTextColor(Constants.font_color);
        tv_cityDate.setTextColor(Constants.font_color);
        tv_cityTemp.setTextColor(Constants.font_color);
        // The first city and weather rows are read only when present.
        CityInfo firstCity = getCityInfo();
        if (firstCity != null)
            tv_cityName.setText(firstCity.getName());
        // The weather block appears only when the Utils flag is on and at least one weather row
        // exists; otherwise the whole detail row is hidden with GONE so it takes no space.
        if (Utils.showWeather_info && weatherInfo != null && weatherInfo.size() > 0) {
            ll_cityDetail.setVisibility(View.VISIBLE);
            // An empty day or date in the stored row falls back to the value Utils gives for the
            // current day or date.
            tv_cityDay.setText(!weatherInfo.get(0).getDay().equalsIgnoreCase("") ? weatherInfo.get(0).getDay() : Utils.getDay());
            tv_cityDate.setText(!weatherInfo.get(0).getDate().equalsIgnoreCase("") ? weatherInfo.get(0).getDate() : Utils.getCurDate());
            tv_cityTemp.setText(weatherInfo.get(0).getTemp());
            // When the device is offline and a previously saved icon file exists, that file is
            // shown, so the header still has an icon without a network.
            String iconPath = Functions.has_weatherIcon(MainActivity.instance);
            if (!Tools.isNetworkConnectionAvailable(MainActivity.instance) && !iconPath.equalsIgnoreCase("")) {
                Glide.with(MainActivity.instance.getBaseContext()).load(new File(iconPath)).into(iv_cityTempIcon);
            }
            // A non-empty icon URL is fetched with Glide; on success the bitmap is shown and also
            // saved through Functions.save_weatherIcon, which keeps the offline path above
            // supplied.
            if (!weatherInfo.get(0).getTemp_icon().equalsIgnoreCase("")) {
                Glide.with(this).load(weatherInfo.get(0).getTemp_icon()).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) { }
                    @Override
                    public void onResourceReady(Drawable bitmapDrawable, Transition<? super Drawable> transition) {
                        if (bitmapDrawable != null) {
                            try {
                                try {
                                    // The cast assumes Glide returned a BitmapDrawable; any other
                                    // drawable type throws here, and the outer catch swallows it,
                                    // leaving the icon unchanged.
                                    Bitmap bm = ((BitmapDrawable) bitmapDrawable).getBitmap();
                                    iv_cityTempIcon.setImageBitmap(bm);
                                    Functions.save_weatherIcon(MainActivity.instance.getBaseContext(), bm);
                                } catch (NullPointerException e){
                                    e.printStackTrace();
                                }
                            } catch (Exception e){ }
                        }
                    }
                });
            } else {
                imageLoader.displayImage(weatherInfo.get(0).getTemp_icon(), iv_cityTempIcon);
            }
        } else {
            ll_cityDetail.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the first CityInfo, reloading the list from the database if it is null or empty. It
     * returns null when there are still no rows or when the lookup throws; the exception is logged
     * through Print.
     */
    private CityInfo getCityInfo() {
        CityInfo  cityInfo_inner = null;
        try {
            if (cityInfo == null || cityInfo.size() == 0)
                cityInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(MainActivity.instance);
            if (cityInfo != null && cityInfo.size() > 0)
                cityInfo_inner = cityInfo.get(0);
            return cityInfo_inner;
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Builds pages of rows (two items per row), with as many 70dp rows as fit in the available height.
    public void CreateLL(int screenWidth, int screenHalf) {
        int pageCount = 0;
        int rowCount;
        int colCount = 2;
        int pos = 0;
        // Gives the rows per page, at least one. For example, a 420px-tall view at density 2 makes
        // a 70dp row 140px high, so 420 / 140 gives 3 rows.
        int height = Math.max(1, (int) (screenHalf / (70 * getResources().getDisplayMetrics().density)));
        pageCount = (int) Math.ceil(dashboardMenus.size() / (double) height);
        // Each pass builds one page and keeps going until every menu item is placed; an empty menu
        // list adds no pages at all.
        while (pos < dashboardMenus.size()) {
            LinearLayout pageLayout = new LinearLayout(MainActivity.instance);
            pageLayout.setOrientation(LinearLayout.VERTICAL);
            // A page always gets its full number of rows, even empty ones. With 7 items and 3
            // rows, page one holds items 0 to 5, and page two holds item 6 followed by two empty
            // rows.
            for (rowCount = 1; rowCount <= height; rowCount++) {
                LinearLayout ll = new LinearLayout(MainActivity.instance);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                for (int k = 1; k <= colCount; k++) {
                    if (pos < dashboardMenus.size()) {
                        // Every tile is half the scroll view's width, so the two columns together
                        // fill one screen width.
                        ll.addView(getItemView(pos), new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
                        pos = pos + 1;
                    }
                }
                pageLayout.addView(ll);
            }
            mainContainer.addView(pageLayout);
        }
    }

    /**
     * Inflates one tile with no parent, since CreateLL supplies the layout params when it adds the
     * tile to its row. The launcher icon shows until the menu icon or placeholder replaces it.
     */
    public View getItemView(int pos) {
        View view = inflator.inflate(R.layout.menu_item, null);
        h = new Holder();
        h.menu_item_tv = (CustomTextView) view.findViewById(R.id.menu_item_tv);
        h.menu_item_iv = (ImageView) view.findViewById(R.id.menu_item_iv);
        view.setTag(h);
        h.menu_item_tv.setTextColor(Constants.font_color);
        h.menu_item_tv.setText(dashboardMenus.get(pos).getmenu_item_name());
        h.menu_item_iv.setImageResource(R.drawable.ic_launcher);
        // Covers the case where the placeholder URL became available after onCreateView ran with
        // the plain options.
        if (Constants.urlPlaceholder != null && !hasHolder) {
            hasHolder = true;
            options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
        }
        // An empty icon URL shows the placeholder straight away, cropped to 60dp; at density 3
        // that is 180px. Any other URL goes through the image loader, which puts the placeholder
        // back on failure or cancellation, when one exists.
        if(Constants.urlPlaceholder != null && dashboardMenus.get(pos).getmenu_item_icon().equals("")) {
            h.menu_item_iv.setImageBitmap(Functions.getCroppedBitmap(Constants.urlPlaceholder, (int) (Global.density * 60)));
        } else {
            imageLoader.displayImage(dashboardMenus.get(pos).getmenu_item_icon(), h.menu_item_iv, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) { }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (view != null) {
                        if (Constants.urlPlaceholder != null) {
                            ((ImageView) view).setImageBitmap(Functions.getCroppedBitmap(Constants.urlPlaceholder, (int) (Global.density * 60)));
                        }
                    }
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (view != null) {
                        if (loadedImage != null)
                            ((ImageView) view).setImageBitmap(loadedImage);
                    }
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (view != null) {
                        if (Constants.urlPlaceholder != null) {
                            ((ImageView) view).setImageBitmap(Functions.getCroppedBitmap(Constants.urlPlaceholder, (int) (Global.density * 60)));
                        }
                    }
                }
            });
        }
        // This replaces the Holder tag set above with the tile's position, which the click handler
        // parses back into an index.
        view.setTag(pos);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category, subcategory and pager positions are reset to zero so that the screen
                // opened next starts at its first entry.
                CommonFragment.selectedCategory = 0;
                CommonFragment.selectedSubCategory = 0;
                Constants.SubCat_Pos = 0;
                Constants.Cat_Pos = 0;
                Constants.businessPager_Pos = 0;
                // The tapped position becomes the selected menu index. The branch below is chosen
                // from Constants.menuType as it stands after identifyData and openLoginPage have
                // run.
                MainActivity.menuSIndex = Integer.parseInt(v.getTag().toString());
                MainActivity.identifyData(dashboardMenus.get(MainActivity.menuSIndex));
                MainActivity.openLoginPage(getActivity(), dashboardMenus.get(MainActivity.menuSIndex), "", true);
                if (Constants.menuType.equalsIgnoreCase("html")) {
                    boolean isMenuLoadLocal = false;
                    // If an app package is named and installed, that app is opened and no web page
                    // is loaded.
                    if (!Constants.android_app_url.equalsIgnoreCase("") && Functions.appInstalledOrNot(MainActivity.instance, Constants.android_app_url)) {
                        Functions.openApp(MainActivity.instance, Constants.android_app_url);
                        return;
                    }
                    // A non-empty Android URL becomes the page to load; otherwise the page is
                    // marked to load locally.
                    if (!Constants.android_url.equalsIgnoreCase("")) {
                        Constants.menu_item_url = Constants.android_url;
                    } else {
                        isMenuLoadLocal = true;
                    }
                    // The device id is appended with the right separator, so "page" becomes
                    // "page?device_id=ID" and "page?a=1" becomes "page?a=1&device_id=ID".
                    if (dashboardMenus.get(MainActivity.menuSIndex).getDevice_id_needed().equalsIgnoreCase("yes"))
                        Constants.menu_item_url = Constants.menu_item_url + (Constants.menu_item_url.contains("?") ? "&" : "?") + "device_id=" + Constants.android_DeviceId;
                    if (dashboardMenus.get(MainActivity.menuSIndex).getMenu_web_openExternalBrowser().equalsIgnoreCase("yes")) {
                        Functions.openWebURL(MainActivity.instance, Constants.menu_item_url, isMenuLoadLocal);
                        return;
                    }
                    // The per-menu cache, navigation and alert settings are stored in shared
                    // fields before the browser activity opens.
                    Constants.navigationCatch = dashboardMenus.get(MainActivity.menuSIndex).getMenu_webCatch().equalsIgnoreCase("yes") ? true : false;
                    Functions.setWebNavigationType(dashboardMenus.get(MainActivity.menuSIndex).getMenu_web_navigationType().toString());
                    Constants.showAlert = dashboardMenus.get(MainActivity.menuSIndex).getShow_alert().equalsIgnoreCase("yes") ? true : false;
                    MainActivity.instance.gotoDashboard();
                    Functions.openBrowser_Act(MainActivity.instance, Constants.menu_item_url, Constants.parent_name, Constants.menu_item_data);
                } else {
                    // Maps the trimmed menu type, ignoring case, to a category code from 1 to 14;
                    // code 12 is never assigned here. An unmatched type leaves
                    // current_OpenCategory as it was.
                    if (Functions.trim(Constants.menuType).equalsIgnoreCase("cityhall"))
                        Constants.current_OpenCategory = 1;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("places"))
                        Constants.current_OpenCategory = 2;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("news"))
                        Constants.current_OpenCategory = 3;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("businesses"))
                        Constants.current_OpenCategory = 4;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("calendar"))
                        Constants.current_OpenCategory = 5;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("REPORTISSUE")))
                        Constants.current_OpenCategory = 6;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("MYREPORT")))
                        Constants.current_OpenCategory = 7;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("OPINION"))
                        Constants.current_OpenCategory = 8;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("HTMLTABBED"))
                        Constants.current_OpenCategory = 9;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("noticebulletin"))
                        Constants.current_OpenCategory = 10;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("peopleobject"))
                        Constants.current_OpenCategory = 11;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("ONP"))
                        Constants.current_OpenCategory = 13;
                    else if (Functions.trim(Constants.menuType).equalsIgnoreCase("MYRECYCLE"))
                        Constants.current_OpenCategory = 14;
                    FragmentManager fm = MainActivity.instance.getSupportFragmentManager();
                    // When the back stack has entries, popping up to and including the first one
                    // clears the whole stack; otherwise a plain pop is requested.
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        fm.popBackStack();
                    }
                    FragmentTransaction ft = fm.beginTransaction();
                    List<Fragment> fragmentList = fm.getFragments();
                    // Detaches the adapter from the pager of every CommonFragment still attached,
                    // before the new fragment replaces it.
                    for (Fragment fragment : fragmentList) {
                        if (fragment != null) {
                            if (fragment instanceof CommonFragment) {
                                ((CommonFragment) fragment).mPager.setAdapter(null);
                            }
                        }
                    }
                    Fragment mFragment = null;
                    // MYREPORT opens MyReports_Fr, and OPINION opens OpinionMain_Fr after its data
                    // is cleared. Every other type opens CategoryViewerFragment with the common
                    // argument bundle.
                    if (!Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("MYREPORT"))) {
                        if (!Functions.trim(Constants.menuType).equalsIgnoreCase("OPINION")) {
                            mFragment = new CategoryViewerFragment();
                            Bundle setData = Functions.getCommonBundle();
                            mFragment.setArguments(setData);
                        } else {
                            mFragment = new OpinionMain_Fr();
                            MainActivity.instance.clearOpinionData();
                        }
                    } else {
                        mFragment = new MyReports_Fr();
                    }
                    // Resets the static views and back-load listeners shared by CommonFragment and
                    // BusinessFragment, so the new screen does not reuse ones left by the screen
                    // being replaced.
                    CommonFragment.v = null;
                    BusinessFragment.v = null;
                    CommonFragment.fragmentBackLoadListeners = new ArrayList<>();
                    ft.replace(R.id.content_frame, mFragment);
                    // Only a CommonFragment is added to the back stack. The entry is named after
                    // the fragment now in content_frame, which is still the outgoing one because
                    // the transaction has not been committed yet.
                    if (mFragment instanceof CommonFragment)
                        ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
                    ft.commit();
                }
            }
        });
        return view;
    }

    /**
     * Keeps the text and image views of one tile so they can be set without looking them up again.
     */
    private class Holder {
        CustomTextView menu_item_tv;
        ImageView menu_item_iv;
    }
}
