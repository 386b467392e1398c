package com.my.city.app.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.my.city.app.GetMainWorker;
import com.my.city.app.Print;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Event;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.News;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.Tyler311Setting;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state shared between screens: the device identity sent with every request, the theme
 * colours read from the city database, the current menu/category/content navigation, and the
 * progress of the report-an-issue flow (selected category, sub-categories and which step screens
 * have been passed). Also holds a few helpers that go with that state.
 */
public class Constants {

    /** How a web page is presented; the ordinal is stored in {@link #navigationType}. */
    public enum NavigationType {
        /**
         * Order matters: navigationType stores the ordinal, so reordering or inserting a constant
         * changes what stored values mean.
         */
        NONE,
        COMPLETE,
        REFRESH,
        FULL_SCREEN
    }

    /** Short day names, as used for the keys of the opening-hours JSON ("Sun" ... "Sat"). */
    public enum shortWEEK_DAYS {
        /**
         * The names are JSON keys and must keep this spelling. Sun comes first, so each ordinal
         * equals Calendar.DAY_OF_WEEK minus one.
         */
        Sun, Mon, Tue, Wed, Thu, Fri, Sat
    }

    /** Told when a fresh copy of the city database has been downloaded. */
    public interface OnDBDownloaded {
        void OnDatabaseDownloaded();
    }

    // ------------------------------------------------------------------ device

    /** Settings.Secure.ANDROID_ID, set by UILApplication at start; sent as deviceuid/device_id. */
    public static String android_DeviceId = "";
    /**
     * Build values are read once, when the class loads.
     */
    public static String android_ModelId = Build.MODEL;
    public static String android_VERSION = Build.VERSION.RELEASE;
    public static String device_manufacturer = Build.MANUFACTURER;
    /** Push token of this install; empty until one is received. */
    public static String device_Token = "";
    /**
     * width and height are 0 until they are set.
     */
    public static float density = 1f;
    public static int width;
    public static int height;

    // ------------------------------------------------------------------ theme (from the city database)

    public static int topBar_Color = Color.BLACK;
    public static int font_color = Color.WHITE;
    public static int invertFont_color = Color.BLACK;
    public static int dark_of_topbar = Color.BLACK;
    public static int calendar_Light = Color.WHITE;
    public static int newsFeedFontColor = Color.WHITE;
    public static float overlay_opacity = 1f;
    /** Placeholder image downloaded for the city, null until loaded. */
    public static android.graphics.Bitmap urlPlaceholder;
    public static String reportIcon = "";
    public static String opinionIcon = "";

    /** File names of the images cached in the external cache folder "mycity_img". */
    public static final String Main_bgImage = "main_bg_image.png";
    public static final String default_PlaceHolder = "default_placeholder.png";
    public static final String weather_icon = "weather_icon.png";

    /** Bundle keys of Functions.getCommonBundle(). */
    public static final String id_key = "parent_id";
    /**
     * A bundle written with these keys must be read with the same keys.
     */
    public static final String name_key = "parent_name";

    // ------------------------------------------------------------------ menu / content navigation

    public static String menuType = "";
    public static String menuCatDisplayType = "";
    public static String ITEM_MENU_ID = "";
    public static String menu_item_url = "";
    public static String menu_item_data = "";
    public static String android_url = "";
    public static String android_app_url = "";
    public static String rai_kml_url = "";
    public static String location_in_city_mandatory = "";
    public static DashboardMenu selectedDashboardMenu;
    public static Menus selectedMenu;
    public static String parent_id = "";
    public static String parent_name = "";
    public static String subCategory_id = "";
    public static String subCategory_name = "";
    public static String content_id = "";
    public static String content_name = "";
    public static String RIP_Title = "";
    /** Category name that marks local-deal business categories. */
    public static String localDeal_String = "local deal";
    /** Deep link kind: 0 normal, 1 business category, 2 content item content_id. */
    public static int objType = 0;
    public static int Cat_Pos = 0;
    public static int SubCat_Pos = 0;
    public static int businessPager_Pos = 0;
    public static int businessList_Pos = 0;
    public static int Calendar_DatePos = 0;
    public static int current_OpenCategory = 0;
    /** Ordinal of {@link NavigationType}, -1 when none applies. */
    public static int navigationType = -1;
    public static boolean navigationCatch = true;
    public static boolean showAlert = false;
    public static boolean show_in_segment = false;
    public static boolean show_list_category = true;
    public static boolean from_business_frag = false;
    public static boolean isCategoryClicked = false;
    public static boolean isCalling = false;
    public static boolean isImageGallery_Called = false;
    public static boolean isWebActivity_Called = false;
    public static boolean isUpdateCalled = false;
    public static boolean isOnlySingleRAIMenu = false;
    public static boolean enable_all_issues = false;
    public static boolean IS_LOGIN_NEEDED = false;
    public static String splashCheck = "";
    public static List<News> news;
    public static ArrayList<Event> calendarParents = new ArrayList<>();

    // ------------------------------------------------------------------ report-an-issue flow

