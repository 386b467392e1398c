/*
 * Keeps the app's persistent state in one private SharedPreferences file: on/off flags, counters,
 * login and session data, half-filled report form fields, and lists or objects stored as Gson JSON
 * text. Callers use one shared instance from getInstance, so every screen reads and writes the
 * same file. Many public methods are thin pairs over the private typed helpers near the end, which
 * catch write exceptions and log them. Other methods write several keys in one Editor so the group
 * is applied together. A few methods combine keys, such as isUserLogin, which checks a stored flag
 * against session data chosen by the stored login type.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.GetIncodeSiteSettingsAPIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.Commender;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.beans.MenuSerializerAdapter;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.beans.Offender;
import com.my.city.app.beans.Victim;
import com.my.city.app.beans.Witness;
import com.my.city.app.utilitybilling.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton front for the preferences file; the static pref field holds the only instance created
 * through getInstance.
 */
public class AppPreference {
    /**
     * The string values of these constants are the keys written to disk, so changing one makes
     * data saved under the old value unreadable through this class.
     */
    private static final String KEY_MY_REPORT = "MyReport";
    private static final String KEY_MY_REPORT_TIMESTAMP = "myreport_timestamp";
    private static final String KEY_APP_TOKEN = "appToken";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_SESSION_DATA = "session_data";
    private static final String KEY_STORE_ID = "store_id";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_INCODE_SITE_SETTINGS = "incode_site_settings";
    private static final String KEY_WASTE_ACCOUNTS = "waste_accounts";

    private static final String KEY_UB_ACCOUNTS = "ub_accounts";
    private static final String KEY_TERMINATION_KEY = "terminationKey";
    private static final String KEY_IS_BIOMETRIC_SESSION_VALID = "is_biometric_session_valid";
    private static final String KEY_RESTRICTIONS = "restrictions";
    private static final String KEY_FILTERED_ISSUE_TYPE_IDS = "filtered_issue_type_ids";
    private static final String KEY_CITY_NAME = "city_name";
    private static final String KEY_LOGIN_USER_INFO = "login_user_info";
    private static final String KEY_IS_USER_LOGIN = "is_user_login";
    private static final String KEY_IS_APP_USE_AS_GUEST = "is_app_use_as_guest";
    private static final String KEY_LOGIN_BANNER_SHOW_COUNT = "login_banner_show_count";
    private static final String KEY_CACHED_WASTE_ACCOUNT = "cached_waste_account";
    private static final String KEY_IS_UI_UPDATE_PENDING = "is_ui_update_pending";
    private static final String KEY_IS_OFFLINE_STORING_ENABLE = "isOfflineStoringEnable";
    private static final String KEY_IS_CITY_LOCATION_REQUIRED = "is_city_location_required";
    private static final String KEY_APP_OPEN = "APP_OPEN";
    private static String TAG = "AppPreference";
    private static final String KEY_FIRST_TIME_OPEN_APP = "FIRST_TIME_OPEN_APP";
    private static final String KEY_FIRST_TIME_SIGN_IN = "FIRST_TIME_SIGN_IN";
    private static final String KEY_LOGGED_IN_FROM_REGISTER = "LOGGED_IN_FROM_REGISTER";
    private static final String KEY_MULTIPLE_ACCOUNT_SELECTED_OPTIONS = "MULTIPLE_ACCOUNT_SELECTED_OPTIONS";
    private static final String KEY_SHOULD_GENERATE_KEY_BIOMETRIC = "SHOULD_GENERATE_KEY_BIOMETRIC";
    private static final String KEY_DB_API_TIMESTAMP = "DB_API_TIMESTAMP";
    private static final String KEY_DB_DOWNLOAD_STATUS = "DB_DOWNLOAD_STATUS";
    private static final String KEY_NOTIFICATION_LIST = "notificatino_list";
    private static final String KEY_APP_UPDATE_STATUS = "APP_UPDATE_STATUS";
    private static final String KEY_SAVE_NEW_KML_FILE = "SAVE_NEW_KMLFILE";
    private static final String KEY_HAVE_CREDENTIAL = "HAVE_CREDENTIAL";
    private static final String KEY_SAVE_UNREAD_NOTIFICATION_COUNT = "SAVE_UNREAD_NOTIFICATION_COUNT";
    private static final String KEY_INSPECTION_TIME = "INSPECTION_TIME";
    private static final String KEY_PERMIT_NUMBER = "PERMIT_NUMBER";
    private static final String KEY_PERMITTYPE_POSITION = "PERMITTYPE_POSITION";
    private static final String KEY_PERMIT_TYPE = "PERMIT_TYPE";
    private static final String KEY_INSPECTIONCODE_POSITION = "INSPECTIONCODE_POSITION";
    private static final String KEY_INSPECTION_CODE = "INSPECTION_CODE";
    private static final String KEY_INSPECTION_STREET = "INSPECTION_STREET";
    private static final String KEY_INSPECTION_CROSS = "INSPECTION_CROSS";
    private static final String KEY_RAI_LOC_RADIO = "RAI_LOC_RADIO";
    private static final String KEY_RAI_STREET_ADD = "RAI_STREET_ADD";
    private static final String KEY_RAI_CROSS_STREET = "RAI_CROSS_STREET";
    private static final String KEY_RAI_POLE_NUMBER = "RAI_POLE_NUMBER";
    private static final String KEY_RAI_LATITUDE = "RAI_LATITUDE";
    private static final String KEY_RAI_LONGITUDE = "RAI_LONGITUDE";
    private static final String KEY_RAI_ZIP = "RAI_ZIP";
    private static final String KEY_RAI_STATE = "RAI_STATE";
    private static final String KEY_RAI_CITY = "RAI_CITY";
    private static final String KEY_CITY_ID = "CITYID";
    /**
     * Prefix keys ending in an underscore get an index appended, so vehicle 2's number is stored
     * under "VEHICLE_NUMBER_2" and each vehicle slot has its own seven keys.
     */
    private static final String KEY_VEHICLE_NUMBER_ = "VEHICLE_NUMBER_";
    private static final String KEY_VEHICLE_MAKER_POS_ = "VEHICLE_MAKER_POS_";
    private static final String KEY_VEHICLE_MAKER_ = "VEHICLE_MAKER_";
    private static final String KEY_VEHICLE_MODEL_POS_ = "VEHICLE_MODEL_POS_";
    private static final String KEY_VEHICLE_MODEL_ = "VEHICLE_MODEL_";
    private static final String KEY_VEHICLE_COLOR_POS_ = "VEHICLE_COLOR_POS_";
    private static final String KEY_VEHICLE_COLOR_ = "VEHICLE_COLOR_";
    /**
     * Shortcut menus are stored under this prefix plus the slot index taken from
     * KEY_SHORTCUT_COUNTER, for example "SHORTCUT_MENU_0" for the first one saved.
     */
    private static final String KEY_SHORTCUT_MENU_ = "SHORTCUT_MENU_";
    private static final String KEY_SHORTCUT_COUNTER = "SHORTCUT_COUNTER";
    private static final String KEY_SHOW_VIEW_COMMENTS = "SHOWVIEW_COMMENTS";
    private static final String KEY_SHOW_OPINION_TUTOR = "SHOW_OPINION_TUTOR";
    private static final String KEY_ONP_STREET_ADD = "ONP_STREET_ADD";
    private static final String KEY_SHOW_POST_COMMENTS = "SHOWPOST_COMMENTS";
    /**
     * Combined with a station id in savePunched and getPunched, giving one integer per station.
     */
    private static final String KEY_PUNCHED = "Punched_";
    /**
     * Combined with a caller-supplied key in getSmiley and removeSmiley.
     */
    private static final String KEY_SMILEY_ = "SMILEY_";
    private static final String KEY_UNION_LOGIN = "UNION_LOGIN";
    private static final String KEY_DASHBOARD_TYPE = "DASHBOARD_TYPE";
    private static final String KEY_DB_VERSION = "DB_VERSION";
    private static final String KEY_GET_REPORTS_DATA = "GET_REPORTS_DATA";
    private static final String KEY_OFFENDER = "offender";
    private static final String KEY_VICTIM = "victim";
    private static final String KEY_WITNESS = "witness";
    private static final String KEY_COMMENDER = "commender";
    private static final String KEY_FORM_DATA = "form_data";
    private static final String KEY_ONP_CROSS_STREET = "ONP_CROSS_STREET";
    private static final String KEY_ONP_LATITUDE = "ONP_LATITUDE";
    private static final String KEY_ONP_LONGITUDE = "ONP_LONGITUDE";
    private static final String KEY_ONP_ZIP = "ONP_ZIP";
    private static final String KEY_ONP_STATE = "ONP_STATE";
    private static final String KEY_ONP_CITY = "ONP_CITY";
    private static final String KEY_ONP_DATE = "ONP_DATE";
    private static final String KEY_ONP_VEHICLE_NUMBER = "ONP_VEHICLE_NUMBER";
    private static final String KEY_ONP_VEHICLE_MAKER_POS = "ONP_VEHICLE_MAKER_POS";
    private static final String KEY_ONP_VEHICLE_MAKER = "ONP_VEHICLE_MAKER";
    private static final String KEY_ONP_VEHICLE_MODEL_POS = "ONP_VEHICLE_MODEL_POS";
    private static final String KEY_ONP_VEHICLE_MODEL = "ONP_VEHICLE_MODEL";
    private static final String KEY_ONP_VEHICLE_COLOR_POS = "ONP_VEHICLE_COLOR_POS";
    private static final String KEY_ONP_VEHICLE_COLOR = "ONP_VEHICLE_COLOR";
    private static final String KEY_ONP_VEHICLE_STATE_POS = "ONP_VEHICLE_STATE_POS";
    private static final String KEY_ONP_VEHICLE_STATE = "ONP_VEHICLE_STATE";
    private static final String KEY_ONP_VIN = "ONP_VIN";
    private static final String KEY_WEB_SESSION = "web_session";
    private static final String KEY_WEB_LOGIN_REQUIRED = "webLoginRequired";
    private static final String KEY_APIS_LOCALDATA = "APIS_LOCALDATA";
    private static final String KEY_USER_INFO_REQUIRED = "user_info_required";
    /**
     * Latitude and longitude are stored as decimal text, not as float or double preferences, and
     * parsed back in getUserLastLocation.
     */
    private static final String KEY_LATITUDE = "lat";
    private static final String KEY_LONGITUDE = "lng";
    private static final String KEY_BUSINESS_CATEGORY_BG = "BUSINESS_CATEGORY_BG";
    private static final String KEY_LOGIN_ON_LOAD = "ONE_TIME_LOGIN_DIALOG";
    private static final String KEY_MAP_THIRD_PARTY_TYPE = "mapThirdPartyType";
    private static final String KEY_MAP_THIRD_PARTY_SERVICES = "mapThirdPartyServices";

