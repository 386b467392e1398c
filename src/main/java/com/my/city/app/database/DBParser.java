/*
 * Maps the app's local SQLite cache to bean objects and back. Static strings name the tables and
 * columns and hold SQL templates that callers fill with String.format. Instance methods run those
 * queries through getDatabase(), copy each cursor row into a bean, and write beans back with
 * SQLiteDatabase.replace. Read methods that take offset and limit append a LIMIT/OFFSET clause, so
 * the query they receive must be complete and must not already carry a LIMIT. The config_city
 * table holds JSON blobs that getCityInfo, getDashboard_info, getWeatherInfo and getRestriction
 * parse, pushing several values into static fields of Constants, Utils and AppPreference; the Rai
 * category and subcategory reads then consult MainActivity.cityInfo, so city info must be loaded
 * before them.
 */
package com.my.city.app.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.beans.Business;
import com.my.city.app.beans.CalendarEvent;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.CityPhoneDetails;
import com.my.city.app.beans.ColorCode;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.Map_Hotspot;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.News;
import com.my.city.app.beans.NewsFeedMenu;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.Opinion;
import com.my.city.app.beans.OpinionBackground;
import com.my.city.app.beans.OpinionComment;
import com.my.city.app.beans.PeopleObjDetail;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.beans.PlaceMap;
import com.my.city.app.beans.Places;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.RestrictedAccess;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.beans.Tyler311Setting;
import com.my.city.app.beans.US_State;
import com.my.city.app.beans.WeatherInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method runs on the caller's thread with no synchronisation; the only work handed to
 * another thread is the logo load in getCityInfo, which is posted to the UI thread. One instance
 * wraps one database handle and keeps no other state, so instances are cheap to create around the
 * same helper.
 */
public class DBParser {

    /**
     * Handle given to the constructor. Every method reaches it through getDatabase(), which swaps
     * it for a fresh writable handle from the application's helper once it has been closed;
     * reading the field directly would skip that reopening.
     */
    private SQLiteDatabase database;
    /**
     * Log tag passed to Print in getHtmlTabs; the other error paths in this class pass the literal
     * "DBParser" or no tag at all.
     */
    private static final String TAG = "DBParser";

    //listing tables
    private static final int tb_business       = 0;
    /**
     * Each tb_ constant is an index into tableName, so its value and the array order must stay in
     * step: tb_menu = 6 selects "menu" and tb_states = 26 selects "US_states". Indices 4, 16 and
     * 19 ("report", "inspection", "opinion_settings") have no constant here; getOpinionBackgrounds
     * names opinion_settings in its SQL directly.
     */
    private static final int tb_category       = 1;
    private static final int tb_cityhall       = 2;
    private static final int tb_city           = 3;
    private static final int tb_event          = 5;
    private static final int tb_menu           = 6;
    private static final int tb_news           = 7;
    private static final int tb_news_feed_menu = 8;
    private static final int tb_opinion        = 9;
    private static final int tb_opinion_comment= 10;
    private static final int tb_places         = 11;
    private static final int tb_rai_category   = 12;
    private static final int tb_rai_subcategory= 13;
    private static final int tb_subcategory    = 14;
    /**
     * The car_detail table keeps makes, models and colors as comma-separated text in one column
     * each; the get_MakeList, get_ModelList and get_ColorList families split that text into
     * separate entries.
     */
    private static final int tb_car_detail     = 15;
    private static final int tb_place_map      = 17;
    private static final int tb_map_hotspot    = 18;
    private static final int tb_html_tabs      = 20;
    private static final int tb_notice_bulletin= 21;
    private static final int tb_notice_bulletin_category   =22;
    private static final int tb_people_objects = 23;
    private static final int tb_people_objects_details = 24;
    /**
     * Index 25 selects "inspection_details", which is not the "inspection" table at index 16; the
     * permit type and inspection code lookups read from this one.
     */
    private static final int tb_inspection_detail =25;
    private static final int tb_states =26;

    public static final String getRowIndex = "";

    /**
     * Table names in index order. The query templates below are built from it when the class
     * loads, so renaming a table here changes every template at once. Inserting a name in the
     * middle would shift every later index and require renumbering the tb_ constants to match.
     */
    public static final String[] tableName = {"business", "category", "city_hall", "config_city", "report", "event",
            "menu", "news", "news_feed_menu", "opinion", "opinion_comment", "places", "rai_category", "rai_subcategory", "subcategory", "car_detail", "inspection",
            "place_map","map_hotspot","opinion_settings","html_tabs","notice_bulletin","notice_bulletin_category","people_objects","people_objects_details" , "inspection_details","US_states"};


    //business table keys
    public static final String key_id                                 = "Id";
    /**
     * Column names shared by the read and save methods. One key can serve several tables (key_id
     * "Id", key_menu_id, key_sort_order, key_latitude and others appear in many), so changing a
     * value renames that column for every table that uses it.
     */
    public static final String key_server_id                          = "server_id";
    public static final String key_business_address                   = "business_address";
    public static final String key_business_category_name             = "business_category_name";
    public static final String key_business_description               = "business_description";
    public static final String key_business_display_type              = "business_display_type";
    public static final String key_business_email                     = "business_email";
    public static final String key_business_id                        = "business_id";
    public static final String key_business_is_featured               = "business_is_featured";
    public static final String key_business_is_new                    = "business_is_new";
    public static final String key_business_local_deal                = "business_local_deal";
    public static final String key_business_local_deal_description    = "business_local_deal_description";
    public static final String key_business_name                      = "business_name";
    /**
     * The column holds a JSON object keyed by the short weekday names of Constants.shortWEEK_DAYS;
     * getBusiness keeps the raw text and also splits it into seven per-day fields.
     */
    public static final String key_business_openhours                 = "business_openhours";
    public static final String key_business_phone                     = "business_phone";
    public static final String key_business_sub_category              = "business_sub_category";
    public static final String key_business_thumb                     = "business_thumb";
    public static final String key_business_website                   = "business_website";
    public static final String key_category_id                        = "category_id";
    public static final String key_latitude                           = "latitude";
    public static final String key_longitude                          = "longitude";
    public static final String key_menu_id                            = "menu_id";
    /**
     * Column of the CALENDAR table, which is queried by name in getCalendarEvent_All and
     * getCalendarEvent_Some and is not listed in tableName.
     */
    public static final String key_calendar_type                       = "calendar_type";
    /**
     * Read by getDashboardMenu and getMenu only after a getColumnIndex check, defaulting to "no"
     * when the menu table lacks the column; key_enable_disclaimer feeds the disclaimer flag of Rai
     * categories and subcategories.
     */
    public static final String key_enable_login                       = "enable_login";
    public static final String key_enable_disclaimer                  = "enable_disclaimer";
    public static final String key_business_custom_url                         = "business_custom_url";
    public static final String key_business_custom_url_button_title            = "business_custom_url_button_title";
    public static final String key_business_custom_url_device_id_needed        = "business_custom_url_device_id_needed";
    public static final String key_business_custom_url_navigation_type         = "business_custom_url_navigation_type";
    public static final String key_business_custom_url_open_external           = "business_custom_url_open_external";
    /**
     * Used by both menu readers with a getColumnIndex guard; a missing column gives an empty
     * string rather than an exception.
     */
    public static final String key_business_category_bg                        = "business_category_bg";
    public static final String key_menu_item_app_url = "menu_item_app_url";
    public static final String key_ios_url = "ios_url";
    public static final String key_ios_app_url = "ios_app_url";
    public static final String key_android_url = "android_url";
    public static final String key_android_app_url = "android_app_url";
    public static final String key_device_id_needed = "device_id_needed";
    public static final String key_rai_kml_url = "rai_kml_url";
    /**
     * This column and the next are probed with getColumnIndex by both menu readers and default to
     * "no" when the table does not have them.
     */
    public static final String key_location_in_city_mandatory = "location_in_city_mandatory";
    public static final String key_restrict_user_location_by_kml = "restrict_user_location_by_kml";
    public static final String key_menu_cat_display_type = "menu_cat_display_type";


    /**
     * Read from the menu table with a "no" default; key_enable_duplicate_issues below is a Rai
     * column turned into a boolean that is true only for "yes" in any case.
     */
    public static final String key_enable_all_issues = "enable_all_issues";
    public static final String key_enable_duplicate_issues = "enable_duplicate_issues";
    /**
     * Not a table column: parseFormData reads it as a key inside each form_data JSON object, with
     * "no" when absent, and trims the value.
     */
    public static final String key_allow_multiple_select = "allow_multiple_select";
    public static final String key_show_hotspot_pin = "show_hotspot_pin";
    /**
     * Stored in the menu table as "default_city"; both menu readers turn a NULL value into an
     * empty string, and so does key_menu_default_state below.
     */
    public static final String key_menu_default_city = "default_city";
    public static final String key_rai_default_screen = "rai_default_screen";
    public static final String key_menu_default_state = "default_state";
    /**
     * Rai category column; getRaiCategories maps both a missing column and a NULL value to "no".
     */
    public static final String key_allow_multiple_subtypes = "allow_multiple_subtypes";


    /**
     * Menu columns read without a guard, so every menu table queried through getDashboardMenu or
     * getMenu must have them.
     */
    public static final String key_show_post_comments = "show_post_comments";
    public static final String key_show_view_comments = "show_view_comments";
    public static final String key_show_list_category = "show_list_category";


    /**
     * The keys from here to key_prevent_duplicate_issue are Rai columns that the readers probe
     * first; the third-party type is stored as "thirdparty_type", the same literal that
     * getRaiSubcategory_PartQuery filters on.
     */
    public static final String key_contact_info_required = "contact_info_required";
    public static final String key_third_party_type = "thirdparty_type";
    public static final String key_third_party_id = "thirdparty_id";
    public static final String key_prevent_duplicate_issue = "prevent_duplicate_issue";
    /**
     * getRaiCategories and getRaiSubcategory turn this into a boolean that is true only for "yes"
     * in any case; NULL and a missing column both give false.
     */
    public static final String key_attachment_required = "attachment_required";
    /**
     * Both columns of inspection_details hold comma-separated text; getpermitType and
     * getInspectionCode split them into arrays.
     */
    public static final String key_permitType = "permit_type";
    public static final String key_inspectionCode = "inspection_code";

    public static final String key_menu_item_id = "menu_item_id";


    /**
     * city_id is read by the place map, hotspot, HTML tab, notice and people readers.
     */
    public static final String key_city_id = "city_id";
    /**
     * These three config_city columns each hold a whole JSON document, parsed by getCityInfo,
     * getDashboard_info, getWeatherInfo and getRestriction respectively.
     */
    public static final String key_city_info = "city_info";
    public static final String key_dashboard_info = "dashboard_info";
    public static final String key_weather_info = "weather_info";
    public static final String key_restricted_access = "restricted_access";


