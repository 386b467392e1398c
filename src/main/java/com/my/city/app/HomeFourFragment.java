/*
 * Builds a home dashboard screen. On view creation it reads city, dashboard-menu, weather and
 * news-feed rows from the database and fills the city and weather header. After the first global
 * layout it sets up the news-feed pager and a paged grid of dashboard menus, whose height comes
 * from one measured sample item. In bottom-two mode the grid gets 2 rows and the last two menus
 * also appear as buttons below it. Every tap goes through menuClick, which resets shared static
 * positions and then asks MainActivity to open a login page or the menu's page.
 */
package com.my.city.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.adapter.FourDashboardAdapter;
import com.my.city.app.adapter.HomeNewsAdapter;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.NewsFeedMenu;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeFourFragment extends HomePageBaseFragment {

    private View v;
    /**
     * Shared ImageLoader singleton; getBottom_view uses it to load the bottom buttons' icons.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflator;
    /**
     * Display options for the bottom-button icons. They are either placeholder-based options from
     * Functions.getDisplayOptions or plain memory-and-disk caching when no placeholder bitmap
     * exists.
     */
    private DisplayImageOptions options;
    private LinearLayout ll_cityDetail, linearLayout_parent, llTop_container, ll_bottomTwoMenu_container, ll_newsFeedContainer;
    private List<DashboardMenu> dashboardMenus = new ArrayList<>();
    private List<WeatherInfo> weatherInfos = new ArrayList<>();
    private List<CityInfo> cityInfos = new ArrayList<>();
    private List<NewsFeedMenu> newsFeeds = new ArrayList<>();
    private HomeNewsAdapter homeNewsAdapter;
    private ViewPager newsFeedPager;
    private CustomTextView tv_cityName, tv_cityTemp;
    private ImageView iv_cityTempIcon, home_h_mainiv, pagerLeft_img, pagerRight_img;
    private boolean isNewsVisible = false;
    private int totalMenusInView;
    /**
     * Left and Right pin a bottom item to the bottom-left or bottom-right. Normal and Blank centre
     * it horizontally. Blank also returns the item with no icon URL, text or click handler set.
     */
    public enum C_gravity {Left, Right, Normal, Blank}

    private int column = 3;
    private int row = 2;
    private int pos = 0, parent_h = 0, bottom_h = 0, horiHeigh = 0, newsFeed_h = 0, detail_h = 0;
    /**
     * Makes sure the placeholder-based display options are built at most once per fragment
     * instance, both here and in getBottom_view.
     */
    private boolean hasHolder = false;
    /**
     * Alpha values for the news-feed arrows: 0.5 marks the direction with no further page, 1.0
     * marks an arrow that can be used.
     */
    private float alpha = (float) 0.5;
    private float alphaVisible = (float) 1.0;

    CirclePageIndicator mCirclePageIndicator;
    /**
     * Full-width, wrap-height params with 10px top and bottom margins, built at the end of
     * initComponent.
     */
    private LinearLayout.LayoutParams textLayoutparams;
    private int item_H;
    ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a placeholder bitmap, the options come from Functions once, guarded by hasHolder;
        // without one, images are only cached in memory and on disk.
        if (Constants.urlPlaceholder != null) {
            if (!hasHolder) {
                hasHolder = true;
                options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
            }
        } else {
            options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisk(true).build();
        }
        // Header and drawer are switched to their home state before the layout is inflated.
        MainActivity.instance.setHomeHeader();
        MainActivity.instance.showHideDrawer(true);
        return inflater.inflate(R.layout.fragment_home_four, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root view must be stored before initComponent, because every findViewById call and
        // the layout listener go through v.
        v = view;
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the views must exist before initList fills the lists and setData writes
        // the header into those views.
        initComponent();
        initList();
        setData();
    }

    /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * initComponenet(): Prepard the initial UI
     ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    private void initComponent() {
        inflator = LayoutInflater.from(MainActivity.instance);
        home_h_mainiv = (ImageView) v.findViewById(R.id.home_h_mainiv);
        linearLayout_parent = (LinearLayout) v.findViewById(R.id.linearLayout1);
        llTop_container = (LinearLayout) v.findViewById(R.id.llTop_container);
        ll_cityDetail = (LinearLayout) v.findViewById(R.id.ll_cityDetail);
        tv_cityName = (CustomTextView) v.findViewById(R.id.tv_cityName);
        tv_cityTemp = (CustomTextView) v.findViewById(R.id.tv_cityTemp);
        iv_cityTempIcon = (ImageView) v.findViewById(R.id.iv_cityTempIcon);
        ll_newsFeedContainer = (LinearLayout) v.findViewById(R.id.ll_newsFeed);
        newsFeedPager = (ViewPager) v.findViewById(R.id.pager);
        pagerLeft_img = (ImageView) v.findViewById(R.id.pagerLeft_iv);
        pagerRight_img = (ImageView) v.findViewById(R.id.pagerRight_iv);
        mPager = (ViewPager) v.findViewById(R.id.viewPagger);
        mCirclePageIndicator = (CirclePageIndicator) v.findViewById(R.id.feedIndicator);
        mCirclePageIndicator.setStrokeWidth(0);
        mCirclePageIndicator.setFillColor(Color.WHITE);
        mCirclePageIndicator.setPageColor(Constants.topBar_Color);
        ll_bottomTwoMenu_container = (LinearLayout) v.findViewById(R.id.ll_bottomTwoButton);
        // The listener fires after rl_main has been laid out, so real heights are available.
        // Everything that depends on measurements or on the loaded lists is done inside it.
        ViewTreeObserver vto = v.findViewById(R.id.rl_main).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // measure(0, 0) passes UNSPECIFIED specs, while parent_h is read from the laid-out
                // height returned by getHeight.
                linearLayout_parent.measure(0, 0);
                parent_h = linearLayout_parent.getHeight();
                synchronized (dashboardMenus) {
                    try {
                        if (dashboardMenus.size() < 0) {
                            initList();
                        }
                        if (Utils.showNewsFeed_info) {
                            setNewsFeed();
                        }
                        // A throwaway grid item is inflated without a parent and measured
                        // unconstrained to find one row's natural height.
                        View v1 = LayoutInflater.from(MainActivity.instance).inflate(R.layout.lyt_home_typefour_item, null);
                        v1.measure(0, 0);
                        int item_H = v1.getMeasuredHeight();
                        // Two-row mode: the bottom buttons are shown and the adapter is built with
                        // 2. The page indicator appears only past 6 menus, so 7 menus shows it and
                        // 6 hides it.
                        if (Utils.showBottomTwo) {
                            ll_bottomTwoMenu_container.setVisibility(View.VISIBLE);
                            show_bottomTwo_menu();
                            mPager.setAdapter(new FourDashboardAdapter(HomeFourFragment.this, dashboardMenus, 2));
                            // bind circle indicator
                            if (dashboardMenus.size() > 6) {
                                mCirclePageIndicator.setVisibility(View.VISIBLE);
                                mCirclePageIndicator.setViewPager(mPager);
                            } else {
                                mCirclePageIndicator.setVisibility(View.GONE);
                            }
                            // Pager height is rows times item height plus the rating_bar
                            // dimension; for example, a 100px item gives 200px plus that
                            // dimension.
                            mPager.getLayoutParams().height = (item_H * 2) + (int) getActivity().getResources().getDimension(R
                                    .dimen.rating_bar);
                            mPager.requestLayout();
                        } else {
                            ll_bottomTwoMenu_container.setVisibility(View.GONE);
                            // Three-row mode: the bottom buttons are hidden and the indicator
                            // appears only past 9 menus. For a 100px item the height becomes 300px
                            // plus rating_bar.
                            mPager.setAdapter(new FourDashboardAdapter(HomeFourFragment.this, dashboardMenus, 3));
                            // bind circle indicator
                            if (dashboardMenus.size() > 9) {
                                mCirclePageIndicator.setVisibility(View.VISIBLE);
                                mCirclePageIndicator.setViewPager(mPager);
                            } else {
                                mCirclePageIndicator.setVisibility(View.GONE);
                            }
                            mPager.getLayoutParams().height = (item_H * 3) + (int) getActivity().getResources().getDimension(R
                                    .dimen.rating_bar);
                            mPager.requestLayout();
                        }
                    } catch (final Exception e) {
                        Print.logMint("NullPointer", "NullPointer", e);
                    }
                }
                View parent_v = v.findViewById(R.id.rl_main);
                // Removing the listener keeps this setup from running again on every later layout
                // pass, which would rebuild adapters and re-add bottom buttons. The deprecated
                // removal call is why the warning is suppressed.
                parent_v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        textLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.WRAP_CONTENT);
        textLayoutparams.setMargins(0, 10, 0, 10);
    }

    /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * initList():Fetch information from model Database
     +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    private synchronized void initList() {
        // Each query opens its own DBParser on the readable database. Cities load first because
        // the dashboard query takes getCityInfo(), which reads the cityInfos just assigned.
        cityInfos = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(MainActivity
                .instance);
        dashboardMenus = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getDashboardMenu
                (DBParser.getDashBoard_All, getCityInfo());
        weatherInfos = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getWeatherInfo(MainActivity
                .instance);
        newsFeeds = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getNewsFeedMenu(DBParser
                .getNewsFeed_All);
    }

    /**
     * Returns the first stored city. It reloads from the database when the list is null or empty,
     * and returns null when there is still no city or any step throws.
     */
    private CityInfo getCityInfo() {
        try {
            if (cityInfos == null || cityInfos.size() == 0) {
                cityInfos = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(MainActivity
                        .instance);
            }
            return cityInfos != null && cityInfos.size() > 0 ? cityInfos.get(0) : null;
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return null;
    }

    /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * setData(): Set the data into UI Components
     ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    private synchronized void setData() {

        // The city and weather header is shown only when a city and a weather entry are present.
        if (Utils.showWeather_info && getCityInfo() != null && weatherInfos != null && weatherInfos.size() > 0) {
            ll_cityDetail.setVisibility(View.VISIBLE);
            tv_cityName.setText(getCityInfo().getName());
            tv_cityTemp.setText(weatherInfos.get(0).getTemp());
            // set Font color
            tv_cityName.setTextColor(Constants.font_color);
            tv_cityTemp.setTextColor(Constants.font_color);
            // load drawable from cache
            String drawablePath1 = Functions.has_weatherIcon(MainActivity.instance);
            if (!Tools.isNetworkConnectionAvailable(MainActivity.instance)) {
                if (!drawablePath1.equalsIgnoreCase("")) {
                    Glide.with(getContext()).load(new File(drawablePath1)).into(iv_cityTempIcon);
                }
            }
            // if temp icon is defined in control panel
            if (!weatherInfos.get(0).getTemp_icon().equalsIgnoreCase("")) {

                // Glide loads the remote icon into a custom target rather than straight into the
                // view, so the received drawable can also be saved. save_weatherIcon stores its
                // bitmap for the offline path above. A drawable that is not a BitmapDrawable makes
                // the cast throw; that exception is swallowed, so the icon is shown but not saved.
                Glide.with(this)
                        .load(weatherInfos.get(0).getTemp_icon())
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                try {
                                    // show drawable
                                    iv_cityTempIcon.setImageDrawable(resource);
                                    try {
                                        //loads the bitmap from the drawable
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        Functions.save_weatherIcon(MainActivity.instance.getApplicationContext(), bitmap);
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });

            }

            // Unconstrained measure of the visible header; its height is kept in detail_h.
            ll_cityDetail.measure(0, 0);
            detail_h = ll_cityDetail.getMeasuredHeight();

        } else {
            // INVISIBLE rather than GONE keeps the header's space in the layout, so the views
            // below do not shift up.
            ll_cityDetail.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the news-feed pager only when feed rows exist and records the result in isNewsVisible.
     * The pager height is fixed at 90 scaled by Global.density, for example 180px at density 2.0.
     */
    private synchronized void setNewsFeed() {

        // if news feed is defined in control panel
        if (newsFeeds != null && newsFeeds.size() > 0) {
            isNewsVisible = true;
            ll_newsFeedContainer.setVisibility(View.VISIBLE);
            newsFeedPager.getLayoutParams().height = (int) (90 * Global.density);
            homeNewsAdapter = new HomeNewsAdapter(HomeFourFragment.this, newsFeeds);
            newsFeedPager.setAdapter(homeNewsAdapter);
            setFeedController();
            // On touch down the parent is asked not to intercept, so horizontal swipes reach the
            // pager inside the scrolling parent; touch up hands control back. Every event is
            // forwarded to the pager, and returning true consumes it.
            newsFeedPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow ScrollView to intercept touch events.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events.
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Handle ViewPager touch events.
                    view.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            isNewsVisible = false;
            ll_newsFeedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the row from scratch, adding the second-to-last menu and then the last one. With 5
     * menus that is indices 3 and 4; with one menu only index 0; with none the row stays empty.
     */
    private synchronized void show_bottomTwo_menu() {
        ll_bottomTwoMenu_container.removeAllViews();
        if (dashboardMenus.size() >= 2)
            ll_bottomTwoMenu_container.addView(getBottom_view(C_gravity.Left, dashboardMenus.size() - 2, -1, true, true));
        if (dashboardMenus.size() >= 1)
            ll_bottomTwoMenu_container.addView(getBottom_view(C_gravity.Left, dashboardMenus.size() - 1, -1, true, true));
    }

    /**
     * Inflates one bottom button. A width of -1 is MATCH_PARENT, and with weight 1 the two buttons
     * share the row equally. imgWidth true stretches the icon to full width, otherwise it is 60dp
     * square scaled by Global.density. The menu index is stored as a tag for the click handler.
     */
    private View getBottom_view(C_gravity gravity, int menu_item_id, int lLayoutwidth, boolean lLayoutweight, boolean imgWidth) {
        View view = inflator.inflate(R.layout.lyt_home_typefour_item, null);
        LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.typeFourMain);
        LinearLayout.LayoutParams lLayout_btnStyle = new LinearLayout.LayoutParams
                (lLayoutwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (lLayoutweight) lLayout_btnStyle.weight = 1;
        switch (gravity) {
            case Left:
                lLayout_btnStyle.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case Right:
                lLayout_btnStyle.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                lLayout_btnStyle.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        ll_main.setPadding(10, 5, 10, 8);
        ll_main.setLayoutParams(lLayout_btnStyle);
        ImageView img = (ImageView) view.findViewById(R.id.iconImg);
        img.setLayoutParams(new LinearLayout.LayoutParams(imgWidth ? LinearLayout.LayoutParams.MATCH_PARENT
                : (int) (Global.density * 60), (int) (Global.density * 60)));
        // Blank items return here, before any lookup in dashboardMenus, so menu_item_id is not
        // used for them.
        if (gravity == C_gravity.Blank) return ll_main;
        if (Constants.urlPlaceholder != null) if (!hasHolder) {
            hasHolder = true;
            options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
        }
        // An empty icon URL with a placeholder available shows the placeholder directly. Otherwise
        // the loader fetches the URL, and on failure or cancel falls back to the placeholder when
        // one exists.
        if (Constants.urlPlaceholder != null && dashboardMenus.get(menu_item_id).getSidemenu_icon().equalsIgnoreCase("")) {
            img.setImageBitmap(Constants.urlPlaceholder);
        } else {
            imageLoader.displayImage(dashboardMenus.get(menu_item_id).getSidemenu_icon(), img, options, new
                    ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (view != null && Constants.urlPlaceholder != null) {
                                ((ImageView) view).setImageBitmap(Constants
                                        .urlPlaceholder);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (view != null && loadedImage != null) {
                                ((ImageView) view).setImageBitmap
                                        (loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (view != null && Constants.urlPlaceholder != null) {
                                ((ImageView) view).setImageBitmap(Constants.urlPlaceholder);
                            }
                        }
                    });
        }
        CustomTextView txt = (CustomTextView) view.findViewById(R.id.titleTxt);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        txt.setText(dashboardMenus.get(menu_item_id).getmenu_item_name());
        txt.setTextColor(Constants.font_color);
        // The tag carries the menu index to the click handler, which reads it back through
        // toString and parseInt. Any exception in the handler, such as a bad index, is swallowed
        // and the tap does nothing.
        ll_main.setTag(R.string.positionTag, menu_item_id);
        ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int menu = Integer.parseInt(view.getTag(R.string.positionTag).toString());
                    menuClick(dashboardMenus.get(menu).getmenu_item_name(), menu, false);
                } catch (Exception e) {
                }
            }
        });
        return ll_main;
    }

    /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * menuClick(): On Menu button Clicked this method will get invoked
     ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    public void menuClick(final String Name, final int menuSIndex, final boolean isNewsFeed) {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // reset all values here
                CommonFragment.selectedCategory = 0;
                CommonFragment.selectedSubCategory = 0;
                Constants.SubCat_Pos = 0;
                Constants.Cat_Pos = 0;
                Constants.businessPager_Pos = 0;
                MainActivity.menuSIndex = menuSIndex;
                boolean launchDefaultPage = false;
                if (!isNewsFeed) {
                    MainActivity.identifyData(dashboardMenus.get(menuSIndex));
                    // set logic for menu login.
                    launchDefaultPage = MainActivity.openLoginPage(getActivity(), dashboardMenus.get(menuSIndex), dashboardMenus.get
                            (menuSIndex).getmenu_item_id(), true);
                } else {
                    MainActivity.identifyData(newsFeeds.get(menuSIndex));
                }
                if (!launchDefaultPage)
                    ((MainActivity) getActivity()).openAppPage(menuSIndex, isNewsFeed ? Constants.selectedDashboardMenu : dashboardMenus.get(menuSIndex));
            }
        });
    }

    //--------------List of methods for implementing news feed
    /**
     * SetFeed controller.
     */
    private void setFeedController() {

        // With no feeds nothing is wired. With one feed both arrows are hidden and disabled. With
        // several, the pager starts at page 0, so the left arrow starts dimmed and the right one
        // fully visible.
        if (newsFeeds == null || newsFeeds.size() <= 0) return;
        if (newsFeeds.size() == 1) {
            pagerLeft_img.setClickable(false);
            pagerRight_img.setClickable(false);
            pagerLeft_img.setVisibility(View.GONE);
            pagerRight_img.setVisibility(View.GONE);
        } else {
            pagerLeft_img.setClickable(true);
            pagerRight_img.setClickable(true);
            pagerLeft_img.setAlpha(alpha);
            pagerRight_img.setAlpha(alphaVisible);
            // Arrow state is refreshed whenever the scroll state changes, which covers both swipes
            // and arrow taps.
            newsFeedPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    setFeedControllVisibility();

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int arg0) {

                }
            });
            pagerLeft_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Each arrow moves one page with a smooth scroll, relative to the page shown
                    // at tap time.
                    setPagerScreen(newsFeedPager.getCurrentItem() - 1);
                }
            });
            pagerRight_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    setPagerScreen(newsFeedPager.getCurrentItem() + 1);
                }
            });
        }
    }

    /**
     * Set visibility feed controller.
     */
    private void setFeedControllVisibility() {

        // Dims and disables the arrow that points past either end. For example, with 3 feeds and
        // the pager on item 2 the right arrow is dimmed and unclickable, while on item 1 both
        // arrows stay active.
        if (newsFeeds.size() > 1) {
            int curPos = newsFeedPager.getCurrentItem();
            int pagerTotal = newsFeeds.size();
            if (curPos == 0) {

                pagerLeft_img.setAlpha(alpha);
                pagerRight_img.setAlpha(alphaVisible);
                pagerLeft_img.setClickable(false);
                pagerRight_img.setClickable(true);
            } else if (curPos == pagerTotal - 1) {
                pagerLeft_img.setAlpha(alphaVisible);
                pagerRight_img.setAlpha(alpha);
                pagerLeft_img.setClickable(true);
                pagerRight_img.setClickable(false);
            } else {
                pagerLeft_img.setAlpha(alphaVisible);
                pagerRight_img.setAlpha(alphaVisible);
                pagerLeft_img.setClickable(true);
                pagerRight_img.setClickable(true);
            }
        }
    }

    /**
     * Moves the feed pager to the given page with animation; both arrow handlers call it.
     */
    private void setPagerScreen(int position) {
        newsFeedPager.setCurrentItem(position, true);
    }
}
