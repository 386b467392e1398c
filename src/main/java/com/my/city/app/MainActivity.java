package com.my.city.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.my.city.app.ONP.OnpHome_Fr;
import com.my.city.app.RAI.RAIReportDetailActivity;
import com.my.city.app.account.LinkAccountFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.FetchNotificationAPIController;
import com.my.city.app.apicontroller.GetIncodeSiteSettingsAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.ColorCode;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.NewsFeedMenu;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.beans.PushNotification;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.common.fragment.MyReports_Fr;
import com.my.city.app.database.DBParser;
import com.my.city.app.login.LoginActivity;
import com.my.city.app.notification.NotificationFragment;
import com.my.city.app.opinion.OpinionMain_Fr;
import com.my.city.app.profile.ProfileFragment;
import com.my.city.app.recycle.RecycleFragment;
import com.my.city.app.requestpatrol.RequestPatrolActivity;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.wastercalendar.fragment.WasteCalendarFragment;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's hub: hosts every content screen in R.id.content_frame under one top bar and a side
 * menu. It shows the dashboard chosen by the city's dashboard type, opens a menu item's screen
 * from its menu_item_type (openAppPage), gates menus that need a sign-in, keeps the top bar
 * (title, back, phone, city number, user icon, notification badge) and the side menu, and
 * handles back navigation, logout, push launches, app update and content re-download prompts.
 * Fragments reach the shared top bar views and helpers through the static members.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    /**
     * Request code of the sign-in opened for a menu that needs it; the result names the menu.
     */
    private static final int REQUEST_MENU_LOGIN = 101;
    /**
     * Request code of a web page's file chooser (see HtmlTabView).
     */
    private static final int REQUEST_FILE_CHOOSER = 100;

    /**
     * These are made-up menu types for the account row at the end of the side menu.
     * onSideMenuClick matches them exactly, before looking any menu up.
     */
    private static final String SIDE_MENU_LOGIN = "SIDE_MENU_LOGIN";
    private static final String SIDE_MENU_LOGOUT = "SIDE_MENU_LOGOUT";

    /**
     * Set in onCreate and onResume, and cleared in onDestroy only while it still points to that
     * activity, so an older instance being destroyed does not clear a newer one.
     */
    public static MainActivity instance;
    public static FragmentActivity mFragmentActivity;
    /**
     * The city record (one entry) read from the content database.
     */
    public static List<CityInfo> cityInfo;
    /**
     * Position of the dashboard menu being opened, -1 when none.
     */
    public static int menuSIndex = -1;
    /**
     * Every side-menu entry, in sort order (favourites included).
     */
    public static List<Menus> all_MenuS = new ArrayList<>();
    /**
     * Created in onCreate and set to null in onDestroy. The static loader helpers check it for
     * null.
     */
    public static ProgressDialog mDialog;
    /**
     * Bound to the main looper, so the posted loader work runs on the UI thread whichever thread
     * posts it.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static Runnable hideDialog = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
        }
    };
    /**
     * File chooser callback of a web page waiting for the picked files.
     */
    public static ValueCallback<Uri[]> uploadMessage;
    /**
     * While true, the back arrow and menu button follow the back stack; a screen that sets up
     * its own turns this off until it closes.
     */
    public static boolean automaticallyChangeNavBarIcons = true;

    public static TextView actionbar_tv_title;
    public static ImageView actionbar_left_back;
    public static ImageView actionbar_left_phone;
    public static ImageView imgViewLeftSlider;
    public static RelativeLayout topbar_rl_bg;
    public static View btn_city_no;

    public AppBarLayout appBarLayout;
    /**
     * City background image, behind every screen.
     */
    public ImageView main_iv;
    /**
     * Dashboard background, set per dashboard type.
     */
    public ImageView main_iv2;
    /**
     * Camera of the reported-issues map, kept while its detail page is open.
     */
    public CameraPosition cameraPosition;
    public boolean mapInitialized = false;
    public View.OnAttachStateChangeListener attachStateChangeListener;

    private DrawerLayout drawerLayout;
    private ListView sideMenuList;
    private ImageView userIcon;
    private TextView notificationBadge;
    /**
     * The menu button's own icon, kept so setHomeHeader can put it back after another screen
     * changes it.
     */
    private Drawable sliderIcon;
    private Dialog reCallDialog;
    private AlertDialog updateDialog;
    /** A section asked for while the screen was covered; shown when it is back in front. */
    private Runnable pendingSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set first, because the helpers called below and the fragments they create reach this
        // activity through the static members.
        instance = this;
        mFragmentActivity = this;

        mDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);

        // A synchronous database read. It must come before singleReportMenu and setSliderAdapter,
        // which both read firstCity().
        if (cityInfo == null || cityInfo.isEmpty()) {
            fetchCityInfoDetail(this, null);
        }
        initViews();
        // The badge shows the unread count kept from the last visit until the server's count comes.
        Constants.notification_count = AppPreference.getInstance(this).getUnreadNotificationCount();
        fetchUnreadNotificationCount();
        loadCityBackground();
        // Worked out before moveToHome, which checks it.
        Constants.isOnlySingleRAIMenu = singleReportMenu() != null;
        // Runs after initViews; setSliderAdapter does nothing while sideMenuList is null.
        setSliderAdapter();
        // Keeps the back arrow and menu button in step with every back stack change.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateNavBarIcons();
            }
        });

        // Only on first creation. After a recreation the fragment manager restores the content
        // screen, and the push extras were removed when first handled.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(LinkAccountFragment.LAUNCH_AFTER_FIRST_SIGN_IN, false)) {
                openLinkAccounts();
            } else {
                moveToHome();
            }
            // Handled after the home screen is placed, so a report detail or message opens over
            // it.
            handlePushExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, so getIntent() returns the latest launch.
        setIntent(intent);
        handlePushExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reassigned here as well, because another MainActivity may have taken the static
        // reference while this one was in the background.
        instance = this;
        addUserIcon();
        updateNotificaitonCounnt();
        // Each resume tries again for as long as the application holds no utility settings.
        fetchUtilitySiteSetting();
    }

    /**
     * The payment site settings that the utility billing and account screens read (payment
     * rules, autopay days, reminders, service requests): fetched once the user is signed in to a
     * city with the utility billing module.
     */
    private void fetchUtilitySiteSetting() {
        CityInfo city = firstCity();
        // Needs a city with utility billing, a signed-in user, and no settings loaded yet.
        if (city == null || !city.isUtilityBillingEnabled() || !AppPreference.getInstance(this).checkUserLogin(city)
                || UILApplication.application.getIncodeUtilitySiteSetting() != null) {
            return;
        }
        // None of the outcomes is acted on here. A fetch that leaves no settings is simply tried
        // again on the next resume.
        GetIncodeSiteSettingsAPIController.newInstance(this).postData().startWebService(new WebControllerCallback<Object>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(Object settings) {
            }

            @Override
            public void postFail(APIController controller, String message) {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onTokenExp() {
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onPostResume, once the fragment state is no longer saved. The field is
        // cleared first because showSection may store a new pending section.
        if (pendingSection != null) {
            Runnable section = pendingSection;
            pendingSection = null;
            section.run();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a delayed hide so it does not run after this activity is gone.
        handler.removeCallbacks(hideDialog);
        dismissLoader(mDialog);
        // The statics are cleared only while they still belong to this instance.
        if (instance == this) {
            instance = null;
            mFragmentActivity = null;
            mDialog = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        sideMenuList = findViewById(R.id.left_drawer);
        appBarLayout = findViewById(R.id.appBarLayout);
        main_iv = findViewById(R.id.main_iv);
        main_iv2 = findViewById(R.id.main_iv2);
        topbar_rl_bg = findViewById(R.id.topbar_rl_bg);
        actionbar_tv_title = findViewById(R.id.actionbar_tv_title);
        actionbar_left_back = findViewById(R.id.actionbar_left_back);
        actionbar_left_phone = findViewById(R.id.actionbar_left_phone);
        imgViewLeftSlider = findViewById(R.id.imgViewLeftSlider);
        btn_city_no = findViewById(R.id.btn_city_no);
        userIcon = findViewById(R.id.actionbar_right_user);
        notificationBadge = findViewById(R.id.tv_notification_badge);
        sliderIcon = imgViewLeftSlider.getDrawable();

        // The app bar is transparent, so the city background shows through it.
        appBarLayout.setBackgroundColor(Color.TRANSPARENT);
        actionbar_left_back.setColorFilter(Constants.font_color);
        imgViewLeftSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        actionbar_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBacked();
            }
        });
        btn_city_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city number button calls the city's first listed phone number.
                CityInfo city = firstCity();
                // With no phone numbers, the button does nothing.
                if (city != null && city.getCityPhoneDetails() != null && !city.getCityPhoneDetails().isEmpty()) {
                    Functions.callPerson(MainActivity.this, city.getCityPhoneDetails().get(0).getPhoneNumber());
                }
            }
        });
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openSubPage skips this when the profile is already on top.
                openSubPage(new ProfileFragment());
            }
        });
        findViewById(R.id.actionbar_right_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubPage(new NotificationFragment());
            }
        });
        sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = parent.getItemAtPosition(position);
                // Header rows are Strings; only Menus rows open anything.
                if (row instanceof Menus) {
                    onSideMenuClick((Menus) row);
                }
            }
        });
    }

    // ------------------------------------------------------------------ city data

    /**
     * Reads the city record and dashboard settings from the content database into cityInfo (and
     * Constants, Utils and the preferences that mirror them), then gives the first record, or
     * null when none could be read, to the callback.
     */
    public static void fetchCityInfoDetail(Context context, Callback<CityInfo> callback) {
        // A context that is not an Activity reaches the parser as a null activity.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        try {
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            List<CityInfo> loaded = parser.getCityInfo(activity);
            parser.getDashboard_info(activity);
            // An empty or failed read keeps any earlier cityInfo. The callback below then gets
            // that earlier record.
            if (loaded != null && !loaded.isEmpty()) {
                cityInfo = loaded;
                CityInfo city = loaded.get(0);
                AppPreference preference = AppPreference.getInstance(context != null ? context : UILApplication.application);
                // Null values are saved as "".
                preference.saveLoginTypeAndStoreId(nonNull(city.getLoginType()), nonNull(city.getStoreId()));
                preference.saveMapThirdPartyType(nonNull(city.getMapThirdPartyType()));
                preference.saveMapThirdPartyServices(nonNull(city.getMapThirdPartyService()));
                preference.setIsOfflineStoringEnable(city.isOfflineStoringEnable());
                preference.saveRestriction(city.getRestricationsArray());
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "fetchCityInfoDetail", e);
        }
        if (callback != null) {
            // Called synchronously on the calling thread, after the read.
            callback.reply(cityInfo != null && !cityInfo.isEmpty() ? cityInfo.get(0) : null);
        }
    }

    /**
     * The city record, or null while none is loaded.
     */
    public static CityInfo firstCity() {
        return cityInfo != null && !cityInfo.isEmpty() ? cityInfo.get(0) : null;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Shows the city's background image; offline, the copy saved by an earlier visit.
     */
    private void loadCityBackground() {
        try {
            String saved = Functions.hasBGImage(this);
            // The saved copy is shown first, so there is a background offline and while the online
            // image loads. The online image replaces it when it arrives.
            if (saved != null && saved.length() > 0 && new File(saved).exists()) {
                Glide.with(this).load(new File(saved)).into(main_iv);
            }
            CityInfo city = firstCity();
            // With no image URL, or offline, only the saved copy is shown.
            if (city == null || city.getBg_image() == null || city.getBg_image().trim().length() == 0
                    || !Constants.isOnline(this)) {
                return;
            }
            Glide.with(this).load(city.getBg_image()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    main_iv.setImageDrawable(resource);
                    if (resource instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        // Saved so the next launch without a network still has the background.
                        Functions.saveBackground(getApplicationContext(), bitmap);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            Print.printMessage(TAG, "loadCityBackground", e);
        }
    }

    // ------------------------------------------------------------------ menu data and dispatch

    /**
     * The menus flagged for the dashboard, in their sort order; empty when none can be read.
     */
    static List<DashboardMenu> readDashboardMenus(CityInfo city) {
        try {
            // An exception gives an empty list instead.
            return new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getDashboardMenu(DBParser.getDashBoard_All, city);
        } catch (Exception e) {
            Print.printMessage(TAG, "readDashboardMenus", e);
        }
        return new ArrayList<>();
    }

    /**
     * The menu row with the given id, whatever it is shown on; null when there is none.
     */
    private static DashboardMenu findMenu(String menuId) {
        if (menuId == null || menuId.length() == 0) {
            return null;
        }
        try {
            List<DashboardMenu> found = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getDashboardMenu(String.format(DBParser.getMenuByID, menuId.replace("'", "''")), null);
            if (found != null && !found.isEmpty()) {
                return found.get(0);
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "findMenu", e);
        }
        return null;
    }

    /**
     * The menu of a dashboard that is a single report-an-issue menu, null for any other
     * dashboard. Such a dashboard is replaced by that menu itself.
     */
    private static DashboardMenu singleReportMenu() {
        List<DashboardMenu> menus = readDashboardMenus(firstCity());
        // Exactly one dashboard menu, and its trimmed type must be REPORTISSUE in any case.
        return menus.size() == 1 && "REPORTISSUE".equalsIgnoreCase(Functions.trim(menus.get(0).getmenu_item_type()))
                ? menus.get(0) : null;
    }

    /**
     * Forgets the category, sub category and pager positions remembered from the last menu, so
     * the next menu opens at its start.
     */
    static void resetCategoryPositions() {
        CommonFragment.selectedCategory = 0;
        CommonFragment.selectedSubCategory = 0;
        Constants.SubCat_Pos = 0;
        Constants.Cat_Pos = 0;
        Constants.businessPager_Pos = 0;
    }

    /**
     * Copies the menu item into Constants, where the screens it opens read it: its type, id,
     * name, links, HTML and the flags its category screens follow. Any pending deep link is
     * cleared.
     */
    public static void identifyData(DashboardMenu menu) {
        if (menu == null) {
            return;
        }
        // Nulls become "", so later length and equals checks, as in openHtmlMenu, never see null.
        Constants.menuType = nonNull(menu.getmenu_item_type());
        Constants.parent_id = nonNull(menu.getmenu_item_id());
        Constants.ITEM_MENU_ID = nonNull(menu.getmenu_item_id());
        Constants.parent_name = nonNull(menu.getmenu_item_name());
        Constants.menu_item_url = nonNull(menu.getMenu_item_url());
        Constants.android_url = nonNull(menu.getAndroid_url());
        Constants.android_app_url = nonNull(menu.getAndroid_app_url());
        Constants.menu_item_data = nonNull(menu.getMenu_item_data());
        // Only "yes", in any case, turns this on.
        Constants.enable_all_issues = "yes".equalsIgnoreCase(menu.getEnable_all_issues());
        // A valet city's report menu takes the valet path (a valet number in place of the location).
        Utils.isValet_Menu = Utils.isValet_CityInfo && "REPORTISSUE".equalsIgnoreCase(Constants.menuType);
        // On unless the menu says "no", so a null value means on.
        Constants.show_list_category = !"no".equalsIgnoreCase(menu.getShow_list_category());
        // A null value means "no".
        Constants.location_in_city_mandatory = menu.getLocation_in_city_mandatory() != null
                ? menu.getLocation_in_city_mandatory() : "no";
        Constants.menuCatDisplayType = nonNull(menu.getMenu_cat_display_type());
        Constants.rai_kml_url = nonNull(menu.getRai_kml_url());
        // Either flag makes the menu need a sign-in.
        Constants.IS_LOGIN_NEEDED = menu.isMenuItemLoginRequired() || menu.getEnableWebLogin();
        Constants.selectedDashboardMenu = menu;
        // The dashboard path has no side-menu entry. onSideMenuClick sets selectedMenu after this
        // call and clears selectedDashboardMenu.
        Constants.selectedMenu = null;
        // No deep link is pending. For a favourite, onSideMenuClick fills these fields after this
        // call, so this reset must come first.
        Constants.objType = 0;
        Constants.content_id = "";
        Constants.content_name = "";
        Constants.subCategory_id = "";
        Constants.subCategory_name = "";
        Constants.show_in_segment = false;
        // A failure to save the background setting does not stop the menu from opening.
        try {
            AppPreference.getInstance(UILApplication.application).saveBusinessCategoryBg(nonNull(menu.getBusiness_category_bg()));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * A news-feed entry opens the menu it points to; when no such menu is stored, its own fields
     * stand in for one.
     */
    public static void identifyData(NewsFeedMenu feed) {
        if (feed == null) {
            return;
        }
        DashboardMenu menu = findMenu(feed.getmenu_item_id());
        if (menu == null) {
            menu = new DashboardMenu();
            menu.setId(feed.getId());
            menu.setServer_id(feed.getServer_id());
            menu.setmenu_item_id(feed.getmenu_item_id());
            menu.setmenu_item_name(feed.getmenu_item_name());
            menu.setmenu_item_type(feed.getmenu_item_type());
            menu.setMenu_item_url(feed.getMenu_item_url());
            menu.setmenu_item_icon(feed.getmenu_item_icon());
            menu.setmenu_item_detail_id(feed.getmenu_item_detail_id());
            menu.setmenu_item_details(feed.getmenu_item_details());
            menu.setmenu_item_parent_id(feed.getmenu_item_parent_id());
            menu.setmenu_item_sort_order(feed.getmenu_item_sort_order());
            menu.setMenu_item_category_id(feed.getMenu_item_category_id());
            menu.setEnableWebLogin("no");
            menu.setEnableLoginPage("no");
            menu.setAskUserAuthentication("no");
            menu.setWebLoginHeader("yes");
        }
        identifyData(menu);
    }

    /**
     * When the menu needs a signed-in user and nobody is signed in, opens the city's sign-in
     * (web login page or native LoginActivity) for a result naming the menu, and returns true;
     * MainActivity opens the menu once the sign-in succeeds. Returns false when the menu can be
     * opened now.
     */
    public static boolean openLoginPage(FragmentActivity activity, DashboardMenu menu, String menuId, boolean isDashboard) {
        try {
            CityInfo city = firstCity();
            // Any missing piece lets the menu open at once.
            if (activity == null || menu == null || city == null) {
                return false;
            }
            if (!menu.isMenuItemLoginRequired() && !menu.getEnableWebLogin()) {
                return false;
            }
            // An already signed-in user opens the menu at once.
            if (AppPreference.getInstance(activity).checkUserLogin(city)) {
                return false;
            }
            Intent intent;
            if (city.isWebLoginEnable()) {
                intent = new Intent(activity, WebLoginActivity.class);
                intent.putExtra(WebLoginActivity.IS_PROFILE_PAGE, false);
                intent.putExtra(WebLoginActivity.KEY_IS_SHOW_HEADER, menu.getWebLoginHeader());
                // Blocks startLoginActivityForMenuItem from opening a second web login. It is
                // cleared in onActivityResult.
                WebLoginActivity.isStarted = true;
            } else if (city.isInsiteLoginEnable()) {
                intent = new Intent(activity, LoginActivity.class);
                intent.putExtra(LoginActivity.KEY_FROM_APP, true);
            } else {
                // A city with neither kind of sign-in opens the menu without one.
                return false;
            }
            // These extras come back in the result. The menu id is looked up again and the page id
            // is passed to openAppPage.
            intent.putExtra(WebLoginActivity.KEY_MENU_ID, menuId);
            intent.putExtra(WebLoginActivity.KEY_IS_DASHBOARD_MENU, isDashboard);
            // The caller must set menuSIndex before calling, as openDashboardMenu does.
            intent.putExtra(WebLoginActivity.KEY_OPEN_PAGE_ID, menuSIndex);
            // The result goes to the given activity. MainActivity's onActivityResult handles this
            // request code.
            activity.startActivityForResult(intent, REQUEST_MENU_LOGIN);
            return true;
        } catch (Exception e) {
            Print.printMessage(TAG, "openLoginPage", e);
        }
        return false;
    }

    /**
     * Opens the screen of the menu item last passed to identifyData, by its menu_item_type:
     * html pages in the in-app browser (or the companion app / external browser), category
     * modules through CategoryViewerFragment, and each module with its own screen.
     */
    public void openAppPage(int index, DashboardMenu menu) {
        try {
            menuSIndex = index;
            // Prefers the menu identifyData stored. The side-menu path clears that, so the menu
            // passed in is used instead.
            DashboardMenu source = Constants.selectedDashboardMenu != null ? Constants.selectedDashboardMenu : menu;
            String type = Functions.trim(Constants.menuType);
            // Types outside categoryNumber's list, such as html, set 0.
            Constants.current_OpenCategory = categoryNumber(type);

            if (type.equalsIgnoreCase("html")) {
                openHtmlMenu(source);
                return;
            }
            if (type.equalsIgnoreCase("REQUESTPATROL")) {
                Intent intent = new Intent(this, RequestPatrolActivity.class);
                intent.putExtra("menu_id", Constants.parent_id);
                startActivity(intent);
                return;
            }

            Fragment fragment;
            if (type.equalsIgnoreCase(Functions.trim("MYREPORT"))) {
                fragment = new MyReports_Fr();
            } else if (type.equalsIgnoreCase("OPINION")) {
                clearOpinionData();
                fragment = new OpinionMain_Fr();
            } else if (type.equalsIgnoreCase("ONP")) {
                // The ONP home: a new request starts at its vehicle form, not where an earlier one left off.
                Constants.isLocation_required = true;
                Constants.goto_OnpHome = false;
                Constants.goto_OnpMyReport = false;
                Constants.goto_Addnotes = false;
                fragment = new OnpHome_Fr();
            } else if (type.equalsIgnoreCase("MYRECYCLE")) {
                fragment = new RecycleFragment();
                Bundle args = new Bundle();
                // From the side menu the entry goes under "menu"; from the dashboard, the
                // dashboard menu goes under "menu_dash".
                if (Constants.selectedMenu != null) {
                    args.putSerializable("menu", Constants.selectedMenu);
                } else {
                    args.putSerializable("menu_dash", source);
                }
                fragment.setArguments(args);
            } else if (type.equalsIgnoreCase("mobile_utility_billing")) {
                fragment = new UtilityBillingMainFragment();
            } else if (type.equalsIgnoreCase("waste_calendar")) {
                fragment = new WasteCalendarFragment();
            } else if (type.equalsIgnoreCase("NOTIFICATION")) {
                fragment = new NotificationFragment();
            } else if (type.equalsIgnoreCase("PROFILE")) {
                fragment = new ProfileFragment();
            } else if (type.equalsIgnoreCase("CITYCONTACT")) {
                fragment = new CityContactFragment();
                Bundle args = new Bundle();
                args.putString("title", Constants.parent_name);
                fragment.setArguments(args);
            } else {
                // cityhall, places, news, businesses, calendar, REPORTISSUE, HTMLTABBED,
                // noticebulletin, peopleobject: the category picker leads on to their pages.
                fragment = new CategoryViewerFragment();
                fragment.setArguments(Functions.getCommonBundle());
            }
            // Every screen opened here replaces the content and empties the back stack.
            showSection(fragment);
        } catch (Exception e) {
            Print.printMessage(TAG, "openAppPage", e);
        }
    }

    /**
     * The category number of a menu type, as the category screens know them; 0 when none.
     */
    private static int categoryNumber(String type) {
        // A type's category number is its index plus one. For example, "cityhall" is 1 and
        // "MYRECYCLE" is 14. Entry 12 is "", which is skipped, so no type maps to 12. Keep this
        // order.
        String[] types = {"cityhall", "places", "news", "businesses", "calendar", "REPORTISSUE", "MYREPORT",
                "OPINION", "HTMLTABBED", "noticebulletin", "peopleobject", "", "ONP", "MYRECYCLE"};
        for (int i = 0; i < types.length; i++) {
            // The stored type is trimmed, and the match ignores case.
            if (types[i].length() > 0 && Functions.trim(types[i]).equalsIgnoreCase(type)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * A web menu: the installed companion app first, else the external browser when the menu
     * asks for it, else the in-app browser (a PDF link in the PDF viewer page) with the menu's
     * navigation bar, cache and exit-alert settings.
     */
    private void openHtmlMenu(DashboardMenu menu) {
        // An installed companion app takes the menu before any browser.
        if (Constants.android_app_url.length() > 0 && Functions.appInstalledOrNot(this, Constants.android_app_url)) {
            Functions.openApp(this, Constants.android_app_url);
            return;
        }
        String url = Constants.menu_item_url;
        // Only menu_item_url is flagged for an http prefix; android_url is passed on as it is. The
        // flag is used only for the external browser.
        boolean needsHttpPrefix = false;
        if (Constants.android_url.length() > 0) {
            url = Constants.android_url;
        } else {
            needsHttpPrefix = true;
        }
        if (menu != null && "yes".equalsIgnoreCase(menu.getDevice_id_needed()) && url.length() > 0) {
            // For example, "x?a=1" becomes "x?a=1&device_id=…" and "x" becomes "x?device_id=…". An
            // empty URL is left as it is.
            url = url + (url.contains("?") ? "&" : "?") + "device_id=" + Constants.android_DeviceId;
        }
        if (menu != null && "yes".equalsIgnoreCase(menu.getMenu_web_openExternalBrowser())) {
            Functions.openWebURL(this, url, needsHttpPrefix);
            return;
        }
        // These statics are set before the page is built.
        Constants.navigationCatch = menu != null && "yes".equalsIgnoreCase(menu.getMenu_webCatch());
        Functions.setWebNavigationType(menu != null ? nonNull(menu.getMenu_web_navigationType()) : "");
        Constants.showAlert = menu != null && "yes".equalsIgnoreCase(menu.getShow_alert());

        Fragment page;
        // The check ignores case but looks only at the very end of the URL, so a query after
        // ".pdf" goes to the browser page.
        if (url.toLowerCase().endsWith(".pdf")) {
            page = new PDFWebview();
            Bundle args = new Bundle();
            args.putString("url", url);
            page.setArguments(args);
        } else {
            page = Functions.openBrowserFromMenuItem(url, Constants.parent_name, Constants.menu_item_data);
        }
        showSection(page);
    }

    /**
     * Replaces the content with a top-level screen: the back stack is emptied and the shared
     * state of the category screens is reset, so nothing of the previous section is reused.
     * While another screen covers this one (a sign-out from a web page), it waits until this one
     * is back in front.
     */
    private void showSection(final Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // After the state is saved, the transaction is put off until onPostResume. Only the latest
        // request is kept.
        if (fm.isStateSaved()) {
            pendingSection = new Runnable() {
                @Override
                public void run() {
                    showSection(fragment);
                }
            };
            return;
        }
        // The back stack is emptied first, so none of its screens comes back over the new section.
        clearBackStack(fm);
        // Pagers still attached lose their adapters, so their pages are not carried into the next
        // section.
        for (Fragment added : fm.getFragments()) {
            if (added instanceof CommonFragment && ((CommonFragment) added).mPager != null) {
                ((CommonFragment) added).mPager.setAdapter(null);
            }
        }
        // These shared static views and listeners belong to the previous section's category
        // screens.
        CommonFragment.v = null;
        BusinessFragment.v = null;
        CommonFragment.fragmentBackLoadListeners = new ArrayList<>();
        // State loss is allowed here because the saved-state case returned above.
        fm.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    /**
     * Puts a page over the current screen; back returns to it.
     */
    private void openSubPage(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.content_frame);
        // A page of the same class already on top is not added again.
        if (current != null && current.getClass() == fragment.getClass()) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction().replace(R.id.content_frame, fragment);
        // The back stack entry is named after the screen it covers.
        transaction.addToBackStack(current != null ? current.getClass().getName() : null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Empties the back stack now. The screens under the current one come back for a moment while
     * they are popped, with Constants still describing their menu; a deep link they opened was
     * followed already, so none is pending for them.
     */
    private void clearBackStack(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) {
            Constants.objType = 0;
            // Popping the first entry inclusively empties the whole stack. It is done immediately,
            // so the stack is empty before the caller's next transaction.
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void openLinkAccounts() {
        Fragment fragment = new LinkAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(LinkAccountFragment.LAUNCH_AFTER_FIRST_SIGN_IN, true);
        fragment.setArguments(args);
        showSection(fragment);
    }

    /**
     * Shows the dashboard of the city's dashboard type over the matching background.
     */
    public void gotoDashboard() {
        // -1 means no dashboard menu is being opened.
        menuSIndex = -1;
        Fragment home;
        // The type comes from the preferences. Type 1, and any type not listed, shows
        // HomeFragment.
        switch (AppPreference.getInstance(UILApplication.application).getDashboardType()) {
            case 2:
                main_iv2.setImageResource(R.drawable.background_second);
                home = new HomeVerticalFragment();
                break;
            case 3:
                main_iv2.setImageResource(R.drawable.full_background);
                home = new HomeVerticalNewFragment();
                break;
            case 4:
                main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                home = new HomeFourFragment();
                break;
            case 5:
                main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                home = new HomeFiveFragment();
                break;
            case 6:
                main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                home = new HomeSixFragment();
                break;
            case 7:
                main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                home = new HomeSevenFragment();
                break;
            default:
                main_iv2.setImageResource(R.drawable.background_first);
                home = new HomeFragment();
                break;
        }
        showSection(home);
    }

    /**
     * Goes to the home screen: the single report menu for such cities, else the dashboard.
     */
    public void moveToHome() {
        // If the single report menu can no longer be found, the dashboard is shown instead.
        if (Constants.isOnlySingleRAIMenu && openSingleDashboardMenu()) {
            return;
        }
        gotoDashboard();
    }

    /**
     * For a city whose dashboard is one report-an-issue menu, opens that menu as the home
     * screen and returns true; returns false for any other dashboard.
     */
    public boolean openSingleDashboardMenu() {
        DashboardMenu menu = singleReportMenu();
        if (menu == null) {
            return false;
        }
        main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        resetCategoryPositions();
        // identifyData must come before openAppPage, which reads Constants. Position 0 is the only
        // dashboard menu.
        identifyData(menu);
        openAppPage(0, menu);
        return true;
    }

    /**
     * Forgets the loaded polls and their comments, so the poll screen loads them afresh.
     */
    public void clearOpinionData() {
        try {
            // Writable, because the polls and comments are deleted.
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getWritableDatabase());
            parser.removeAll_Opinion();
            parser.removeAll_OpinionComment();
        } catch (Exception e) {
            Print.printMessage(TAG, "clearOpinionData", e);
        }
        // Lets the poll screen fetch again from its first poll.
        Constants.canGetOpinions = true;
        Constants.opinionId = "";
        Constants.opinionPos = 0;
    }

    // ------------------------------------------------------------------ back navigation

    /**
     * Back: closes the side menu, else leaves the top page of the back stack, else returns from a
     * section to the home screen, else leaves the app.
     */
    public void onBacked() {
        try {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                // The screen below comes back as the user left it: a deep link it opened was
                // followed already.
                Constants.objType = 0;
                fm.popBackStack();
                return;
            }
            Fragment current = fm.findFragmentById(R.id.content_frame);
            // From a dashboard, an empty content frame, or a single-report city (whose report menu
            // is its home), back leaves the app.
            if (current == null || current instanceof HomePageBaseFragment || current instanceof HomeHorizontalFragment
                    || Constants.isOnlySingleRAIMenu) {
                finish();
            } else {
                // From any other section, back goes home first.
                moveToHome();
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "onBacked", e);
        }
    }

    @Override
    public void onBackPressed() {
        onBacked();
    }

    /**
     * Screens send a back key without an event (onKeyDown(KEYCODE_BACK, null)), so back is
     * handled on key down here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBacked();
            // Returning true keeps the system from handling back a second time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With automatic icons on, a page over a section gets the back arrow and a section page the
     * menu button.
     */
    private void updateNavBarIcons() {
        // Skipped while a screen manages its own icons, and before the views exist.
        if (!automaticallyChangeNavBarIcons || actionbar_left_back == null) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            actionbar_left_back.setVisibility(View.VISIBLE);
        } else {
            actionbar_left_back.setVisibility(View.INVISIBLE);
            // For single-report cities the menu button is left as the screen set it.
            if (!Constants.isOnlySingleRAIMenu) {
                imgViewLeftSlider.setVisibility(Utils.showMenu_bt ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    // ------------------------------------------------------------------ side menu

    public void lockSlidingDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void unlockSlidingDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Closes the side menu, then lets it be opened (true) or keeps it shut (false).
     */
    public void showHideDrawer(boolean show) {
        if (drawerLayout == null) {
            return;
        }
        // The drawer is closed without animation before being locked, so it cannot stay open while
        // locked.
        drawerLayout.closeDrawer(GravityCompat.START, false);
        if (show) {
            unlockSlidingDrawer();
        } else {
            lockSlidingDrawer();
        }
    }

    private void toggleDrawer() {
        // A locked drawer ignores the menu button.
        if (drawerLayout == null || drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Adds a menu saved just now (a favourite) to the side menu.
     */
    public void addDrawerMenu(Menus menu) {
        if (menu != null) {
            // setSliderAdapter below reads all_MenuS afresh from the database.
            all_MenuS.add(menu);
        }
        setSliderAdapter();
    }

    /**
     * Rebuilds the side menu from the content database: the menus shown on the menu, grouped
     * under their header names in sort order (the My Report menus with the group of their
     * header), then Login or Logout for cities with a sign-in.
     */
    public void setSliderAdapter() {
        if (sideMenuList == null) {
            // A logo callback during onCreate comes before the views; onCreate builds the menu then.
            return;
        }
        // Calls from other threads are moved to the UI thread, because the ListView is changed
        // below.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSliderAdapter();
                }
            });
            return;
        }
        try {
            CityInfo city = firstCity();
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            List<Menus> allMenus = parser.getMenu(DBParser.getMenu_All, city);
            // A null result becomes an empty list.
            all_MenuS = allMenus != null ? allMenus : new ArrayList<Menus>();

            // Header key (upper case, as the query matches it) -> header as first written.
            Map<String, String> headers = new LinkedHashMap<>();
            for (Menus menu : all_MenuS) {
                String header = nonNull(menu.getMenu_HeaderName()).trim();
                // The first spelling of a header is kept, and headers stay in the order they are
                // first met. For example, "Services" and "SERVICES" form one group labelled
                // "Services".
                if (!headers.containsKey(header.toUpperCase())) {
                    headers.put(header.toUpperCase(), header);
                }
            }
            Map<String, List<Menus>> groups = new LinkedHashMap<>();
            for (String key : headers.keySet()) {
                // Upper-case keys go into the query with single quotes doubled.
                List<Menus> items = parser.getMenu(String.format(DBParser.getMenu_ByHeader, key.replace("'", "''")), city);
                // Copied, so the My Report menus added below do not change the parser's list.
                groups.put(key, items != null ? new ArrayList<>(items) : new ArrayList<Menus>());
            }
            // My Report menus join the group of their header. A header not seen before becomes a
            // new group at the end.
            List<Menus> reportMenus = parser.getMenu(String.format(DBParser.getMyReportMenu, "MYREPORT"), city);
            if (reportMenus != null) {
                for (Menus menu : reportMenus) {
                    String header = nonNull(menu.getMenu_HeaderName()).trim();
                    String key = header.toUpperCase();
                    if (!groups.containsKey(key)) {
                        headers.put(key, header);
                        groups.put(key, new ArrayList<Menus>());
                    }
                    groups.get(key).add(menu);
                }
            }

            List<Object> rows = new ArrayList<>();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                List<Menus> items = groups.get(header.getKey());
                // A header with no entries is left out, header row included.
                if (items == null || items.isEmpty()) {
                    continue;
                }
                // Entries with a blank header are listed without a header row.
                if (header.getValue().length() > 0) {
                    rows.add(header.getValue());
                }
                rows.addAll(items);
            }
            // The account row comes last, and only for cities with web or native sign-in.
            if (city != null && (city.isWebLoginEnable() || city.isInsiteLoginEnable())) {
                Menus account = new Menus();
                boolean signedIn = AppPreference.getInstance(this).checkUserLogin(city);
                account.setmenu_item_type(signedIn ? SIDE_MENU_LOGOUT : SIDE_MENU_LOGIN);
                account.setmenu_item_name(getString(signedIn ? R.string.logout : R.string.title_web_login));
                // Empty icons make the adapter hide the icon.
                account.setmenu_item_icon("");
                account.setSidemenu_icon("");
                rows.add(account);
            }
            ColorCode colors = city != null ? city.getColorCode() : null;
            // The city's side-menu colours are used when set; otherwise the font colour and top
            // bar colour.
            sideMenuList.setAdapter(new SideMenuAdapter(rows,
                    cityColor(colors != null ? colors.getSideMenuFontColor() : null, Constants.font_color)));
            sideMenuList.setBackgroundColor(
                    cityColor(colors != null ? colors.getSideMenuBgColor() : null, Constants.topBar_Color));
        } catch (Exception e) {
            Print.printMessage(TAG, "setSliderAdapter", e);
        }
    }

    /**
     * The colour the city set ("r,g,b" or "a,r,g,b"); the fallback when it set none, or white.
     */
    private static int cityColor(String colorCode, int fallback) {
        if (colorCode != null) {
            int parsed = Functions.getParseColor(colorCode, 0);
            if (parsed != -1) {
                return parsed;
            }
        }
        return fallback;
    }

    /**
     * Opens a side-menu entry. A favourite opens its parent menu straight at the saved record.
     */
    private void onSideMenuClick(Menus item) {
        if (drawerLayout != null) {
            // The drawer closes for every row, the account rows included.
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        String type = nonNull(item.getmenu_item_type());
        // Exact, case-sensitive match with the made-up account types.
        if (type.equals(SIDE_MENU_LOGOUT)) {
            onSideMenuLogoutCall();
            return;
        }
        if (type.equals(SIDE_MENU_LOGIN)) {
            startLoginActivityForMenuItem(null, true);
            return;
        }
        // A favourite (subtype "Record") opens its parent menu.
        boolean favourite = "Record".equalsIgnoreCase(item.getmenu_item_subtype());
        DashboardMenu menu = findMenu(favourite ? item.getmenu_item_parent_id() : item.getmenu_item_id());
        if (menu == null) {
            // An unknown menu shows a message and changes nothing.
            showToast(getString(R.string.something_wrong));
            return;
        }
        // The stack is cleared before identifyData. The screens popped here briefly come back and
        // read Constants, which must still describe their own menu.
        clearBackStack(getSupportFragmentManager());
        resetCategoryPositions();
        identifyData(menu);
        // Set after identifyData, which clears selectedMenu. openAppPage then uses the menu passed
        // in, and RecycleFragment gets this side-menu entry.
        Constants.selectedDashboardMenu = null;
        Constants.selectedMenu = item;
        if (favourite) {
            // objType 2, with the content and category fields, asks the opened screens to go
            // straight to the favourite's record.
            Constants.objType = 2;
            Constants.content_id = nonNull(item.getmenu_item_detail_id());
            Constants.content_name = nonNull(item.getmenu_item_name());
            Constants.subCategory_id = nonNull(item.getMenu_item_category_id());
            // The business screens reopen the favourite's category by its name.
            Constants.subCategory_name = categoryName(Constants.subCategory_id);
            Constants.RIP_Title = Constants.subCategory_name;
        }
        // false marks a side-menu opening; -1 means no dashboard position.
        if (!openLoginPage(this, menu, menu.getmenu_item_id(), false)) {
            openAppPage(-1, menu);
        }
    }

    /**
     * The name of the category with the given id; "" when there is none.
     */
    private static String categoryName(String categoryId) {
        try {
            List<Category> found = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getCategory(String.format(DBParser.getCategory_Specific, categoryId.replace("'", "''")));
            if (found != null && !found.isEmpty()) {
                return nonNull(found.get(0).getCategory_name());
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "categoryName", e);
        }
        return "";
    }

    /**
     * Rows of the side menu: header names (String) and entries (Menus).
     */
    private class SideMenuAdapter extends BaseAdapter {

        private final List<Object> rows;
        private final int fontColor;

        SideMenuAdapter(List<Object> rows, int fontColor) {
            this.rows = rows;
            this.fontColor = fontColor;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types make the ListView recycle header rows and entry rows separately, so
         * convertView always matches the kind of row.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are not clickable.
            return rows.get(position) instanceof Menus;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof String) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.side_menu_header, parent, false);
                }
                TextView header = convertView.findViewById(R.id.tv_sideMenuHeader);
                header.setText((String) row);
                header.setTextColor(fontColor);
                return convertView;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.side_menu_item, parent, false);
            }
            Menus menu = (Menus) row;
            TextView name = convertView.findViewById(R.id.tv_sideMenuName);
            ImageView icon = convertView.findViewById(R.id.iv_sideMenuIcon);
            name.setText(menu.getmenu_item_name());
            name.setTextColor(fontColor);
            // The side-menu icon is preferred over the menu item icon. With neither, INVISIBLE
            // keeps the names aligned.
            String iconUrl = nonNull(menu.getSidemenu_icon()).length() > 0 ? menu.getSidemenu_icon() : nonNull(menu.getmenu_item_icon());
            if (iconUrl.length() > 0) {
                icon.setVisibility(View.VISIBLE);
                Glide.with(MainActivity.this).load(iconUrl).into(icon);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    // ------------------------------------------------------------------ top bar

    /**
     * The dashboard's top bar: clear over the background, no title or back arrow, the city
     * number button, and the menu, phone, user and notification buttons as the city sets them.
     */
    public void setHomeHeader() {
        try {
            appBarLayout.setVisibility(View.VISIBLE);
            topbar_rl_bg.setVisibility(View.VISIBLE);
            // The dashboard's top bar is clear, so the city background shows through.
            topbar_rl_bg.setBackgroundColor(Color.TRANSPARENT);
            actionbar_tv_title.setText("");
            actionbar_tv_title.setTextColor(Constants.font_color);
            actionbar_left_back.setVisibility(View.INVISIBLE);
            Utils.setCityNumber(btn_city_no, true);
            // Screens may change the icon or its listener, so both are restored here.
            imgViewLeftSlider.setImageDrawable(sliderIcon);
            imgViewLeftSlider.setColorFilter(Constants.font_color);
            imgViewLeftSlider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDrawer();
                }
            });
            removeActionBarShadow();
            callHeader_HideShow();
        } catch (Exception e) {
            Print.printMessage(TAG, "setHomeHeader", e);
        }
    }

    /**
     * Shows the dashboard's header buttons the city's dashboard settings ask for: the menu
     * button (and side menu) and the phone button for the city contacts; refreshes the user
     * icon and notification badge.
     */
    public void callHeader_HideShow() {
        try {
            imgViewLeftSlider.setVisibility(Utils.showMenu_bt ? View.VISIBLE : View.INVISIBLE);
            // The drawer lock follows the button, so a hidden button also means no swiping the
            // menu open.
            if (Utils.showMenu_bt) {
                unlockSlidingDrawer();
            } else {
                lockSlidingDrawer();
            }
            final CityInfo city = firstCity();
            // The phone button needs the city's showCall_bt setting, at least one phone number,
            // and city contact enabled.
            boolean hasPhones = city != null && city.getCityPhoneDetails() != null
                    && !city.getCityPhoneDetails().isEmpty() && city.isEnableCityContact();
            actionbar_left_phone.setVisibility(Utils.showCall_bt && hasPhones ? View.VISIBLE : View.INVISIBLE);
            actionbar_left_phone.setColorFilter(Constants.font_color);
            actionbar_left_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment contacts = new CityContactFragment();
                    Bundle args = new Bundle();
                    String title = city != null ? city.getCityContactName() : null;
                    // A missing or empty contact name falls back to the default city contact
                    // title.
                    args.putString("title", title != null && title.length() > 0 ? title : getString(R.string.city_contact));
                    contacts.setArguments(args);
                    openSubPage(contacts);
                }
            });
            addUserIcon();
            updateNotificaitonCounnt();
        } catch (Exception e) {
            Print.printMessage(TAG, "callHeader_HideShow", e);
        }
    }

    public void showActionBarShadow() {
        if (appBarLayout != null) {
            ViewCompat.setElevation(appBarLayout, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics()));
        }
    }

    public void removeActionBarShadow() {
        if (appBarLayout != null) {
            ViewCompat.setElevation(appBarLayout, 0);
        }
    }

    /**
     * Shows the user icon (opening the profile) while someone is signed in.
     */
    public void addUserIcon() {
        // Posted to the UI thread, so this can be called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CityInfo city = firstCity();
                    boolean signedIn = city != null && AppPreference.getInstance(MainActivity.this).checkUserLogin(city);
                    if (userIcon != null) {
                        userIcon.setVisibility(signedIn ? View.VISIBLE : View.GONE);
                        userIcon.setColorFilter(Constants.font_color);
                    }
                } catch (Exception e) {
                    Print.printMessage(TAG, "addUserIcon", e);
                }
            }
        });
    }

    /**
     * Asks the server for the notifications; the controller counts the unread ones for the badge.
     */
    private void fetchUnreadNotificationCount() {
        // Offline, the badge keeps the count saved from the last visit.
        if (!Constants.isOnline(this)) {
            return;
        }
        FetchNotificationAPIController.getController(this).postData(0)
                .startWebService(new WebControllerCallback<ArrayList<NotificationBean>>() {
                    @Override
                    public void pre() {
                    }

                    @Override
                    public void postSuccess(ArrayList<NotificationBean> list) {
                        AppPreference.getInstance(MainActivity.this).saveNotficaitonList(list);
                    }

                    @Override
                    public void postFail(APIController controller, String message) {
                    }

                    @Override
                    public void onNetworkError() {
                    }

                    @Override
                    public void onTokenExp() {
                    }
                });
    }

    public void displayNotificationBadge(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notificationBadge != null) {
                    notificationBadge.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Shows the unread notification count (Constants.notification_count) on the badge and keeps
     * it in the preferences.
     */
    public void updateNotificaitonCounnt() {
        // A negative count shows as 0. Above 99 the badge reads "99+"; for example, 120 shows
        // "99+".
        final int count = Math.max(0, Constants.notification_count);
        // Saved so the next onCreate starts from this count.
        AppPreference.getInstance(this).setUnreadNotificaitonCount(count);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notificationBadge != null) {
                    notificationBadge.setText(count > 99 ? "99+" : String.valueOf(count));
                }
                displayNotificationBadge(count > 0);
            }
        });
    }

    // ------------------------------------------------------------------ loader and messages

    public static void showProgressDialog() {
        final MainActivity activity = instance;
        // Does nothing before onCreate or after onDestroy.
        if (activity == null || mDialog == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A finishing activity gets no loader.
                    if (mDialog != null && !activity.isFinishing()) {
                        showLoader(activity, mDialog);
                    }
                } catch (Exception e) {
                    Print.logMint(TAG, "MainActivity:-> ShowProgressDialog ", e);
                }
            }
        });
    }

    public static void dismissProgressDialog() {
        // Posted to the main handler, so this can be called from any thread. mDialog is read when
        // the post runs and may be null by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoader(mDialog);
            }
        });
    }

    /**
     * Hides the loader after the given delay in milliseconds.
     */
    public static void hideHandler(int delayMillis) {
        // A new call replaces any pending hide, so only the latest delay counts.
        handler.removeCallbacks(hideDialog);
        handler.postDelayed(hideDialog, delayMillis);
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Functions.showToast(MainActivity.this, message);
            }
        });
    }

    /**
     * The content download failed: a full-screen Retry that runs the download again, as at start,
     * and reloads the screens from the new content when it succeeds.
     */
    public void showReCall_DBDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one Retry screen is shown at a time.
                if (isFinishing() || (reCallDialog != null && reCallDialog.isShowing())) {
                    return;
                }
                reCallDialog = new Dialog(MainActivity.this);
                // Not cancelable: the only way out is Retry.
                reCallDialog.setCancelable(false);
                reCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (reCallDialog.getWindow() != null) {
                    reCallDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    reCallDialog.getWindow().setGravity(Gravity.CENTER);
                    reCallDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                TextView retry = new TextView(MainActivity.this);
                // 8dp converted to pixels; for example, 16px at density 2.0.
                int padding = (int) (8 * Global.density);
                retry.setGravity(Gravity.CENTER);
                retry.setBackgroundColor(getResources().getColor(R.color.blue));
                retry.setPadding(padding, padding, padding, padding);
                retry.setText(getString(R.string.try_again));
                retry.setTextColor(Color.WHITE);
                retry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed first, so a failed retry can show a fresh Retry screen.
                        reCallDialog.dismiss();
                        downloadContent();
                    }
                });
                reCallDialog.setContentView(retry);
                reCallDialog.show();
            }
        });
    }

    private void downloadContent() {
        showProgressDialog();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetMainWorker.class).build();
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        workManager.enqueue(request);
        // Observed with this activity as lifecycle owner: updates stop when it is destroyed, and
        // one that arrives while it is stopped is delivered on its return.
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(this, new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                if (workInfo == null) {
                    return;
                }
                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    String status = workInfo.getOutputData().getString("status");
                    dismissProgressDialog();
                    // A null, blank or "error" status (in any case) means Retry. Any other status
                    // reloads the screens.
                    if (status != null && !status.equalsIgnoreCase("error") && status.trim().length() != 0) {
                        onContentReloaded();
                    } else {
                        showReCall_DBDialog();
                    }
                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                    dismissProgressDialog();
                    showReCall_DBDialog();
                }
            }
        });
    }

    /**
     * New content is in: the city and menus are read again, the dashboard is rebuilt when it is
     * showing, and the category pages waiting for content check their pending deep link.
     */
    private void onContentReloaded() {
        // The city is read first, because the single-menu check, the side menu and the dashboard
        // all depend on it.
        fetchCityInfoDetail(this, null);
        Constants.isOnlySingleRAIMenu = singleReportMenu() != null;
        setSliderAdapter();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only a dashboard, or an empty content frame, is rebuilt. Other screens stay and are told
        // below.
        if (current == null || current instanceof HomePageBaseFragment) {
            moveToHome();
            return;
        }
        // A copy is walked, so a listener may unregister while being called. Fragments no longer
        // added are skipped; listeners that are not fragments are always called.
        for (CommonFragment.FragmentBackLoadListener listener : new ArrayList<>(CommonFragment.fragmentBackLoadListeners)) {
            if (!(listener instanceof Fragment) || ((Fragment) listener).isAdded()) {
                listener.onFragmentVisible();
            }
        }
    }

    /**
     * Offers the newer app version at the given store URL. A forced update cannot be dismissed;
     * otherwise the user may update later.
     */
    public void showAppUpdateDialog(final String url, final boolean forced) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one update dialog at a time.
                if (isFinishing() || (updateDialog != null && updateDialog.isShowing())) {
                    return;
                }
                // A forced update cannot be cancelled with back or outside taps, and has no Later
                // button.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.alert_title))
                        .setMessage(getString(R.string.app_update_msg))
                        .setCancelable(!forced)
                        .setPositiveButton(getString(R.string.app_update_now), null);
                if (!forced) {
                    builder.setNegativeButton(getString(R.string.app_update_later), null);
                }
                updateDialog = builder.create();
                updateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Set here so a forced dialog stays open after the store is opened.
                        updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Functions.openWebURL(MainActivity.this, url, true);
                                if (!forced) {
                                    updateDialog.dismiss();
                                }
                            }
                        });
                    }
                });
                updateDialog.show();
            }
        });
    }

    // ------------------------------------------------------------------ location

    /**
     * Starts a location update, asking the user to turn location on when it is off.
     */
    public void checkGPS() {
        UILApplication.updateLocation(true, this);
    }

    public boolean hasUserLocation() {
        return UILApplication.isValid(UILApplication.getCurrentLocation(this));
    }

    // ------------------------------------------------------------------ sign-in and logout

    /**
     * Asks a waiting screen's user to sign in in the city's way: the web login page or
     * LoginActivity, which broadcast "WEB_LOGIN" and the given action when done, or, for cities
     * without accounts, the user-details form. When anonymousAllowed, the form may be skipped
     * and the screen goes on anonymously.
     */
    public void startLoginActivityForMenuItem(final String action, final boolean anonymousAllowed) {
        CityInfo city = firstCity();
        if (city == null) {
            return;
        }
        if (city.isWebLoginEnable()) {
            // A web login already open is not opened again.
            if (WebLoginActivity.isStarted) {
                return;
            }
            Intent intent = new Intent(this, WebLoginActivity.class);
            intent.putExtra(WebLoginActivity.IS_PROFILE_PAGE, false);
            intent.putExtra(WebLoginActivity.KEY_IS_SHOW_HEADER, true);
            // Started without a result, with menu id "-1", so no menu is opened afterwards. The
            // web login broadcasts the action instead.
            intent.putExtra(WebLoginActivity.KEY_MENU_ID, "-1");
            intent.putExtra(WebLoginActivity.KEY_IS_DASHBOARD_MENU, false);
            intent.putExtra(WebLoginActivity.KEY_USE_AS_DIALOG, true);
            // Without an action, the web login broadcasts "WEB_LOGIN".
            intent.putExtra(WebLoginActivity.KEY_ACTION, action != null ? action : "WEB_LOGIN");
            WebLoginActivity.isStarted = true;
            startActivity(intent);
        } else if (city.isInsiteLoginEnable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(LoginActivity.KEY_FROM_APP, true);
            // For LoginActivity the action may be null.
            intent.putExtra(LoginActivity.KEY_ACTION, action);
            intent.putExtra(LoginActivity.KEY_ANONYMOUS_ALLOWED, anonymousAllowed);
            startActivity(intent);
        } else {
            BaseFragment.showUserInfoDialog(this, anonymousAllowed, new BaseFragment.LoginDialogListener() {
                @Override
                public void onSubmit() {
                    // Submitting the form ends any anonymous reporting.
                    Constants.isReportIssueAnonymously = false;
                    sendLoginBroadcast(MainActivity.this, action);
                    setSliderAdapter();
                }

                @Override
                public void onAnonmyous() {
                    // Skipping the form counts only when anonymous use is allowed; otherwise the
                    // user is told that all fields are needed.
                    if (anonymousAllowed) {
                        Constants.isReportIssueAnonymously = true;
                        sendLoginBroadcast(MainActivity.this, action);
                    } else {
                        showToast(getString(R.string.all_fields_required));
                    }
                }

                @Override
                public void onCross() {
                }
            });
        }
    }

    /**
     * Tells waiting screens that the user signed in: the given action (when there is one), then
     * "WEB_LOGIN", as the web login does.
     */
    public static void sendLoginBroadcast(Context context, String action) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        // The caller's action goes first, then "WEB_LOGIN", so receivers of either are told.
        if (action != null && action.length() > 0) {
            manager.sendBroadcast(new Intent(action));
        }
        manager.sendBroadcast(new Intent("WEB_LOGIN"));
    }

    /**
     * Forgets the signed-in user on this device: login state, user details, the web session and
     * its cookies.
     */
    public static void onLogoutRemoveUserDetail(Context context) {
        try {
            AppPreference preference = AppPreference.getInstance(context);
            preference.removeAllUserDetail();
            preference.clearUserData();
            preference.setIsBiometricSessionValid(false);
            Constants.isReportIssueAnonymously = false;
            // Removal runs without a completion callback.
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception e) {
            Print.printMessage(TAG, "onLogoutRemoveUserDetail", e);
        }
    }

    /**
     * Logs the user out: the server session is closed (user_logout) when there is one, then the
     * user is forgotten on the device. Native-login cities go back to their sign-in screen;
     * others to the home screen.
     */
    public void onSideMenuLogoutCall() {
        final AppPreference preference = AppPreference.getInstance(this);
        String sessionKey = "";
        // A web login session takes precedence over a native session id.
        if (preference.isHasWebLoginSession()) {
            sessionKey = preference.getWebLoginSession();
        } else if (preference.hasSessionData()) {
            sessionKey = preference.getSessionId();
        }
        // With no session, or offline, the logout is local only.
        if (sessionKey == null || sessionKey.length() == 0 || !Constants.isOnline(this)) {
            finishLogout();
            return;
        }
        final String session = sessionKey;
        APIController<JsonObject> logout = new APIController<JsonObject>(this) {
            @Override
            public void queryList() {
                // Any earlier request of this controller is cancelled before the new one is built.
                cancelWebService();
                JSONObject json = new JSONObject();
                try {
                    json.put("session_key", session);
                    json.put("city_id", Utils.city_UDID);
                    json.put("device_id", Constants.android_DeviceId);
                } catch (Exception e) {
                    Print.printMessage(e);
                }
                addPart(APIConstant.KEY_POST_JSON, json.toString());
                service = WebServiceController.getInstance(context).createGetMainAPICaller()
                        .callURL(APIConstant.getUserLogoutAPI(), createRequest());
            }

            @Override
            protected void postSuccess(JsonObject response) {
                postCallbackSuccess(WebServiceController.isOKEY(response));
            }
        };
        // Every outcome ends in finishLogout, so the user is always forgotten on the device,
        // whatever the server answers.
        logout.startWebService(new WebControllerCallback<Object>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(Object result) {
                dismissProgressDialog();
                finishLogout();
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgressDialog();
                finishLogout();
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                finishLogout();
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                finishLogout();
            }
        });
    }

    private void finishLogout() {
        onLogoutRemoveUserDetail(this);
        // Broadcast after the user data is cleared, so receivers already see the signed-out state.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("WEB_LOG_OUT"));
        CityInfo city = firstCity();
        if (city != null && city.isInsiteLoginEnable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes this task, so back cannot return to screens of the
            // signed-out user.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        addUserIcon();
        setSliderAdapter();
        moveToHome();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked files are passed on once, then the callback is dropped. A result with no
        // waiting callback is ignored.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_MENU_LOGIN) {
            // Cleared whatever the result, so a later sign-in can open the web login again.
            WebLoginActivity.isStarted = false;
            addUserIcon();
            setSliderAdapter();
            // A cancelled or failed sign-in leaves the user where they were; the icon and side
            // menu are still refreshed above.
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            DashboardMenu menu = findMenu(data.getStringExtra(WebLoginActivity.KEY_MENU_ID));
            if (menu != null) {
                identifyData(menu);
                // A missing page id gives -1.
                openAppPage(data.getIntExtra(WebLoginActivity.KEY_OPEN_PAGE_ID, -1), menu);
            }
        }
    }

    // ------------------------------------------------------------------ push launch

    /**
     * Passes the push extras this screen reads ("message", "title", "extra_push_data") from the
     * launching intent on to the intent that opens the next screen.
     */
    public static void copyPushExtras(Intent launch, Intent intent) {
        if (launch == null) {
            return;
        }
        // message and title are copied even when they are null.
        intent.putExtra("message", launch.getStringExtra("message"));
        intent.putExtra("title", launch.getStringExtra("title"));
        if (launch.hasExtra("extra_push_data")) {
            intent.putExtra("extra_push_data", launch.getSerializableExtra("extra_push_data"));
        }
    }

    /**
     * A launch from a push notification: a report update opens that report, any other message
     * is shown in a dialog.
     */
    private void handlePushExtras(Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            PushNotification push = intent.hasExtra("extra_push_data")
                    ? (PushNotification) intent.getSerializableExtra("extra_push_data") : null;
            // A push of type "2" with an issue id opens that report's detail page.
            if (push != null && "2".equalsIgnoreCase(push.getType()) && push.getIssueID() != null
                    && push.getIssueID().length() > 0) {
                Intent report = new Intent(this, RAIReportDetailActivity.class);
                report.putExtra("extra_push_data", push);
                startActivity(report);
            } else {
                String message = intent.getStringExtra("message");
                if (message != null && message.trim().length() > 0) {
                    String title = intent.getStringExtra("title");
                    new AlertDialog.Builder(this)
                            .setTitle(title != null && title.length() > 0 ? title : getString(R.string.app_name))
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
            // Removed once handled, so the same intent does not show the push again.
            intent.removeExtra("extra_push_data");
            intent.removeExtra("message");
        } catch (Exception e) {
            Print.printMessage(TAG, "handlePushExtras", e);
        }
    }
}
