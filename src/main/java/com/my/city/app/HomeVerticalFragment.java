/*
 * Shows the home dashboard as a paged grid of menu tiles under a city name and an optional weather
 * strip. onCreateView sets up the image loader, header and display options. initComponent then
 * binds the views and registers a one-shot layout listener, and setData fills the city and weather
 * area from the local database. Once the layout is measured, the listener measures one sample tile
 * to work out how many rows fit, gives the menus and row count to VerticalDashboardAdapter, and
 * sizes the pager and its page indicator. menuClick resets the shared category and pager positions
 * before MainActivity opens the login or target page for a menu.
 */
package com.my.city.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.adapter.VerticalDashboardAdapter;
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
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeVerticalFragment extends HomePageBaseFragment {


    /**
     * Root view inflated in onCreateView; initComponent and the layout listener look up their
     * children from it.
     */
    View v;
    private ImageView home_v_mainiv;
    CirclePageIndicator mCirclePageIndicator;
    /**
     * Shared Universal Image Loader singleton; in this class it is used only for the weather icon
     * when the icon URL is empty.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options, built in onCreateView; hasHolder stops setData from rebuilding them when a
     * placeholder bitmap exists.
     */
    private DisplayImageOptions options;
    View[] view;
    View[] innerViews;
    ViewPager mPager;
    /**
     * Menu rows shown in the pager. The layout listener loads them only while the list is empty,
     * and menuClick indexes into them by position.
     */
    List<DashboardMenu> dashboardMenus = new ArrayList<DashboardMenu>();
    Typeface tf;
    List<WeatherInfo> weatherInfo = new ArrayList<WeatherInfo>();
    /**
     * City rows from the database; getCityInfo and the menu query use only the first entry.
     */
    List<CityInfo> cityInfo = new ArrayList<CityInfo>();
    private LinearLayout ll_cityDetail;
    private CustomTextView tv_cityName, tv_cityDate, tv_cityDay, tv_cityTemp;
    private ImageView iv_cityTempIcon;
    private boolean hasHolder = false;
    /**
     * Rows per pager page. It is 3 until the layout listener replaces it with the number of tiles
     * that fit; the page count below assumes 3 tiles per row.
     */
    private int row = 3;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home_vertical, container, false);
        imageLoader.init(ImageLoaderConfiguration.createDefault(MainActivity.instance));
        MainActivity.instance.setHomeHeader();
        tf = Typeface.createFromAsset(MainActivity.instance.getAssets(), "fonts/OpenSans-Regular.ttf");
        MainActivity.instance.showHideDrawer(true);

        // With a placeholder bitmap set, options come from Functions.getDisplayOptions at most
        // once per fragment instance; otherwise they only turn on memory and disk caching.
        if (Constants.urlPlaceholder != null) {
            if (!hasHolder) {
                hasHolder = true;
                options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
            }
        } else
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        // initComponent only registers the layout listener, so setData has already filled cityInfo
        // by the time the listener reads it on a later layout pass.
        initComponent();
        setData();
        return v;
    }

    private void initComponent() {
        home_v_mainiv = (ImageView) v.findViewById(R.id.home_v_mainiv);
        ll_cityDetail = (LinearLayout) v.findViewById(R.id.ll_cityDetail);
        tv_cityName = (CustomTextView) v.findViewById(R.id.tv_cityName);
        tv_cityDay = (CustomTextView) v.findViewById(R.id.tv_cityDay);
        tv_cityDate = (CustomTextView) v.findViewById(R.id.tv_cityDate);
        tv_cityTemp = (CustomTextView) v.findViewById(R.id.tv_cityTemp);
        iv_cityTempIcon = (ImageView) v.findViewById(R.id.iv_cityTempIcon);
        mPager = (ViewPager) v.findViewById(R.id.viewPagger);


        mCirclePageIndicator = (CirclePageIndicator) v.findViewById(R.id.feedIndicator);
        // Dots get no outline; the current page is drawn white and the other pages in the top bar
        // color.
        mCirclePageIndicator.setStrokeWidth(0);

        mCirclePageIndicator.setFillColor(Color.WHITE);
        mCirclePageIndicator.setPageColor(Constants.topBar_Color);
        // Sizing waits for layout because the pager parent's measured height is zero until it has
        // been measured.
        v.findViewById(R.id.rl_main).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Menus are read once, filtered by the first city from getCityInfo; later
                    // layout passes reuse the list.
                    if (dashboardMenus.size() <= 0)
                        dashboardMenus = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).
                                getDashboardMenu(DBParser.getDashBoard_All, getCityInfo());
                    // The listener removes itself only after the menu query succeeds. If that
                    // query throws, the catch below leaves the listener registered, and the next
                    // layout pass tries again.
                    v.findViewById(R.id.rl_main).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // A sample tile measured with UNSPECIFIED specs reports its natural height,
                    // which is used as the height of one grid row.
                    View viewItem = LayoutInflater.from(MainActivity.instance).inflate(R.layout.lyt_home_typefour_item, null);
                    viewItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    if (getActivity() != null) {
                        // Space left for tiles is the parent's measured height minus the
                        // rating_bar dimension; that dimension is added back to the pager height
                        // below.
                        int h = (int) (
                                ((RelativeLayout) mPager.getParent()).getMeasuredHeight() -
                                        getActivity().getResources().
                                                getDimension(R.dimen.rating_bar));
                        // Integer division already floors here, e.g. 700 / 160 gives 4 rows; a
                        // tall item or short parent still gets 1 row. A zero item height throws and
                        // ends in the catch below.
                        row = Math.max(1, (int) Math.floor(h / viewItem.getMeasuredHeight()));
                        mPager.setAdapter(new VerticalDashboardAdapter(HomeVerticalFragment.this, dashboardMenus, row));
                        // Pages needed at row * 3 tiles each. For example, 20 menus with 2 rows
                        // give ceil(20 / 6) = 4 pages and a visible indicator, while 6 menus give
                        // 1 page and hide it.
                        if ((int) Math.ceil((double) dashboardMenus.size() / (row * 3)) > 1) {
                            mCirclePageIndicator.setVisibility(View.VISIBLE);
                            mCirclePageIndicator.setViewPager(mPager);
                        } else
                            mCirclePageIndicator.setVisibility(View.GONE);
                        // The pager is set to exactly row tiles plus the rating_bar space; for
                        // example, 4 rows of 160 px plus 40 px give 680 px.
                        mPager.getLayoutParams().height = viewItem.getMeasuredHeight() * row +
                                (int) getActivity().getResources().getDimension(R.dimen.rating_bar);
                        mPager.requestLayout();
                    }
                } catch (Exception e) {
                    // Any failure in the query or the sizing is only printed, and the pager keeps
                    // whatever state it had.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the first city row. It queries the database only when the cached list is null or
     * empty; a failed query is logged and null is returned, so callers must handle null.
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

    private void setData() {
        // Weather and city rows are re-read on every call, replacing any cached lists.
        weatherInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                .getWeatherInfo(MainActivity.instance);
        cityInfo = new DBParser(UILApplication.application
                .getDbHelper().getReadableDatabase()).getCityInfo(MainActivity.instance);

        tv_cityName.setTextColor(Constants.font_color);
        tv_cityDay.setTextColor(Constants.font_color);
        tv_cityDate.setTextColor(Constants.font_color);
        tv_cityTemp.setTextColor(Constants.font_color);
        // The first city and weather rows are read only when present.
        CityInfo firstCity = getCityInfo();
        if (firstCity != null)
            tv_cityName.setText(firstCity.getName());
        // The weather strip needs both the global showWeather_info flag and at least one weather
        // row; only the first row is shown.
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

            // With an icon URL, Glide loads it into the view, and the bitmap is saved through
            // Functions.save_weatherIcon for offline use. The request is tied to the activity's
            // lifecycle, not this fragment's.
            if (!weatherInfo.get(0).getTemp_icon().equalsIgnoreCase("")) {
                Glide.with(getActivity()).load(weatherInfo.get(0).getTemp_icon()).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        try {
                            iv_cityTempIcon.setImageDrawable(resource);
                            // A drawable that is not a BitmapDrawable makes this cast throw; the
                            // icon is already shown by then, but it is not saved.
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            Functions.save_weatherIcon(MainActivity.instance.getApplicationContext(), bitmap);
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
            // INVISIBLE keeps the detail row's space in the layout, while day and date collapse
            // fully.
            ll_cityDetail.setVisibility(LinearLayout.INVISIBLE);
            tv_cityDay.setVisibility(View.GONE);
            tv_cityDate.setVisibility(View.GONE);
        }
        //get Device height
        WindowManager w = (WindowManager) MainActivity.instance.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeigth = metrics.heightPixels;
        // Usable height is the screen height minus the soft navigation buttons, e.g. 1920 - 144 =
        // 1776 px, stored in the shared Global.dh.
        screenHeigth = screenHeigth - Functions.getSoftButtonHeight(w);
        Global.dh = screenHeigth;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, 10);
        // Same once-only options rule as onCreateView; once hasHolder is set, this block does
        // nothing.
        if (Constants.urlPlaceholder != null) {
            if (!hasHolder) {
                hasHolder = true;
                options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
            }
        }
    }

    /**
     * Runs on the UI thread. It zeroes the selected category, sub-category and pager positions and
     * records position in MainActivity.menuSIndex. If openLoginPage returns false, openAppPage
     * then opens the menu's page. position must be a valid index into dashboardMenus, and the
     * attached activity must be a MainActivity.
     */
    public void menuClick(String sIndex, final int position) {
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