    /**
     * Category type names, in the order the report screens index them: 0 standard, 1 crime
     * report, 2 inspection request, 3 light pole, 4 abandoned vehicle, 5 crime info, 6 commend
     * an officer, 7 form with vehicle details, 8 form. Compared ignoring case.
     */
    public static final String[] RAI_TYPE = {
            "standard",
            "Crime Report",
            "Request An Inspection Report",
            "Light Pole Issue Report",
            "Abandoned Vehicle Report",
            "Crime Info",
            "Commend Officer",
            "form_type_car",
            "form_type"
    };

    /**
     * Starts as "standard", so a flow that never sets a type is treated as a standard report.
     */
    public static String CATEGORY_TYPE = RAI_TYPE[0];
    public static String CATEGORY_TYPE_ID = "";
    public static String CATEGORY_NAME = "";
    public static String ISSUE_CAT_ID = "";
    public static String ISSUE_ACCESS = "";
    public static boolean ENABLE_DUPLICATE_ISSUE = false;
    public static String RAI_CategoryName = "";
    public static RaiCategory selRaiCategory;
    /**
     * -1 means no category has been chosen. Otherwise it is a list position, and the id is kept
     * separately in selCategory_id.
     */
    public static int selCategory = -1;
    public static String selCategory_id = "";
    public static int selSubcategory = -1;
    public static String selSubcategory_id = "";
    public static String subCat_Name = "";
    public static String selSubcat_autoresponse_text = "";
    public static boolean selSubcategoryThirdpartyType = false;
    /**
     * A shared list: anyone holding a reference to it sees later changes to its contents, but not
     * a new list assigned here.
     */
    public static ArrayList<RaiSubcategory> mSubcategoryList = new ArrayList<>();
    public static String desclosure = "";
    public static Tyler311Setting const_tyler311Setting;
    /** Contact block of the third-party report form; null when not asked for. */
    public static JSONObject RAI_CONTACT_INFO;
    public static String Inspect_street = "";
    public static String Inspect_cross = "";
    public static int vehicalIndex = 0;
    public static int vehicalTotal = 0;
    public static boolean isLocation_required = true;
    public static boolean isReportIssueAnonymously = false;
    public static boolean needToShowLogIn = true;
    public static boolean performOn_zero = true;
    public static boolean canCall_MyReport_Content = true;
    public static boolean shouldCluster_zoom = true;
    /**
     * One flag per step screen of the report flow, false until that screen has been passed.
     */
    public static boolean goto_Location = false;
    public static boolean goto_Inspection = false;
    public static boolean goto_Vehicle = false;
    public static boolean goto_Addnotes = false;
    public static boolean goto_Offender = false;
    public static boolean goto_Victim = false;
    public static boolean goto_Witness = false;
    public static boolean goto_CommendOfficer = false;
    public static boolean goto_FormData = false;
    public static boolean goto_OnpHome = false;
    public static boolean goto_OnpMyReport = false;
    /** Key of the offline-save time (ms) sent with reports and notes. */
    public static final String offline_timestamp = "offline_timestamp";

    // ------------------------------------------------------------------ profile / account screens

    public static boolean IS_FROM_FRAG_PROFILE_ADD_ADDRESS = false;
    public static boolean IS_FROM_FRAG_WASTEACCOUNT_ADDRESS = false;
    public static boolean IS_LAST_FRAG_EDIT_UB_INFO_FRAG = false;
    public static boolean IS_LAST_FRAG_NOTIFICATION_PREF = false;

    // ------------------------------------------------------------------ opinions / notifications

    public static boolean canGetOpinions = true;
    public static String opinionId = "";
    public static int opinionPos = 0;
    public static int notification_count = 0;
    /** Newest notification time already fetched, "0" for all. */
    public static String notification_latest_timestamp = "0";
    public static boolean isThisWeek = false;
    public static boolean isOlderWeek = false;

    // ------------------------------------------------------------------ helpers

    private static final long CONTENT_SYNC_INTERVAL_MS = 5 * 60 * 1000;
    private static final int REACHABILITY_TIMEOUT_MS = 3000;
    /**
     * 0 at start, so the first call after launch always syncs.
     */
    private static long lastContentSync;

    /** True when the device has a network connection. */
    public static boolean isOnline(Context context) {
        return Tools.isNetworkConnectionAvailable(context);
    }