    /**
     * Starts with a comma, so it only works appended after an existing ORDER BY term.
     * business_name * 1 makes SQLite read the name's leading digits as a number, 0 when there are
     * none, so names that start with digits come first, largest number first, and ties are then
     * sorted alphabetically: "24 Hour Gym" (24), then "9 Lives Cafe" (9), then "Bakery" (0).
     */
    public static final String AlphabetSorting_Append =", business_name * 1 DESC, business_name ASC";
    /**
     * Four %s slots take user latitude, latitude, longitude, longitude in that order and yield the
     * squared distance in degrees, with no square root or earth-curvature term. A user at 10,20
     * and a row at 11,22 give (10-11)^2 + (20-22)^2 = 1 + 4 = 5. As it carries no direction it
     * sorts ascending, so nearer rows come first after the earlier sort keys; like the line above
     * it must follow an ORDER BY.
     */
    public static final String NearBy_Append = ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))";


    //car detail table keys
    public static final String key_carDetail_id                       ="id";
    /**
     * car_detail column names; the model and color columns are plural ("models", "colors"), so the
     * keys and the literal SELECTs in the list methods must agree.
     */
    public static final String key_carDetail_make                     ="make";
    public static final String key_carDetail_model                    ="models";
    public static final String key_carDetail_color                    ="colors";

    //category & subcategory keys
    public static final String key_display_type = "display_type";
    public static final String key_image_url = "image_url";
    /**
     * Subcategories store their display type under "display", while categories use
     * key_display_type "display_type"; getSubCategory and saveSubCategory both use this key.
     */
    public static final String key_display = "display";
    public static final String key_media_type = "media_type";
    /**
     * Subcategory column carried through getSubCategory and saveSubCategory unchanged.
     */
    public static final String key_social_media_news = "social_media_news";

    //city hall table keys
    public static final String key_cityhall_category_display_type = "cityhall_category_display_type";
    public static final String key_cityhall_category_order = "cityhall_category_order";
    public static final String key_cityhall_description = "cityhall_description";
    public static final String key_cityhall_email = "cityhall_email";
    public static final String key_cityhall_fb = "cityhall_fb";
    public static final String key_cityhall_id = "cityhall_id";
    public static final String key_cityhall_insta = "cityhall_insta";
    public static final String key_cityhall_linkdin = "cityhall_linkdin";
    public static final String key_cityhall_name = "cityhall_name";
    public static final String key_cityhall_phone = "cityhall_phone";
    public static final String key_cityhall_sort_order = "cityhall_sort_order";
    public static final String key_cityhall_thumb = "cityhall_thumb";
    public static final String key_cityhall_title = "cityhall_title";
    public static final String key_cityhall_twitter = "cityhall_twitter";
    public static final String key_cityhall_website = "cityhall_website";
    /**
     * Read by getCityHall and getPlaces into the bean's web_view_type.
     */
    public static final String key_web_view_type = "web_view_type";

    //Report table keys
    public static final String key_report_Category = "report_Category";
    public static final String key_report_SubCategory = "report_SubCategory";
    public static final String key_report_description = "report_description";
    public static final String key_report_id = "report_id";
    public static final String key_report_issue_type = "report_issue_type";
    public static final String key_report_url = "report_url";


    //event table keys
    public static final String key_event_description = "event_description";
    /**
     * event_startdate is text whose characters 1-2, 4-5 and 7-10 the date-range templates read as
     * month, day and year.
     */
    public static final String key_event_enddate = "event_enddate";
    public static final String key_event_endtime = "event_endtime";
    public static final String key_event_id = "event_id";
    public static final String key_event_pid = "event_pid";
    public static final String key_event_startdate = "event_startdate";
    public static final String key_event_starttime = "event_starttime";
    public static final String key_event_title = "event_title";
    public static final String key_event_venue = "event_venue";
    /**
     * The unprefixed keys from here down are the CALENDAR columns read by getCalendarEvents;
     * several of them (key_title, key_description, key_image, key_address, key_state, key_zip)
     * also name columns in other tables.
     */
    public static final String key_addedon = "addedon";
    public static final String key_address = "address";
    public static final String key_city = "city";
    public static final String key_enddate = "enddate";
    public static final String key_endtime = "endtime";
    public static final String key_event_iteration_type = "event_iteration_type";
    public static final String key_cityhash_id = "cityhash_id";
    public static final String key_event_length = "event_length";
    public static final String key_iteration_enddate = "iteration_enddate";
    public static final String key_rec_type = "rec_type";
    public static final String key_startdate = "startdate";
    public static final String key_starttime = "starttime";
    public static final String key_state = "state";
    public static final String key_updatedon = "updatedon";
    public static final String key_zip = "zip";
    public static final String key_image = "image";
    public static final String key_venue = "venue";
    public static final String key_description = "description";
    public static final String key_title = "title";
    public static final String key_type = "type";
    /**
     * Not read by any method in this class.
     */
    public static final String key_event_startdate_timestamp = "event_startdate_timestamp";


    //Menu table keys
    public static final String key_menu_HeaderName="menu_header_name";
    public static final String key_menu_item_bgcolor = "menu_item_bgcolor";
    public static final String key_dashboard_type = "dashboard_type";
    public static final String key_display_on_dashboard = "display_on_dashboard";
    public static final String key_display_on_menu = "display_on_menu";
    public static final String key_menu_item_category_id = "menu_item_category_id";
    public static final String key_menu_item_detail_id = "menu_item_detail_id";
    public static final String key_menu_item_details = "menu_item_details";
    public static final String key_menu_item_icon = "menu_item_icon";
    public static final String key_menu_item_name = "menu_item_name";
    public static final String key_menu_item_parent_id = "menu_item_parent_id";
    public static final String key_menu_item_sort_order = "menu_item_sort_order";
    public static final String key_menu_item_subtype = "menu_item_subtype";
    public static final String key_menu_item_type = "menu_item_type";
    public static final String key_menu_item_url = "menu_item_url";
    public static final String key_navigation_type = "navigation_type";
    public static final String key_open_external_browser = "open_external_browser";
    public static final String key_show_alert = "show_alert";
    public static final String key_sidemenu_icon = "sidemenu_icon";
    public static final String key_menu_item_html_content = "menu_item_html_content";
    /**
     * The "cache" column is mapped to the bean's Menu_webCatch field on both read and save.
     */
    public static final String key_cache = "cache";
    /**
     * html_tabs uses "is_cache" where the menu table uses "cache".
     */
    public static final String key_is_cache = "is_cache";
    /**
     * Opinion columns; background_url is also the column of opinion_settings that
     * getOpinionBackgrounds reads.
     */
    public static final String key_background_thumb = "background_thumb";
    public static final String key_background_url = "background_url";
    /**
     * Read only by getDashboardMenu, and without a guard, so the menu table must have it whenever
     * that method is used.
     */
    public static final String key_icon_background_image = "icon_background_image";
    public static final String key_enable_web_login = "enable_web_login";


    //News table keys
    public static final String key_news_category = "news_category";
    public static final String key_news_category_order = "news_category_order";
    public static final String key_news_date = "news_date";
    public static final String key_news_description = "news_description";
    public static final String key_news_display_type = "news_display_type";
    public static final String key_news_id = "news_id";
    public static final String key_news_order = "news_order";
    public static final String key_news_image = "news_image";
    public static final String key_news_thumb = "news_thumb";
    public static final String key_news_title = "news_title";
    public static final String key_news_type = "news_type";
    public static final String key_sort_order = "sort_order";
    /**
     * Ordering key of every getNews_ template, newest first; getNews reads it with getLong.
     */
    public static final String key_news_date_timestamp = "news_date_timestamp";
    public static final String key_youtube_url = "youtube_url";


    //Opinion table keys
    public static final String key_opinion_id="opinion_id";
    public static final String key_date_start="date_start";
    public static final String key_date_end="date_end";
    public static final String key_total_likes="total_likes";
    public static final String key_total_dislikes="total_dislikes";
    public static final String key_total_comments="total_comments";
    public static final String key_reason_for_listing="reason_for_listing";
    public static final String key_user_email="user_email";
    public static final String key_user_like="user_like";
    public static final String key_user_name="user_name";

    //Opinion Detail keys
    public static final String key_comment_id="comment_id";
    /**
     * ref_id ties a comment to the opinion it belongs to; getOpinionComment_Some filters on it and
     * removeSome_OpinionComment deletes by it.
     */
    public static final String key_ref_id="ref_id";
    public static final String key_ref_type="ref_type";
    /**
     * Comment templates sort on this column newest first.
     */
    public static final String key_timestamp="timestamp";
    public static final String key_user_likes="user_likes";
    public static final String key_date_display="date_display";
    /**
     * Stored on the opinion row, not on the comment rows.
     */
    public static final String key_comments_has_more="comments_has_more";
    public static final String key_view_all_comments="view_all_comments";


    //Places table keys
    public static final String key_place_kml="place_kml";
    public static final String key_place_category_order="place_category_order";
    public static final String key_place_description="place_description";
    public static final String key_place_display_type="place_display_type";
    public static final String key_place_id="place_id";
    public static final String key_place_openhours="place_openhours";
    public static final String key_place_sort_order="place_sort_order";
    public static final String key_place_phone="place_phone";
    public static final String key_place_thumb="place_thumb";
    public static final String key_place_title="place_title";
    public static final String key_place_website="place_website";
    /**
     * Holds a JSON object keyed by short weekday names, like the business open hours; getPlaces
     * splits it into per-day fields when the column exists.
     */
    public static final String key_place_daily_openhours = "place_daily_openhours";
    /**
     * Plain text columns copied through without parsing.
     */
    public static final String key_weekdays = "weekdays";
    public static final String key_weekend = "weekend";

    //RAI category keys
    public static final String key_disclaimer_phone = "disclaimer_phone";
    public static final String key_disclaimer_text = "disclaimer_text";
    public static final String key_disclaimer_title = "disclaimer_title";
    public static final String key_disclaimer_url = "disclaimer_url";
    public static final String key_disclosure = "disclosure";
    public static final String key_location_required = "location_required";
    public static final String key_login_required = "login_required";
    public static final String key_autoresponse_text = "autoresponse_text";
    public static final String key_cat_id = "cat_id";
    public static final String key_category_image = "category_image";
    public static final String key_name = "name";
    /**
     * Holds a JSON array of form field objects that parseFormData turns into FormData beans.
     */
    public static final String key_form_data = "form_data";
    /**
     * The column is named "share_options"; both Rai readers map a missing column or a NULL value
     * to an empty string.
     */
    public static String key_share_action ="share_options";

    //form data keys
    public static final String key_form_type = "type";
    public static final String key_form_sort_order = "sort_order";
    public static final String key_form_caption = "caption";
    public static final String key_form_placeholder = "placeholder";
    /**
     * A capitalised spelling of the placeholder key; parseFormData checks it after the lower-case
     * one, so it wins when both appear.
     */
    public static final String key_form_placeholder2 = "Placeholder";
    public static final String key_dropdown_options = "dropdown_options";
    /**
     * Upper-case JSON key whose value parseFormData trims, defaulting to "0".
     */
    public static final String key_form_is_input_required = "IS_INPUT_REQUIRED";

    //RAI subcategory keys
    public static final String key_cat_order = "cat_order";
    public static final String key_subCat_id = "subCat_id";

    //myreport keys
    public static final String key_report_status="report_status";
    public static final String key_report_lastAction_date="report_lastAction_date";
    public static final String key_report_status_color="report_status_color";

    /**
     * people_objects columns read by getPeopleObj.
     */
    public static final String key_body = "body";
    public static final String key_age = "age";
    public static final String key_gender = "gender";
    public static final String key_race = "race";
    public static final String key_show_argb = "show_argb";
    /**
     * people_id identifies a people object; a detail row points back to its object through po_id,
     * which getPeople_detail filters on.
     */
    public static final String key_people_id = "people_id";
    public static final String key_po_id = "po_id";


    //new rai screen keys
    public static final String key_ask_user_authentication = "ask_user_auth";


    //Places Map Key
    public static final String key_map_id = "map_id";
    public static final String key_xpos = "xpos";
    public static final String key_ypos = "ypos";
    public static final String key_width = "width";
    public static final String key_height = "height";
    /**
     * Holds the literal 'hotspot' or 'reference' that appendOnly_HotSpot and appendOnly_Reference
     * test for.
     */
    public static final String key_hotspot_reference = "hotspot_reference";
    public static final String key_map_type="map_type";
    public static final String key_map_in_bg="map_in_bg";
    public static final String key_pin_icon="pin_icon";
    /**
     * Place map column that canOpenDirectly compares with the lower-case 'yes'.
     */
    public static final String key_open_directly = "open_directly";
    public static final String key_open_as = "open_as";
    public static final String key_pdf_url = "pdf_url";

    //html tab keys
    public static final String key_url = "url";
    public static final String key_html = "html";
    public static final String key_form_url = "form_url";
    public static final String key_status = "status";
    public static final String key_icon = "icon";

    //notice bulletin keys
    public static final String key_title_placeholder = "title_placeholder";
    public static final String key_subtitle = "subtitle";
    public static final String key_subtitle_placeholder = "subtitle_placeholder";
    public static final String key_html_short_description = "html_short_description";
    public static final String key_html_description = "html_description";
    public static final String key_date_timestamp = "date_timestamp";
    public static final String key_notice_id = "notice_id";
    public static final String key_notice_cat_id = "notice_cat_id";
    /**
     * Compared with 'yes' case-insensitively by the hasToShowInSegment template.
     */
    public static final String key_show_categories_in_segment = "show_categories_in_segment";

    //OPINION Setting keys

    public static final String key_enable_custom_bg = "enable_custom_bg";

    //queries
    public static final String getBusiness_All= "SELECT * FROM " + tableName[tb_business];
    /**
     * Query templates: each %s is filled with String.format, and the quotes around values are
     * already in the template where shown, so callers pass bare values. Featured rows come first,
     * then new ones, both descending. The trailing order-by lets the readers append LIMIT/OFFSET
     * directly.
     */
    public static final String getBusiness_Some= "SELECT * FROM " + tableName[tb_business] +" "+"where category_id = '%s' order by business_is_featured DESC, business_is_new DESC";
    public static final String getBusiness_Local= "SELECT * FROM " + tableName[tb_business] +" "+"where business_local_deal = '%s' order by business_is_featured DESC, business_is_new DESC";
    /**
     * %%%s%% formats to %value%, giving a contains-match:
     * String.format(getBusiness_Local_Filtered, "pizza", "yes") yields business_name LIKE
     * '%pizza%' AND business_local_deal = 'yes'.
     */
    public static final String getBusiness_Local_Filtered= "SELECT * FROM " + tableName[tb_business]+" where business_name LIKE '%%%s%%' AND business_local_deal = '%s' order by business_is_featured DESC, business_is_new DESC, business_local_deal DESC";
    /**
     * Four slots: the same search term three times (name, address, description), then the category
     * id, e.g. String.format(getBusiness_Filtered, "park", "park", "park", "12").
     */
    public static final String getBusiness_Filtered= "SELECT * FROM " + tableName[tb_business]+" where (business_name LIKE '%%%s%%'  OR business_address LIKE '%%%s%%'  OR business_description LIKE '%%%s%%') AND category_id = '%s' order by business_is_featured DESC, business_is_new DESC, business_local_deal DESC";
    /**
     * Requires both the business id and its category id, while getBusiness_Specific below matches
     * on the business id alone.
     */
    public static final String getBusiness_Detail = "SELECT * FROM " + tableName[tb_business] +" "+"where business_id = '%s' AND category_id = '%s' ";
    public static final String getBusiness_Specific = "SELECT * FROM " + tableName[tb_business] +" "+"where business_id = '%s' ";

    public static final String getEvent_All="SELECT * FROM " + tableName[tb_event];
    /**
     * Exact text match on event_startdate, so the argument must be written in the same format the
     * column stores.
     */
    public static final String getEvent_SelectedDate = "SELECT * FROM " + tableName[tb_event] + " where event_startdate = '%s'";
    public static final String getEvent_SelectedId = "SELECT * FROM " + tableName[tb_event] + " where event_id = '%s'";
    /**
     * The substr calls pick characters 7-10, 1-2 and 4-5 of event_startdate and join them as year,
     * month, day, turning month/day/year text into YYYYMMDD so that a plain text comparison orders
     * dates chronologically. The %s must therefore be an eight-digit YYYYMMDD string.
     */
    public static final String getEvent_AfterDate = "SELECT * FROM "+tableName[tb_event]+" where substr(event_startdate,7,4)||substr(event_startdate,1,2)||substr(event_startdate,4,2) >=  '%s' ORDER BY Id DESC ";
    /**
     * Same date rebuild as above with two inclusive bounds, lower first then upper, both as
     * YYYYMMDD text.
     */
    public static final String getEvent_Near3Month = "SELECT * FROM "+tableName[tb_event]+" where substr(event_startdate,7,4)||substr(event_startdate,1,2)||substr(event_startdate,4,2) >=  '%s' AND substr(event_startdate,7,4)||substr(event_startdate,1,2)||substr(event_startdate,4,2) <=  '%s' ORDER BY Id DESC ";
    public static final String getEvent_Specific = "SELECT * FROM " + tableName[tb_event] + " where event_id = '%s'";

    /**
     * CALENDAR is queried by name; it has no entry in tableName.
     */
    public static final String getCalendarEvent_All = "SELECT * FROM CALENDAR";

    /**
     * Contains the literal strftime patterns %Y and %m, so it must not be passed through
     * String.format, where %Y is not a valid conversion and would throw. It adds derived columns
     * Year, Month and dend (the date part of enddate) and ends after FROM with no WHERE, so
     * callers append their own conditions.
     */
    public static final String getCalendarEvent_Some = "SELECT *,strftime('%Y',startdate) as Year,strftime('%m',startdate) as Month , date(enddate) as dend FROM CALENDAR ";




    /**
     * sort_order * 1 forces a numeric order on a text column: "10" sorts after "9" instead of
     * before "2" as plain text would.
     */
    public static final String getCategory_Some= "SELECT * FROM " + tableName[tb_category] +" "+"where menu_id = '%s' order by sort_order * 1";
    public static final String getCategory_Specific = "SELECT * FROM " + tableName[tb_category] +" "+"where cat_id = '%s' ";


    public static final String getSubCategory_Some= "SELECT * FROM " + tableName[tb_subcategory] +" "+"where category_id = '%s' order by sort_order * 1";
    public static final String getSubCategory_Specific = "SELECT * FROM " + tableName[tb_subcategory] +" "+"where cat_id = '%s' ";
    /**
     * LIMIT 1 keeps the cursor to at most one row, which is all hasSubCat needs to answer whether
     * any subcategory exists for the category and menu.
     */
    public static final String hasSubCategory = "SELECT * FROM " + tableName[tb_subcategory] +" "+"where category_id = '%s' AND menu_id = '%s'  LIMIT 1";


    public static final String getCityHall_Some ="SELECT * FROM " + tableName[tb_cityhall] +" "+ "where category_id = '%s' order by sort_order *1 ";
    /**
     * Keeps only entries with a non-empty description; a NULL description also fails != '' in SQL,
     * so those rows are left out as well.
     */
    public static final String getCityHall_withDesc ="SELECT * FROM " + tableName[tb_cityhall] +" "+ "where category_id = '%s' AND cityhall_description != '' order by sort_order * 1 ";
    public static final String getCityHall_Content ="SELECT * FROM " + tableName[tb_cityhall] +" "+ "where cityhall_id = '%s' order by sort_order * 1 ";
    public static final String getCityHall_All ="SELECT * FROM " + tableName[tb_cityhall];

    /**
     * 'yes' is compared case-sensitively, so a stored "Yes" is not shown on the dashboard.
     */
    public static final String getDashBoard_All = "SELECT * FROM " + tableName[tb_menu] +" "+"where display_on_dashboard = 'yes' order by menu_item_sort_order * 1 ASC";
    public static final String getDashBoard_Specific = "SELECT * from " + tableName[tb_menu]+" "+"where menu_item_id = '%s' AND (display_on_dashboard = 'yes' or display_on_menu='yes')";
    /**
     * Returns items flagged for either the dashboard or the side menu, in no defined order.
     */
    public static final String getDashBoard_And_Menu_All= "SELECT * FROM " + tableName[tb_menu] + " where display_on_dashboard = 'yes' or display_on_menu='yes'";
    public static final String getMenuByID= "SELECT * from " + tableName[tb_menu]+" "+"where menu_item_id = '%s' ";
    public static final String getMenu_All = "SELECT * FROM " + tableName[tb_menu] + " where display_on_menu = 'yes' order by menu_item_sort_order * 1 ASC";
    public static final String getMenu_Specific = "SELECT * FROM " + tableName[tb_menu] + " where menu_item_id = '%s' AND display_on_menu = 'yes' order by menu_item_sort_order * 1 ASC";
    /**
     * The value is placed inside quotes within IN (...), so a single header is passed as-is and
     * must already be upper-case to match UPPER(menu_header_name). MYREPORT items are excluded
     * here; getMyReportMenu fetches them separately.
     */
    public static final String getMenu_ByHeader="SELECT * FROM " + tableName[tb_menu]+" where UPPER(menu_header_name) IN ('%s') AND display_on_menu = 'yes' AND menu_item_type !='MYREPORT'  order by menu_item_sort_order * 1 ASC";
    /**
     * Matches the upper-cased item type and also requires a non-NULL dashboard_type.
     */
    public static final String getMyReportMenu = "SELECT * FROM " + tableName[tb_menu] + " where UPPER(menu_item_type) IN ('%s') AND display_on_menu = 'yes' and  dashboard_type IS NOT NULL  order by menu_item_sort_order * 1 ASC";


    /**
     * News templates sort newest first by the numeric timestamp column.
     */
    public static final String getNews_All = "SELECT * FROM " + tableName[tb_news] +" order by news_date_timestamp desc";
    public static final String getNews_Some = "SELECT * FROM " + tableName[tb_news] +" "+"where category_id = '%s' order by news_date_timestamp desc";
    public static final String getNews_Specific = "SELECT * FROM " + tableName[tb_news] +" "+"where news_id = '%s' order by news_date_timestamp desc";


    public static final String getNewsFeed_All = "SELECT * FROM " + tableName[tb_news_feed_menu];
    /**
     * News feed menu rows are selected by menu_item_id.
     */
    public static final String getNewsFeed_Specific = "SELECT * FROM " + tableName[tb_news_feed_menu] +" "+"where menu_item_id = '%s'";

    /**
     * Opinions sort numerically by sort_order; comments below sort newest first by timestamp.
     */
    public static final String getOpinion_All = "SELECT * FROM " + tableName[tb_opinion]+ " ORDER BY sort_order * 1";
    public static final String getOpinion_Specific = "SELECT * FROM " + tableName[tb_opinion] + " where opinion_id = '%s' ORDER BY sort_order * 1";

    public static final String getOpinionComment_All = "SELECT * FROM "+tableName[tb_opinion_comment]+" ORDER BY timestamp DESC";
    public static final String getOpinionComment_Some = "SELECT * FROM "+tableName[tb_opinion_comment]+" where ref_id = '%s' ORDER BY timestamp DESC";
    public static final String getOpinionComment_Specific = "SELECT * FROM "+tableName[tb_opinion_comment]+" where comment_id = '%s' ORDER BY timestamp DESC";

    /**
     * getPlaces_All and getPlaceMap_All are the only place templates with no ORDER BY.
     */
    public static final String getPlaces_All = "SELECT * FROM "+tableName[tb_places];
    public static final String getPlaces_Some = "SELECT * FROM "+tableName[tb_places]+" where category_id = '%s' ORDER BY sort_order * 1";
    public static final String getPlaces_Specific = "SELECT * FROM "+tableName[tb_places]+" where place_id = '%s' order by sort_order * 1";

    /**
     * Leaves out internal issue types and sorts by name ignoring case.
     */
    public static final String getRaiCategory_All = "SELECT * FROM "+tableName[tb_rai_category]+  " where issue_access !=  'internal'  ORDER BY name COLLATE NOCASE ASC";
    /**
     * The second %s is raw SQL appended after the category filter, such as an ORDER BY clause; the
     * first is the category id.
     */
    public static final String getPlacesQuery = "SELECT * FROM "+tableName[tb_places]+" where category_id = '%s' %s ";
    /**
     * menu_id is a bare %s with no quotes, so the value goes in as a literal and must be numeric
     * text. SQLite gives the type name "unsigned" numeric affinity, so the cast orders "2" before
     * "10", and ties fall back to the name ignoring case.
     */
    public static final String getRaiCategory_Menu = "SELECT * FROM "+tableName[tb_rai_category]+  " where menu_id = %s and issue_access !=  'internal'  ORDER BY cast(sort_order as unsigned) ASC, name COLLATE NOCASE ASC";
    /**
     * Same as getRaiCategory_Menu but also leaves out rows whose login_required is exactly 'YES';
     * the comparison is case-sensitive.
     */
    public static final String getRaiCategory_Menu_ExcludeLoginRequiredIssue = "SELECT * FROM "+tableName[tb_rai_category]+" where menu_id = %s and login_required != 'YES' and issue_access !=  'internal'  ORDER BY cast(sort_order as unsigned) ASC, name COLLATE NOCASE ASC";
    public static final String getRaiCategory_Some="SELECT * FROM "+tableName[tb_rai_category]+  " where cat_id =" +" '%s' and issue_access !=  'internal'  ORDER BY name COLLATE NOCASE ASC";
    /**
     * Returns only the form_data column, which is all getRaiFormData reads.
     */
    public static final String getRaiFormData_Some = "SELECT form_data FROM "+tableName[tb_rai_category]+ " where cat_id =" +" '%s'";
    public static final String checkIsExistLoginRequired = "SELECT COUNT(*) AS CNTREC FROM pragma_table_info('"+tableName[tb_rai_category]+"') WHERE name='login_required'";
    /**
     * The IN list is inserted raw, so callers pass comma-joined ids such as "3,7,9"; menu_id is
     * also unquoted. There is no issue_access filter here, unlike the other Rai category
     * templates.
     */
    public static final String getRaiIssueTypeCategory = "SELECT * FROM "+tableName[tb_rai_category]+" where menu_id = %s AND cat_id IN (%s) ORDER BY cast(sort_order as unsigned) ASC, name COLLATE NOCASE ASC";
    /**
     * Three slots: category id, menu id, then a raw SQL fragment that is either
     * getRaiSubcategory_PartQuery or an empty string. Unlike the category templates, rows with a
     * NULL issue_access are kept.
     */
    public static final String getRaiSubcategory_Some = "SELECT * FROM "+tableName[tb_rai_subcategory]+" where category_id = '%s' AND menu_id = '%s'  %s  AND ( issue_access !=  'internal' OR issue_access isnull ) ORDER BY cast(cat_order as unsigned) ASC, name COLLATE NOCASE ASC";
    /**
     * Fills the third slot above to keep only subcategories that have a non-empty third-party
     * type.
     */
    public static final String getRaiSubcategory_PartQuery = "AND (thirdparty_type  IS NOT NULL AND thirdparty_type != '')";


    public static final String getPlaceMap_All = "SELECT * FROM "+tableName[tb_place_map];
    public static final String getPlaceMap_Some = "SELECT * FROM "+tableName[tb_place_map]+" where place_id = '%s'";


    public static final String getMapHotSpot_All = "SELECT * FROM "+tableName[tb_map_hotspot];
    /**
     * Filters hotspots by map; appendOnly_HotSpot or appendOnly_Reference can be added after it to
     * narrow by kind.
     */
    public static final String getMapHotSpot_Some = "SELECT * FROM "+tableName[tb_map_hotspot]+" WHERE map_id = '%s'";

    /**
     * Tabs of one menu in numeric sort order; getHTMlTabIndex_filter uses the internal-only
     * variant below.
     */
    public static final String getHtmlTabs = "SELECT * FROM "+tableName[tb_html_tabs]+" WHERE menu_id "+"='%s' ORDER BY sort_order * 1";
    /**
     * Keeps only tabs shown inside the app: open_external_browser must not be 'yes' and
     * android_app_url must be exactly ''. A NULL in either column makes the test NULL in SQL, so
     * such rows are left out too.
     */
    public static final String getHtmlTabs_internalOnly = "SELECT * FROM "+tableName[tb_html_tabs]+" WHERE menu_id "+"='%s' AND "+key_open_external_browser+" NOT IN ('yes') AND "+key_android_app_url+" = '' ORDER BY sort_order * 1";
    /**
     * Both fragments begin with AND, so they only make sense appended to a query that already has
     * a WHERE clause.
     */
    public static final String appendOnly_HotSpot = "AND hotspot_reference = 'hotspot'";
    public static final String appendOnly_Reference = "AND hotspot_reference = 'reference'";

    /**
     * Notice bulletin templates: by notice id, by category, or by menu, the latter two in numeric
     * sort order.
     */
    public static final String getBulletin = "SELECT * FROM "+tableName[tb_notice_bulletin]+" where notice_id "+" = '%s'";

    public static final String getBulletin_Some = "SELECT * FROM "+tableName[tb_notice_bulletin]+" where category_id "+" = '%s' "+"ORDER BY sort_order * 1";
    public static final String getBulletin_All = "SELECT * FROM "+tableName[tb_notice_bulletin]+" where menu_id "+" = '%s' "+"ORDER BY sort_order * 1";

    public static final String getNoticeCategory_Menu = "SELECT * FROM "+tableName[tb_notice_bulletin_category]+" where menu_id "+" = '%s' "+"ORDER BY sort_order * 1";
    /**
     * COLLATE NOCASE makes the 'yes' comparison case-insensitive, so "YES" and "Yes" also match; a
     * non-empty result means categories should be shown in segments.
     */
    public static final String hasToShowInSegment = "SELECT * FROM "+tableName[tb_notice_bulletin_category]+" where menu_id "+" = '%s' AND show_categories_in_segment = 'yes' COLLATE NOCASE ORDER BY sort_order * 1";

    public static final String getPeopleObj_menu = "SELECT * FROM "+tableName[tb_people_objects]+" where menu_id "+" = '%s' "+"ORDER BY sort_order * 1";
    public static final String getPeopleObj_some = "select * from " +tableName[tb_people_objects]+ " where people_id = '%s'";

    /**
     * Detail rows of one people object, selected through po_id.
     */
    public static final String getPeople_detail = "SELECT * FROM "+tableName[tb_people_objects_details]+" where po_id "+" = '%s' "+"ORDER BY sort_order * 1";


    /**
     * States are read with get_USStateList using the three column keys below; the id column is
     * read as an int.
     */
    public static final String getUSStates = "Select * FROM "+tableName[tb_states];
    public static final String Key_USState_Id = "id";
    public static final String Key_USState_Short = "state_short";
    public static final String Key_USState_Long = "state_long";


    /**
     * Keeps the given handle as is; getDatabase() may later replace it with a reopened one.
     */
    public DBParser(SQLiteDatabase database) {
        this.database = database;
    }



    /**
     * Parses the JSON array text of a form_data column into form fields, in array order. Null or
     * empty input returns an empty list without parsing. Example:
     * [{"type":2,"caption":"Name","IS_INPUT_REQUIRED":" 1 "},{}] gives one FormData with type 2,
     * caption "Name", required "1" after trimming, multiple select "no" and regex ""; the empty
     * object is skipped.
     */
    public static List<FormData> parseFormData(String form_data) {

        List<FormData> result = new ArrayList<>();

        if (form_data != null && form_data.length() > 0) {

            try {

                JSONArray data = new JSONArray(form_data);
                JSONObject item;
                FormData formData;

                for (int i = 0; i < data.length(); i++) {

                    item = data.getJSONObject(i);

                    // An object with no keys, such as {}, produces no form field.
                    if (item.keys().hasNext()) {

                        formData = new FormData();
                        formData.setType(item.optInt(key_form_type));
                        formData.setSort_order(item.optInt(key_form_sort_order));
                        formData.setCaption(item.optString(key_form_caption));
                        // The lower-case key is applied first and the capitalised one second, so
                        // when both are present the "Placeholder" value is the one kept.
                        if(item.has(key_form_placeholder)){
                            formData.setPlaceholder(item.optString(key_form_placeholder));
                        }
                        if(item.has(key_form_placeholder2)){
                            formData.setPlaceholder(item.optString(key_form_placeholder2));
                        }

                        // optJSONArray gives null when the key is missing or its value is not an
                        // array, so consumers of the options must accept null.
                        formData.setDropdownOptions(item.optJSONArray(key_dropdown_options));
                        // Trimming makes " 1 " equal "1"; a missing key gives "0".
                        formData.setIsInputRequired(item.optString(key_form_is_input_required, "0").trim());
                        formData.setAllowMultipleSelect(item.optString(key_allow_multiple_select, "no").trim());
                        formData.setRegx(item.optString("regex",""));
                        // Every parsed field starts with radio selection 0.
                        formData.setSelectedRadio(0);

                        result.add(formData);

                    }

                }
            } catch (Exception e) {
                // Any failure, for example an element that is not a JSON object making
                // getJSONObject throw, discards the fields already parsed and returns an empty
                // list rather than a partial one.
                result = new ArrayList<>();
            }
        }

        return result;
    }

    /**
     * Reopens only when a non-null handle has been closed, taking a new writable database from the
     * application's helper and storing it for later calls; a null handle is returned unchanged.
     */
    public SQLiteDatabase getDatabase() {
        if (database != null && !database.isOpen()) {
            database = UILApplication.application.getDbHelper().getWritableDatabase();
        }
        return database;
    }

    /**
     * Reads business rows from any query that selects all business columns, since every column
     * below is looked up by name. With limit > 0 the query gets " LIMIT limit OFFSET offset":
     * offset 20, limit 10 returns rows 21 to 30 of the ordered result; limit 0 or less returns
     * every row and ignores offset.
     */
    public List<Business> getBusiness(String query, int offset, int limit) {
        List<Business> businessList = new ArrayList<>();

        if (limit > 0)
            query += " LIMIT " + limit + " OFFSET " + offset;


        // The query already has its values inlined by String.format, so no selection arguments are
        // passed.
        Cursor cursor = getDatabase().rawQuery(query, null);

        // An empty result skips the loop and returns an empty list.
        if (cursor != null && cursor.moveToFirst()) {

            do {
                Business business = new Business();

                business.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                business.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                business.setBusiness_address(cursor.getString(cursor.getColumnIndex(key_business_address)));
                business.setBusiness_category_name(cursor.getString(cursor.getColumnIndex(key_business_category_name)));
                business.setBusiness_description(cursor.getString(cursor.getColumnIndex(key_business_description)));
                business.setBusiness_display_type(cursor.getString(cursor.getColumnIndex(key_business_display_type)));
                business.setBusiness_email(cursor.getString(cursor.getColumnIndex(key_business_email)));
                business.setBusiness_item_id(cursor.getString(cursor.getColumnIndex(key_business_id)));
                business.setBusiness_isFeatured(cursor.getString(cursor.getColumnIndex(key_business_is_featured)));
                business.setBusiness_isNew(cursor.getString(cursor.getColumnIndex(key_business_is_new)));
                business.setBusiness_local_deal(cursor.getString(cursor.getColumnIndex(key_business_local_deal)));
                business.setBusiness_local_deal_description(cursor.getString(cursor.getColumnIndex(key_business_local_deal_description)));
                business.setBusiness_name(cursor.getString(cursor.getColumnIndex(key_business_name)));
                String open_hours = cursor.getString(cursor.getColumnIndex(key_business_openhours));
                business.setBusiness_open_hours(open_hours);
                // The raw JSON is stored first; the per-day split is attempted only for non-empty
                // text, and a day missing from the JSON becomes "".
                if (open_hours != null && open_hours.length() > 0) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(open_hours);
                        business.setBusiness_hours_sun(jo.optString(Constants.shortWEEK_DAYS.Sun.toString(), ""));
                        business.setBusiness_hours_mon(jo.optString(Constants.shortWEEK_DAYS.Mon.toString(), ""));
                        business.setBusiness_hours_tue(jo.optString(Constants.shortWEEK_DAYS.Tue.toString(), ""));
                        business.setBusiness_hours_wed(jo.optString(Constants.shortWEEK_DAYS.Wed.toString(), ""));
                        business.setBusiness_hours_thu(jo.optString(Constants.shortWEEK_DAYS.Thu.toString(), ""));
                        business.setBusiness_hours_fri(jo.optString(Constants.shortWEEK_DAYS.Fri.toString(), ""));
                        business.setBusiness_hours_sat(jo.optString(Constants.shortWEEK_DAYS.Sat.toString(), ""));
                    } catch (JSONException jsonException) {
                    }

                }
                business.setBusiness_phone(cursor.getString(cursor.getColumnIndex(key_business_phone)));
                business.setBusiness_sub_category(cursor.getString(cursor.getColumnIndex(key_business_sub_category)));
                business.setBusiness_thumb(cursor.getString(cursor.getColumnIndex(key_business_thumb)));
                business.setBusiness_website(cursor.getString(cursor.getColumnIndex(key_business_website)));
                // The category_id column becomes the bean's parent id; saveBusiness writes it back
                // to the same column.
                business.setBusiness_parent_id(cursor.getString(cursor.getColumnIndex(key_category_id)));
                business.setBusiness_latitude(cursor.getString(cursor.getColumnIndex(key_latitude)));
                business.setBusiness_longitude(cursor.getString(cursor.getColumnIndex(key_longitude)));
                business.setBusiness_menu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));

                business.setBusiness_custom_url(cursor.getString(cursor.getColumnIndex(key_business_custom_url)));
                business.setBusiness_custom_url_button_title(cursor.getString(cursor.getColumnIndex(key_business_custom_url_button_title)));
                business.setBusiness_custom_url_device_id_needed(cursor.getString(cursor.getColumnIndex(key_business_custom_url_device_id_needed)));
                business.setBusiness_custom_url_navigation_type(cursor.getString(cursor.getColumnIndex(key_business_custom_url_navigation_type)));
                business.setBusiness_custom_url_open_external(cursor.getString(cursor.getColumnIndex(key_business_custom_url_open_external)));


                businessList.add(business);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return businessList;
    }

    /**
     * Writes only the raw open-hours JSON, not the per-day fields, which getBusiness derives again
     * on every read. SQLiteDatabase.replace inserts the row, first deleting any existing row it
     * would clash with on a primary key or unique column.
     */
    public void saveBusiness(Business business) {

        ContentValues content = new ContentValues();
        content.put(key_id, business.getId());
        content.put(key_server_id, business.getServer_id());
        content.put(key_business_address, business.getBusiness_address());
        content.put(key_business_category_name, business.getBusiness_category_name());
        content.put(key_business_description, business.getBusiness_description());
        content.put(key_business_display_type, business.getBusiness_display_type());
        content.put(key_business_email, business.getBusiness_email());
        content.put(key_business_id, business.getBusiness_item_id());
        content.put(key_business_is_featured, business.getBusiness_isFeatured());
        content.put(key_business_is_new, business.getBusiness_isNew());
        content.put(key_business_local_deal, business.getBusiness_local_deal());
        content.put(key_business_local_deal_description, business.getBusiness_local_deal_description());
        content.put(key_business_name, business.getBusiness_name());
        content.put(key_business_openhours, business.getBusiness_open_hours());
        content.put(key_business_phone, business.getBusiness_phone());
        content.put(key_business_sub_category, business.getBusiness_sub_category());
        content.put(key_business_thumb, business.getBusiness_thumb());
        content.put(key_business_website, business.getBusiness_website());
        content.put(key_category_id, business.getBusiness_parent_id());
        content.put(key_latitude, business.getBusiness_latitude());
        content.put(key_longitude, business.getBusiness_longitude());
        content.put(key_menu_id, business.getBusiness_menu_id());

        content.put(key_business_custom_url, business.getBusiness_custom_url());
        content.put(key_business_custom_url_button_title, business.getBusiness_custom_url_button_title());
        content.put(key_business_custom_url_device_id_needed, business.getBusiness_custom_url_device_id_needed());
        content.put(key_business_custom_url_navigation_type, business.getBusiness_custom_url_navigation_type());
        content.put(key_business_custom_url_open_external, business.getBusiness_custom_url_open_external());

        getDatabase().replace(tableName[tb_business], null, content);
    }

    /**
     * Deletes by business_id with the id bound as a selection argument and returns the number of
     * rows removed; the other remove methods follow the same pattern with their own key column.
     */
    public int removeSpecific_Business(String businessID) {

        return getDatabase().delete(tableName[tb_business], key_business_id + " = ?", new String[]{businessID});
    }

    /**
     * A null where clause deletes every row and still returns the count removed.
     */
    public int removeAll_Business() {

        return getDatabase().delete(tableName[tb_business], null, null);
    }

    /**
     * Deletes every business of one category, matched on category_id.
     */
    public int removeCategoryContent_Business(String businessCategoryID) {

        return getDatabase().delete(tableName[tb_business], key_category_id + " = ?", new String[]{businessCategoryID});
    }

    /**
     * Event removals act on the event table, not on CALENDAR, which getCalendarEvents reads.
     */
    public int removeSpecific_Event(String eventID) {

        return getDatabase().delete(tableName[tb_event], key_event_id + " = ?", new String[]{eventID});

    }

    public int removeAll_Events() {

        return getDatabase().delete(tableName[tb_event], null, null);

    }

    /**
     * Reads CALENDAR rows from getCalendarEvent_All or getCalendarEvent_Some, appending
     * LIMIT/OFFSET as getBusiness does. The id is looked up with the lower-case form of key_id,
     * "id"; every other column listed must be in the result.
     */
    public ArrayList<CalendarEvent> getCalendarEvents(String query, int offset, int limit){
        ArrayList<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();

        if(limit > 0)
            query += " LIMIT " + limit + " OFFSET " + offset;

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                CalendarEvent targetEvent = new CalendarEvent();

                targetEvent.setId(cursor.getString(cursor.getColumnIndex(key_id.toLowerCase())));
                targetEvent.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                targetEvent.setMenu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                targetEvent.setCalendar_type(cursor.getString(cursor.getColumnIndex(key_calendar_type)));
                targetEvent.setStartdate(cursor.getString(cursor.getColumnIndex(key_startdate)));
                targetEvent.setEnddate(cursor.getString(cursor.getColumnIndex(key_enddate)));
                targetEvent.setTitle(cursor.getString(cursor.getColumnIndex(key_title)));
                targetEvent.setDescription(cursor.getString(cursor.getColumnIndex(key_description)));
                targetEvent.setVenue(cursor.getString(cursor.getColumnIndex(key_venue)));
                targetEvent.setImage(cursor.getString(cursor.getColumnIndex(key_image)));
                targetEvent.setStarttime(cursor.getString(cursor.getColumnIndex(key_starttime)));
                targetEvent.setEndtime(cursor.getString(cursor.getColumnIndex(key_endtime)));
                targetEvent.setRec_type(cursor.getString(cursor.getColumnIndex(key_rec_type)));
                targetEvent.setIteration_enddate(cursor.getString(cursor.getColumnIndex(key_iteration_enddate)));
                targetEvent.setEvent_length(cursor.getString(cursor.getColumnIndex(key_event_length)));
                targetEvent.setAddedon(cursor.getString(cursor.getColumnIndex(key_addedon)));
                targetEvent.setUpdatedon(cursor.getString(cursor.getColumnIndex(key_updatedon)));
                targetEvent.setEvent_id(cursor.getString(cursor.getColumnIndex(key_event_id)));
                targetEvent.setEvent_pid(cursor.getString(cursor.getColumnIndex(key_event_pid)));
                targetEvent.setAddress(cursor.getString(cursor.getColumnIndex(key_address)));
                targetEvent.setLatitude(cursor.getString(cursor.getColumnIndex(key_latitude)));
                targetEvent.setLongitude(cursor.getString(cursor.getColumnIndex(key_longitude)));
                targetEvent.setCityhash_id(cursor.getString(cursor.getColumnIndex(key_cityhash_id)));

                calendarEvents.add(targetEvent);

            }while(cursor.moveToNext());

        }

        cursor.close();
        return calendarEvents;
    }

    /**
     * Reads category rows for a formatted getCategory_ template. Any exception during the query or
     * the copy is logged and the list built so far is returned, so a failure partway through gives
     * a partial list rather than an error.
     */
    public List<Category> getCategory(String query) {
        List<Category> categoryList = new ArrayList<>();

        try {
            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    Category category = new Category();

                    category.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                    category.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                    category.setCategory_display_type(cursor.getString(cursor.getColumnIndex(key_display_type)));
                    category.setCategory_id(cursor.getString(cursor.getColumnIndex(key_cat_id)));
                    category.setMain_parent_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                    category.setCategory_name(cursor.getString(cursor.getColumnIndex(key_name)));
                    category.setCategory_sort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                    category.setCategory_image_url(cursor.getString(cursor.getColumnIndex(key_image_url)));

                    categoryList.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){ Print.printMessage(ex); }

        return categoryList;
    }

    /**
     * Stores a category through replace; the bean's main parent id is written to menu_id, the
     * column getCategory_Some filters on.
     */
    public void saveCategory(Category category) {

        ContentValues content = new ContentValues();
        content.put(key_id, category.getId());
        content.put(key_server_id, category.getServer_id());
        content.put(key_display_type, category.getCategory_display_type());
        content.put(key_cat_id, category.getCategory_id());
        content.put(key_menu_id, category.getMain_parent_id());
        content.put(key_name, category.getCategory_name());
        content.put(key_sort_order, category.getCategory_sort_order());
        content.put(key_image_url, category.getCategory_image_url());

        getDatabase().replace(tableName[tb_category], null, content);
    }

    /**
     * Removes a category by its cat_id, the same id getCategory_Specific selects on.
     */
    public int removeSpecific_Category(String categoryID) {
        return getDatabase().delete(tableName[tb_category], key_cat_id + " = ?", new String[]{categoryID});
    }

    public int removeAll_Category() {
        return getDatabase().delete(tableName[tb_category], null, null);
    }


    /**
     * True when the query yields at least one row; used with hasSubCategory, whose LIMIT 1 keeps
     * the count at 0 or 1.
     */
    public boolean hasSubCat(String query){
        Cursor c = getDatabase().rawQuery(query, null);
        if(c != null && c.getCount()> 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Maps subcategory rows: category_id is the parent category, cat_id is the subcategory's own
     * id, and the display type comes from the "display" column.
     */
    public List<SubCategory> getSubCategory(String query) {

        List<SubCategory> subcategoryList = new ArrayList<>();

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {

            do {
                SubCategory subCategory = new SubCategory();

                subCategory.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                subCategory.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                subCategory.setSubCategory_cat_id(cursor.getString(cursor.getColumnIndex(key_category_id)));
                subCategory.setSubCategory_display_type(cursor.getString(cursor.getColumnIndex(key_display)));
                subCategory.setSubCategory_id(cursor.getString(cursor.getColumnIndex(key_cat_id)));
                subCategory.setMedia_type(cursor.getString(cursor.getColumnIndex(key_media_type)));
                subCategory.setMenu_parent_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                subCategory.setSubCategory_name(cursor.getString(cursor.getColumnIndex(key_name)));
                subCategory.setSocial_media_news(cursor.getString(cursor.getColumnIndex(key_social_media_news)));
                subCategory.setSubCategory_sort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                subcategoryList.add(subCategory);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return subcategoryList;
    }

    /**
     * Mirror of getSubCategory's column mapping, written through replace.
     */
    public void saveSubCategory(SubCategory subCategory) {

        ContentValues content = new ContentValues();
        content.put(key_id, subCategory.getId());
        content.put(key_server_id, subCategory.getServer_id());
        content.put(key_category_id, subCategory.getSubCategory_cat_id());
        content.put(key_display, subCategory.getSubCategory_display_type());
        content.put(key_cat_id, subCategory.getSubCategory_id());
        content.put(key_media_type, subCategory.getMedia_type());
        content.put(key_menu_id, subCategory.getMenu_parent_id());
        content.put(key_name, subCategory.getSubCategory_name());
        content.put(key_social_media_news, subCategory.getSocial_media_news());
        content.put(key_sort_order, subCategory.getSubCategory_sort_order());

        getDatabase().replace(tableName[tb_subcategory], null, content);
    }

    /**
     * Deletes by cat_id, the subcategory's own id, not by its parent category.
     */
    public int removeSpecific_SubCategory(String subcategoryID) {
        return getDatabase().delete(tableName[tb_subcategory], key_cat_id + " = ?", new String[]{subcategoryID});
    }

    public int removeAll_SubCategory() {
        return getDatabase().delete(tableName[tb_subcategory], null, null);
    }

    /**
     * Reads city hall rows, appending LIMIT/OFFSET when limit > 0. Exceptions are logged and
     * whatever was collected before the failure is returned.
     */
    public List<CityHall> getCityHall(String query, int offset, int limit) {
        List<CityHall> cityHallList = new ArrayList<>();

        try {

            if (limit > 0)
                query += " LIMIT " + limit + " OFFSET " + offset;

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    CityHall cityHall = new CityHall();
                    cityHall.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                    cityHall.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                    cityHall.setCityhall_parent_id(cursor.getString(cursor.getColumnIndex(key_category_id)));
                    cityHall.setCityhall_category_display_type(cursor.getString(cursor.getColumnIndex(key_cityhall_category_display_type)));
                    cityHall.setCityhall_category_order(cursor.getString(cursor.getColumnIndex(key_cityhall_category_order)));
                    cityHall.setCityhall_description(cursor.getString(cursor.getColumnIndex(key_cityhall_description)));
                    cityHall.setCityhall_email(cursor.getString(cursor.getColumnIndex(key_cityhall_email)));
                    cityHall.setCityhall_fb(cursor.getString(cursor.getColumnIndex(key_cityhall_fb)));
                    cityHall.setCityhall_id(cursor.getString(cursor.getColumnIndex(key_cityhall_id)));
                    cityHall.setCityhall_insta(cursor.getString(cursor.getColumnIndex(key_cityhall_insta)));
                    cityHall.setCityhall_linkedin(cursor.getString(cursor.getColumnIndex(key_cityhall_linkdin)));
                    cityHall.setCityhall_name(cursor.getString(cursor.getColumnIndex(key_cityhall_name)));
                    cityHall.setCityhall_phone(cursor.getString(cursor.getColumnIndex(key_cityhall_phone)));
                    cityHall.setCityhall_sort_order(cursor.getString(cursor.getColumnIndex(key_cityhall_sort_order)));
                    cityHall.setCityhall_thumb(cursor.getString(cursor.getColumnIndex(key_cityhall_thumb)));
                    cityHall.setCityhall_title(cursor.getString(cursor.getColumnIndex(key_cityhall_title)));
                    cityHall.setCityhall_twitter(cursor.getString(cursor.getColumnIndex(key_cityhall_twitter)));
                    cityHall.setCityhall_website(cursor.getString(cursor.getColumnIndex(key_cityhall_website)));
                    cityHall.setCityhall_menu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                    cityHall.setSort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                    cityHall.setWeb_view_type(cursor.getString(cursor.getColumnIndex(key_web_view_type)));

                    cityHallList.add(cityHall);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e){
            Print.printMessage(e);
        }
        return cityHallList;
    }

    /**
     * Writes every column getCityHall reads except web_view_type, through replace.
     */
    public void saveCityHall(CityHall cityhall) {

        ContentValues content = new ContentValues();
        content.put(key_id, cityhall.getId());
        content.put(key_server_id, cityhall.getServer_id());
        content.put(key_category_id, cityhall.getCityhall_parent_id());
        content.put(key_cityhall_category_display_type, cityhall.getCityhall_category_display_type());
        content.put(key_cityhall_category_order, cityhall.getCityhall_category_order());
        content.put(key_cityhall_description, cityhall.getCityhall_description());
        content.put(key_cityhall_email, cityhall.getCityhall_email());
        content.put(key_cityhall_fb, cityhall.getCityhall_fb());
        content.put(key_cityhall_id, cityhall.getCityhall_id());
        content.put(key_cityhall_insta, cityhall.getCityhall_insta());
        content.put(key_cityhall_linkdin, cityhall.getCityhall_linkedin());
        content.put(key_cityhall_name, cityhall.getCityhall_name());
        content.put(key_cityhall_phone, cityhall.getCityhall_phone());
        content.put(key_cityhall_sort_order, cityhall.getCityhall_sort_order());
        content.put(key_cityhall_thumb, cityhall.getCityhall_thumb());
        content.put(key_cityhall_title, cityhall.getCityhall_title());
        content.put(key_cityhall_twitter, cityhall.getCityhall_twitter());
        content.put(key_cityhall_website, cityhall.getCityhall_website());
        content.put(key_menu_id, cityhall.getCityhall_menu_id());
        content.put(key_sort_order, cityhall.getSort_order());

        getDatabase().replace(tableName[tb_cityhall], null, content);
    }

    /**
     * Deletes by cityhall_id; removeCategoryContent_CityHall below deletes all entries of one
     * category_id.
     */
    public int removeSpecific_CityHall(String cityHallID) {
        return getDatabase().delete(tableName[tb_cityhall], key_cityhall_id + " = ?", new String[]{cityHallID});
    }

    public int removeCategoryContent_CityHall(String cityhallCategoryID) {
        return getDatabase().delete(tableName[tb_cityhall], key_category_id + " = ?", new String[]{cityhallCategoryID});
    }

    public int removeAll_CityHall() {
        return getDatabase().delete(tableName[tb_cityhall], null, null);
    }

    /**
     * Maps menu rows for the dashboard. Columns that a table may lack are probed with
     * getColumnIndex and get defaults instead of throwing. When cityInfo has the default login
     * popup enabled, items that require login are left out; with a null cityInfo every row is
     * returned.
     */
    public List<DashboardMenu> getDashboardMenu(String query, CityInfo cityInfo) {
        List<DashboardMenu> menuList = new ArrayList<>();

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {

            do {
                DashboardMenu dashboardMenu = new DashboardMenu();
                dashboardMenu.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                dashboardMenu.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                dashboardMenu.setMenu_webCatch(cursor.getString(cursor.getColumnIndex(key_cache)));
                dashboardMenu.setDashboard_type(cursor.getString(cursor.getColumnIndex(key_dashboard_type)));
                dashboardMenu.setMenu_item_displayOnDashboard(cursor.getString(cursor.getColumnIndex(key_display_on_dashboard)));
                dashboardMenu.setMenu_item_displayOnMenu(cursor.getString(cursor.getColumnIndex(key_display_on_menu)));
                dashboardMenu.setMenu_item_category_id(cursor.getString(cursor.getColumnIndex(key_menu_item_category_id)));
                dashboardMenu.setmenu_item_detail_id(cursor.getString(cursor.getColumnIndex(key_menu_item_detail_id)));
                dashboardMenu.setmenu_item_details(cursor.getString(cursor.getColumnIndex(key_menu_item_details)));
                dashboardMenu.setMenu_item_data(cursor.getString(cursor.getColumnIndex(key_menu_item_html_content)));
                dashboardMenu.setmenu_item_icon(cursor.getString(cursor.getColumnIndex(key_menu_item_icon)));
                dashboardMenu.setmenu_item_id(cursor.getString(cursor.getColumnIndex(key_menu_item_id)));
                dashboardMenu.setmenu_item_name(cursor.getString(cursor.getColumnIndex(key_menu_item_name)));
                dashboardMenu.setmenu_item_parent_id(cursor.getString(cursor.getColumnIndex(key_menu_item_parent_id)));
                dashboardMenu.setmenu_item_sort_order(cursor.getString(cursor.getColumnIndex(key_menu_item_sort_order)));
                dashboardMenu.setmenu_item_subtype(cursor.getString(cursor.getColumnIndex(key_menu_item_subtype)));
                dashboardMenu.setmenu_item_type(cursor.getString(cursor.getColumnIndex(key_menu_item_type)));
                dashboardMenu.setMenu_item_url(cursor.getString(cursor.getColumnIndex(key_menu_item_url)));
                dashboardMenu.setMenu_web_navigationType(cursor.getString(cursor.getColumnIndex(key_navigation_type)));
                dashboardMenu.setMenu_web_openExternalBrowser(cursor.getString(cursor.getColumnIndex(key_open_external_browser)));
                dashboardMenu.setShow_alert(cursor.getString(cursor.getColumnIndex(key_show_alert)));
                dashboardMenu.setSidemenu_icon(cursor.getString(cursor.getColumnIndex(key_sidemenu_icon)));
                dashboardMenu.setMenu_item_bgcolor(cursor.getString(cursor.getColumnIndex(key_menu_item_bgcolor)));
                dashboardMenu.setMenu_item_app_url(cursor.getString(cursor.getColumnIndex(key_menu_item_app_url)));
                dashboardMenu.setIos_url(cursor.getString(cursor.getColumnIndex(key_ios_url)));
                dashboardMenu.setIos_app_url(cursor.getString(cursor.getColumnIndex(key_ios_app_url)));

                dashboardMenu.setAndroid_url(cursor.getString(cursor.getColumnIndex(key_android_url)));
                dashboardMenu.setAndroid_app_url(cursor.getString(cursor.getColumnIndex(key_android_app_url)));

                dashboardMenu.setDevice_id_needed(cursor.getString(cursor.getColumnIndex(key_device_id_needed)));
                dashboardMenu.setRai_kml_url(cursor.getString(cursor.getColumnIndex(key_rai_kml_url)));
                dashboardMenu.setShow_post_comments(cursor.getString(cursor.getColumnIndex(key_show_post_comments)));
                dashboardMenu.setShow_view_comments(cursor.getString(cursor.getColumnIndex(key_show_view_comments)));
                dashboardMenu.setShow_list_category(cursor.getString(cursor.getColumnIndex(key_show_list_category)));
                dashboardMenu.setIconBackgroundImage(cursor.getString(cursor.getColumnIndex(key_icon_background_image)));

                // getColumnIndex returns -1 for a column the result does not have, so each guarded
                // read below falls back to a fixed default such as "no" or "".
                if (cursor.getColumnIndex(key_location_in_city_mandatory) >= 0)
                    dashboardMenu.setLocation_in_city_mandatory(cursor.getString(cursor.getColumnIndex(key_location_in_city_mandatory)));
                else
                    dashboardMenu.setLocation_in_city_mandatory("no");

                if (cursor.getColumnIndex(key_restrict_user_location_by_kml) >= 0)
                    dashboardMenu.setRestrict_user_location_by_kml(cursor.getString(cursor.getColumnIndex(key_restrict_user_location_by_kml)));
                else
                    dashboardMenu.setRestrict_user_location_by_kml("no");

                if (cursor.getColumnIndex(key_business_category_bg) >= 0)
                    dashboardMenu.setBusiness_category_bg(cursor.getString(cursor.getColumnIndex(key_business_category_bg)));
                else
                    dashboardMenu.setBusiness_category_bg("");

                if (cursor.getColumnIndex(key_enable_all_issues) >= 0)
                    dashboardMenu.setEnable_all_issues(cursor.getString(cursor.getColumnIndex(key_enable_all_issues)));
                else
                    dashboardMenu.setEnable_all_issues("no");

                if (cursor.getColumnIndex(key_rai_default_screen) >= 0)
                    dashboardMenu.setRai_default_screen(cursor.getString(cursor.getColumnIndex(key_rai_default_screen)));
                else
                    dashboardMenu.setRai_default_screen("");

                if (cursor.getColumnIndex(key_menu_cat_display_type) >= 0)
                    dashboardMenu.setMenu_cat_display_type(cursor.getString(cursor.getColumnIndex(key_menu_cat_display_type)));
                else
                    dashboardMenu.setMenu_cat_display_type("");

                // The default city and state turn a NULL value into "", so callers never see null
                // for them.
                if (cursor.getColumnIndex(key_menu_default_city) >= 0)
                    dashboardMenu.setDefault_city(cursor.getString(cursor.getColumnIndex(key_menu_default_city)) == null ? "" : cursor.getString(cursor.getColumnIndex(key_menu_default_city)));
                else
                    dashboardMenu.setDefault_city("");
                if (cursor.getColumnIndex(key_menu_default_state) >= 0)
                    dashboardMenu.setDefault_state(cursor.getString(cursor.getColumnIndex(key_menu_default_state)) == null ? "" : cursor.getString(cursor.getColumnIndex(key_menu_default_state)));
                else
                    dashboardMenu.setDefault_state("");

                // A NULL enable_custom_bg also reads as "no".
                if (cursor.getColumnIndex(key_enable_custom_bg) >= 0)
                    dashboardMenu.setEnable_custom_bg(cursor.getString(cursor.getColumnIndex(key_enable_custom_bg)) == null ? "no" : cursor.getString(cursor.getColumnIndex(key_enable_custom_bg)));
                else
                    dashboardMenu.setEnable_custom_bg("no");

                if (cursor.getColumnIndex(key_enable_web_login) >= 0)
                    dashboardMenu.setEnableWebLogin(cursor.getString(cursor.getColumnIndex(key_enable_web_login)));
                else
                    dashboardMenu.setEnableWebLogin("no");

                if (cursor.getColumnIndex(key_enable_login) >= 0)
                    dashboardMenu.setEnableLoginPage(cursor.getString(cursor.getColumnIndex(key_enable_login)));
                else
                    dashboardMenu.setEnableLoginPage("no");

                if (cursor.getColumnIndex(key_ask_user_authentication) >= 0)
                    dashboardMenu.setAskUserAuthentication(cursor.getString(cursor.getColumnIndex(key_ask_user_authentication)));
                else
                    dashboardMenu.setAskUserAuthentication("no");

                // Every item gets "yes" for the web login header, whatever the row holds.
                dashboardMenu.setWebLoginHeader("yes");

                // With the popup login enabled, only items whose isMenuItemLoginRequired() is
                // false are kept; otherwise every row is added.
                if (cityInfo != null && cityInfo.isDefaultPopupLoginEnable()) {

                    if (!dashboardMenu.isMenuItemLoginRequired()) {
                        menuList.add(dashboardMenu);
                    }

                } else {
                    menuList.add(dashboardMenu);
                }

            } while (cursor.moveToNext());
        }
        // Closed only when non-null and still open.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return menuList;
    }

    /**
     * Writes the menu columns through replace, including the guarded optional ones that the reader
     * defaults.
     */
    public void saveDashBoardMenu(DashboardMenu menu) {
        ContentValues content = new ContentValues();
        content.put(key_id, menu.getId());
        content.put(key_server_id, menu.getServer_id());
        content.put(key_cache, menu.getMenu_webCatch());
        content.put(key_dashboard_type, menu.getDashboard_type());
        content.put(key_display_on_dashboard, menu.getMenu_item_displayOnDashboard());
        content.put(key_display_on_menu, menu.getMenu_item_displayOnMenu());
        content.put(key_menu_item_category_id, menu.getMenu_item_category_id());
        content.put(key_menu_item_detail_id, menu.getmenu_item_detail_id());
        content.put(key_menu_item_details, menu.getmenu_item_details());
        content.put(key_menu_item_html_content, menu.getMenu_item_data());
        content.put(key_menu_item_icon, menu.getmenu_item_icon());
        content.put(key_menu_item_id, menu.getmenu_item_id());
        content.put(key_menu_item_name, menu.getmenu_item_name());
        content.put(key_menu_item_parent_id, menu.getmenu_item_parent_id());
        content.put(key_menu_item_sort_order, menu.getmenu_item_sort_order());
        content.put(key_menu_item_subtype, menu.getmenu_item_subtype());
        content.put(key_menu_item_type, menu.getmenu_item_type());
        content.put(key_menu_item_url, menu.getMenu_item_url());
        content.put(key_navigation_type, menu.getMenu_web_navigationType());
        content.put(key_open_external_browser, menu.getMenu_web_openExternalBrowser());
        content.put(key_show_alert, menu.getShow_alert());
        content.put(key_sidemenu_icon, menu.getSidemenu_icon());
        content.put(key_menu_item_bgcolor, menu.getMenu_item_bgcolor());
        content.put(key_menu_item_app_url, menu.getMenu_item_app_url());
        content.put(key_ios_url, menu.getIos_url());
        content.put(key_ios_app_url, menu.getIos_app_url());
        content.put(key_android_url, menu.getAndroid_url());
        content.put(key_android_app_url, menu.getAndroid_app_url());

        content.put(key_device_id_needed, menu.getDevice_id_needed());
        content.put(key_rai_kml_url, menu.getRai_kml_url());

        content.put(key_show_post_comments, menu.getShow_post_comments());
        content.put(key_show_view_comments, menu.getShow_view_comments());
        content.put(key_show_list_category, menu.getShow_list_category());

        content.put(key_location_in_city_mandatory, menu.getLocation_in_city_mandatory());
        content.put(key_restrict_user_location_by_kml, menu.getRestrict_user_location_by_kml());
        content.put(key_menu_cat_display_type, menu.getMenu_cat_display_type());
        content.put(key_business_category_bg, menu.getBusiness_category_bg());

        content.put(key_enable_all_issues, menu.getEnable_all_issues());
        content.put(key_rai_default_screen, menu.getRai_default_screen());

        content.put(key_menu_default_city, menu.getDefault_city());
        content.put(key_menu_default_state, menu.getDefault_state());

        content.put(key_enable_custom_bg, menu.getEnable_custom_bg());


        getDatabase().replace(tableName[tb_menu], null, content);
    }

    /**
     * Deletes from the same menu table that getDashboardMenu and getMenu read, matched on
     * menu_item_id.
     */
    public int removeSpecific_DashboardMenu(String dashboardMenuID) {
        return getDatabase().delete(tableName[tb_menu], key_menu_item_id + " = ?", new String[]{dashboardMenuID});
    }


    /**
     * Maps side-menu rows like getDashboardMenu and also reads menu_header_name when present. As a
     * side effect it records the icon of items named reportanissue or opinion in static fields of
     * Constants.
     */
    public List<Menus> getMenu(String query, CityInfo cityInfo) {
        List<Menus> menuList = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Menus menus = new Menus();

                menus.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                menus.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                menus.setMenu_webCatch(cursor.getString(cursor.getColumnIndex(key_cache)));
                menus.setDashboard_type(cursor.getString(cursor.getColumnIndex(key_dashboard_type)));
                menus.setMenu_item_displayOnDashboard(cursor.getString(cursor.getColumnIndex(key_display_on_dashboard)));
                menus.setMenu_item_displayOnMenu(cursor.getString(cursor.getColumnIndex(key_display_on_menu)));
                menus.setMenu_item_category_id(cursor.getString(cursor.getColumnIndex(key_menu_item_category_id)));
                menus.setmenu_item_detail_id(cursor.getString(cursor.getColumnIndex(key_menu_item_detail_id)));
                menus.setmenu_item_details(cursor.getString(cursor.getColumnIndex(key_menu_item_details)));
                menus.setMenu_item_data(cursor.getString(cursor.getColumnIndex(key_menu_item_html_content)));
                menus.setmenu_item_icon(cursor.getString(cursor.getColumnIndex(key_menu_item_icon)));
                menus.setmenu_item_name(cursor.getString(cursor.getColumnIndex(key_menu_item_name)));

                // Names are trimmed and compared ignoring case; when several rows match, the last
                // one read sets Constants.reportIcon or Constants.opinionIcon.
                if(!Functions.trim(menus.getmenu_item_name()).equalsIgnoreCase("businesses")){
                    if(Functions.trim(menus.getmenu_item_name()).equalsIgnoreCase("reportanissue")){
                        Constants.reportIcon= menus.getmenu_item_icon();
                    }
                   else   if(Functions.trim(menus.getmenu_item_name()).equalsIgnoreCase("opinion")){
                        Constants.opinionIcon= menus.getmenu_item_icon();
                    }
                }

                menus.setmenu_item_id(cursor.getString(cursor.getColumnIndex(key_menu_item_id)));
                menus.setmenu_item_parent_id(cursor.getString(cursor.getColumnIndex(key_menu_item_parent_id)));
                menus.setmenu_item_sort_order(cursor.getString(cursor.getColumnIndex(key_menu_item_sort_order)));
                menus.setmenu_item_subtype(cursor.getString(cursor.getColumnIndex(key_menu_item_subtype)));
                menus.setmenu_item_type(cursor.getString(cursor.getColumnIndex(key_menu_item_type)));
                menus.setMenu_item_url(cursor.getString(cursor.getColumnIndex(key_menu_item_url)));
                menus.setMenu_web_navigationType(cursor.getString(cursor.getColumnIndex(key_navigation_type)));
                menus.setMenu_web_openExternalBrowser(cursor.getString(cursor.getColumnIndex(key_open_external_browser)));
                menus.setShow_alert(cursor.getString(cursor.getColumnIndex(key_show_alert)));
                menus.setSidemenu_icon(cursor.getString(cursor.getColumnIndex(key_sidemenu_icon)));
                menus.setMenu_item_bgcolor(cursor.getString(cursor.getColumnIndex(key_menu_item_bgcolor)));
                menus.setMenu_item_app_url(cursor.getString(cursor.getColumnIndex(key_menu_item_app_url)));
                menus.setIos_url(cursor.getString(cursor.getColumnIndex(key_ios_url)));
                menus.setIos_app_url(cursor.getString(cursor.getColumnIndex(key_ios_app_url)));
                menus.setAndroid_url(cursor.getString(cursor.getColumnIndex(key_android_url)));
                menus.setAndroid_app_url(cursor.getString(cursor.getColumnIndex(key_android_app_url)));

                menus.setDevice_id_needed(cursor.getString(cursor.getColumnIndex(key_device_id_needed)));
                menus.setRai_kml_url(cursor.getString(cursor.getColumnIndex(key_rai_kml_url)));

                menus.setShow_post_comments(cursor.getString(cursor.getColumnIndex(key_show_post_comments)));
                menus.setShow_view_comments(cursor.getString(cursor.getColumnIndex(key_show_view_comments)));
                menus.setShow_list_category(cursor.getString(cursor.getColumnIndex(key_show_list_category)));

                if (cursor.getColumnIndex(key_location_in_city_mandatory) >= 0)
                    menus.setLocation_in_city_mandatory(cursor.getString(cursor.getColumnIndex(key_location_in_city_mandatory)));
                else
                    menus.setLocation_in_city_mandatory("no");

                if (cursor.getColumnIndex(key_restrict_user_location_by_kml) >= 0)
                    menus.setRestrict_user_location_by_kml(cursor.getString(cursor.getColumnIndex(key_restrict_user_location_by_kml)));
                else
                    menus.setRestrict_user_location_by_kml("no");

                if (cursor.getColumnIndex(key_business_category_bg) >= 0)
                    menus.setBusiness_category_bg(cursor.getString(cursor.getColumnIndex(key_business_category_bg)));
                else
                    menus.setBusiness_category_bg("");

                if (cursor.getColumnIndex(key_enable_all_issues) >= 0)
                    menus.setEnable_all_issues(cursor.getString(cursor.getColumnIndex(key_enable_all_issues)));
                else
                    menus.setEnable_all_issues("no");

                if (cursor.getColumnIndex(key_rai_default_screen) >= 0)
                    menus.setRai_default_screen(cursor.getString(cursor.getColumnIndex(key_rai_default_screen)));
                else
                    menus.setRai_default_screen("");

                if (cursor.getColumnIndex(key_menu_cat_display_type) >= 0)
                    menus.setMenu_cat_display_type(cursor.getString(cursor.getColumnIndex(key_menu_cat_display_type)));
                else
                    menus.setMenu_cat_display_type("");

                if (cursor.getColumnIndex(key_menu_default_city) >= 0)
                    menus.setDefault_city(cursor.getString(cursor.getColumnIndex(key_menu_default_city)) == null ? "" : cursor.getString(cursor.getColumnIndex(key_menu_default_city)));
                else
                    menus.setDefault_city("");
                if (cursor.getColumnIndex(key_menu_default_state) >= 0)
                    menus.setDefault_state(cursor.getString(cursor.getColumnIndex(key_menu_default_state)) == null ? "" : cursor.getString(cursor.getColumnIndex(key_menu_default_state)));
                else
                    menus.setDefault_state("");

                if (cursor.getColumnIndex(key_enable_custom_bg) >= 0)
                    menus.setEnable_custom_bg(cursor.getString(cursor.getColumnIndex(key_enable_custom_bg)) == null ? "no" : cursor.getString(cursor.getColumnIndex(key_enable_custom_bg)));
                else
                    menus.setEnable_custom_bg("no");


                if (cursor.getColumnIndex(key_enable_web_login) >= 0)
                    menus.setEnableWebLogin(cursor.getString(cursor.getColumnIndex(key_enable_web_login)));
                else
                    menus.setEnableWebLogin("no");

                if (cursor.getColumnIndex(key_enable_login) >= 0)
                    menus.setEnableLoginPage(cursor.getString(cursor.getColumnIndex(key_enable_login)));
                else
                    menus.setEnableLoginPage("no");

                if (cursor.getColumnIndex(key_ask_user_authentication) >= 0)
                    menus.setAskUserAuthentication(cursor.getString(cursor.getColumnIndex(key_ask_user_authentication)));
                else
                    menus.setAskUserAuthentication("no");

                // Without the column the header is not set, so the bean keeps its own default
                // value.
                if (cursor.getColumnIndex(key_menu_HeaderName) >= 0)
                    menus.setMenu_HeaderName(cursor.getString(cursor.getColumnIndex(key_menu_HeaderName)));

                menus.setWebLoginHeader("yes");


                // Same login filter as getDashboardMenu: with the default popup login on, items
                // that require login are dropped.
                if (cityInfo != null && cityInfo.isDefaultPopupLoginEnable()) {
                    if (!menus.isMenuItemLoginRequired()) {
                        menuList.add(menus);
                    }

                } else {
                    menuList.add(menus);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return menuList;
    }

    /**
     * Looks up one menu item's name with menuID bound as a parameter rather than formatted in.
     * Returns "" when no row matches, and null when the row's name column is NULL.
     */
    public String getMenuName(String menuID) {
        String query = "select * from " + tableName[tb_menu] + " where " + key_menu_item_id + " = ?";
        String name = "";
        Cursor cursor = getDatabase().rawQuery(query, new String[]{String.valueOf(menuID)});
        if (cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(key_menu_item_name));
        }
        cursor.close();
        return name;
    }

    /**
     * Stores a side-menu item through replace, including menu_header_name, which getMenu_ByHeader
     * filters on.
     */
    public void saveMenu(Menus menu) {

        ContentValues content = new ContentValues();
        content.put(key_menu_item_id, menu.getmenu_item_id());
        content.put(key_id, menu.getId());
        content.put(key_server_id, menu.getServer_id());
        content.put(key_cache, menu.getMenu_webCatch());
        content.put(key_dashboard_type, menu.getDashboard_type());
        content.put(key_display_on_dashboard, menu.getMenu_item_displayOnDashboard());
        content.put(key_display_on_menu, menu.getMenu_item_displayOnMenu());
        content.put(key_menu_item_category_id, menu.getMenu_item_category_id());
        content.put(key_menu_item_detail_id, menu.getmenu_item_detail_id());
        content.put(key_menu_item_details, menu.getmenu_item_details());
        content.put(key_menu_item_html_content, menu.getMenu_item_data());
        content.put(key_menu_item_icon, menu.getmenu_item_icon());
        content.put(key_menu_item_name, menu.getmenu_item_name());
        content.put(key_menu_item_parent_id, menu.getmenu_item_parent_id());
        content.put(key_menu_item_sort_order, menu.getmenu_item_sort_order());
        content.put(key_menu_item_subtype, menu.getmenu_item_subtype());
        content.put(key_menu_item_type, menu.getmenu_item_type());
        content.put(key_menu_item_url, menu.getMenu_item_url());
        content.put(key_navigation_type, menu.getMenu_web_navigationType());
        content.put(key_open_external_browser, menu.getMenu_web_openExternalBrowser());
        content.put(key_show_alert, menu.getShow_alert());
        content.put(key_sidemenu_icon, menu.getSidemenu_icon());
        content.put(key_menu_HeaderName, menu.getMenu_HeaderName().toString());
        content.put(key_menu_item_bgcolor, menu.getMenu_item_bgcolor());
        content.put(key_menu_item_app_url, menu.getMenu_item_app_url());
        content.put(key_ios_url, menu.getIos_url());
        content.put(key_ios_app_url, menu.getIos_app_url());
        content.put(key_android_url, menu.getAndroid_url());
        content.put(key_android_app_url, menu.getAndroid_app_url());

        content.put(key_device_id_needed, menu.getDevice_id_needed());
        content.put(key_rai_kml_url, menu.getRai_kml_url());

        content.put(key_show_post_comments, menu.getShow_post_comments());
        content.put(key_show_view_comments, menu.getShow_view_comments());
        content.put(key_show_list_category, menu.getShow_list_category());

        content.put(key_location_in_city_mandatory, menu.getLocation_in_city_mandatory());
        content.put(key_restrict_user_location_by_kml, menu.getRestrict_user_location_by_kml());
        content.put(key_menu_cat_display_type, menu.getMenu_cat_display_type());
        content.put(key_business_category_bg, menu.getBusiness_category_bg());

        content.put(key_enable_all_issues, menu.getEnable_all_issues());
        content.put(key_rai_default_screen, menu.getRai_default_screen());

        content.put(key_menu_default_city, menu.getDefault_city());
        content.put(key_menu_default_state, menu.getDefault_state());

        content.put(key_enable_custom_bg, menu.getEnable_custom_bg());
        getDatabase().replace(tableName[tb_menu], null, content);
    }

    /**
     * Deletes one item by menu_item_id, or every menu row with removeAll_Menu below.
     */
    public int removeSpecific_Menu(String menuItemID) {
        return getDatabase().delete(tableName[tb_menu], key_menu_item_id + " = ?", new String[]{menuItemID});
    }

    public int removeAll_Menu() {
        return getDatabase().delete(tableName[tb_menu], null, null);
    }

    /**
     * Reads news rows, appending LIMIT/OFFSET when limit > 0, and sets the show-image flag from
     * the image columns.
     */
    public List<News> getNews(String query, int offset, int limit) {
        List<News> newsList = new ArrayList<>();

        if (limit > 0)
            query += " LIMIT " + limit + " OFFSET " + offset;

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                News news = new News();
                news.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                news.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                news.setNews_parent_id(cursor.getString(cursor.getColumnIndex(key_category_id)));
                news.setNews_menu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                news.setNews_category(cursor.getString(cursor.getColumnIndex(key_news_category)));
                news.setNews_category_order(cursor.getString(cursor.getColumnIndex(key_news_category_order)));
                news.setNews_date(cursor.getString(cursor.getColumnIndex(key_news_date)));
                news.setNews_description(cursor.getString(cursor.getColumnIndex(key_news_description)));
                news.setNews_display_type(cursor.getString(cursor.getColumnIndex(key_news_display_type)));
                news.setNews_id(cursor.getString(cursor.getColumnIndex(key_news_id)));
                news.setNews_sort_order(cursor.getString(cursor.getColumnIndex(key_news_order)));
                news.setNews_image(cursor.getString(cursor.getColumnIndex(key_news_image)));
                news.setNews_thumb_image(cursor.getString(cursor.getColumnIndex(key_news_thumb)));

                // The check compares with the text "null", not a SQL NULL: only when both image
                // and thumb hold that text is showImage "", otherwise it is "true".
                if (news.getNews_image().equalsIgnoreCase("null") && news.getNews_thumb_image().equalsIgnoreCase("null")) {

                    news.setNews_showImage("");
                } else {
                    news.setNews_showImage("true");
                }
                news.setNews_title(cursor.getString(cursor.getColumnIndex(key_news_title)));
                news.setNews_type(cursor.getString(cursor.getColumnIndex(key_news_type)));
                news.setSort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                // Read as a long, so a NULL or empty timestamp gives 0.
                news.setNewsDateTimestamp(cursor.getLong(cursor.getColumnIndex(key_news_date_timestamp)));
                news.setNews_youtube_url(cursor.getString(cursor.getColumnIndex(key_youtube_url)));
                newsList.add(news);

            } while (cursor.moveToNext());

        }

        cursor.close();
        return newsList;
    }

    /**
     * Writes every news column that getNews reads except news_date_timestamp.
     */
    public void saveNews(News news) {

        ContentValues content = new ContentValues();
        content.put(key_id, news.getId());
        content.put(key_server_id, news.getServer_id());
        content.put(key_category_id, news.getNews_parent_id());
        content.put(key_menu_id, news.getNews_menu_id());
        content.put(key_news_category, news.getNews_category());
        content.put(key_news_category_order, news.getNews_category_order());
        content.put(key_news_date, news.getNews_date());
        content.put(key_news_description, news.getNews_description());
        content.put(key_news_display_type, news.getNews_display_type());
        content.put(key_news_id, news.getNews_id());
        content.put(key_news_image, news.getNews_image());
        content.put(key_news_order, news.getNews_sort_order());
        content.put(key_news_thumb, news.getNews_thumb_image());
        content.put(key_news_title, news.getNews_title());
        content.put(key_news_type, news.getNews_type());
        content.put(key_sort_order, news.getSort_order());
        content.put(key_youtube_url, news.getNews_youtube_url());
        getDatabase().replace(tableName[tb_news], null, content);
    }

    public int removeSpecific_News(String newsID) {
        return getDatabase().delete(tableName[tb_news], key_news_id + " = ?", new String[]{newsID});
    }

    /**
     * Deletes every news row of one menu, matched on menu_id.
     */
    public int removeCategoryContent_News(String newsMenuID) {
        return getDatabase().delete(tableName[tb_news], key_menu_id + " = ?", new String[]{newsMenuID});
    }

    public int removeAll_News() {
        return getDatabase().delete(tableName[tb_news], null, null);
    }

    /**
     * Maps news feed menu rows; only the menu_item_* columns plus Id and server_id are read.
     */
    public List<NewsFeedMenu> getNewsFeedMenu(String query) {
        List<NewsFeedMenu> menuList = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                NewsFeedMenu menu = new NewsFeedMenu();
                menu.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                menu.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                menu.setMenu_item_category_id(cursor.getString(cursor.getColumnIndex(key_menu_item_category_id)));
                menu.setmenu_item_detail_id(cursor.getString(cursor.getColumnIndex(key_menu_item_detail_id)));
                menu.setmenu_item_details(cursor.getString(cursor.getColumnIndex(key_menu_item_details)));
                menu.setmenu_item_icon(cursor.getString(cursor.getColumnIndex(key_menu_item_icon)));
                menu.setmenu_item_id(cursor.getString(cursor.getColumnIndex(key_menu_item_id)));
                menu.setmenu_item_name(cursor.getString(cursor.getColumnIndex(key_menu_item_name)));
                menu.setmenu_item_parent_id(cursor.getString(cursor.getColumnIndex(key_menu_item_parent_id)));
                menu.setmenu_item_sort_order(cursor.getString(cursor.getColumnIndex(key_menu_item_sort_order)));
                menu.setmenu_item_type(cursor.getString(cursor.getColumnIndex(key_menu_item_type)));
                menu.setMenu_item_url(cursor.getString(cursor.getColumnIndex(key_menu_item_url)));
                menuList.add(menu);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return menuList;
    }

    /**
     * Mirror of getNewsFeedMenu's mapping, stored through replace.
     */
    public void saveNewsFeedMenu(NewsFeedMenu menu) {
        ContentValues content = new ContentValues();
        content.put(key_id, menu.getId());
        content.put(key_server_id, menu.getServer_id());
        content.put(key_menu_item_category_id, menu.getMenu_item_category_id());
        content.put(key_menu_item_detail_id, menu.getmenu_item_detail_id());
        content.put(key_menu_item_details, menu.getmenu_item_details());
        content.put(key_menu_item_icon, menu.getmenu_item_icon());
        content.put(key_menu_item_id, menu.getmenu_item_id());
        content.put(key_menu_item_name, menu.getmenu_item_name());
        content.put(key_menu_item_parent_id, menu.getmenu_item_parent_id());
        content.put(key_menu_item_sort_order, menu.getmenu_item_sort_order());
        content.put(key_menu_item_type, menu.getmenu_item_type());
        content.put(key_menu_item_url, menu.getMenu_item_url());
        getDatabase().replace(tableName[tb_news_feed_menu], null, content);


    }

    public int removeSpecific_NewsFeed(String menuID) {
        return getDatabase().delete(tableName[tb_news_feed_menu], key_menu_item_id + " = ?", new String[]{menuID});
    }

    public int removeAll_NewsFeedMenu() {
        return getDatabase().delete(tableName[tb_news_feed_menu], null, null);
    }

    /**
     * The backgrounds offered for a new opinion of the menu: the background_url of its
     * opinion_settings rows.
     */
    public List<OpinionBackground> getOpinionBackgrounds(String menuId) {
        List<OpinionBackground> backgrounds = new ArrayList<>();
        // try-with-resources closes the cursor on both normal exit and error. Rows with an empty
        // background_url are excluded in SQL, and Id order keeps the list stable between calls.
        try (Cursor cursor = getDatabase().rawQuery("SELECT background_url FROM opinion_settings"
                + " WHERE menu_id = ? AND background_url != '' ORDER BY Id", new String[]{menuId})) {
            // A new cursor sits before the first row, so moveToNext alone walks every row and an
            // empty result adds nothing.
            while (cursor.moveToNext()) {
                // Column 0 is background_url, the only column selected; each entry starts with its
                // flag false.
                backgrounds.add(new OpinionBackground(cursor.getString(0), false));
            }
        } catch (Exception e) {
            // Failures are logged and the list built so far is returned.
            Print.log(e);
        }
        return backgrounds;
    }

    /**
     * Reads opinions, appending LIMIT/OFFSET when limit > 0; the totals and flags stay as text
     * strings on the bean.
     */
    public List<Opinion> getOpinions(String query, int offset, int limit) {

        List<Opinion> opinions = new ArrayList<>();
        if (limit > 0)
            query += " LIMIT " + limit + " OFFSET " + offset;

        Cursor cursor = getDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Opinion obj = new Opinion();
                obj.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                obj.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));

                obj.setBackgroundThumb(cursor.getString(cursor.getColumnIndex(key_background_thumb)));
                obj.setBackgroundUrl(cursor.getString(cursor.getColumnIndex(key_background_url)));
                obj.setHasMoreComments(cursor.getString(cursor.getColumnIndex(key_comments_has_more)));
                obj.setEndDate(cursor.getString(cursor.getColumnIndex(key_date_end)));
                obj.setStartDate(cursor.getString(cursor.getColumnIndex(key_date_start)));
                obj.setDescription(cursor.getString(cursor.getColumnIndex(key_description)));
                obj.setOpinionId(cursor.getString(cursor.getColumnIndex(key_opinion_id)));
                obj.setReason(cursor.getString(cursor.getColumnIndex(key_reason_for_listing)));
                obj.setSortOrder(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                obj.setTitle(cursor.getString(cursor.getColumnIndex(key_title)));
                obj.setTotalComments(cursor.getString(cursor.getColumnIndex(key_total_comments)));
                obj.setTotalDislikes(cursor.getString(cursor.getColumnIndex(key_total_dislikes)));
                obj.setTotalLikes(cursor.getString(cursor.getColumnIndex(key_total_likes)));

                obj.setUserEmail(cursor.getString(cursor.getColumnIndex(key_user_email)));

                obj.setUserLike(cursor.getString(cursor.getColumnIndex(key_user_like)));
                obj.setUserName(cursor.getString(cursor.getColumnIndex(key_user_name)));
                obj.setView_all_comments(cursor.getString(cursor.getColumnIndex(key_view_all_comments)));

                opinions.add(obj);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return opinions;
    }


    /**
     * Writes every column that getOpinions reads, through replace.
     */
    public void saveOpinion(Opinion obj) {
        ContentValues row = new ContentValues();
        row.put(key_id, obj.getId());
        row.put(key_server_id, obj.getServer_id());

        row.put(key_background_thumb, obj.getBackgroundThumb());
        row.put(key_background_url, obj.getBackgroundUrl());
        row.put(key_comments_has_more, obj.getHasMoreComments());
        row.put(key_date_end, obj.getEndDate());
        row.put(key_date_start, obj.getStartDate());
        row.put(key_description, obj.getDescription());
        row.put(key_opinion_id, obj.getOpinionId());
        row.put(key_reason_for_listing, obj.getReason());
        row.put(key_sort_order, obj.getSortOrder());
        row.put(key_title, obj.getTitle());
        row.put(key_total_comments, obj.getTotalComments());
        row.put(key_total_dislikes, obj.getTotalDislikes());
        row.put(key_total_likes, obj.getTotalLikes());

        row.put(key_user_email, obj.getUserEmail());

        row.put(key_user_like, obj.getUserLike());
        row.put(key_user_name, obj.getUserName());
        row.put(key_view_all_comments, obj.getView_all_comments());

        getDatabase().replace(tableName[tb_opinion], null, row);

    }

    /**
     * Deletes one opinion by opinion_id; its comments are removed separately through
     * removeSome_OpinionComment.
     */
    public int removeSpecific_Opinion(String id) {
        return getDatabase().delete(tableName[tb_opinion], key_opinion_id + " = ?", new String[]{id});
    }

    public int removeAll_Opinion() {
        return getDatabase().delete(tableName[tb_opinion], null, null);
    }

    /**
     * Reads comments, appending LIMIT/OFFSET when limit > 0; the comment text comes from the title
     * column.
     */
    public List<OpinionComment> getOpinionComments(String query, int offset, int limit) {
        List<OpinionComment> comments = new ArrayList<>();
        if (limit > 0)
            query += " LIMIT " + limit + " OFFSET " + offset;

        Cursor cursor = getDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {

                OpinionComment obj = new OpinionComment();
                obj.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                obj.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                obj.setCmntDisplayDate(cursor.getString(cursor.getColumnIndex(key_date_display)));
                obj.setCmntId(cursor.getString(cursor.getColumnIndex(key_comment_id)));
                obj.setRefId(cursor.getString(cursor.getColumnIndex(key_ref_id)));
                obj.setRefType(cursor.getString(cursor.getColumnIndex(key_ref_type)));
                obj.setCmntTimeStamp(cursor.getString(cursor.getColumnIndex(key_timestamp)));
                obj.setCmnt(cursor.getString(cursor.getColumnIndex(key_title)));
                obj.setUserLikes(cursor.getString(cursor.getColumnIndex(key_user_likes)));
                obj.setUserName(cursor.getString(cursor.getColumnIndex(key_user_name)));
                comments.add(obj);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return comments;
    }

    /**
     * Stores a comment through replace, putting the comment text in the title column that
     * getOpinionComments reads it from.
     */
    public void saveOpinionComments(OpinionComment obj) {
        ContentValues row = new ContentValues();

        row.put(key_id, obj.getId());
        row.put(key_server_id, obj.getServer_id());

        row.put(key_date_display, obj.getCmntDisplayDate());
        row.put(key_comment_id, obj.getCmntId());
        row.put(key_ref_id, obj.getRefId());
        row.put(key_ref_type, obj.getRefType());
        row.put(key_timestamp, obj.getCmntTimeStamp());
        row.put(key_title, obj.getCmnt());
        row.put(key_user_likes, obj.getUserLikes());
        row.put(key_user_name, obj.getUserName());

        getDatabase().replace(tableName[tb_opinion_comment], null, row);

    }

    public int removeSpecific_OpinionComment(String commentID) {
        return getDatabase().delete(tableName[tb_opinion_comment], key_comment_id + " = ?", new String[]{commentID});
    }

    /**
     * Deletes every comment of one opinion, matched on ref_id.
     */
    public int removeSome_OpinionComment(String refID) {
        return getDatabase().delete(tableName[tb_opinion_comment], key_ref_id + " = ?", new String[]{refID});
    }

    public int removeAll_OpinionComment() {
        return getDatabase().delete(tableName[tb_opinion_comment], null, null);
    }

    /**
     * Reads places, logging the final query with any LIMIT/OFFSET that was added, and splits the
     * daily open hours when that column exists.
     */
    public List<Places> getPlaces(String query, int offset, int limit) {
        List<Places> places = new ArrayList<>();
        if (limit > 0)
            query += " LIMIT " + limit + " OFFSET " + offset;

        Print.printMessage("PlaceQuery", query);
        Cursor cursor = getDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Places place = new Places();
                place.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                place.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));

                place.setPlace_address(cursor.getString(cursor.getColumnIndex(key_address)));
                place.setPlace_category_id(cursor.getString(cursor.getColumnIndex(key_category_id)));
                place.setPlace_city(cursor.getString(cursor.getColumnIndex(key_city)));
                place.setPlace_latitude(cursor.getString(cursor.getColumnIndex(key_latitude)));
                place.setPlace_longitude(cursor.getString(cursor.getColumnIndex(key_longitude)));
                place.setPlace_menu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                place.setPlace_category_order(cursor.getString(cursor.getColumnIndex(key_place_category_order)));
                place.setPlace_description(cursor.getString(cursor.getColumnIndex(key_place_description)));
                place.setPlace_display_type(cursor.getString(cursor.getColumnIndex(key_place_display_type)));
                place.setPlace_id(cursor.getString(cursor.getColumnIndex(key_place_id)));
                place.setPlace_kml(cursor.getString(cursor.getColumnIndex(key_place_kml)));
                place.setPlace_openhours(cursor.getString(cursor.getColumnIndex(key_place_openhours)));
                place.setPlace_phone(cursor.getString(cursor.getColumnIndex(key_place_phone)));
                place.setPlace_sort_order(cursor.getString(cursor.getColumnIndex(key_place_sort_order)));
                place.setPlace_thumb(cursor.getString(cursor.getColumnIndex(key_place_thumb)));
                place.setPlace_title(cursor.getString(cursor.getColumnIndex(key_place_title)));
                place.setPlace_website(cursor.getString(cursor.getColumnIndex(key_place_website)));
                place.setSort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                place.setPlace_state(cursor.getString(cursor.getColumnIndex(key_state)));
                place.setPlace_weekDays(cursor.getString(cursor.getColumnIndex(key_weekdays)));
                place.setPlace_weekEnds(cursor.getString(cursor.getColumnIndex(key_weekend)));
                place.setPlace_zip(cursor.getString(cursor.getColumnIndex(key_zip)));
                place.setWeb_view_type(cursor.getString(cursor.getColumnIndex(key_web_view_type)));

                // The daily open-hours column is optional: a value of -1 from getColumnIndex means
                // the result lacks it, and the field is set to "".
                int index = cursor.getColumnIndex(key_place_daily_openhours);
                if (index != -1) {
                    String pdOpenHours = cursor.getString(index);
                    place.setPlaceDailyOpenHours(pdOpenHours);
                    if (pdOpenHours != null && pdOpenHours.length() > 0) {

                        try {
                            // Malformed JSON is ignored; the raw text stays on the bean and the
                            // per-day fields are left unset.
                            JSONObject jo = new JSONObject(pdOpenHours);
                            place.setPlaceOpenHoursSun(jo.optString(Constants.shortWEEK_DAYS.Sun.toString(), ""));
                            place.setPlaceOpenHoursMon(jo.optString(Constants.shortWEEK_DAYS.Mon.toString(), ""));
                            place.setPlaceOpenHoursTue(jo.optString(Constants.shortWEEK_DAYS.Tue.toString(), ""));
                            place.setPlaceOpenHoursWed(jo.optString(Constants.shortWEEK_DAYS.Wed.toString(), ""));
                            place.setPlaceOpenHoursThu(jo.optString(Constants.shortWEEK_DAYS.Thu.toString(), ""));
                            place.setPlaceOpenHoursFri(jo.optString(Constants.shortWEEK_DAYS.Fri.toString(), ""));
                            place.setPlaceOpenHoursSat(jo.optString(Constants.shortWEEK_DAYS.Sat.toString(), ""));
                        } catch (Exception e) {

                        }
                    }

                } else {
                    place.setPlaceDailyOpenHours("");
                }

                places.add(place);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return places;
    }

    /**
     * Writes the place columns through replace, but not place_daily_openhours or web_view_type.
     */
    public void savePlaces(Places obj) {
        ContentValues row = new ContentValues();
        row.put(key_id, obj.getId());
        row.put(key_server_id, obj.getServer_id());

        row.put(key_address, obj.getPlace_address());
        row.put(key_category_id, obj.getPlace_category_id());
        row.put(key_city, obj.getPlace_city());
        row.put(key_latitude, obj.getPlace_latitude());
        row.put(key_longitude, obj.getPlace_longitude());
        row.put(key_menu_id, obj.getPlace_menu_id());
        row.put(key_place_category_order, obj.getPlace_category_order());
        row.put(key_place_description, obj.getPlace_description());
        row.put(key_place_display_type, obj.getPlace_display_type());
        row.put(key_place_id, obj.getPlace_id());
        row.put(key_place_kml, obj.getPlace_kml());
        row.put(key_place_openhours, obj.getPlace_openhours());
        row.put(key_place_phone, obj.getPlace_phone());
        row.put(key_place_sort_order, obj.getPlace_sort_order());
        row.put(key_place_thumb, obj.getPlace_thumb());
        row.put(key_place_title, obj.getPlace_title());
        row.put(key_place_website, obj.getPlace_website());
        row.put(key_sort_order, obj.getSort_order());
        row.put(key_state, obj.getPlace_state());
        row.put(key_weekdays, obj.getPlace_weekDays());
        row.put(key_weekend, obj.getPlace_weekEnds());
        row.put(key_zip, obj.getPlace_zip());

        getDatabase().replace(tableName[tb_places], null, row);

    }

    public int removeSpecific_Place(String placeID) {
        return getDatabase().delete(tableName[tb_places], key_place_id + " = ?", new String[]{placeID});
    }

    /**
     * Deletes every place of one category, matched on category_id.
     */
    public int removeCategoryContent_Place(String placeCategoryID) {
        return getDatabase().delete(tableName[tb_places], key_category_id + " = ?", new String[]{placeCategoryID});
    }

    public int removeAll_Places() {
        return getDatabase().delete(tableName[tb_places], null, null);
    }

    /**
     * Maps Rai categories, probing optional columns and turning yes/no text into booleans.
     * Requires MainActivity.cityInfo to hold at least one element before it is called, since the
     * login filter reads element 0.
     */
    public List<RaiCategory> getRaiCategories(String query) {
        Print.printMessage("Query " + query);
        List<RaiCategory> list = new ArrayList<>();

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                RaiCategory category = new RaiCategory();

                category.setId(cursor.getString(cursor.getColumnIndex(key_id)));
                category.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                category.setRai_cat_autoresponse_text(cursor.getString(cursor.getColumnIndex(key_autoresponse_text)));
                category.setRai_cat_image(cursor.getString(cursor.getColumnIndex(key_category_image)));
                category.setDisclaimer_number(cursor.getString(cursor.getColumnIndex(key_disclaimer_phone)));
                // disclaimer_url is set only when the column exists; otherwise the bean keeps its
                // own default.
                if (cursor.getColumnIndex(key_disclaimer_url) >= 0)
                    category.setDisclaimer_url(cursor.getString(cursor.getColumnIndex(key_disclaimer_url)));

                category.setDisclaimer_text(cursor.getString(cursor.getColumnIndex(key_disclaimer_text)));
                category.setDisclaimer_title(cursor.getString(cursor.getColumnIndex(key_disclaimer_title)));
                category.setRai_cat_disclosure(cursor.getString(cursor.getColumnIndex(key_disclosure)));
                category.setDisclaimer_enabled(cursor.getString(cursor.getColumnIndex(key_enable_disclaimer)));
                category.setRai_cat_id(cursor.getString(cursor.getColumnIndex(key_cat_id)));
                category.setLocation_required(cursor.getString(cursor.getColumnIndex(key_location_required)));
                category.setMenu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                category.setRai_cat_name(cursor.getString(cursor.getColumnIndex(key_name)));
                category.setRai_cat_type(cursor.getString(cursor.getColumnIndex(key_type)));

                if (cursor.getColumnIndex(key_form_data) >= 0)
                    category.setForm_data(cursor.getString(cursor.getColumnIndex(key_form_data)));

                // A missing column and a NULL value both give "no".
                if (cursor.getColumnIndex(key_allow_multiple_subtypes) >= 0)
                    category.setallow_multiple_subtypes(cursor.getString(cursor.getColumnIndex(key_allow_multiple_subtypes)) == null ? "no" : cursor.getString(cursor.getColumnIndex(key_allow_multiple_subtypes)));
                else
                    category.setallow_multiple_subtypes("no");

                if (cursor.getColumnIndex(key_share_action) >= 0)
                    category.setShareAction(cursor.getString(cursor.getColumnIndex(key_share_action)) != null ? cursor.getString(cursor.getColumnIndex(key_share_action)) : "");
                else
                    category.setShareAction("");


                // Only "yes" in any case enables duplicate issues; NULL, other text and a missing
                // column give false.
                if (cursor.getColumnIndex(key_enable_duplicate_issues) >= 0) {
                    String isEnableDuplicateIssue = cursor.getString(cursor.getColumnIndex(key_enable_duplicate_issues));
                    if (isEnableDuplicateIssue != null) {
                        category.setIsEnableDuplicateIssue(isEnableDuplicateIssue.equalsIgnoreCase("yes"));
                    } else {
                        category.setIsEnableDuplicateIssue(false);
                    }

                } else {
                    category.setIsEnableDuplicateIssue(false);
                }

                if (cursor.getColumnIndex(key_login_required) >= 0) {
                    String loginRequired = cursor.getString(cursor.getColumnIndex(key_login_required));
                    category.setIsLoginRequired(loginRequired != null && loginRequired.equalsIgnoreCase("yes"));
                } else
                    category.setIsLoginRequired(false);

                if (cursor.getColumnIndex(key_attachment_required) >= 0) {
                    String attachmentRequired = cursor.getString(cursor.getColumnIndex(key_attachment_required));
                    category.setAttachmentRequired(attachmentRequired != null && attachmentRequired.equalsIgnoreCase("yes"));
                } else
                    category.setAttachmentRequired(false);

                if (cursor.getColumnIndex(key_contact_info_required) >= 0)
                    category.setContactInfoRequired(cursor.getString(cursor.getColumnIndex(key_contact_info_required)));
                else
                    category.setContactInfoRequired("no");

                if (cursor.getColumnIndex(key_third_party_type) >= 0)
                    category.setThirdPartyType(cursor.getString(cursor.getColumnIndex(key_third_party_type)));
                else
                    category.setThirdPartyType("");

                if (cursor.getColumnIndex(key_third_party_id) >= 0)
                    category.setThirdPartyID(cursor.getString(cursor.getColumnIndex(key_third_party_id)));
                else
                    category.setThirdPartyID("");

                // A missing column or a NULL value gives "0"; any other stored text is kept as it
                // is.
                if (cursor.getColumnIndex(key_prevent_duplicate_issue) >= 0) {
                    String preventDuplicateIssue = cursor.getString(cursor.getColumnIndex(key_prevent_duplicate_issue));
                    if (preventDuplicateIssue != null) {
                        category.setPreventDuplicateIssue(preventDuplicateIssue);
                    } else {
                        category.setPreventDuplicateIssue("0");
                    }

                } else {
                    category.setPreventDuplicateIssue("0");
                }

                // login-only issues are hidden when the default login popup is enabled
                if (!category.getIsLoginRequired() || !MainActivity.cityInfo.get(0).isDefaultPopupLoginEnable()) {
                    list.add(category);
                }
            } while (cursor.moveToNext());

        }

        cursor.close();

        return list;
    }

    /**
     * Writes the base Rai category columns through replace; the guarded flag columns that
     * getRaiCategories reads are not put here.
     */
    public void saveRAICategory(RaiCategory object) {
        ContentValues row = new ContentValues();

        row.put(key_id, object.getId());
        row.put(key_server_id, object.getServer_id());

        row.put(key_autoresponse_text, object.getRai_cat_autoresponse_text());
        row.put(key_category_image, object.getRai_cat_image());
        row.put(key_disclaimer_phone, object.getDisclaimer_number());
        row.put(key_disclaimer_url, object.getDisclaimer_url());
        row.put(key_disclaimer_text, object.getDisclaimer_text());
        row.put(key_disclaimer_title, object.getDisclaimer_title());
        row.put(key_disclosure, object.getRai_cat_disclosure());
        row.put(key_enable_disclaimer, object.getDisclaimer_enabled());
        row.put(key_cat_id, object.getRai_cat_id());
        row.put(key_location_required, object.getLocation_required());
        row.put(key_menu_id, object.getMenu_id());
        row.put(key_name, object.getRai_cat_name());
        row.put(key_type, object.getRai_cat_type());
        row.put(key_form_data, object.getForm_data());
        row.put(key_allow_multiple_subtypes, object.getallow_multiple_subtypes());

        getDatabase().replace(tableName[tb_rai_category], null, row);

    }

    /**
     * Returns the parsed form fields of the first matching row only, using the query from
     * getRaiFormData_Some. With no row the empty list is returned.
     */
    public List<FormData> getRaiFormData(String query) {

        ArrayList<FormData> list = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {

            try {

                // parseFormData returns an empty list for null or empty text and for JSON it
                // cannot parse.
                return parseFormData(cursor.getString(cursor.getColumnIndex(key_form_data)));

            } catch (Exception e) {

                return new ArrayList<>();
            }
        }

        cursor.close();
        return list;

    }

    public int removeSpecific_RaiCategory(String raiCategoryID) {
        return getDatabase().delete(tableName[tb_rai_category], key_cat_id + " = ?", new String[]{raiCategoryID});
    }

    public int removeAll_RaiCategory() {

        return getDatabase().delete(tableName[tb_rai_category], null, null);
    }

    /**
     * Maps Rai subcategories, probing most columns before reading them and filtering login-only
     * rows like getRaiCategories. Any exception is logged and the rows collected so far are
     * returned.
     */
    public List<RaiSubcategory> getRaiSubcategory(String query) {

        List<RaiSubcategory> list = new ArrayList<>();
        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    RaiSubcategory subcategory = new RaiSubcategory();

                    subcategory.setId(cursor.getString(cursor.getColumnIndex(key_id)));

                    subcategory.setRai_parent_id(cursor.getString(cursor.getColumnIndex(key_category_id)));

                    subcategory.setRaiSubcat_id(cursor.getString(cursor.getColumnIndex(key_subCat_id)));

                    subcategory.setRaiSubcat_name(cursor.getString(cursor.getColumnIndex(key_name)));

                    subcategory.setRaiSubcat_image(cursor.getString(cursor.getColumnIndex(key_image)));

                    subcategory.setRaiSubcat_order(cursor.getString(cursor.getColumnIndex(key_cat_order)));

                    // Missing columns here fall back to "" or "no" so the bean never depends on an
                    // older table layout.
                    if (cursor.getColumnIndex(key_type) >= 0)
                        subcategory.setRaiSubcat_type(cursor.getString(cursor.getColumnIndex(key_type)));
                    else
                        subcategory.setRaiSubcat_type("");

                    if (cursor.getColumnIndex(key_menu_id) >= 0)
                        subcategory.setMenuId(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                    else
                        subcategory.setMenuId("");

                    subcategory.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));

                    subcategory.setRaiSubcat_autoresponse_text(cursor.getString(cursor.getColumnIndex(key_autoresponse_text)));

                    if (cursor.getColumnIndex(key_share_action) >= 0)
                        subcategory.setShareAction(cursor.getString(cursor.getColumnIndex(key_share_action)) != null ? cursor.getString(cursor.getColumnIndex(key_share_action)) : "");
                    else
                        subcategory.setShareAction("");

                    if (cursor.getColumnIndex(key_sort_order) >= 0)
                        subcategory.setSortOrder(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                    else
                        subcategory.setSortOrder("");

                    // A NULL login_required is read as "no", so only "yes" in any case marks a
                    // subcategory as needing login.
                    if (cursor.getColumnIndex(key_login_required) >= 0) {
                        String loginRequired = cursor.getString(cursor.getColumnIndex(key_login_required));
                        if (loginRequired == null) {
                            loginRequired = "no";
                        }
                        subcategory.setIsLoginRequired(loginRequired.equalsIgnoreCase("yes"));
                    } else
                        subcategory.setIsLoginRequired(false);

                    if (cursor.getColumnIndex(key_attachment_required) >= 0) {
                        String attachmentRequired = cursor.getString(cursor.getColumnIndex(key_attachment_required));

                        subcategory.setAttachmentRequired(attachmentRequired != null && attachmentRequired.equalsIgnoreCase("yes"));
                    } else
                        subcategory.setAttachmentRequired(false);

                    if (cursor.getColumnIndex(key_disclaimer_phone) >= 0)
                        subcategory.setDisclaimerPhone(cursor.getString(cursor.getColumnIndex(key_disclaimer_phone)));
                    else
                        subcategory.setDisclaimerPhone("");

                    if (cursor.getColumnIndex(key_disclaimer_text) >= 0)
                        subcategory.setDisclaimerText(cursor.getString(cursor.getColumnIndex(key_disclaimer_text)));
                    else
                        subcategory.setDisclaimerText("");

                    if (cursor.getColumnIndex(key_disclaimer_title) >= 0)
                        subcategory.setDisclaimerTitle(cursor.getString(cursor.getColumnIndex(key_disclaimer_title)));
                    else
                        subcategory.setDisclaimerTitle("");

                    if (cursor.getColumnIndex(key_disclaimer_url) >= 0)
                        subcategory.setDisclaimerURL(cursor.getString(cursor.getColumnIndex(key_disclaimer_url)));
                    else
                        subcategory.setDisclaimerURL("");

                    if (cursor.getColumnIndex(key_enable_disclaimer) >= 0)
                        subcategory.setDisclaimerEnabled(cursor.getString(cursor.getColumnIndex(key_enable_disclaimer)));
                    else
                        subcategory.setDisclaimerEnabled("no");

                    if (cursor.getColumnIndex(key_disclosure) >= 0)
                        subcategory.setDisclosure(cursor.getString(cursor.getColumnIndex(key_disclosure)));
                    else
                        subcategory.setDisclosure("");

                    if (cursor.getColumnIndex(key_form_data) >= 0)
                        subcategory.setFormData(cursor.getString(cursor.getColumnIndex(key_form_data)));
                    else
                        subcategory.setFormData("");

                    if (cursor.getColumnIndex(key_contact_info_required) >= 0)
                        subcategory.setContactInfoRequired(cursor.getString(cursor.getColumnIndex(key_contact_info_required)));
                    else
                        subcategory.setContactInfoRequired("no");

                    // Without the column, location-required is set to null rather than false,
                    // leaving the choice to the caller.
                    if (cursor.getColumnIndex(key_location_required) >= 0)
                        subcategory.setLocationRequired(cursor.getString(cursor.getColumnIndex(key_location_required)).equalsIgnoreCase("yes"));
                    else
                        subcategory.setLocationRequired(null);

                    if (cursor.getColumnIndex(key_third_party_type) >= 0)
                        subcategory.setThirdPartyType(cursor.getString(cursor.getColumnIndex(key_third_party_type)));
                    else
                        subcategory.setThirdPartyType("");

                    if (cursor.getColumnIndex(key_third_party_id) >= 0)
                        subcategory.setThirdPartyID(cursor.getString(cursor.getColumnIndex(key_third_party_id)));
                    else
                        subcategory.setThirdPartyID("");


                    if (cursor.getColumnIndex(key_enable_duplicate_issues) >= 0) {
                        String isEnableDuplicateIssue = cursor.getString(cursor.getColumnIndex(key_enable_duplicate_issues));
                        if (isEnableDuplicateIssue != null) {
                            subcategory.setIsEnableDuplicateIssue(isEnableDuplicateIssue.equalsIgnoreCase("yes"));
                        } else {
                            subcategory.setIsEnableDuplicateIssue(false);
                        }

                    } else {
                        subcategory.setIsEnableDuplicateIssue(false);
                    }

                    // As for categories, a missing column or NULL gives "0"; any other text is
                    // kept.
                    if (cursor.getColumnIndex(key_prevent_duplicate_issue) >= 0) {
                        String preventDuplicateIssue = cursor.getString(cursor.getColumnIndex(key_prevent_duplicate_issue));
                        if (preventDuplicateIssue != null) {
                            subcategory.setPreventDuplicateIssue(preventDuplicateIssue);
                        } else {
                            subcategory.setPreventDuplicateIssue("0");
                        }

                    } else {
                        subcategory.setPreventDuplicateIssue("0");
                    }

                    // login-only issues are hidden when the default login popup is enabled
                    if (!subcategory.isLoginRequired() || !MainActivity.cityInfo.get(0).isDefaultPopupLoginEnable()) {
                        list.add(subcategory);
                    }

                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            // Errors inside the loop stop reading; rows added before the failure are still
            // returned.
            Print.printMessage("DBParser", "getRaiSubcategory", e);
        }
        return list;
    }

    /**
     * Writes only id, server id, parent, subcategory id, name, image, order and type; the other
     * columns getRaiSubcategory reads are not stored here.
     */
    public void saveRaiSubCategory(RaiSubcategory subcategory) {

        ContentValues row = new ContentValues();

        row.put(key_id, subcategory.getId());
        row.put(key_server_id, subcategory.getServer_id());
        row.put(key_category_id, subcategory.getRai_parent_id());
        row.put(key_subCat_id, subcategory.getRaiSubcat_id());
        row.put(key_name, subcategory.getRaiSubcat_name());
        row.put(key_image, subcategory.getRaiSubcat_image());
        row.put(key_cat_order, subcategory.getRaiSubcat_order());
        row.put(key_type, subcategory.getRaiSubcat_type());
        getDatabase().replace(tableName[tb_rai_subcategory], null, row);
    }

    public int removeSpecific_RaiSubCategory(String subCategoryID) {
        return getDatabase().delete(tableName[tb_rai_subcategory], key_subCat_id + " = ?", new String[]{subCategoryID});
    }

    public int removeAll_RaiSubCategory() {
        return getDatabase().delete(tableName[tb_rai_subcategory], null, null);
    }

    /**
     * Reads place map rows; the id column is looked up in lower case as "id".
     */
    public List<PlaceMap> getPlaceMaps(String query) {

        List<PlaceMap> list = new ArrayList<>();

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                PlaceMap placeMap = new PlaceMap();

                placeMap.setId(cursor.getString(cursor.getColumnIndex(key_id.toLowerCase())));
                placeMap.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                placeMap.setCity_id(cursor.getString(cursor.getColumnIndex(key_city_id)));
                placeMap.setImage(cursor.getString(cursor.getColumnIndex(key_image)));
                placeMap.setOpenDirectly(cursor.getString(cursor.getColumnIndex(key_open_directly)));
                placeMap.setOpenAs(cursor.getString(cursor.getColumnIndex(key_open_as)));
                placeMap.setPlaceId(cursor.getString(cursor.getColumnIndex(key_place_id)));
                placeMap.setPdf_url(cursor.getString(cursor.getColumnIndex(key_pdf_url)));
                placeMap.setMap_in_bg(cursor.getString(cursor.getColumnIndex(key_map_in_bg)));
                placeMap.setShow_hotspot_pin(cursor.getString(cursor.getColumnIndex(key_show_hotspot_pin)));
                placeMap.setMap_type(cursor.getString(cursor.getColumnIndex(key_map_type)));
                list.add(placeMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * True when at least one map row has this place_id. The id is appended as a bare literal with
     * no quotes, so it must be numeric text.
     */
    public boolean hasPlaceMap(String placeID) {

        String query = "SELECT * FROM " + tableName[tb_place_map] + " WHERE " + key_place_id + " = " + placeID;
        Cursor cursor = getDatabase().rawQuery(query, null);

        return (cursor != null && cursor.getCount() > 0);
    }

    /**
     * Same lookup as hasPlaceMap, also requiring open_directly to be exactly 'yes'.
     */
    public boolean canOpenDirectly(String placeID) {

        String query = "SELECT * FROM " + tableName[tb_place_map] + " WHERE " + key_place_id + " = " + placeID + " AND " + key_open_directly + " = 'yes'";
        Cursor cursor = getDatabase().rawQuery(query, null);
        return (cursor != null && cursor.getCount() > 0);
    }

    /**
     * Deletes by the Id column, not by place_id.
     */
    public int removeSpecific_PlaceMap(String placeMapID) {
        return getDatabase().delete(tableName[tb_place_map], key_id + " = ?", new String[]{placeMapID});
    }

    public int removeAll_PlaceMap() {
        return getDatabase().delete(tableName[tb_place_map], null, null);
    }

    /**
     * Maps hotspot rows; the id column is looked up in lower case as "id".
     */
    public List<Map_Hotspot> getMap_HotSpot(String query) {
        List<Map_Hotspot> list = new ArrayList<>();

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {

                Map_Hotspot hotspot = new Map_Hotspot();

                hotspot.setId(cursor.getString(cursor.getColumnIndex(key_id.toLowerCase())));
                hotspot.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                hotspot.setCity_id(cursor.getString(cursor.getColumnIndex(key_city_id)));
                hotspot.setTitle(cursor.getString(cursor.getColumnIndex(key_title)));
                hotspot.setDescription(cursor.getString(cursor.getColumnIndex(key_description)));
                hotspot.setImage(cursor.getString(cursor.getColumnIndex(key_image)));
                hotspot.setLatitude(cursor.getString(cursor.getColumnIndex(key_latitude)));
                hotspot.setLongitude(cursor.getString(cursor.getColumnIndex(key_longitude)));
                hotspot.setMap_id(cursor.getString(cursor.getColumnIndex(key_map_id)));
                hotspot.setXpos(cursor.getString(cursor.getColumnIndex(key_xpos)));
                hotspot.setYpos(cursor.getString(cursor.getColumnIndex(key_ypos)));
                hotspot.setWidth(cursor.getString(cursor.getColumnIndex(key_width)));
                hotspot.setHeight(cursor.getString(cursor.getColumnIndex(key_height)));
                hotspot.setHotspot_reference(cursor.getString(cursor.getColumnIndex(key_hotspot_reference)));
                hotspot.setPin_icon(cursor.getString(cursor.getColumnIndex(key_pin_icon)));

                list.add(hotspot);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public int removeSpecific_MapHotSpot(String placeMapID) {
        return getDatabase().delete(tableName[tb_map_hotspot], key_id + " = ?", new String[]{placeMapID});
    }

    public int removeAll_MapHotSpot() {
        return getDatabase().delete(tableName[tb_map_hotspot], null, null);
    }

    /**
     * Parses the city_info JSON of config_city into a CityInfo and, along the way, sets static
     * values in Constants and Utils, writes preferences through AppPreference when an activity is
     * given, and starts a Glide load of the logo. All rows feed the same object, so a later row
     * overwrites fields set by an earlier one. The result always holds exactly one CityInfo, which
     * keeps its defaults when the table is empty.
     */
    public List<CityInfo> getCityInfo(final Activity mActivity) {
        final String query = "SELECT " + key_city_info + " FROM " + tableName[tb_city];
        final Cursor cursor = getDatabase().rawQuery(query, null);
        // One instance is shared by all rows and by the logo callback, which is why it is final.
        final CityInfo cityInfo = new CityInfo();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String json = cursor.getString(cursor.getColumnIndex(key_city_info));
                if (json != null && json.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The restrictions array is stored unparsed for later use.
                        if (jsonObject.has("restrictions")) {
                            final JSONArray jsonArray = jsonObject.optJSONArray("restrictions");
                            cityInfo.setRestricationsArray(jsonArray);
                        }
                        if (jsonObject.has("modules")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("modules");
                            // Each module is a JSON object with a menu_type; only the utility
                            // billing and waste calendar modules are examined, each turned on by
                            // "licensed" equal to "yes".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                String menu_type = object.optString("menu_type");
                                if (!TextUtils.isEmpty(menu_type)) {                                    ////check for utility billing module

                                    if (menu_type.equalsIgnoreCase("mobile_utility_billing")) {
                                        cityInfo.setUtilityBillingEnabled(object.optString("licensed", "no").equalsIgnoreCase("yes"));
                                    }
                                }
                                ///check for waste calendar module
                                if (!TextUtils.isEmpty(menu_type) && menu_type.equalsIgnoreCase("waste_calendar")) {
                                    cityInfo.setWasteAddressEnable(object.optString("licensed", "no").equalsIgnoreCase("yes"));
                                }
                            }
                        }

                        if (jsonObject.has("tyler311_settings")) {
                            Tyler311Setting setting = new Tyler311Setting();
                            // When the value is not an object the setting keeps its own defaults;
                            // otherwise each of the four fields defaults to true when absent. The
                            // same object is published in Constants.const_tyler311Setting and on
                            // the CityInfo.
                            JSONObject object = jsonObject.optJSONObject("tyler311_settings");
                            if (object != null) {
                                setting.setEmailAddress(object.optBoolean("emailAddress", true));
                                setting.setFirstName(object.optBoolean("firstName", true));
                                setting.setLastName(object.optBoolean("lastName", true));
                                setting.setPhoneNumber(object.optBoolean("phoneNumber", true));
                            }
                            Constants.const_tyler311Setting = setting;
                            cityInfo.setTyler311Setting(setting);
                        }
                        // Missing keys fall back to the defaults given here, such as "yes" for the
                        // city contact and offline mode, "100" for the map third-party type and
                        // "public" for the share option.
                        cityInfo.setEnableCityContact(jsonObject.optString("enable_city_contact", "yes"));
                        cityInfo.setMapThirdPartyType(jsonObject.optString("map_thirdparty_type", "100"));
                        cityInfo.setMapThirdPartyService(jsonObject.optString("map_thirdparty_services", "0"));
                        cityInfo.setIsOfflineStoringEnable(jsonObject.optString("enable_offline_mode", "yes"));
                        cityInfo.setDefaultShareOptionValue(jsonObject.optString("default_share_options", "public"));
                        cityInfo.setBg_image(jsonObject.optString("bg_image"));
                        cityInfo.setUserProfileEnabled(jsonObject.optString("user_profile"));
                        cityInfo.setTidc_profile_account_url(jsonObject.optString("tidc_profile_account_url"));
                        cityInfo.setEnable_restricted_access(jsonObject.optString("enable_restricted_access", ""));

                        cityInfo.setDefault_icon(jsonObject.optString("logo"));
                        // The logo is fetched only when a non-empty URL and an activity are both
                        // present.
                        if (!cityInfo.getDefault_icon().isEmpty() && mActivity != null) {
                            // Glide's into() must be called on the main thread, which
                            // runOnUiThread provides when getCityInfo runs on a background thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(mActivity)
                                            .load(cityInfo.getDefault_icon())
                                            .into(new CustomTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                    if (resource != null) {
                                                        try {
                                                            // Only a BitmapDrawable can be cast; any other
                                                            // drawable throws inside the try and leaves
                                                            // Constants.urlPlaceholder unchanged.
                                                            Constants.urlPlaceholder = ((BitmapDrawable) resource).getBitmap();
                                                            // The slider is refreshed only when both
                                                            // MainActivity statics are set, so a logo that
                                                            // arrives early still updates the placeholder but
                                                            // triggers no refresh.
                                                            if (MainActivity.mDialog != null && MainActivity.instance != null) {
                                                                MainActivity.instance.setSliderAdapter();
                                                            }

                                                        } catch (Exception ex) {

                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onLoadCleared(Drawable placeholder) {

                                                }
                                            });
                                }
                            });

                        }
                        cityInfo.setShowLoginButton(jsonObject.optString("show_login_button", "yes"));
                        cityInfo.setLoginButtonTitle(jsonObject.optString("login_button_title", "Sign In"));
                        cityInfo.setIsEnableHyperLink(jsonObject.optString("enable_hyperlink_in_app", "yes"));

                        cityInfo.setEmail(jsonObject.optString("email"));
                        cityInfo.setHeader_image(jsonObject.optString("header_image"));
                        cityInfo.setId(jsonObject.optString("id"));
                        cityInfo.setLatitude(jsonObject.optString("latitude"));
                        cityInfo.setLongitude(jsonObject.optString("longitude"));
                        cityInfo.setName(jsonObject.optString("name", ""));
                        cityInfo.setWebsite(jsonObject.optString("website", ""));
                        cityInfo.setZip(jsonObject.optString("zip", ""));
                        cityInfo.setCi_list_alignment(jsonObject.optString("list_alignment"));
                        cityInfo.setCity_Map_Kml(jsonObject.optString("city_map_kml"));
                        // Published statically so other code can read it without a CityInfo
                        // reference.
                        Utils.isValet_CityInfo = jsonObject.optString("is_valet", "no").equalsIgnoreCase("yes");
                        String userInfoRequired = jsonObject.optString("user_info_required");
                        if(mActivity!=null)
                            AppPreference.getInstance(mActivity).setUserInfoRequired(!userInfoRequired.contains("no"));
                        cityInfo.setStoreId(jsonObject.optString("store_id", "-1"));
                        cityInfo.setCi_address(jsonObject.optString("address", ""));
                        cityInfo.setCi_city(jsonObject.optString("city", ""));
                        cityInfo.setCi_street(jsonObject.optString("street", ""));
                        cityInfo.setCi_state(jsonObject.optString("state", ""));
                        cityInfo.setCi_county(jsonObject.optString("county", ""));
                        cityInfo.setCi_country(jsonObject.optString("country", ""));
                        cityInfo.setCi_logo(jsonObject.optString("logo"));
                        cityInfo.setCi_enable_home(jsonObject.optString("enable_home", ""));
                        cityInfo.setWebLoginURL(jsonObject.optString("weblogin_url", ""));
                        cityInfo.setWebProfilePageURL(jsonObject.optString("profile_url", ""));
                        cityInfo.setEnableLogin(jsonObject.optString("enable_web_login", "no"));
                        cityInfo.setLoginType(jsonObject.optString("login_type", ""));
                        cityInfo.setIs_city_location_required(jsonObject.optString("is_city_location_required", ""));
                        cityInfo.setAppIcon(jsonObject.optString("app_icon", ""));
                        cityInfo.setIsEnablePrivacyText(jsonObject.optString("enable_privacy", "no").equalsIgnoreCase("yes"));
                        // Falls back to 3 when the key is missing or not a number.
                        cityInfo.setLoginPopupCount(jsonObject.optInt("login_popup_count", 3));
                        cityInfo.setPrivacyText(jsonObject.optString("privacy_html", ""));
                        // Trimmed before comparison, so " yes " also enables the login at start.
                        cityInfo.setShowLoginAtStart(jsonObject.optString("show_login_at_start", "no").trim().equalsIgnoreCase("yes"));

                        if (mActivity != null)
                            AppPreference.getInstance(mActivity).setShowPostComments(jsonObject.optString("show_opinion_post_comment", "yes").equalsIgnoreCase("yes"));

                        if (mActivity != null)
                            AppPreference.getInstance(mActivity).setShowViewComments(jsonObject.optString("show_opinion_view_comment", "yes").equalsIgnoreCase("yes"));


                        // The five colors are copied as text; the font and header colors are then
                        // parsed into the static Constants colors used across the app.
                        if (jsonObject.has("color_codes")) {
                            JSONObject colorCodeObject = jsonObject.optJSONObject("color_codes");
                            cityInfo.setFont_color(colorCodeObject.optString("font_color", ""));
                            cityInfo.setLight_color(colorCodeObject.optString("light_color", ""));
                            cityInfo.setLight_font_color(colorCodeObject.optString("light_font_color", ""));
                            cityInfo.setMain_color(colorCodeObject.optString("main_color", ""));
                            cityInfo.setCi_header_color(colorCodeObject.optString("header_color", ""));

                            if (!cityInfo.getFont_color().equalsIgnoreCase("")) {
                                int RGB = Functions.getParseColor(cityInfo.getFont_color(), 0);
                                // Functions.getParseColor signals failure with -1, in which case
                                // the fixed fallbacks are used.
                                if (RGB != -1) {
                                    Constants.font_color = RGB;
                                    Constants.invertFont_color = RGB;
                                } else {
                                    Constants.font_color = Color.WHITE;
                                    Constants.invertFont_color = Color.BLACK;
                                }
                            }
                            if (cityInfo.getCi_header_color().length() > 0) {
                                // The header color is parsed three times with a different second
                                // argument to fill three statics: the top bar color, the light
                                // calendar color and the dark top bar color, each with its own
                                // fallback.
                                int RGB = Functions.getParseColor(cityInfo.getCi_header_color(), 3);                                   //// for TOPBAR
                                if (RGB != -1) {
                                    Constants.topBar_Color = RGB;
                                } else {
                                    Constants.topBar_Color = Color.argb(1, 239, 242, 248);///default color
                                }

                                RGB = Functions.getParseColor(cityInfo.getCi_header_color(), 1);
                                if (RGB != -1) {
                                    Constants.calendar_Light = RGB;
                                } else {
                                    Constants.calendar_Light = Color.WHITE;
                                }

                                RGB = Functions.getParseColor(cityInfo.getCi_header_color(), 2);
                                if (RGB != -1) {
                                    Constants.dark_of_topbar = RGB;
                                } else {
                                    Constants.dark_of_topbar = Color.WHITE;
                                }
                            }

                        }


                        if (jsonObject.has("phones")) {
                            JSONArray array = jsonObject.optJSONArray("phones");
                            // The phone list is cleared before filling, so each row's phones
                            // replace the previous row's instead of being added to them.
                            cityInfo.getCityPhoneDetails().clear();
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject object = array.getJSONObject(j);
                                CityPhoneDetails details = new CityPhoneDetails();

                                details.setName(object.optString("name"));
                                details.setPhoneNumber(object.optString("number"));
                                details.setAddress(object.optString("address", ""));
                                // An empty or blank coordinate becomes 0; a missing key defaults
                                // to "0" and also gives 0.
                                if (object.optString("lat", "0").trim().length() > 0) {
                                    details.setLatitude(Double.parseDouble(object.optString("lat", "0")));
                                } else {
                                    details.setLatitude(0);
                                }
                                if (object.optString("long", "0").trim().length() > 0) {
                                    details.setLongitude(Double.parseDouble(object.optString("long", "0")));

                                } else {
                                    details.setLongitude(0);
                                }

                                details.setWebsite(object.optString("web", ""));

                                cityInfo.getCityPhoneDetails().add(details);
                            }
                        }

                        if (jsonObject.has("user_info_required_options")) {
                            // getJSONObject throws JSONException if the value is not an object,
                            // which ends parsing of this row at the catch below.
                            JSONObject j = jsonObject.getJSONObject("user_info_required_options");
                            cityInfo.setFirstNameRequired(j.optString("first_name", "no").equalsIgnoreCase("yes"));
                            cityInfo.setLastNameRequired(j.optString("last_name", "no").equalsIgnoreCase("yes"));
                            cityInfo.setEmailRequired(j.optString("email", "no").equalsIgnoreCase("yes"));
                            cityInfo.setPhoneRequired(j.optString("phone", "no").equalsIgnoreCase("yes"));
                        }

                        if(jsonObject.has("color_codes")){
                            // The second read of color_codes fills the side menu colors, which
                            // stay null when their keys are absent.
                            JSONObject json_object = jsonObject.optJSONObject("color_codes");
                            ColorCode obj = new ColorCode();
                            obj.setSideMenuBgColor(json_object.optString("side_menu_bg_color", null));
                            obj.setSideMenuFontColor(json_object.optString("side_menu_font_color", null));
                            cityInfo.setColorCode(obj);
                        }

                        if(jsonObject.has("city_contact_name")){
                            cityInfo.setCityContactName(jsonObject.optString("city_contact_name", ""));
                        }else{
                            // Null signals that the key is absent, while a present but empty value
                            // gives "".
                            cityInfo.setCityContactName(null);
                        }



                    } catch (JSONException e) {
                        // A JSON error stops parsing of the current row; fields already set on the
                        // CityInfo remain.
                        e.printStackTrace();
                    }


                }
            } while (cursor.moveToNext());
        }


        // Always a one-element list, even when the table is empty or every row failed to parse.
        List<CityInfo> cityInfoList = new ArrayList<>();
        cityInfoList.add(cityInfo);
        cursor.close();
        return cityInfoList;
    }


    /**
     * Parses dashboard_info into the dashboard type preference and static Utils and Constants
     * flags; nothing is returned.
     */
    public void getDashboard_info(Activity activity) {
        String query = "SELECT " + key_dashboard_info + " FROM " + tableName[tb_city];
        final Cursor cursor = getDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(key_dashboard_info)) != null && cursor.getString(cursor.getColumnIndex(key_dashboard_info)).length() > 0) {
                    try {
                        final JSONObject dashboard_info_value = new JSONObject(cursor.getString(cursor.getColumnIndex(key_dashboard_info)));
                        // The dashboard type defaults to 1 when absent.
                        AppPreference.getInstance(UILApplication.application).setDashboardType(dashboard_info_value.optInt("type",1));
                        final String show_menu_button = dashboard_info_value.optString("show_menu_button", "yes");
                        final String show_call_button = dashboard_info_value.optString("show_call_button", "yes");
                        final String show_weather_info = dashboard_info_value.optString("show_weather_info", "yes");
                        final String show_larger_last_two_icons = dashboard_info_value.optString("show_larger_last_two_icons","no");
                        final String show_larger_newsFeed_info = dashboard_info_value.optString("show_on_home","no");
                        final String home_news_fontColor = dashboard_info_value.optString("home_news_fontcolor","");
                        final String overlay_opacity = dashboard_info_value.optString("overlay_opacity","1");
                        // contains("yes") makes any text containing "yes" count as true, and a
                        // missing key uses the defaults given above.
                        Utils.showBottomTwo = show_larger_last_two_icons.contains("yes");
                        Utils.showMenu_bt = show_menu_button.contains("yes");
                        Utils.showCall_bt = show_call_button.contains("yes");
                        Utils.showWeather_info = show_weather_info.contains("yes");
                        Utils.showNewsFeed_info = show_larger_newsFeed_info.contains("yes");

                        // The news font color changes only when a non-empty value parses;
                        // otherwise the previous static value stays.
                        if(!home_news_fontColor.equalsIgnoreCase("")){
                            int RGB = Functions.getParseColor(home_news_fontColor, 0);
                            if (RGB != -1){
                                Constants.newsFeedFontColor = RGB;
                            }
                        }
                        try {
                            // A value that is not a number is logged and falls back to 1.0.
                            Constants.overlay_opacity = Float.parseFloat(overlay_opacity);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Constants.overlay_opacity = 1.0f;
                        }


                    } catch (JSONException e) {
                    }
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
    }

    /**
     * Parses weather_info into one WeatherInfo; later rows overwrite earlier ones, and the list
     * always holds exactly one entry.
     */
    public List<WeatherInfo> getWeatherInfo(final Activity activity) {
        String query = "SELECT " + key_weather_info + " FROM " + tableName[tb_city];
        final Cursor cursor = getDatabase().rawQuery(query, null);
        final WeatherInfo weatherInfo = new WeatherInfo();
        if (cursor != null && cursor.moveToFirst()) {
            do {

                if (cursor.getString(cursor.getColumnIndex(key_weather_info)) != null && cursor.getString(cursor.getColumnIndex(key_weather_info)).length() > 0) {
                    try {
                        final JSONObject weather_info_value = new JSONObject(cursor.getString(cursor.getColumnIndex(key_weather_info)));
                        weatherInfo.setDate(weather_info_value.optString("date"));
                        weatherInfo.setDay(weather_info_value.optString("day"));
                        weatherInfo.setHumidity(weather_info_value.optString("humid"));
                        // The degree sign is appended to the low temperature: "72" becomes "72°",
                        // and a missing value leaves only "°".
                        weatherInfo.setTemp(weather_info_value.optString("temp1_low") + "\u00b0");
                        weatherInfo.setTemp_icon(weather_info_value.optString("weather_image"));
                    } catch (JSONException e) {

                    }
                }
            } while (cursor.moveToNext());


        }

        final List<WeatherInfo> weatherInfoList = new ArrayList<>();
        weatherInfoList.add(weatherInfo);
        if (cursor != null) cursor.close();
        return weatherInfoList;
    }

    /**
     * Reads the first row's restricted_access JSON into a RestrictedAccess. Returns null when
     * there is no row, when the value is null, empty or two characters long, or when it cannot be
     * parsed.
     */
    public RestrictedAccess getRestriction() {
        String query = "SELECT " + key_restricted_access + " FROM " + tableName[tb_city];
        Cursor cursor = getDatabase().rawQuery(query, null);

        RestrictedAccess object = null;

        if (cursor != null && cursor.moveToFirst()) {

            String value = cursor.getString(cursor.getColumnIndex(key_restricted_access));

            // A two-character value, such as {} or [], is treated as no restriction.
            if (value != null && !value.equalsIgnoreCase("") && value.length() != 2) {

                try {
                    final JSONObject jsonObject = new JSONObject(value);
                    object = new RestrictedAccess();

                    object.setCsvFile(jsonObject.optString("csv_file", ""));
                    object.setCsvJsonPath(jsonObject.optString("csv_json_path", ""));
                    object.setBgImage(jsonObject.optString("bg_image", ""));
                    object.setUserName(jsonObject.optString("username", ""));
                    object.setUserNameKeyBoard(jsonObject.optString("username_keyboard", ""));
                    object.setPassword(jsonObject.optString("password", ""));
                    object.setPasswordKeyBoard(jsonObject.optString("password_keyboard", ""));
                    object.setCsvUserField(jsonObject.optString("csv_username_field", ""));
                    object.setCsvPassField(jsonObject.optString("csv_password_field", ""));

                } catch (JSONException e) {
                    // The JSONObject constructor throws before the bean is created, so a parse
                    // failure still returns null.
                    Print.printMessage("DBParser", "getRestriction", e);
                }
            }

        }

        cursor.close();
        return object;
    }


    /**
     * Rewrites each config_city row through replace with the new city JSON, carrying over that
     * row's dashboard and weather JSON. With no row in the table nothing is written.
     */
    public void saveCityInfo(String info_cityInfo) {
        String query = "SELECT * FROM " + tableName[tb_city];
        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {

            do {
                ContentValues row = new ContentValues();
                row.put(key_city_info, info_cityInfo);
                row.put(key_dashboard_info, cursor.getString(cursor.getColumnIndex(key_dashboard_info)));
                row.put(key_weather_info, cursor.getString(cursor.getColumnIndex(key_weather_info)));
                getDatabase().replace(tableName[tb_city], null, row);
            } while (cursor.moveToNext());

        }
    }

    /**
     * Same as saveCityInfo but replacing weather_info and keeping the city and dashboard JSON of
     * each row.
     */
    public void saveWeatherInfo(String weather_Info) {
        String query = "SELECT * FROM " + tableName[tb_city];
        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                ContentValues row = new ContentValues();
                row.put(key_city_info, cursor.getString(cursor.getColumnIndex(key_city_info)));
                row.put(key_dashboard_info, cursor.getString(cursor.getColumnIndex(key_dashboard_info)));
                row.put(key_weather_info, weather_Info);
                getDatabase().replace(tableName[tb_city], null, row);
            } while (cursor.moveToNext());

        }
        if (cursor != null) cursor.close();
    }


    /**
     * Splits the make column on commas with no trimming: "Ford, Honda" gives "Ford" and " Honda".
     * When several rows hold a value, the last non-empty one wins. With none, or on any error, the
     * result is a one-element array holding an empty string.
     */
    public String[] get_MakeList() {
        String[] array = {""};
        String query = "Select make FROM " + tableName[tb_car_detail];
        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_carDetail_make));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
        }
        return array;
    }

    /**
     * List form of get_MakeList with the same rules; nothing found gives a list of one empty
     * string.
     */
    public ArrayList<String> get_MakeListAsStringList() {
        String[] array = {""};
        ArrayList<String> arrayList = new ArrayList<>();
        String query = "Select make FROM " + tableName[tb_car_detail];
        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_carDetail_make));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            int j = array.length;
            for (int i = 0; i < j; i++) {
                arrayList.add(array[i]);
            }
        } catch (Exception ex) {
        }

        return arrayList;
    }

    /**
     * Same as get_MakeListAsStringList, reading the models column.
     */
    public ArrayList<String> get_ModelListAsStringList() {
        String[] array = {""};
        ArrayList<String> arrayList = new ArrayList<>();
        String query = "Select models FROM " + tableName[tb_car_detail];
        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_carDetail_model));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            for (int i = 0, j = array.length; i < j; i++) {
                arrayList.add(array[i]);
            }
        } catch (Exception ex) {
        }

        return arrayList;
    }

    /**
     * Same as get_MakeListAsStringList, reading the colors column.
     */
    public ArrayList<String> get_ColorListAsStringList() {
        String[] array = {""};
        ArrayList<String> arrayList = new ArrayList<>();
        String query = "Select colors FROM " + tableName[tb_car_detail];
        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_carDetail_color));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            for (int i = 0, j = array.length; i < j; i++) {
                arrayList.add(array[i]);
            }
        } catch (Exception ex) {
        }

        return arrayList;
    }

    /**
     * Array form of the model list; nothing found gives a one-element array holding an empty
     * string.
     */
    public String[] get_ModelList() {
        String[] array = {""};
        String query = "Select models FROM " + tableName[tb_car_detail];
        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_carDetail_model));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
        }

        return array;

    }

    /**
     * Array form of the color list, with the same default and the same last-row-wins rule.
     */
    public String[] get_ColorList() {
        String[] array = {""};
        String query = "Select colors FROM " + tableName[tb_car_detail];
        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_carDetail_color));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception ex) {
        }
        return array;
    }

    /**
     * Returns the comma-split permit types of inspection_details, matched on cat_id or, when
     * isSubCategory is true, on sub_cat_id. The id is inserted as a bare literal, so it must be
     * numeric text.
     */
    public String[] getpermitType(String cat_id, boolean isSubCategory) {
        String query = "Select " + key_permitType + " FROM " + tableName[tb_inspection_detail]
                + " WHERE " + key_cat_id + "=" + cat_id;

        if (isSubCategory) {
            query = "Select " + key_permitType + " FROM " + tableName[tb_inspection_detail]
                    + " WHERE sub_cat_id=" + cat_id;
        }

        // Unlike the car lists, this starts as null, so the method returns null when no row holds
        // a value.
        String[] array = null;
        try {
            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_permitType));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        return array;
    }


    /**
     * List form matched on cat_id; when no row holds a value the returned list is empty.
     */
    public ArrayList<String> getpermitTypeAsStringList(String cat_id) {
        String[] array = null;
        ArrayList<String> arrayList = new ArrayList<>();
        String query = "Select " + key_permitType + " FROM " + tableName[tb_inspection_detail]
                + " WHERE " + key_cat_id + "=" + cat_id;

        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_permitType));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            for (int i = 0, j = array.length; i < j; i++) {
                arrayList.add(array[i]);
            }
        } catch (Exception ex) {
        }

        return arrayList;
    }

    /**
     * Same lookup as getpermitType but on the inspection_code column, returning null when nothing
     * is found.
     */
    public String[] getInspectionCode(String cat_id, boolean isSubCategory) {
        String query = "Select " + key_inspectionCode + " FROM " + tableName[tb_inspection_detail]
                + " WHERE " + key_cat_id + "=" + cat_id;
        if (isSubCategory) {
            query = "Select " + key_inspectionCode + " FROM " + tableName[tb_inspection_detail]
                    + " WHERE sub_cat_id=" + cat_id;
        }

        String[] array = null;
        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_inspectionCode));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
        }
        return array;
    }

    /**
     * List form of the inspection codes; the query matches on cat_id, and nothing found gives an
     * empty list.
     */
    public ArrayList<String> getInspectionCodeAsStringList(String cat_id, boolean isSubCategory) {
        String[] array = null;
        ArrayList<String> arrayList = new ArrayList<>();
        String query = "Select " + key_inspectionCode + " FROM " + tableName[tb_inspection_detail]
                + " WHERE " + key_cat_id + "=" + cat_id;

        try {

            Cursor cursor = getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(key_inspectionCode));
                    if (json != null && json.length() > 0) {
                        array = json.toString().split(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (int i = 0, j = array.length; i < j; i++) {
                arrayList.add(array[i]);
            }
        } catch (Exception ex) {
        }

        return arrayList;
    }

    /**
     * Maps html_tabs rows; the id is looked up in lower case as "id". Errors are logged and the
     * tabs read before the failure are returned.
     */
    public List<HtmlTab> getHtmlTabs(String query) {
        List<HtmlTab> htmlTabList = new ArrayList<>();
        try {
            Cursor cursor = getDatabase().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    HtmlTab obj = new HtmlTab();
                    obj.setId(cursor.getString(cursor.getColumnIndex(key_id.toLowerCase())));
                    obj.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                    obj.setCity_id(cursor.getString(cursor.getColumnIndex(key_city_id)));
                    obj.setTitle(cursor.getString(cursor.getColumnIndex(key_title)));
                    obj.setMenu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                    obj.setUrl(cursor.getString(cursor.getColumnIndex(key_url)));
                    obj.setIos_app_url(cursor.getString(cursor.getColumnIndex(key_ios_app_url)));
                    obj.setIos_url(cursor.getString(cursor.getColumnIndex(key_ios_url)));
                    obj.setAndroid_app_url(cursor.getString(cursor.getColumnIndex(key_android_app_url)));
                    obj.setAndroid_url(cursor.getString(cursor.getColumnIndex(key_android_url)));
                    obj.setHtml(cursor.getString(cursor.getColumnIndex(key_html)));
                    obj.setForm_url(cursor.getString(cursor.getColumnIndex(key_form_url)));
                    obj.setOpen_external_browser(cursor.getString(cursor.getColumnIndex(key_open_external_browser)));
                    obj.setIs_cache(cursor.getString(cursor.getColumnIndex(key_is_cache)));
                    obj.setNavigation_type(cursor.getString(cursor.getColumnIndex(key_navigation_type)));
                    obj.setShow_alert(cursor.getString(cursor.getColumnIndex(key_show_alert)));
                    obj.setDevice_id_needed(cursor.getString(cursor.getColumnIndex(key_device_id_needed)));
                    obj.setSort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                    obj.setStatus(cursor.getString(cursor.getColumnIndex(key_status)));
                    obj.setIcon(cursor.getString(cursor.getColumnIndex(key_icon)));
                    htmlTabList.add(obj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Print.printMessage(TAG, "getHtmlTabs", e);
        }
        return htmlTabList;
    }

    /**
     * Returns the position of a tab within the internal-only tabs of a menu, matching id and menu
     * id case-insensitively. With internal tab ids 5, 8 and 9, id "8" gives 1. An id not in the
     * list also gives 0, the same as the first tab.
     */
    public int getHTMlTabIndex_filter(String id, String menu_id) {
        int index = 0;
        List<HtmlTab> array = getHtmlTabs(String.format(getHtmlTabs_internalOnly, menu_id));
        if (array != null && array.size() > 0) {
            int j = array.size();
            for (int i = 0; i < j; i++) {
                HtmlTab tabs = array.get(i);
                if (tabs.getId().equalsIgnoreCase(id) && tabs.getMenu_id().equalsIgnoreCase(menu_id)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    public int removeAll_HtmlTabs() {
        return getDatabase().delete(tableName[tb_html_tabs], null, null);
    }

    /**
     * Reads notice bulletins, appending LIMIT/OFFSET when limit > 0; the id is looked up in lower
     * case as "id".
     */
    public List<NoticeBulletin> getBulletins(String query, int offset, int limit) {
        List<NoticeBulletin> bulletinList = new ArrayList<>();

        if (limit > 0){
            query += " LIMIT " + limit + " OFFSET " + offset;
        }

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                NoticeBulletin bulletin = new NoticeBulletin();
                bulletin.setId(cursor.getString(cursor.getColumnIndex(key_id.toLowerCase())));
                bulletin.setServre_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                bulletin.setCategory_id(cursor.getString(cursor.getColumnIndex(key_category_id)));
                bulletin.setCity_id(cursor.getString(cursor.getColumnIndex(key_city_id)));
                bulletin.setMenu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                bulletin.setTitle(cursor.getString(cursor.getColumnIndex(key_title)));
                bulletin.setTitle_placeholder(cursor.getString(cursor.getColumnIndex(key_title_placeholder)));
                bulletin.setSubtitle(cursor.getString(cursor.getColumnIndex(key_subtitle)));
                bulletin.setSubtitle_placeholder(cursor.getString(cursor.getColumnIndex(key_subtitle_placeholder)));
                bulletin.setHtml_short_description(cursor.getString(cursor.getColumnIndex(key_html_short_description)));
                bulletin.setHtml_description(cursor.getString(cursor.getColumnIndex(key_html_description)));
                bulletin.setSort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                bulletin.setDate_timestamp(cursor.getString(cursor.getColumnIndex(key_date_timestamp)));
                bulletin.setNotice_id(cursor.getString(cursor.getColumnIndex(key_notice_id)));
                bulletinList.add(bulletin);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return bulletinList;
    }

    /**
     * Maps notice categories, including the show-in-segment flag text.
     */
    public List<NoticeCategory> getNoticeCategories(String query) {
        List<NoticeCategory> noticeList = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {

                NoticeCategory cat = new NoticeCategory();
                cat.setId(cursor.getString(cursor.getColumnIndex(key_id.toLowerCase())));
                cat.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));
                cat.setCity_id(cursor.getString(cursor.getColumnIndex(key_city_id)));
                cat.setMenu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                cat.setName(cursor.getString(cursor.getColumnIndex(key_name)));
                cat.setSort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                cat.setNotice_cat_id(cursor.getString(cursor.getColumnIndex(key_notice_cat_id)));
                cat.setShow_categories_in_segment(cursor.getString(cursor.getColumnIndex(key_show_categories_in_segment)));
                noticeList.add(cat);

            } while (cursor.moveToNext());

        }

        cursor.close();
        return noticeList;
    }

    /**
     * Reads people objects, appending LIMIT/OFFSET when limit > 0.
     */
    public List<PeopleObject> getPeopleObj(String query, int offset, int limit) {
        List<PeopleObject> list = new ArrayList<>();

        if (limit > 0)
            query += " LIMIT " + limit + " OFFSET " + offset;

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {

                PeopleObject object = new PeopleObject();
                object.setId(cursor.getString(cursor.getColumnIndex(key_id.toLowerCase())));
                object.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));

                object.setCity_id(cursor.getString(cursor.getColumnIndex(key_city_id)));
                object.setMenu_id(cursor.getString(cursor.getColumnIndex(key_menu_id)));
                object.setName(cursor.getString(cursor.getColumnIndex(key_name)));
                object.setImage(cursor.getString(cursor.getColumnIndex(key_image)));
                object.setAge(cursor.getString(cursor.getColumnIndex(key_age)));
                object.setGender(cursor.getString(cursor.getColumnIndex(key_gender)));
                object.setRace(cursor.getString(cursor.getColumnIndex(key_race)));
                object.setBody(cursor.getString(cursor.getColumnIndex(key_body)));
                object.setShow_argb(cursor.getString(cursor.getColumnIndex(key_show_argb)));
                object.setSort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));
                object.setPeople_id(cursor.getString(cursor.getColumnIndex(key_people_id)));


                list.add(object);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Reads the detail rows of people objects, normally selected by po_id through
     * getPeople_detail.
     */
    public List<PeopleObjDetail> getPeopleDetail(String query) {
        List<PeopleObjDetail> list = new ArrayList<>();

        Cursor cursor = getDatabase().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {

                PeopleObjDetail object = new PeopleObjDetail();
                object.setId(cursor.getString(cursor.getColumnIndex(key_id.toLowerCase())));
                object.setServer_id(cursor.getString(cursor.getColumnIndex(key_server_id)));

                object.setPo_id(cursor.getString(cursor.getColumnIndex(key_po_id)));
                object.setCity_id(cursor.getString(cursor.getColumnIndex(key_city_id)));
                object.setName(cursor.getString(cursor.getColumnIndex(key_name)));
                object.setDescription(cursor.getString(cursor.getColumnIndex(key_description)));
                object.setSort_order(cursor.getString(cursor.getColumnIndex(key_sort_order)));

                list.add(object);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * These four calls each empty a whole table and return the number of rows deleted.
     */
    public int removeNoticeBulletin() {
        return getDatabase().delete(tableName[tb_notice_bulletin], null, null);
    }

    public int removeNoticeCategory() {
        return getDatabase().delete(tableName[tb_notice_bulletin_category], null, null);
    }

    public int removePeopleObj() {
        return getDatabase().delete(tableName[tb_people_objects], null, null);
    }

    public int removePeopleDetail() {
        return getDatabase().delete(tableName[tb_people_objects_details], null, null);
    }

    /**
     * Maps state rows; any error is swallowed and the states read so far are returned.
     */
    public ArrayList<US_State> get_USStateList(String query) {

        ArrayList<US_State> stateArrayList = new ArrayList<>();
        try {
            Cursor cursor = getDatabase().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    US_State state = new US_State();
                    state.setId(cursor.getInt(cursor.getColumnIndex(Key_USState_Id)));
                    state.setState_short(cursor.getString(cursor.getColumnIndex(Key_USState_Short)));
                    state.setState_long(cursor.getString(cursor.getColumnIndex(Key_USState_Long)));
                    stateArrayList.add(state);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {

        }
        return stateArrayList;

    }

    /**
     * True when rai_category has a login_required column. The result starts as true, so a failing
     * query or a missing result row also answers true; only a count of zero gives false.
     */
    public boolean isRAILoginRequiredColExist() {
        boolean result = true;
        try {

            Cursor cursor = getDatabase().rawQuery(checkIsExistLoginRequired, null);

            if (cursor != null && cursor.moveToFirst()) {

                int count = cursor.getInt(cursor.getColumnIndex("CNTREC"));

                if (count > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            cursor.close();

        } catch (Exception ex) {
            Print.printMessage(ex);
        }
        return result;
    }
}