    private static final String KEY_LOGOUT_TIMESTAMP = "logout_timestamp";




    /**
     * Name of the preferences file opened by the constructor; all keys in this class live in this
     * single file.
     */
    final String pref_name = "com.mycity_preference";
    /**
     * Lazily created shared instance; it stays null until the first getInstance call.
     */
    private static AppPreference pref;
    private SharedPreferences preferences;
    /**
     * Context from the first getInstance call, used only by getCityName to read the app name
     * string resource as a fallback.
     */
    private Context mContext;

    /**
     * Private so instances come only from getInstance; opens the file in MODE_PRIVATE, so only
     * this app can read it.
     */
    private AppPreference(Context mContext) {
        this.preferences = mContext.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        this.mContext = mContext;

    }


    /**
     * Creates the instance on the first call only; later calls ignore their Context argument and
     * return the object built with the first one.
     */
    public static AppPreference getInstance(Context mContext) {
        if (pref == null) {
            pref = new AppPreference(mContext);
        }
        return pref;
    }

    /**
     * Reads true on a fresh install until setFirstTimeOpenApp(false) is stored.
     */
    public boolean isFirstTimeOpenApp() {
        return getBoolean(KEY_FIRST_TIME_OPEN_APP, true);
    }

    public void setFirstTimeOpenApp(boolean value) {
        setBoolean(KEY_FIRST_TIME_OPEN_APP, value);
    }

    /**
     * Like isFirstTimeOpenApp, defaults to true when the flag was never written.
     */
    public boolean isFirstTimeSignIn() {
        return getBoolean(KEY_FIRST_TIME_SIGN_IN, true);
    }

    public void setFirstTimeSignIn(boolean value) {
        setBoolean(KEY_FIRST_TIME_SIGN_IN, value);
    }

    public boolean isLoggedInFromRegister() {
        return getBoolean(KEY_LOGGED_IN_FROM_REGISTER, false);
    }

    public void setLoggedInFromRegister(boolean value) {
        setBoolean(KEY_LOGGED_IN_FROM_REGISTER, value);
    }

    /**
     * Returns a new empty LinkedHashSet when no set was saved, so callers never get null from
     * here.
     */
    public Set<String> getMultipleAccountLinkingOptions() {
        return getStringSet(KEY_MULTIPLE_ACCOUNT_SELECTED_OPTIONS);
    }

    public void setMultipleAccountLinkingOptions(Set<String> option) {
        setStringSet(KEY_MULTIPLE_ACCOUNT_SELECTED_OPTIONS, option);
    }

    public void setShouldGenerateKeyForBiometric(boolean value) {
        setBoolean(KEY_SHOULD_GENERATE_KEY_BIOMETRIC, value);
    }

    /**
     * Defaults to true, so a key is requested until setShouldGenerateKeyForBiometric(false) has
     * been stored.
     */
    public boolean shouldGenerateKeyForBiometric() {
        return getBoolean(KEY_SHOULD_GENERATE_KEY_BIOMETRIC, true);
    }

    /**
     * Writes the flag that getLoginOnLoad reads; getLoginOnLoad returns true until this has stored
     * false.
     */
    public void oneTimeLoginDialog(boolean value) {
        setBoolean(KEY_LOGIN_ON_LOAD, value);
    }

    public boolean getLoginOnLoad() {
        return getBoolean(KEY_LOGIN_ON_LOAD, true);
    }

    /**
     * Wraps a new empty JSONObject in a UserInfo, applies the four setters, then saves whatever
     * userInfo.getData() returns through saveUserData. It then sets KEY_HAVE_CREDENTIAL, which
     * hasUserInfoForDefaultLoginType and isUserLogin for login type "0" both require.
     */
    public void saveUserInfoForDefaultLoginType(String firstName, String lastName, String email, String phone_no) {
        JSONObject _dataJson = new JSONObject();
        UserInfo userInfo = new UserInfo();
        userInfo.setData(_dataJson);
        userInfo.setEmail(email);
        userInfo.setFirstName(firstName);
        userInfo.setLastName(lastName);
        userInfo.setPhoneNumber(phone_no);

        saveUserData(userInfo.getData());
        setBoolean(KEY_HAVE_CREDENTIAL, true);
    }

    /**
     * True only when stored user data parses to a UserInfo, all four fields are non-null and the
     * credential flag is set. Empty strings pass this null check; validateUserInfo is the stricter
     * content check.
     */
    public boolean hasUserInfoForDefaultLoginType() {
        UserInfo userInfo = getUserData();
        if (userInfo != null) {
            boolean haveCredentials = getBoolean(KEY_HAVE_CREDENTIAL, false);
            return userInfo.getFirstName() != null
                    && userInfo.getLastName() != null
                    && userInfo.getEmail() != null
                    && userInfo.getPhoneNumber() != null
                    && haveCredentials;
        }
        return false;
    }

    /**
     * Stores the fixed value 1; getNewKmlFile returns 0 until this runs, and this class offers no
     * method to reset it.
     */
    public void setNewKmlFile() {
        setInt(KEY_SAVE_NEW_KML_FILE, 1);
    }

    public int getNewKmlFile() {
        return getInt(KEY_SAVE_NEW_KML_FILE, 0);
    }

    public void setUnreadNotificaitonCount(int value) {
        setInt(KEY_SAVE_UNREAD_NOTIFICATION_COUNT, value);
    }

    public int getUnreadNotificationCount() {
        return getInt(KEY_SAVE_UNREAD_NOTIFICATION_COUNT, 0);
    }

    /**
     * After removal, getUnreadNotificationCount falls back to 0.
     */
    public void removeUnreadNotificationCount() {
        removeKey(KEY_SAVE_UNREAD_NOTIFICATION_COUNT);
    }

    public boolean haveCredential() {
        return getBoolean(KEY_HAVE_CREDENTIAL, false);
    }

    /**
     * Removes only the credential flag, so haveCredential, hasUserInfoForDefaultLoginType and
     * isUserLogin for login type "0" turn false while the stored user data stays.
     */
    public void deleteLogInCredit() {
        removeKey(KEY_HAVE_CREDENTIAL);
    }

    public void saveDBApiTimestamp(String timestamp) {
        setString(KEY_DB_API_TIMESTAMP, timestamp);
    }

