/*
 * Shows the home dashboard as a two-column grid of menu tiles built directly inside a
 * LinearLayout, under a city name and an optional weather strip. onCreateView sets up the image
 * loader, header and display options. setData then reads city, menu and weather rows from the
 * local database and fills the header area. A one-shot layout listener, which fires once the
 * container has a width, calls setupMenus to build rows of two tiles, each made by getMenuView
 * with its icon loaded through Universal Image Loader. A tap on a tile reads the menu index from
 * the view's tag, and menuClick resets the shared category positions before MainActivity opens the
 * login or target page.
 */
package com.my.city.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.WeatherInfo;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeVerticalNewFragment extends HomePageBaseFragment {

    /**
     * Container that setupMenus clears and refills with horizontal rows of tiles.
     */
    LinearLayout home_v_mainLL;
    View v;
    private ImageView home_v_mainiv;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options for menu icons. They are built with a placeholder at most once per instance,
     * guarded by hasHolder, or set to caching only when no placeholder bitmap exists.
     */
    private DisplayImageOptions options;
    View[] view;
    View[] innerViews;
    /**
     * Menu rows loaded in setData; tile tags and menuClick index into this list.
     */
    List<DashboardMenu> dashboardMenus = new ArrayList<DashboardMenu>();
    Typeface tf;
    List<WeatherInfo> weatherInfo = new ArrayList<WeatherInfo>();
    List<CityInfo> cityInfo = new ArrayList<CityInfo>();
    private LinearLayout ll_cityDetail;
    private CustomTextView tv_cityName, tv_cityDate, tv_cityDay, tv_cityTemp;
    private ImageView iv_cityTempIcon;
    /**
     * Set once the placeholder options are built, so onCreateView and getMenuView do not build
     * them again.
     */
    private boolean hasHolder = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home_vertical_new, container, false);
        imageLoader.init(ImageLoaderConfiguration.createDefault(MainActivity.instance));
        MainActivity.instance.setHomeHeader();
        tf = Typeface.createFromAsset(MainActivity.instance.getAssets(), "fonts/OpenSans-Regular.ttf");
        MainActivity.instance.showHideDrawer(true);

        // With a placeholder bitmap, options come from Functions.getDisplayOptions; without one,
        // they only turn on memory and disk caching.
        if (Constants.urlPlaceholder != null) {
            if (!hasHolder) {
                hasHolder = true;
                options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
            }
        } else
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        initComponent();
        setData();
        return v;
    }

    private void initComponent() {
        home_v_mainLL = (LinearLayout) v.findViewById(R.id.home_v_mainLL);
        home_v_mainiv = (ImageView) v.findViewById(R.id.home_v_mainiv);
        ll_cityDetail = (LinearLayout) v.findViewById(R.id.ll_cityDetail);
        tv_cityName = (CustomTextView) v.findViewById(R.id.tv_cityName);
        tv_cityDay = (CustomTextView) v.findViewById(R.id.tv_cityDay);
        tv_cityDate = (CustomTextView) v.findViewById(R.id.tv_cityDate);
        tv_cityTemp = (CustomTextView) v.findViewById(R.id.tv_cityTemp);
        iv_cityTempIcon = (ImageView) v.findViewById(R.id.iv_cityTempIcon);
        // The grid waits for layout because home_v_mainLL has no width before then. The listener
        // removes itself after setupMenus returns, so an exception in setupMenus would leave it
        // registered for the next pass.
        v.findViewById(R.id.rl_main).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setupMenus(home_v_mainLL.getWidth());
                v.findViewById(R.id.rl_main).getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the first city row, querying again only when the cached list is null or empty. Any
     * exception is logged and yields null.
     */
    private CityInfo getCityInfo() {
        try {
            if (cityInfo == null || cityInfo.size() == 0)
                cityInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(MainActivity.instance);
            if (cityInfo != null && cityInfo.size() > 0)
                return cityInfo.get(0);
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return null;
    }

    /**
     * Menus are loaded here, before the layout pass, so setupMenus sees the full list. The first
     * city and weather rows are read only when present.
     */
    private void setData() {
        // cityInfo is filled first, so getCityInfo on the next line reuses it as the menu filter
        // instead of querying again.
        cityInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(MainActivity.instance);
        dashboardMenus = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getDashboardMenu(DBParser.getDashBoard_All, getCityInfo());
        weatherInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getWeatherInfo(MainActivity.instance);

        tv_cityName.setTextColor(Constants.font_color);
        tv_cityDay.setTextColor(Constants.font_color);
        tv_cityDate.setTextColor(Constants.font_color);
        tv_cityTemp.setTextColor(Constants.font_color);
        CityInfo firstCity = getCityInfo();
        if (firstCity != null)
            tv_cityName.setText(firstCity.getName());
        // The strip needs both the global showWeather_info flag and at least one weather row; only
        // the first row is displayed.
        if (Utils.showWeather_info && weatherInfo != null && weatherInfo.size() > 0) {
            ll_cityDetail.setVisibility(LinearLayout.VISIBLE);
            tv_cityDay.setVisibility(View.VISIBLE);
            tv_cityDate.setVisibility(View.VISIBLE);
            // Empty day and date strings fall back to the current day and date from Utils.
            tv_cityDay.setText(!weatherInfo.get(0).getDay().equalsIgnoreCase("") ? weatherInfo.get(0).getDay() : Utils.getDay());
            tv_cityDate.setText(!weatherInfo.get(0).getDate().equalsIgnoreCase("") ? weatherInfo.get(0).getDate() : Utils.getCurDate());
            tv_cityTemp.setText(weatherInfo.get(0).getTemp());
            String url = Functions.has_weatherIcon(MainActivity.instance);
            // When offline, a previously saved icon file is shown if Functions.has_weatherIcon
            // returns a non-empty path.
            if (!Tools.isNetworkConnectionAvailable(MainActivity.instance) && !url.equalsIgnoreCase("")) {
                Glide.with(getContext())
                        .load(new File(url))
                        .into(iv_cityTempIcon);
            }
            // Glide.with(this) ties the request to this fragment's lifecycle. A loaded bitmap is
            // also saved for offline display, while a drawable that is not a BitmapDrawable is
            // shown but not saved.
            if (!weatherInfo.get(0).getTemp_icon().equalsIgnoreCase("")) {
                Glide.with(this).load(weatherInfo.get(0).getTemp_icon()).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        try {
                            iv_cityTempIcon.setImageDrawable(resource);
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            Functions.save_weatherIcon(MainActivity.instance.getApplicationContext(),bitmap);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                imageLoader.displayImage(weatherInfo.get(0).getTemp_icon(), iv_cityTempIcon);
            }
        } else {
            // GONE removes the detail row from the layout entirely, so the grid moves up into its
            // space.
            ll_cityDetail.setVisibility(LinearLayout.GONE);
            tv_cityDay.setVisibility(View.GONE);
            tv_cityDate.setVisibility(View.GONE);
        }
        //get Device height
        WindowManager w = (WindowManager) MainActivity.instance.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeigth = metrics.heightPixels;
        // Usable height is the screen height minus the soft navigation buttons, e.g. 1920 - 144 =
        // 1776 px, kept in the shared Global.dh.
        screenHeigth = screenHeigth - Functions.getSoftButtonHeight(w);
        Global.dh = screenHeigth;
    }

    /**
     * Builds the grid from scratch, so repeated calls never duplicate tiles. Each row holds
     * rowCount = 2 tiles of width / 2; for example, 5 menus in a 1080 px container give rows of 2,
     * 2 and 1 tiles, each 540 px wide. An empty list leaves the container empty.
     */
    private void setupMenus(int width) {
        home_v_mainLL.removeAllViews();
        int childCount = dashboardMenus.size();
        int rowCount = 2;
        int itemIndex = 0;
        int itemWidth = width / 2;
        while (itemIndex < childCount) {
            LinearLayout rowContainer = new LinearLayout(MainActivity.instance.getBaseContext());
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < rowCount; i++) {
                if (itemIndex < childCount) {
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowContainer.addView(getMenuView(itemIndex, itemParams));
                    itemIndex++;
                }
            }
            home_v_mainLL.addView(rowContainer);
        }
    }

    /**
     * Inflates one tile for dashboardMenus.get(index), with its name in the font color and the
     * launcher icon shown until the real icon arrives.
     */
    private View getMenuView(int index, LinearLayout.LayoutParams params) {
        View view = LayoutInflater.from(MainActivity.instance).inflate(R.layout.menu_item, null);
        view.setLayoutParams(params);
        CustomTextView tvMenuItem = (CustomTextView) view.findViewById(R.id.menu_item_tv);
        ImageView ivMenuItem = (ImageView) view.findViewById(R.id.menu_item_iv);
        tvMenuItem.setTextColor(Constants.font_color);
        tvMenuItem.setText(dashboardMenus.get(index).getmenu_item_name());
        ivMenuItem.setImageResource(R.drawable.ic_launcher);
        // Same once-only options rule as onCreateView, so after the first build this block is
        // skipped.
        if (Constants.urlPlaceholder != null) {
            if (!hasHolder) {
                hasHolder = true;
                options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
            }
        }
        // A tile with an empty icon URL shows the placeholder bitmap directly. Otherwise the URL
        // is loaded with options, and the listener restores the placeholder on failure or cancel
        // when one exists.
        if (Constants.urlPlaceholder != null && dashboardMenus.get(index).getmenu_item_icon().equals(""))
            ivMenuItem.setImageBitmap(Constants.urlPlaceholder);
        else
            imageLoader.displayImage(dashboardMenus.get(index).getmenu_item_icon(), ivMenuItem, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (view != null && Constants.urlPlaceholder != null)
                        ((ImageView) view).setImageBitmap(Constants.urlPlaceholder);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (view != null && bitmap != null)
                        ((ImageView) view).setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    if (view != null && Constants.urlPlaceholder != null)
                        ((ImageView) view).setImageBitmap(Constants.urlPlaceholder);
                }
            });
        // The index is stored as the tag and parsed back on click; for example, tag 3 opens
        // dashboardMenus.get(3).
        view.setTag(index);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                menuClick(position);
            }
        });

        return view;
    }

    /**
     * Runs on the UI thread. It zeroes the selected category, sub-category and pager positions and
     * records position in MainActivity.menuSIndex. If openLoginPage returns false, openAppPage
     * then opens the menu's page, which requires the attached activity to be a MainActivity.
     */
    private void menuClick(final int position) {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonFragment.selectedCategory = 0;
                CommonFragment.selectedSubCategory = 0;
                Constants.SubCat_Pos = 0;
                Constants.Cat_Pos = 0;
                Constants.businessPager_Pos = 0;
                MainActivity.menuSIndex = position;
                MainActivity.identifyData(dashboardMenus.get(position));
                if (!MainActivity.openLoginPage(getActivity(), dashboardMenus.get(position), dashboardMenus.get(position).getmenu_item_id(), true))
                    ((MainActivity) getActivity()).openAppPage(position, dashboardMenus.get(position));
            }
        });
    }
}