    /**
     * Replies on the main thread whether the server can be reached: false at once without a
     * network, otherwise after trying a connection to the API host (3 s timeout) in the
     * background. When the host cannot be worked out the network state is the answer.
     */
    public static void isOnline(Context context, final Callback<Boolean> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (!isOnline(context)) {
            // Posted even when offline, so the reply always arrives later on the main thread and
            // never inside this call.
            mainHandler.post(() -> callback.reply(false));
            return;
        }
        // A socket connect on the main thread throws NetworkOnMainThreadException, which is why
        // this runs on its own thread.
        new Thread(() -> {
            // Starts true: with no usable host, the answer is the network state, which was true to
            // reach this point.
            boolean reachable = true;
            Uri uri = Uri.parse(UILApplication.BASE_URL != null ? UILApplication.BASE_URL : "");
            String host = uri.getHost();
            if (host != null && host.length() > 0) {
                // An explicit port wins; otherwise the port is 80 for http and 443 for any other
                // scheme. For example, an http URL with port 8080 gives 8080, and one without a
                // port gives 80.
                int port = uri.getPort() > 0 ? uri.getPort() : ("http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443);
                Socket socket = new Socket();
                try {
                    // Only a TCP connect is tried and no request is sent. A host that accepts the
                    // connection counts as reachable, whatever it would answer.
                    socket.connect(new InetSocketAddress(host, port), REACHABILITY_TIMEOUT_MS);
                } catch (Exception e) {
                    reachable = false;
                } finally {
                    // The socket is closed on every path; a failure to close is ignored and does
                    // not change the answer.
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            final boolean result = reachable;
            mainHandler.post(() -> callback.reply(result));
        }, "isOnline").start();
    }

    /**
     * Refreshes the city content in the background (the get_main sync) when online and the last
     * refresh started more than five minutes ago. Runs as unique work, so a sync that is still
     * running is not started twice.
     */
    public static void manageContent_ApiCall() {
        try {
            Context context = UILApplication.application;
            // Returns without touching lastContentSync, so the first call made once online syncs
            // straight away.
            if (context == null || !isOnline(context)) {
                return;
            }
            long now = System.currentTimeMillis();
            // For example, a call 180000 ms after the last start is skipped, and one 300000 ms or
            // more after it runs.
            if (now - lastContentSync < CONTENT_SYNC_INTERVAL_MS) {
                return;
            }
            // Set before enqueueing, so a failed enqueue or failed work still blocks another try
            // for five minutes.
            lastContentSync = now;
            // KEEP drops this request while work with the same name is pending or running.
            WorkManager.getInstance(context).enqueueUniqueWork("get_main_content", ExistingWorkPolicy.KEEP,
                    new OneTimeWorkRequest.Builder(GetMainWorker.class).build());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Background of the outlined action buttons (call, share, website...): white with a thin
     * border in the top bar colour, rounded corners, and a ripple in that colour when pressed.
     */
    public static Drawable getMaterialIconDrawable(Context context) {
        // Reads the display density directly rather than the static density field, which may still
        // be 1.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(4 * density);
        shape.setColor(Color.WHITE);
        // The stroke is at least 1 px: density 0.75 casts to 0 and becomes 1, while density 2.75
        // gives 2.
        shape.setStroke(Math.max(1, (int) density), topBar_Color);
        // The ripple is clipped to this mask; only its shape matters, not its colour.
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.RECTANGLE);
        mask.setCornerRadius(4 * density);
        mask.setColor(Color.WHITE);
        // Alpha 0x40 is 64 of 255, about 25 % of the top bar colour.
        int rippleColor = Color.argb(0x40, Color.red(topBar_Color), Color.green(topBar_Color), Color.blue(topBar_Color));
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), shape, mask);
    }

    /** US states and DC: two-letter code to name, in alphabetical order of name. */
    public static Map<String, String> getStates() {
        // 51 entries: the 50 states plus DC, which sits under D by its name.
        String[][] states = {
                {"AL", "Alabama"}, {"AK", "Alaska"}, {"AZ", "Arizona"}, {"AR", "Arkansas"},
                {"CA", "California"}, {"CO", "Colorado"}, {"CT", "Connecticut"}, {"DE", "Delaware"},
                {"DC", "District of Columbia"}, {"FL", "Florida"}, {"GA", "Georgia"}, {"HI", "Hawaii"},
                {"ID", "Idaho"}, {"IL", "Illinois"}, {"IN", "Indiana"}, {"IA", "Iowa"},
                {"KS", "Kansas"}, {"KY", "Kentucky"}, {"LA", "Louisiana"}, {"ME", "Maine"},
                {"MD", "Maryland"}, {"MA", "Massachusetts"}, {"MI", "Michigan"}, {"MN", "Minnesota"},
                {"MS", "Mississippi"}, {"MO", "Missouri"}, {"MT", "Montana"}, {"NE", "Nebraska"},
                {"NV", "Nevada"}, {"NH", "New Hampshire"}, {"NJ", "New Jersey"}, {"NM", "New Mexico"},
                {"NY", "New York"}, {"NC", "North Carolina"}, {"ND", "North Dakota"}, {"OH", "Ohio"},
                {"OK", "Oklahoma"}, {"OR", "Oregon"}, {"PA", "Pennsylvania"}, {"RI", "Rhode Island"},
                {"SC", "South Carolina"}, {"SD", "South Dakota"}, {"TN", "Tennessee"}, {"TX", "Texas"},
                {"UT", "Utah"}, {"VT", "Vermont"}, {"VA", "Virginia"}, {"WA", "Washington"},
                {"WV", "West Virginia"}, {"WI", "Wisconsin"}, {"WY", "Wyoming"}
        };
        // LinkedHashMap keeps insertion order, so callers iterate by name; a HashMap would not.
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] state : states) {
            map.put(state[0], state[1]);
        }
        return map;
    }
}