    /**
     * Returns the text "0" rather than null when no timestamp was saved.
     */
    public String getDBApiTimestamp() {
        return getString(KEY_DB_API_TIMESTAMP, "0");
    }

    public void saveDBDownloadStatus(boolean in_progress) {
        setBoolean(KEY_DB_DOWNLOAD_STATUS, in_progress);
    }

    public boolean getDBDownloadStatus() {
        return getBoolean(KEY_DB_DOWNLOAD_STATUS, false);
    }

    public void saveAppUpdateStatus(boolean in_progress) {
        setBoolean(KEY_APP_UPDATE_STATUS, in_progress);
    }

    public boolean getAppUpdateStatus() {
        return getBoolean(KEY_APP_UPDATE_STATUS, false);
    }

    /**
     * Clears the timestamp and the download flag in one edit, so afterwards getDBApiTimestamp
     * returns "0" and getDBDownloadStatus returns false.
     */
    public void removeDBApiTimestamp() {
        removeKey(KEY_DB_API_TIMESTAMP, KEY_DB_DOWNLOAD_STATUS);
    }

    /**
     * Writes all nine location fields in one Editor and one apply, so the group is updated
     * together. Passing null for a string argument removes that key in SharedPreferences, and the
     * getter then returns its default for it.
     */
    public void saveLocation(boolean rai_loc_radio, String rai_street_add,
                             String rai_cross_street, String rai_pole_number,
                             String rai_latitude, String rai_longitude,
                             String rai_city, String rai_state, String rai_zip) {
        Editor editor = preferences.edit();
        editor.putBoolean(KEY_RAI_LOC_RADIO, rai_loc_radio);
        editor.putString(KEY_RAI_STREET_ADD, rai_street_add);
        editor.putString(KEY_RAI_CROSS_STREET, rai_cross_street);
        editor.putString(KEY_RAI_POLE_NUMBER, rai_pole_number);
        editor.putString(KEY_RAI_LATITUDE, rai_latitude);
        editor.putString(KEY_RAI_LONGITUDE, rai_longitude);
        editor.putString(KEY_RAI_ZIP, rai_zip);
        editor.putString(KEY_RAI_STATE, rai_state);
        editor.putString(KEY_RAI_CITY, rai_city);
        editor.apply();
    }

    /**
     * Packs the saved fields into a fixed-position array that callers index by number: 0 radio
     * flag as "true" or "false", 1 street, 2 cross street, 3 pole number, 4 latitude, 5 longitude,
     * 6 city, 7 state, 8 zip. Coordinates default to "0" and the other text fields to "" when
     * never saved.
     */
    public String[] getRAILocationDATA() {
        String[] rai_location = new String[9];
        rai_location[0] = "" + getBoolean(KEY_RAI_LOC_RADIO, false);
        rai_location[1] = getString(KEY_RAI_STREET_ADD, "");
        rai_location[2] = getString(KEY_RAI_CROSS_STREET, "");
        rai_location[3] = getString(KEY_RAI_POLE_NUMBER, "");
        rai_location[4] = getString(KEY_RAI_LATITUDE, "0");
        rai_location[5] = getString(KEY_RAI_LONGITUDE, "0");
        rai_location[6] = getString(KEY_RAI_CITY, "");
        rai_location[7] = getString(KEY_RAI_STATE, "");
        rai_location[8] = getString(KEY_RAI_ZIP, "");
        return rai_location;
    }

    /**
     * Removes the same nine keys saveLocation writes, in one apply, so getRAILocationDATA
     * afterwards returns only defaults.
     */
    public void removeLocationForm() {
        removeKey(KEY_RAI_LOC_RADIO, KEY_RAI_STREET_ADD, KEY_RAI_CROSS_STREET,
                KEY_RAI_POLE_NUMBER, KEY_RAI_LATITUDE, KEY_RAI_LONGITUDE,
                KEY_RAI_ZIP, KEY_RAI_STATE, KEY_RAI_CITY);
    }

    /**
     * Same grouped-write pattern as saveLocation, but with seven fields and no radio flag or pole
     * number.
     */
    public void saveONPLocation(String onp_street_add,
                                String onp_cross_street,
                                String onp_latitude, String onp_longitude,
                                String onp_city, String onp_state, String onp_zip) {
        Editor editor = preferences.edit();
        editor.putString(KEY_ONP_STREET_ADD, onp_street_add);
        editor.putString(KEY_ONP_CROSS_STREET, onp_cross_street);
        editor.putString(KEY_ONP_LATITUDE, onp_latitude);
        editor.putString(KEY_ONP_LONGITUDE, onp_longitude);
        editor.putString(KEY_ONP_ZIP, onp_zip);
        editor.putString(KEY_ONP_STATE, onp_state);
        editor.putString(KEY_ONP_CITY, onp_city);
        editor.apply();
    }

    /**
     * Array positions: 0 street, 1 cross street, 2 latitude, 3 longitude, 4 city, 5 state, 6 zip;
     * coordinates default to "0" and the rest to "".
     */
    public String[] getONPLocationData() {
        String[] onp_location = new String[7];
        onp_location[0] = getString(KEY_ONP_STREET_ADD, "");
        onp_location[1] = getString(KEY_ONP_CROSS_STREET, "");
        onp_location[2] = getString(KEY_ONP_LATITUDE, "0");
        onp_location[3] = getString(KEY_ONP_LONGITUDE, "0");
        onp_location[4] = getString(KEY_ONP_CITY, "");
        onp_location[5] = getString(KEY_ONP_STATE, "");
        onp_location[6] = getString(KEY_ONP_ZIP, "");
        return onp_location;
    }

    public void removeONPForm() {
        removeKey(KEY_ONP_STREET_ADD, KEY_ONP_CROSS_STREET, KEY_ONP_LATITUDE,
                KEY_ONP_LONGITUDE, KEY_ONP_ZIP, KEY_ONP_STATE, KEY_ONP_CITY);
    }

    /**
     * The two position arguments are stored as ints beside their matching text values, so a caller
     * can restore both a list position and its label.
     */
    public void saveInspection(String inspection_time, String permit_number,
                               int permit_type_position, String permit_type,
                               int inspection_code_position, String inspection_code,
                               String inspection_street_add,
                               String inspection_cross_street) {

        Editor editor = preferences.edit();
        editor.putString(KEY_INSPECTION_TIME, inspection_time);
        editor.putString(KEY_PERMIT_NUMBER, permit_number);
        editor.putInt(KEY_PERMITTYPE_POSITION, permit_type_position);
        editor.putString(KEY_PERMIT_TYPE, permit_type);
        editor.putInt(KEY_INSPECTIONCODE_POSITION, inspection_code_position);
        editor.putString(KEY_INSPECTION_CODE, inspection_code);
        editor.putString(KEY_INSPECTION_STREET, inspection_street_add);
        editor.putString(KEY_INSPECTION_CROSS, inspection_cross_street);
        editor.apply();
    }

    /**
     * Positions: 0 time (default "PM"), 1 permit number, 2 permit type position, 3 permit type, 4
     * inspection code position, 5 inspection code, 6 street, 7 cross street. Unsaved positions
     * come back as the text "-1", for example inspection_data[2] is "-1" before any saveInspection
     * call.
     */
    public String[] getRAIInspectionData() {
        String[] inspection_data = new String[8];
        inspection_data[0] = getString(KEY_INSPECTION_TIME, "PM");
        inspection_data[1] = getString(KEY_PERMIT_NUMBER, "");
        inspection_data[2] = "" + (getInt(KEY_PERMITTYPE_POSITION, -1));
        inspection_data[3] = getString(KEY_PERMIT_TYPE, "");
        inspection_data[4] = "" + (getInt(KEY_INSPECTIONCODE_POSITION, -1));
        inspection_data[5] = getString(KEY_INSPECTION_CODE, "");
        inspection_data[6] = getString(KEY_INSPECTION_STREET, "");
        inspection_data[7] = getString(KEY_INSPECTION_CROSS, "");
        return inspection_data;
    }

    public void removeInspectionForm() {
        removeKey(KEY_INSPECTION_TIME, KEY_PERMIT_NUMBER,
                KEY_PERMITTYPE_POSITION, KEY_PERMIT_TYPE, KEY_INSPECTIONCODE_POSITION,
                KEY_INSPECTION_CODE, KEY_INSPECTION_STREET, KEY_INSPECTION_CROSS);
    }

    /**
     * vehicle_num becomes the key suffix, so saveVehicleData(2, ...) writes "VEHICLE_NUMBER_2",
     * "VEHICLE_MAKER_POS_2" and so on, leaving other vehicle slots untouched.
     */
    public void saveVehicleData(int vehicle_num, String vehicle_number,
                                int vehicle_maker_id, String vehicle_maker,
                                int vehicle_model_id, String vehicle_model,
                                int vehicle_color_id, String vehicle_color) {
        Editor editor = preferences.edit();
        editor.putString(KEY_VEHICLE_NUMBER_ + vehicle_num, vehicle_number);
        editor.putInt(KEY_VEHICLE_MAKER_POS_ + vehicle_num, vehicle_maker_id);
        editor.putString(KEY_VEHICLE_MAKER_ + vehicle_num, vehicle_maker);
        editor.putInt(KEY_VEHICLE_MODEL_POS_ + vehicle_num, vehicle_model_id);
        editor.putString(KEY_VEHICLE_MODEL_ + vehicle_num, vehicle_model);
        editor.putInt(KEY_VEHICLE_COLOR_POS_ + vehicle_num, vehicle_color_id);
        editor.putString(KEY_VEHICLE_COLOR_ + vehicle_num, vehicle_color);
        editor.apply();
    }

    /**
     * Seven entries for the given slot: 0 number, 1 maker position, 2 maker, 3 model position, 4
     * model, 5 color position, 6 color. Positions default to "-1" and text to "".
     */
    public String[] getRAIVehicleData(int vehicle_num) {
        String[] vehicle = new String[7];
        vehicle[0] = getString(KEY_VEHICLE_NUMBER_ + vehicle_num, "");
        vehicle[1] = "" + (getInt(KEY_VEHICLE_MAKER_POS_ + vehicle_num, -1));
        vehicle[2] = getString(KEY_VEHICLE_MAKER_ + vehicle_num, "");
        vehicle[3] = "" + (getInt(KEY_VEHICLE_MODEL_POS_ + vehicle_num, -1));
        vehicle[4] = getString(KEY_VEHICLE_MODEL_ + vehicle_num, "");
        vehicle[5] = "" + (getInt(KEY_VEHICLE_COLOR_POS_ + vehicle_num, -1));
        vehicle[6] = getString(KEY_VEHICLE_COLOR_ + vehicle_num, "");
        return vehicle;
    }

    /**
     * The local flag starts true and becomes false if any of the seven keys for this slot is
     * absent, so the result is true only when all seven exist. After saveVehicleData(1, ...) it
     * returns true for slot 1; after removeVehicleForm(1) it returns false.
     */
    public boolean hasRAIVehicleData(int vehicle_num) {
        boolean empty = true;
        try {
            if (!preferences.contains(KEY_VEHICLE_NUMBER_ + vehicle_num)
                    || !preferences.contains(KEY_VEHICLE_MAKER_POS_ + vehicle_num)
                    || !preferences.contains(KEY_VEHICLE_MAKER_ + vehicle_num)
                    || !preferences.contains(KEY_VEHICLE_MODEL_POS_ + vehicle_num)
                    || !preferences.contains(KEY_VEHICLE_MODEL_ + vehicle_num)
                    || !preferences.contains(KEY_VEHICLE_COLOR_POS_ + vehicle_num)
                    || !preferences.contains(KEY_VEHICLE_COLOR_ + vehicle_num)) {
                empty = false;
            }
        } catch (Exception e) {

        }
        return empty;
    }

    /**
     * Removes the seven keys for one slot in a single apply; other slots keep their data.
     */
    public void removeVehicleForm(int vehicle_num) {
        removeKey(KEY_VEHICLE_NUMBER_ + vehicle_num,
                KEY_VEHICLE_MAKER_POS_ + vehicle_num, KEY_VEHICLE_MAKER_ + vehicle_num,
                KEY_VEHICLE_MODEL_POS_ + vehicle_num, KEY_VEHICLE_MODEL_ + vehicle_num,
                KEY_VEHICLE_COLOR_POS_ + vehicle_num, KEY_VEHICLE_COLOR_ + vehicle_num);
    }

    /**
     * Reads the counter (-1 when absent) and adds one, so the first shortcut gets slot 0 and the
     * next slot 1. The index is set on menu.shortcutMenu_no before serializing, so the stored JSON
     * carries its own slot number. The counter and the JSON go in the same apply. The next call
     * sees the new counter because apply updates the in-memory values at once.
     */
    void saveShortcutInstance(Menus menu) {
        Editor editor = preferences.edit();
        int index = preferences.getInt(KEY_SHORTCUT_COUNTER, -1) + 1;
        editor.putInt(KEY_SHORTCUT_COUNTER, index);
        Gson gson = new GsonBuilder().registerTypeAdapter(Menus.class,
                new MenuSerializerAdapter()).create();
        menu.shortcutMenu_no = index;
        editor.putString(KEY_SHORTCUT_MENU_ + index, gson.toJson(menu));
        editor.apply();
    }

    /**
     * Returns the highest slot index written so far, or -1 when none, so valid slots for
     * getShortcut run from 0 to this value.
     */
    public int getShortcutCounter() {
        return preferences.getInt(KEY_SHORTCUT_COUNTER, -1);
    }

    /**
     * Returns null when the slot was never written or holds an empty string; otherwise it
     * deserializes the JSON with a plain Gson instance.
     */
    public Menus getShortcut(int counter) {
        String strShortcut = preferences.getString(KEY_SHORTCUT_MENU_ + counter, "");
        Gson gson = new Gson();
        if (strShortcut != null && !strShortcut.equalsIgnoreCase("")) {
            return gson.fromJson(strShortcut, Menus.class);
        }
        return null;
    }

    public void savePunched(String stationId, int key) {
        setInt(KEY_PUNCHED + stationId, key);
    }

    /**
     * currentKey is returned when nothing was saved for this station, so the caller chooses the
     * fallback.
     */
    public int getPunched(String stationId, int currentKey) {
        return getInt(KEY_PUNCHED + stationId, currentKey);
    }

    /**
     * Returns 0 when nothing is stored for that key.
     */
    public int getSmiley(String key) {
        return getInt(KEY_SMILEY_ + key, 0);
    }

    public void removeSmiley(String key) {
        removeKey(KEY_SMILEY_ + key);
    }

    /**
     * Stores the flag that hasLocalData reads; hasLocalData defaults to false.
     */
    public void saveLocalData(boolean doNeedToCacheApi) {
        setBoolean(KEY_APIS_LOCALDATA, doNeedToCacheApi);
    }

    public boolean hasLocalData() {
        return getBoolean(KEY_APIS_LOCALDATA, false);
    }

    public void removeLocalData() {
        removeKey(KEY_APIS_LOCALDATA);
    }

    /**
     * Stored as raw text; removeOfflineData clears it together with the MyReport JSON.
     */
    public void saveReportsData(String jsonReport) {
        setString(KEY_GET_REPORTS_DATA, jsonReport);
    }

    /**
     * Before storing the id, resets the static WebServiceController.jwtPayload to an empty string
     * on every call, even if the id is unchanged. The city id is also part of the keys used by
     * setAskForUpdate and getAskForUpdate, so changing it switches which update flags are read.
     */
    public void saveCityId(String latestCityId) {
        WebServiceController.jwtPayload = "";
        setString(KEY_CITY_ID, latestCityId);
    }

    public String getCityId() {
        return getString(KEY_CITY_ID, "");
    }

    public void saveBusinessCategoryBg(String businessCategoryBg) {
        setString(KEY_BUSINESS_CATEGORY_BG, businessCategoryBg);
    }

    public String getBusinessCategoryBg() {
        return getString(KEY_BUSINESS_CATEGORY_BG, "");
    }

    /**
     * Defaults to true when never set.
     */
    public boolean isUserInfoRequired() {
        return getBoolean(KEY_USER_INFO_REQUIRED, true);
    }

    public void setUserInfoRequired(boolean required) {
        setBoolean(KEY_USER_INFO_REQUIRED, required);
    }

    public void setShowOpinionTutor(boolean val) {
        setBoolean(KEY_SHOW_OPINION_TUTOR, val);
    }

    /**
     * Reads the flag written by setShowOpinionTutor; true until false is stored.
     */
    public boolean toShowTutor() {
        return getBoolean(KEY_SHOW_OPINION_TUTOR, true);
    }

    /**
     * View and post comment flags both default to true.
     */
    public boolean getShowViewComments() {
        return getBoolean(KEY_SHOW_VIEW_COMMENTS, true);
    }

    public void setShowViewComments(boolean viewComments) {
        setBoolean(KEY_SHOW_VIEW_COMMENTS, viewComments);
    }

    public boolean getShowPostComments() {
        return getBoolean(KEY_SHOW_POST_COMMENTS, true);
    }

    public void setShowPostComments(boolean postComments1) {
        setBoolean(KEY_SHOW_POST_COMMENTS, postComments1);
    }

    public boolean getUnionLogin() {
        return getBoolean(KEY_UNION_LOGIN, false);
    }

    public void setUnionLogin(boolean unionLogin1) {
        setBoolean(KEY_UNION_LOGIN, unionLogin1);
    }

    /**
     * Returns 1 when no dashboard type was saved.
     */
    public int getDashboardType() {
        return getInt(KEY_DASHBOARD_TYPE, 1);
    }

    public void setDashboardType(int dashboardType) {
        setInt(KEY_DASHBOARD_TYPE, dashboardType);
    }

    public String getDBVersion() {
        return getString(KEY_DB_VERSION, "");
    }

    public void setDBVersion(String DBVersion) {
        setString(KEY_DB_VERSION, DBVersion);
    }

    /**
     * The cast holds because getList returns an ArrayList when nothing parses, and Gson builds an
     * ArrayList for a List target type. A missing key yields an empty list, not null.
     */
    public ArrayList<Offender> getOffender() {
        return (ArrayList<Offender>) getList(KEY_OFFENDER, new TypeToken<List<Offender>>() {
        });
    }

    /**
     * A null argument is stored as the JSON text null, which getOffender later turns into an empty
     * list.
     */
    public void setOffender(ArrayList<Offender> offender) {
        setList(KEY_OFFENDER, offender);
    }

    public void removeOffender() {
        removeKey(KEY_OFFENDER);
    }

    public ArrayList<Victim> getVictim() {
        return (ArrayList<Victim>) getList(KEY_VICTIM, new TypeToken<List<Victim>>() {
        });
    }

    public void setVictim(ArrayList<Victim> victim1) {
        setList(KEY_VICTIM, victim1);
    }

    public void removeVictim() {
        removeKey(KEY_VICTIM);
    }

    public ArrayList<Witness> getWitness() {
        return (ArrayList<Witness>) getList(KEY_WITNESS, new TypeToken<List<Witness>>() {
        });
    }

    public void setWitness(ArrayList<Witness> witness) {
        setList(KEY_WITNESS, witness);
    }

    public void removeWitness() {
        removeKey(KEY_WITNESS);
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed, unlike the list getters,
     * which return empty lists.
     */
    public Commender getCommander() {
        return getObject(KEY_COMMENDER, new TypeToken<Commender>() {
        });
    }

    public void setCommander(Commender commender) {
        setObject(KEY_COMMENDER, commender);
    }

    public void removeCommander() {
        removeKey(KEY_COMMENDER);
    }

    public void saveFormData(List<FormData> formData) {
        setList(KEY_FORM_DATA, formData);
    }

    /**
     * Never returns null; an absent or unparsable value gives an empty list.
     */
    public List<FormData> getFormData() {
        return getList(KEY_FORM_DATA, new TypeToken<List<FormData>>() {
        });
    }

    public void removeFormData() {
        removeKey(KEY_FORM_DATA);
    }

    /**
     * With the "0" defaults, a device that never saved a location gets LatLng(0, 0). Stored text
     * that is not a number makes Double.parseDouble throw NumberFormatException to the caller,
     * because nothing here catches it.
     */
    public LatLng getUserLastLocation() {

        String lat = getString(KEY_LATITUDE, "0");
        String lng = getString(KEY_LONGITUDE, "0");

        LatLng _latLng = null;
        if (lat != null && lng != null) {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lng);

            _latLng = new LatLng(latitude, longitude);
        }

        return _latLng;
    }

    /**
     * latLng must be non-null because it is dereferenced for the log line. Each coordinate is
     * stored as text through string concatenation, for example 12.5 becomes "12.5", and both keys
     * go in one apply.
     */
    public void setUserLastLocation(LatLng latLng) {
        Print.printMessage("UserLocation", latLng.latitude + " " + latLng.longitude);

        Editor editor = preferences.edit();
        editor.putString(KEY_LATITUDE, "" + latLng.latitude);
        editor.putString(KEY_LONGITUDE, "" + latLng.longitude);
        editor.apply();
    }

    /**
     * Same grouped-write pattern as the other form savers; each dropdown is stored as both a
     * position int and its text.
     */
    public void saveONPFormData(String date, String vehicle_number,
                                int vehicle_maker_pos, String vehicle_maker, int vehicle_model_pos, String vehicle_model,
                                int vehicle_color_pos, String vehicle_color,
                                int vehicle_state_pos, String vehicle_state, String vin) {

        Editor editor = preferences.edit();
        editor.putString(KEY_ONP_DATE, date);
        editor.putString(KEY_ONP_VEHICLE_NUMBER, vehicle_number);
        editor.putInt(KEY_ONP_VEHICLE_MAKER_POS, vehicle_maker_pos);
        editor.putString(KEY_ONP_VEHICLE_MAKER, vehicle_maker);
        editor.putInt(KEY_ONP_VEHICLE_MODEL_POS, vehicle_model_pos);
        editor.putString(KEY_ONP_VEHICLE_MODEL, vehicle_model);
        editor.putInt(KEY_ONP_VEHICLE_COLOR_POS, vehicle_color_pos);
        editor.putString(KEY_ONP_VEHICLE_COLOR, vehicle_color);
        editor.putInt(KEY_ONP_VEHICLE_STATE_POS, vehicle_state_pos);
        editor.putString(KEY_ONP_VEHICLE_STATE, vehicle_state);
        editor.putString(KEY_ONP_VIN, vin);
        editor.apply();
    }

    /**
     * Eleven entries: 0 date, 1 vehicle number, then position and text pairs for maker (2, 3),
     * model (4, 5), color (6, 7) and state (8, 9), and 10 VIN. Positions default to "-1" and text
     * to "".
     */
    public String[] getONPFormData() {
        String[] onp_form_data = new String[11];
        onp_form_data[0] = getString(KEY_ONP_DATE, "");
        onp_form_data[1] = getString(KEY_ONP_VEHICLE_NUMBER, "");
        onp_form_data[2] = "" + (getInt(KEY_ONP_VEHICLE_MAKER_POS, -1));
        onp_form_data[3] = getString(KEY_ONP_VEHICLE_MAKER, "");
        onp_form_data[4] = "" + (getInt(KEY_ONP_VEHICLE_MODEL_POS, -1));
        onp_form_data[5] = getString(KEY_ONP_VEHICLE_MODEL, "");
        onp_form_data[6] = "" + (getInt(KEY_ONP_VEHICLE_COLOR_POS, -1));
        onp_form_data[7] = getString(KEY_ONP_VEHICLE_COLOR, "");
        onp_form_data[8] = "" + (getInt(KEY_ONP_VEHICLE_STATE_POS, -1));
        onp_form_data[9] = getString(KEY_ONP_VEHICLE_STATE, "");
        onp_form_data[10] = getString(KEY_ONP_VIN, "");
        return onp_form_data;
    }

    /**
     * Clears exactly the eleven keys saveONPFormData writes, separate from the ONP location keys
     * that removeONPForm clears.
     */
    public void removeONPFormData() {
        removeKey(KEY_ONP_DATE, KEY_ONP_VEHICLE_NUMBER, KEY_ONP_VEHICLE_MAKER_POS,
                KEY_ONP_VEHICLE_MAKER, KEY_ONP_VEHICLE_MODEL_POS, KEY_ONP_VEHICLE_MODEL,
                KEY_ONP_VEHICLE_COLOR_POS, KEY_ONP_VEHICLE_COLOR, KEY_ONP_VEHICLE_STATE_POS,
                KEY_ONP_VEHICLE_STATE, KEY_ONP_VIN);
    }

    /**
     * Stores the session JSON as text and clears the web-login-required flag; webSession must be
     * non-null.
     */
    public void saveWebLoginData(JSONObject webSession) {
        setString(KEY_WEB_SESSION, webSession.toString());
        setWebLoginRequired(false);
    }

    /**
     * Returns null when the key is absent or the stored text is not a JSON object; a parse error
     * is logged.
     */
    public JSONObject getWebSession() {
        try {
            if (preferences.contains(KEY_WEB_SESSION)) {
                String jsonSession = getString(KEY_WEB_SESSION, null);
                if (jsonSession != null) {
                    return new JSONObject(jsonSession);
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    /**
     * True only when the stored JSON has a session_id whose text is not blank. For example,
     * {"session_id":"abc"} gives true, {"session_id":"  "} gives false, and a missing key or a
     * parse error also gives false. isUserLogin relies on this for login type "1".
     */
    public boolean isHasWebLoginSession() {
        try {
            if (preferences.contains(KEY_WEB_SESSION)) {
                String jsonSession = getString(KEY_WEB_SESSION, "");
                if (jsonSession != null && jsonSession.trim().length() > 0) {
                    JSONObject session = new JSONObject(jsonSession);
                    if (session.has(KEY_SESSION_ID)) {
                        String sessionId = session.optString(KEY_SESSION_ID);
                        if (sessionId != null && sessionId.trim().length() == 0) {
                            return false;
                        } else if (sessionId != null) return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the session_id text without trimming, or "" when the key, the JSON or the field is
     * missing or unparsable.
     */
    public String getWebLoginSession() {
        try {
            if (preferences.contains(KEY_WEB_SESSION)) {
                String jsonSession = getString(KEY_WEB_SESSION, "");
                if (jsonSession != null && jsonSession.trim().length() > 0) {
                    JSONObject session = new JSONObject(jsonSession);
                    if (session.has(KEY_SESSION_ID)) {
                        return session.optString(KEY_SESSION_ID, "");
                    }
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isWebLoginRequired() {
        return getBoolean(KEY_WEB_LOGIN_REQUIRED, false);
    }

    public void setWebLoginRequired(boolean required) {
        setBoolean(KEY_WEB_LOGIN_REQUIRED, required);
    }

    /**
     * Removes the session and resets the required flag to false, so isHasWebLoginSession and
     * getWebLoginSession report no session afterwards.
     */
    public void removeWebLoginData() {
        try {
            removeKey(KEY_WEB_SESSION);
            setWebLoginRequired(false);
        } catch (Exception e) {

        }
    }

    /**
     * Returns null, not an empty string, when no token was stored.
     */
    public String getAppToken() {
        String defaultValue = null;
        return getString(KEY_APP_TOKEN, defaultValue);
    }

    public void setAppToken(String appToken) {
        setString(KEY_APP_TOKEN, appToken);
    }

    /**
     * A null report is ignored, so the previously stored report stays.
     */
    public void saveMyReport(JsonObject reportObj) {
        if (reportObj != null) {
            try {
                setString(KEY_MY_REPORT, reportObj.toString());
            } catch (Exception e) {
                Print.log(e);
            }
        }
    }

    /**
     * The default is the text of an empty JSONObject, so when nothing is stored the method returns
     * an empty Gson JsonObject rather than null. It returns null only when the stored text does
     * not parse to a JSON object; that error is caught and logged.
     */
    public JsonObject getMyReport() {
        try {
            String strMyRep = getString(KEY_MY_REPORT, new JSONObject().toString());
            if (strMyRep != null) {
                JsonParser parser = new JsonParser();
                return parser.parse(strMyRep).getAsJsonObject();
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    public boolean isOfflineStoringEnable() {
        return getBoolean(KEY_IS_OFFLINE_STORING_ENABLE, false);
    }

    public void setIsOfflineStoringEnable(boolean isOfflineStoringEnable) {
        setBoolean(KEY_IS_OFFLINE_STORING_ENABLE, isOfflineStoringEnable);
    }

    /**
     * Clears the stored report JSON and the raw reports data in one edit; the offline-storing flag
     * and the report timestamp are left as they are.
     */
    public void removeOfflineData() {
        removeKey(KEY_MY_REPORT, KEY_GET_REPORTS_DATA);
    }

    /**
     * isMatchWithFilteredIssueTypeIds looks for ",id,", so the stored string needs commas around
     * every id, including the first and the last.
     */
    public void saveFilteredIssueTypeIds(String issueTypeIds) {
        setString(KEY_FILTERED_ISSUE_TYPE_IDS, issueTypeIds);
    }

    /**
     * Wraps the id in commas and searches the lower-cased stored text for it. With stored
     * ",12,34,", id "34" builds ",34," and matches, while id "3" builds ",3," and does not. With
     * stored "12,34", id "12" builds ",12," and does not match. Only the stored side is
     * lower-cased, so an id with capital letters never matches. A null id throws inside the try
     * and the method returns false.
     */
    public boolean isMatchWithFilteredIssueTypeIds(String issueTypeId) {
        try {
            String issTypeId = ("," + issueTypeId.trim() + ",");
            String storedIssueTypeIds = getString(KEY_FILTERED_ISSUE_TYPE_IDS, "");
            return (storedIssueTypeIds != null &&
                    storedIssueTypeIds.trim().toLowerCase().contains(issTypeId));
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return false;
    }

    public void clearFilterIssueTypeIds() {
        removeKey(KEY_FILTERED_ISSUE_TYPE_IDS);
    }

    /**
     * Sets KEY_APP_OPEN; appClosed writes false to the same key.
     */
    public void appOpen() {
        setBoolean(KEY_APP_OPEN, true);
    }

    public void appClosed() {
        setBoolean(KEY_APP_OPEN, false);
    }

    //save if city location is required
    public void setCityLocationPermissionDenied(boolean isRequired) {
        setBoolean(KEY_IS_CITY_LOCATION_REQUIRED, isRequired);
    }

    public void removeCityLocationPermissionDenied() {
        removeKey(KEY_IS_CITY_LOCATION_REQUIRED);
    }

    /**
     * Returns false both when never set and after removeCityLocationPermissionDenied.
     */
    public boolean getCityLocationPermissionDenied() {
        return getBoolean(KEY_IS_CITY_LOCATION_REQUIRED, false);
    }

    //save Restrictions
    public void saveRestriction(JSONArray restrictions) {
        // A null array is stored as an empty JSON array, so getRestrictionsByIssueType sees an
        // empty list instead of failing to parse.
        try {
            if (restrictions != null) {
                String jsonVal = restrictions.toString();
                setString(KEY_RESTRICTIONS, jsonVal);
            } else {
                String jsonVal = new JSONArray().toString();
                setString(KEY_RESTRICTIONS, jsonVal);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //get Filtered restrictions for catogory of any issue type
    public JSONArray getRestrictionsByIssueType(String category_id) {
        // Keeps the restriction objects whose menu_type equals category_id after trimming,
        // ignoring case; entries that are not objects are skipped. For example,
        // [{"menu_type":"5"},{"menu_type":" 5 "},{"menu_type":"7"}] with "5" returns the first
        // two. If nothing was ever saved, the text is not a JSON array, or category_id is null,
        // the exception is logged and null is returned. No matches gives an empty array.
        JSONArray restrictions;
        JSONArray filteredRestrictions = new JSONArray();
        try {
            String strRestrictions = getString(KEY_RESTRICTIONS, null);
            restrictions = new JSONArray(strRestrictions);
            for (int counter = 0; counter < restrictions.length(); counter++) {
                JSONObject curretRestriction = restrictions.optJSONObject(counter);
                if (curretRestriction != null) {
                    String type = curretRestriction.optString("menu_type", "");
                    if (type.trim().equalsIgnoreCase(category_id.trim())) {
                        filteredRestrictions.put(curretRestriction);
                    }
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
            filteredRestrictions = null;
        }
        return filteredRestrictions;
    }

    public void saveCityName(String cityName) {
        setString(KEY_CITY_NAME, cityName);
    }

    /**
     * Falls back to the app_name string resource through the stored Context when no city name was
     * saved.
     */
    public String getCityName() {
        return getString(KEY_CITY_NAME, mContext.getString(R.string.app_name));
    }

    /**
     * Stores the JSON text, then returns getUserData(), so the caller receives the value as parsed
     * back from storage. userInfo must be non-null.
     */
    public UserInfo saveUserData(JSONObject userInfo) {
        setString(KEY_LOGIN_USER_INFO, userInfo.toString());
        return getUserData();
    }

    /**
     * Returns null when nothing was saved; parsing is left to UserInfo.parseUserInfo.
     */
    public UserInfo getUserData() {
        String strUserData = getString(KEY_LOGIN_USER_INFO, null);
        if (strUserData != null) {
            return UserInfo.parseUserInfo(strUserData);
        }
        return null;
    }

    /**
     * Removes only the stored user JSON; login flags, credentials and session data are not
     * touched.
     */
    public void clearUserData() {
        try {
            if (preferences.contains(KEY_LOGIN_USER_INFO)) {
                removeKey(KEY_LOGIN_USER_INFO);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Starts from the stored login flag and, for a known login type, also requires that type's
     * proof: "1" needs a non-blank web session id, "2" needs the session_data key to exist, and
     * "0" needs the credential flag. Any other type, including the "-1" default, returns the flag
     * alone. For example, flag true with type "2" and no session_data gives false.
     */
    public boolean isUserLogin() {
        boolean isLogin = getBoolean(KEY_IS_USER_LOGIN, false);
        String loginType = getCityLoginType();
        if (loginType.equalsIgnoreCase("1")) {
            isLogin = isLogin && isHasWebLoginSession();
        } else if (loginType.equalsIgnoreCase("2")) {
            isLogin = isLogin && hasSessionData();
        } else if (loginType.equalsIgnoreCase("0")) {
            isLogin = isLogin && haveCredential();
        }
        return isLogin;
    }

    public void setUserLogin(boolean login) {
        setBoolean(KEY_IS_USER_LOGIN, login);
    }

    /**
     * Turns the login flag off, removes the waste-account cache, the guest flag and both account
     * lists, then resets the banner count to 0. Each helper applies its own edit.
     */
    private void removeUserData() {
        try {
            setUserLogin(false);
            removeKey(KEY_CACHED_WASTE_ACCOUNT, KEY_IS_APP_USE_AS_GUEST, KEY_UB_ACCOUNTS, KEY_WASTE_ACCOUNTS);
            resetLoginBannerCount();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public boolean isAppUseAsGuest() {
        return getBoolean(KEY_IS_APP_USE_AS_GUEST, false);
    }

    public void setAppUseAsGuest(boolean useAsGuest) {
        setBoolean(KEY_IS_APP_USE_AS_GUEST, useAsGuest);
    }

    public int getLoginBannerShowCount() {
        return getInt(KEY_LOGIN_BANNER_SHOW_COUNT, 0);
    }

    /**
     * Read, add one and write back, so a stored count of 2 becomes 3; a missing count becomes 1.
     */
    public void incrementLoginBannerCount() {
        int count = getLoginBannerShowCount() + 1;
        Print.printMessage("incrementLoginBannerCount", count + " ");
        setInt(KEY_LOGIN_BANNER_SHOW_COUNT, count);
    }

    /**
     * Called from removeUserData, so each logout starts the banner count again at 0.
     */
    private void resetLoginBannerCount() {
        int count = 0;
        setInt(KEY_LOGIN_BANNER_SHOW_COUNT, count);
    }

    /**
     * Returns null when nothing is cached or the stored text is not a JSON object; a parse error
     * is logged.
     */
    public JSONObject getCacheWasteAccount() {
        try {
            if (preferences.contains(KEY_CACHED_WASTE_ACCOUNT)) {
                return new JSONObject(getString(KEY_CACHED_WASTE_ACCOUNT, "{}"));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return null;
    }

    public void setCacheWasteAccount(String cachedWasteAccount) {
        setString(KEY_CACHED_WASTE_ACCOUNT, cachedWasteAccount);
    }

    /**
     * The city's login options are tested in order and the first enabled one decides: insite login
     * and web login both use isUserLogin, default popup login uses hasUserInfoForDefaultLoginType,
     * and no enabled option gives false. currentCiyInfo must be non-null.
     */
    public boolean checkUserLogin(CityInfo currentCiyInfo) {
        if (currentCiyInfo.isInsiteLoginEnable()) {
            return isUserLogin();
        } else if (currentCiyInfo.isDefaultPopupLoginEnable()) {
            return hasUserInfoForDefaultLoginType();
        } else if (currentCiyInfo.isWebLoginEnable()) {
            return isUserLogin();
        } else {
            return false;
        }
    }

    /**
     * Returns false for a blank first or last name, or for an email that is blank or rejected by
     * Functions.validateEmail. The phone is checked only when the first entry of
     * MainActivity.cityInfo requires it; it must then be 14 to 20 characters long without
     * trimming, so 13 characters fail, 14 pass and 21 fail. Any exception, such as a null phone
     * when the length check runs, is logged, and the method falls through to return true.
     */
    public boolean validateUserInfo() {
        try {
            String firstName = "";
            String lastName = "";
            String email = "";
            String phoneNo = "";
            UserInfo userInfo = getUserData();
            if (userInfo != null) {
                firstName = userInfo.getFirstName();
                lastName = userInfo.getLastName();
                email = userInfo.getEmail();
                phoneNo = userInfo.getPhoneNumber();
            }
            if (Functions.trim(firstName).length() == 0) {
                return false;
            }
            if (Functions.trim(lastName).length() == 0) {
                return false;
            }
            if ((Functions.trim(email).length() <= 0)
                    || !Functions.validateEmail(email)) {
                return false;
            }
            boolean is_phone_require = MainActivity.cityInfo.get(0).isPhoneRequired();
            if (!is_phone_require) return true;
            return !(phoneNo.length() < 14 || phoneNo.length() > 20);
        } catch (Exception e) {
            Print.log(e);
        }
        return true;
    }

    /**
     * True only when first name, last name and phone are all blank after Functions.trim and the
     * email is blank or fails Functions.validateEmail. An email that validates makes the result
     * false even when every other field is empty. Exceptions are logged and give false.
     */
    public boolean isAllUserInfoEmpty() {

        try {
            String firstName = "";
            String lastName = "";
            String email = "";
            String phoneNo = "";
            UserInfo userInfo = getUserData();
            if (userInfo != null) {
                firstName = userInfo.getFirstName();
                lastName = userInfo.getLastName();
                email = userInfo.getEmail();
                phoneNo = userInfo.getPhoneNumber();
            }
            if (Functions.trim(firstName).length() == 0
                    && Functions.trim(lastName).length() == 0 && Functions.trim(phoneNo).length() == 0) {
                return Functions.trim(email).length() <= 0 || !Functions.validateEmail(email);
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    public boolean isUIUpdatePending() {
        return getBoolean(KEY_IS_UI_UPDATE_PENDING, false);
    }

    public void setUIUpdatePending(boolean uiUpdatePending) {
        setBoolean(KEY_IS_UI_UPDATE_PENDING, uiUpdatePending);
    }

    /**
     * sessionData must be non-null; isUserLogin for login type "2" only checks that this key
     * exists.
     */
    public void saveSessionData(JSONObject sessionData) {
        setString(KEY_SESSION_DATA, sessionData.toString());
    }

    /**
     * Tests only that the key exists, so any stored text counts, even JSON without a session_id.
     */
    public boolean hasSessionData() {
        return preferences.contains(KEY_SESSION_DATA);
    }

    /**
     * Returns "" when nothing is stored, the JSON has no session_id, or the text does not parse.
     */
    public String getSessionId() {
        try {
            if (hasSessionData()) {
                String strSessionData = getString(KEY_SESSION_DATA, "");
                JSONObject sessionData = new JSONObject(strSessionData);
                return sessionData.optString(KEY_SESSION_ID, "");
            }
        } catch (JSONException e) {
            Print.printMessage(e);
        }
        return "";
    }

    /**
     * Writes straight through the Editor instead of setString, so an exception here reaches the
     * caller rather than being logged.
     */
    public void saveUBAccounts(String ubAccounts) {
        preferences.edit().putString(KEY_UB_ACCOUNTS, ubAccounts).apply();
    }

    /**
     * Returns a new empty list when the key is absent; otherwise
     * GetAccountUserAPIController.parseUserAccountsJson parses the stored text and its result is
     * copied into the new list.
     */
    public ArrayList<Account> getUBAccounts() {
        ArrayList<Account> ubAccounts = new ArrayList<>();
        if (preferences.contains(KEY_UB_ACCOUNTS)) {
            String strUbAccounts = getString(KEY_UB_ACCOUNTS, "[]");
            ubAccounts.addAll(GetAccountUserAPIController.parseUserAccountsJson(strUbAccounts));
        }
        return ubAccounts;
    }

    public void setIsBiometricSessionValid(boolean isBiometricSessionValid) {
        setBoolean(KEY_IS_BIOMETRIC_SESSION_VALID, isBiometricSessionValid);
    }

    public boolean isBiometricSessionValid() {
        return getBoolean(KEY_IS_BIOMETRIC_SESSION_VALID, false);
    }

    /**
     * Writes the key only while isUserLogin() is true; containsTerminationKey reads back only
     * whether the key is present.
     */
    public void addTerminationKey() {
        if (isUserLogin()) {
            setString(KEY_TERMINATION_KEY, "");
        }
    }

    /**
     * Removes the key only while isUserLogin() is true, so after logout an existing key stays
     * until the user logs in again.
     */
    public void removeTerminationKey() {
        if (isUserLogin()) {
            removeKey(KEY_TERMINATION_KEY);
        }
    }

    public boolean containsTerminationKey() {
        return preferences.contains(KEY_TERMINATION_KEY);
    }

    public void saveWasteAccounts(String wasteAccounts) {
        setString(KEY_WASTE_ACCOUNTS, wasteAccounts);
    }

    /**
     * Same shape as getUBAccounts, using the waste-account parser.
     */
    public ArrayList<Account> getWasteAccounts() {
        ArrayList<Account> wasteAccounts = new ArrayList<>();
        if (preferences.contains(KEY_WASTE_ACCOUNTS)) {
            String strWasteAccounts = getString(KEY_WASTE_ACCOUNTS, "[]");
            wasteAccounts.addAll(GetAccountUserAPIController.parseWasteAccountsJson(strWasteAccounts));
        }
        return wasteAccounts;
    }

    public void saveIncodeSiteSettings(String incodeSiteSettings) {
        setString(KEY_INCODE_SITE_SETTINGS, incodeSiteSettings);
    }

    /**
     * Parses the stored text, or "{}" when none, through GetIncodeSiteSettingsAPIController; if
     * parsing throws, the empty map created first is returned.
     */
    public HashMap<String, IncodeSiteSetting> getIncodeSiteSettingMap() {
        HashMap<String, IncodeSiteSetting> incodeSiteSettingHashMap = new HashMap<>();
        try {
            String strIncodeSiteSettings = getString(KEY_INCODE_SITE_SETTINGS, "{}");
            incodeSiteSettingHashMap = GetIncodeSiteSettingsAPIController.parseIncodeSiteSettings(strIncodeSiteSettings);
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return incodeSiteSettingHashMap;
    }

    /**
     * Sets the login flag off, runs removeUserData, drops the web session and the credential flag,
     * and resets the report timestamp to 0, then runs removeUserData again. After this,
     * isUserLogin is false for every login type because the base flag is false. The stored user
     * JSON and session_data remain; clearUserData removes the user JSON.
     */
    public void removeAllUserDetail() {
        setUserLogin(false);
        removeUserData();
        removeWebLoginData();
        deleteLogInCredit();
        setMyReportTimeStamp(0);
        removeUserData();
    }

    /**
     * The login type is compared in isUserLogin against "0", "1" and "2".
     */
    public void saveLoginTypeAndStoreId(String loginType, String storeId) {
        setString(KEY_LOGIN_TYPE, loginType);
        setString(KEY_STORE_ID, storeId);
    }

    /**
     * The "-1" default matches none of the login-type branches in isUserLogin, which then uses the
     * stored flag alone.
     */
    public String getCityLoginType() {
        return getString(KEY_LOGIN_TYPE, "-1");
    }

    public void saveMapThirdPartyType(String thirdPartyType) {
        setString(KEY_MAP_THIRD_PARTY_TYPE, thirdPartyType);
    }

    public void saveMapThirdPartyServices(String thirdPartyServices) {
        setString(KEY_MAP_THIRD_PARTY_SERVICES, thirdPartyServices);
    }

    /**
     * Returns "100" when no type was saved.
     */
    public String getMapThirdPartyType() {
        return getString(KEY_MAP_THIRD_PARTY_TYPE, "100");
    }

    /**
     * Returns "0" when nothing was saved; isESRIMapServiceEnable compares this value against "2".
     */
    public String getMapThirdPartyServices() {
        return getString(KEY_MAP_THIRD_PARTY_SERVICES, "0");
    }

    /**
     * Collects every removal into one Editor and applies once, so the keys disappear together.
     * Keys that are not present are ignored, and calling with no keys applies an empty edit.
     */
    public void removeKey(String... key) {
        try {

            Editor editor = preferences.edit();
            for (String aKey : key) {
                editor.remove(aKey);
            }
            editor.apply();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Like the other private setters, exceptions are only logged, so callers cannot tell that a
     * write failed. apply updates the in-memory values at once and writes to disk in the
     * background, so a read right after this call sees the new value.
     */
    private void setBoolean(String key, boolean value) {
        try {
            Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a non-boolean value; the
     * getters here do not catch it.
     */
    private boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }

    private void setString(String key, String value) {
        try {
            Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private String getString(String key, String defaultVal) {
        return preferences.getString(key, defaultVal);
    }

    /**
     * A new empty set is created on each call and returned when the key is absent.
     */
    private Set<String> getStringSet(String key) {
        Set<String> defaultSet = new LinkedHashSet<>();
        return preferences.getStringSet(key, defaultSet);
    }

    private void setStringSet(String key, Set<String> values) {
        try {
            Editor editor = preferences.edit();
            editor.putStringSet(key, values);
            editor.apply();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setInt(String key, int value) {
        try {
            Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private int getInt(String key, int defaultVal) {
        return preferences.getInt(key, defaultVal);
    }

    private void setLong(String key, long value) {
        try {
            Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The int default is widened to long.
     */
    private long getLong(String key, int defaultVal) {
        return preferences.getLong(key, defaultVal);
    }

    /**
     * Gson turns a null list into the text null, which getList reads back as an empty list.
     */
    private <T> void setList(String key, List<T> list) {

        try {
            Gson gson = new Gson();
            Editor editor = preferences.edit();
            String val = gson.toJson(list);
            editor.putString(key, val);
            editor.apply();

        } catch (Exception e) {

            Print.printMessage(e);
        }
    }

    private <T> void setObject(String key, T obj) {

        try {
            Gson gson = new Gson();
            Editor editor = preferences.edit();
            String val = gson.toJson(obj);
            editor.putString(key, val);
            editor.apply();

        } catch (Exception e) {

            Print.printMessage(e);
        }
    }

    /**
     * Returns null for a missing or empty value, and for JSON that fails to parse (logged).
     */
    private <T> T getObject(String key, TypeToken<T> typeToken) {

        try {
            Gson gson = new Gson();
            String strObj = preferences.getString(key, "");

            if (TextUtils.isEmpty(strObj)) {
                return null;
            }

            return gson.fromJson(strObj, typeToken.getType());

        } catch (Exception e) {
            Print.printMessage(e);
            return null;
        }
    }

    /**
     * Never returns null. A missing key gives "", which Gson parses to null; that null, a stored
     * null, or a parse error (logged) is replaced with a new empty ArrayList.
     */
    private <T> List<T> getList(String key, TypeToken<List<T>> typeToken) {

        List<T> list = null;
        try {

            Gson gson = new Gson();
            String str_list = preferences.getString(key, "");
            list = gson.fromJson(str_list, typeToken.getType());
        } catch (Exception e) {
            Print.printMessage(e);
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Returns 0 when no timestamp is stored or when reading it throws; removeAllUserDetail resets
     * it to 0.
     */
    public long getMyReportTimeStamp() {
        long timStamp = 0;
        try {
            timStamp = getLong(KEY_MY_REPORT_TIMESTAMP, 0);

        } catch (Exception e) {
            Print.printMessage(e);
        }
        return timStamp;
    }

    public void setMyReportTimeStamp(long timeStamp) {
        setLong(KEY_MY_REPORT_TIMESTAMP, timeStamp);
    }


    /**
     * True only when the stored services value is "2", compared ignoring case; the default "0"
     * gives false.
     */
    public boolean isESRIMapServiceEnable() {
        String mapServiceEnable = getMapThirdPartyServices();
        return mapServiceEnable.equalsIgnoreCase("2");
    }

    public void saveNotficaitonList(ArrayList<NotificationBean> notificationBeen) {
        setList(KEY_NOTIFICATION_LIST, notificationBeen);

    }

    /**
     * Relies on getList for the empty-list fallback and on Gson building an ArrayList, as
     * getOffender does.
     */
    public ArrayList<NotificationBean> getNotiFicationList() {
        ArrayList<NotificationBean> notifications = (ArrayList<NotificationBean>) getList(KEY_NOTIFICATION_LIST, new TypeToken<List<NotificationBean>>() {
        });
        return notifications;
    }

    public void removeNotiFicationList() {
        removeKey(KEY_NOTIFICATION_LIST);
    }

    /**
     * The key joins the current city id and the package name, for example city "12" and package
     * "pkg" give "updateAsked_12_pkg". So the flag is remembered separately per city and changes
     * when saveCityId stores another id.
     */
    public void setAskForUpdate(String packageName) {
        String cityId = getCityId();
        String key = String.format("updateAsked_%s_%s", cityId, packageName);
        setBoolean(key, true);
    }

    /**
     * Reads the same per-city key as setAskForUpdate and returns false when it was never set for
     * this city and package.
     */
    public Boolean getAskForUpdate(String packageName) {
        String cityId = getCityId();
        String key = String.format("updateAsked_%s_%s", cityId, packageName);
        return getBoolean(key, false);
    }

}
