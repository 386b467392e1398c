/*
 * Holds one city's settings for the app: branding colors and images, address and coordinates,
 * contact and phone details, login and profile options, and feature switches, mostly as strings
 * filled through setters. Several switches are stored as the raw strings and turned into booleans
 * on read by a case-insensitive comparison with "yes". Login checks compare the trimmed login type
 * and the store id with the public constants. The coordinate getters fall back to fixed defaults
 * when the value is blank, and getCityLocation turns them into a map LatLng. Only the
 * restricted-access setter changes its input, mapping null to an empty string.
 */
package com.my.city.app.beans;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.Print;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CityInfo {

	/**
	 * Login type codes (LOGIN_TYPE_*) are matched against loginType, and store id codes
	 * (STORE_ID_*) against storeId. The two sets share the values "1" and "2", so a value only has
	 * meaning together with the field it is compared to.
	 */
	public static final String LOGIN_TYPE_WEB = "1";
	public static final String LOGIN_TYPE_DEFAULT = "0";
	public static final String STORE_ID_TIDC_LOGIN = "1";
	public static final String LOGIN_TYPE_NATIVE = "2";
	public static final String STORE_ID_INSITE_LOGIN = "2";
	public static final String STORE_ID_OTHER_LOGIN = "3";

	/**
	 * Fallback coordinates returned by getLatitude and getLongitude when the city's own value is
	 * null or blank, so getCityLocation always has a number to parse in that case.
	 */
	private final String defaultLatUSA = "39.833333";
	private final String defaultLongUSA = "-98.583333";
	private String ci_enable_home;
	private String enable_restricted_access;
	private String ci_list_alignment;
	private String ci_id;
	private String ci_name;
	private String ci_email;
	private String ci_website;
	private String ci_address;
	private String ci_street;
	private String ci_city;
	private String ci_bg_image;
	private String ci_header_image;
	private String ci_header_color;
	private String ci_light_color;
	private String ci_default_icon;
	private String ci_country;
	private String ci_county;
	private String ci_state;
	private String ci_zip;
	private String ci_latitude;
	private String ci_longitude;
	private String ci_main_color;
	private String ci_font_color;
	private String ci_light_font_color;
	private String ci_city_map_kml;
	private String ci_logo;
	private String enableCityContact;
	private String cityContactName;
	private String userProfile;
	private String webLoginURL;
	private String webProfilePageURL;
	private String tidc_profile_account_url;
	private boolean isFirstNameRequired;
	private boolean isLastNameRequired;
	private boolean isEmailRequired;
	private boolean isPhoneRequired;
	/**
	 * Starts empty, so getEnableLogin reports false until a value equal to "yes" in any letter
	 * case is set.
	 */
	String enableLogin = "";
	/**
	 * Starts as "yes", so offline storing reads as enabled until a different value is set.
	 */
	private String enable_offline_mode = "yes";
	private ColorCode colorCode;
	private String appIcon;
	private boolean isEnablePrivacyText;
	private String privacyText; 
	private boolean isUtilityBillingEnabled;
	
	private String default_share_option_value = "private";
	
	/*for restriction array*/
	private JSONArray restricationsArray;
	private String logoutUrl;
	
	/**
	 * Starts as an empty list so callers can iterate it before any details are set;
	 * setCityPhoneDetails replaces it with whatever list is passed.
	 */
	private List<CityPhoneDetails> cityPhoneDetails = new ArrayList<CityPhoneDetails>();
	
	
	private int loginPopupCount;
	/**
	 * Defaults to "yes", so isEnableHyperLink returns true until overridden.
	 */
	private String isEnableHyperLink = "yes";
	private String showLoginButton = "";
	private String loginButtonTitle = "";
	private boolean showLoginAtStart;
	
	/**
	 * Kept as strings and returned unchanged; nothing in this class interprets these codes.
	 */
	private String mapThirdPartyType = "100";
	private String mapThirdPartyService = "0";
	
	/**
	 * Empty by default, which isDefaultPopupLoginEnable treats the same as LOGIN_TYPE_DEFAULT.
	 */
	private String loginType = "";
	
	private String is_city_location_required = "";
	
	
	private Tyler311Setting tyler311Setting =new Tyler311Setting();
	
	private boolean wasteAddressEnable=false;
	public String getIs_city_location_required() {
		return is_city_location_required;
	}

	public void setIs_city_location_required(String is_city_location_required) {
		this.is_city_location_required = is_city_location_required;
	}

	/**
	 * Only cityContactName is set here; string fields without initializers, such as userProfile
	 * and enableCityContact, stay null until their setters run.
	 */
	public CityInfo() {
        
		cityContactName = "";
    }
    
	public String getCityContactName() {
		return cityContactName;
	}

	public void setCityContactName(String cityContactName) {
		this.cityContactName = cityContactName;
	}
	public Tyler311Setting getTyler311Setting() {
		return tyler311Setting;
	}

	public void setTyler311Setting(Tyler311Setting tyler311Setting) {
		this.tyler311Setting = tyler311Setting;
	}
	public String getMapThirdPartyType() {
		return mapThirdPartyType;
	}

	public String getMapThirdPartyService() {
		return mapThirdPartyService;
	}

	
	public void setMapThirdPartyType(String mapThirdPartyType) {
		this.mapThirdPartyType = mapThirdPartyType;
	}
	public void setMapThirdPartyService(String mapThirdPartyService) {
		this.mapThirdPartyService = mapThirdPartyService;
	}
	public void setWebLoginURL(String utilityURL) {
		this.webLoginURL = utilityURL;
	}
	public String getCi_enable_home() {
		return ci_enable_home;
	}

	public void setCi_enable_home(String ci_enable_home) {
		this.ci_enable_home = ci_enable_home;
	}

	public String getEnable_restricted_access() {
		return enable_restricted_access;
	}

	
	
	/**
	 * Stores an empty string in place of null, so once this setter has run the getter's result can
	 * take string method calls.
	 */
	public void setEnable_restricted_access(String enable_restricted_access) {
		this.enable_restricted_access =(enable_restricted_access==null)?"": enable_restricted_access;
	}

	public String getCi_street() {
		return ci_street;
	}

	public void setCi_street(String ci_street) {
		this.ci_street = ci_street;
	}

	public String getCi_header_color() {
		return ci_header_color;
	}

	public void setCi_header_color(String ci_header_color) {
		this.ci_header_color = ci_header_color;
	}

	public String getCi_city() {
		return ci_city;
	}

	public void setCi_city(String ci_city) {
		this.ci_city = ci_city;
	}

	public String getCi_address() {
		return ci_address;
	}

	public void setCi_address(String ci_address) {
		this.ci_address = ci_address;
	}

	public String getCi_state() {
		return ci_state;
	}

	public void setCi_state(String ci_state) {
		this.ci_state = ci_state;
	}

	public String getCi_country() {
		return ci_country;
	}

	public void setCi_country(String ci_country) {
		this.ci_country = ci_country;
	}

	public String getCi_county() {
		return ci_county;
	}

	public void setCi_county(String ci_county) {
		this.ci_county = ci_county;
	}

	public String getCi_logo() {
		return ci_logo;
	}

	public void setCi_logo(String ci_logo) {
		this.ci_logo = ci_logo;
	}

	public String getCi_list_alignment() {
		return ci_list_alignment;
	}

	public void setCi_list_alignment(String ci_list_alignment) {
		this.ci_list_alignment = ci_list_alignment;
	}

	public String getCId() {
		return ci_id;
	}

	public String getName() {
		return ci_name;
	}

	public void setName(String name) {
		this.ci_name = name;
	}
	
	
	public String getEmail() {
		return ci_email;
	}

	public void setEmail(String name) {
		this.ci_email = name;
	}
	
	
	public String getWebsite() {
		return ci_website;
	}

	public void setWebsite(String name) {
		this.ci_website = name;
	}
	
	public String getZip() {
		return ci_zip;
	}

	public void setZip(String name) {
		this.ci_zip = name;
	}
	public String getBg_image() {
		return ci_bg_image;
	}

	public void setBg_image(String bg_image) {
		this.ci_bg_image = bg_image;
	}

	public String getHeader_image() {
		return ci_header_image;
	}

	public void setHeader_image(String _header_image) {
		this.ci_header_image = _header_image;
	}

	public String getDefault_icon() {
		return ci_default_icon;
	}

	public void setDefault_icon(String _default_icon) {
		this.ci_default_icon = _default_icon;
	}

	/**
	 * Returns the stored latitude as given, untrimmed, when it has any non-whitespace character;
	 * null, empty or whitespace-only values give defaultLatUSA instead. Example: "  " yields
	 * "39.833333", while " 40.1 " comes back with its spaces, which Double.parseDouble in
	 * getCityLocation tolerates.
	 */
	public String getLatitude() {

		if (ci_latitude == null || ci_latitude.trim().length() <= 0
				|| ci_latitude.trim().equalsIgnoreCase("")) {
			return defaultLatUSA;
		} else
			return ci_latitude;
	}

	public void setLatitude(String latitude) {
		this.ci_latitude = latitude;
	}

	/**
	 * Same rule as getLatitude, with defaultLongUSA as the fallback.
	 */
	public String getLongitude() {
		if (ci_longitude == null || ci_longitude.trim().length() <= 0
				|| ci_longitude.trim().equalsIgnoreCase("")) {
			return defaultLongUSA;
		} else
			return ci_longitude;
	}

	public void setLongitude(String longitude) {
		this.ci_longitude = longitude;
	}

	public String getMain_color() {
		return ci_main_color;
	}

	public void setMain_color(String main_color) {
		this.ci_main_color = main_color;
	}

	public String getLight_color() {
		return ci_light_color;
	}

	public void setLight_color(String _light_color) {
		this.ci_light_color = _light_color;
	}

	public String getFont_color() {
		return ci_font_color;
	}

	public void setFont_color(String _font_color) {
		this.ci_font_color = _font_color;
	}

	public String getLight_font_color() {
		return ci_light_font_color;
	}

	public void setLight_font_color(String _light_font_color) {
		this.ci_light_font_color = _light_font_color;
	}

	public String getCity_Map_Kml() {
		return ci_city_map_kml;
	}

	public void setCity_Map_Kml(String city_map_kml) {
		this.ci_city_map_kml = city_map_kml;
	}

	public void setId(String id) {
		this.ci_id = id;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<CityPhoneDetails> getCityPhoneDetails() {
		return cityPhoneDetails;
	}

	public void setCityPhoneDetails(List<CityPhoneDetails> cityPhoneDetails) {
		this.cityPhoneDetails = cityPhoneDetails;
	}

	public boolean isFirstNameRequired() {
		return isFirstNameRequired;
	}

	public void setFirstNameRequired(boolean isFirstNameRequired) {
		this.isFirstNameRequired = isFirstNameRequired;
	}

	public boolean isLastNameRequired() {
		return isLastNameRequired;
	}

	public void setLastNameRequired(boolean isLastNameRequired) {
		this.isLastNameRequired = isLastNameRequired;
	}

	public boolean isEmailRequired() {
		return isEmailRequired;
	}

	public void setEmailRequired(boolean isEmailRequired) {
		this.isEmailRequired = isEmailRequired;
	}

	public boolean isPhoneRequired() {
		return isPhoneRequired;
	}

	public void setPhoneRequired(boolean isPhoneRequired) {
		this.isPhoneRequired = isPhoneRequired;
	}

	/**
	 * Reads the string given to setUserProfileEnabled; that setter has to run first because
	 * userProfile starts null, and any value other than "yes" in any letter case gives false.
	 */
	public boolean isUserProfileEnabled() {

		return userProfile.equalsIgnoreCase("yes");

	}

	public void setUserProfileEnabled(String userVal) {
		this.userProfile = userVal;

	}

	/**
	 * True only when the trimmed login type equals LOGIN_TYPE_WEB; for example " 1 " passes, "2"
	 * does not.
	 */
	public boolean isWebLoginEnable() {

		return (getLoginType().trim().equalsIgnoreCase(LOGIN_TYPE_WEB));

	}

	public String getWebloginURL() {
		return this.webLoginURL;
	}

	
	public String getWebProfilePageURL() {
		return this.webProfilePageURL;
	}
	
	public void setWebProfilePageURL(String webProfilePageURL) {
		this.webProfilePageURL = webProfilePageURL;
	}

	
	public String getTidc_profile_account_url() {
		return tidc_profile_account_url;
	}

	public void setTidc_profile_account_url(String tidc_profile_account_url) {
		this.tidc_profile_account_url = tidc_profile_account_url;
	}

	/**
	 * The comparison ignores letter case, so "YES" and "Yes" both enable login.
	 */
	public boolean getEnableLogin() {

		return enableLogin.equalsIgnoreCase("yes");

	}
  
	public void setEnableLogin(String enableVal) {
		this.enableLogin = enableVal;

	}
	
	public boolean isOfflineStoringEnable() {
		return enable_offline_mode.equalsIgnoreCase("yes");
	}
	
	public void setIsOfflineStoringEnable(String isOfflineStoringEnable) {
		this.enable_offline_mode = isOfflineStoringEnable;
	}
	
	
	
	public String getDefaultShareOptionValue(){
		return default_share_option_value;
	}
	
	
	public void setDefaultShareOptionValue(String default_share_option_value){
		this.default_share_option_value = default_share_option_value;
	}
	


	public JSONArray getRestricationsArray() {
		return restricationsArray;
	}

	public void setRestricationsArray(JSONArray value) {
		this.restricationsArray = value;
	}

	
	public String getLogoutUrl() {
		return logoutUrl;
	}

	public void setLogoutUrl(String value) {
		this.logoutUrl = value;
	}
	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
		
	}
	
	/**
	 * True for LOGIN_TYPE_DEFAULT or a login type that is empty after trimming, so the field's
	 * initial empty value selects the default popup login. Example: "  " gives true, "1" gives
	 * false.
	 */
	public boolean isDefaultPopupLoginEnable() {

		return (loginType.trim().equalsIgnoreCase(LOGIN_TYPE_DEFAULT)||loginType.trim().length()==0);

	}
	
	/**
	 * Matches only the native code "2", after trimming and ignoring case.
	 */
	public boolean isInsiteLoginEnable() {

		return (loginType.trim().equalsIgnoreCase(LOGIN_TYPE_NATIVE));

	}
	/**
	 * Accepts both the native ("2") and web ("1") login types, where isInsiteLoginEnable accepts
	 * only the native one.
	 */
	public boolean isInsiteLoginEnableCheckForUb() {
		return (loginType.trim().equalsIgnoreCase(LOGIN_TYPE_NATIVE) || loginType.trim().equalsIgnoreCase(LOGIN_TYPE_WEB));
	}
	/**
	 * Compared with the STORE_ID_* constants; stays null until setStoreId is called.
	 */
	private String storeId;
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	/**
	 * Requires web login and store id "1". The && stops at a failed web-login check, so the store
	 * id is only read when web login applies. A null store id or login type throws inside the try;
	 * the exception goes to Print.log and the method returns false, the same result as when either
	 * condition fails.
	 */
	public boolean isTIDCLoginEnable() {

		try {
			return (isWebLoginEnable() && getStoreId().equalsIgnoreCase(STORE_ID_TIDC_LOGIN));
		} catch (Exception e) {
			Print.log(e);
		}
		return false;
	}
	
	public String getShowLoginButton() {
		return showLoginButton;
	}
	public void setShowLoginButton(String showLoginButton) {
		this.showLoginButton = showLoginButton;
	}
	public String getLoginButtonTitle() {
		return loginButtonTitle;
	}
	public void setLoginButtonTitle(String loginButtonTitle) {
		this.loginButtonTitle = loginButtonTitle;
	}
	
	public void setIsEnableHyperLink(String isEnableHyperLink){
		this.isEnableHyperLink = isEnableHyperLink;
	}
	
	/**
	 * Case-insensitive comparison with "yes" on the stored string, which starts as "yes".
	 */
	public boolean isEnableHyperLink(){
		return this.isEnableHyperLink.equalsIgnoreCase("yes");
	}
	public ColorCode getColorCode() {
		return colorCode;
	}
	public void setColorCode(ColorCode colorCode) {
		this.colorCode = colorCode;
	}
	
	/**
	 * enableCityContact starts null, so setEnableCityContact has to be called before this check;
	 * any value other than "yes" in any letter case gives false.
	 */
	public boolean isEnableCityContact(){
		return  this.enableCityContact.equalsIgnoreCase("yes");
	}
	
	public void setEnableCityContact(String enableCityContact){
		this.enableCityContact = enableCityContact;
	}
	
	public String getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public void setIsEnablePrivacyText(boolean isEnablePrivacyText){
		this.isEnablePrivacyText = isEnablePrivacyText;
	}
	
	public boolean isEnablePrivacyText(){
		return isEnablePrivacyText;
	}
	
	public String getPrivacyText(){
		return privacyText;
	}
	public void setPrivacyText(String privacyText){
		this.privacyText = privacyText;
	}
	public int getLoginPopupCount() {
		return loginPopupCount;
	}
	public void setLoginPopupCount(int loginPopupCount) {
		this.loginPopupCount = loginPopupCount;
	}
	
	
    public boolean isShowLoginAtStart() {
		return showLoginAtStart;
	}
	public void setShowLoginAtStart(boolean showLoginAtStart) {
		this.showLoginAtStart = showLoginAtStart;
	}
	
	public boolean isUtilityBillingEnabled() {
		return isUtilityBillingEnabled;
	}
	public void setUtilityBillingEnabled(boolean isUtilityBillingEnabled) {
		this.isUtilityBillingEnabled = isUtilityBillingEnabled;
	}
	
	/**
	 * Parses the coordinate getters, which already substitute the defaults for blank values, and
	 * builds a LatLng only when both numbers are non-zero. Example: latitude "0" with any
	 * longitude gives null, and "abc" makes parseDouble throw, which is logged and also gives
	 * null, so callers must handle a null result.
	 */
	public LatLng getCityLocation(){
		try{
			double cityLat = Double.parseDouble(getLatitude());
			double cityLong = Double.parseDouble(getLongitude());
			
			if((cityLat!=0) && (cityLong!=0)){
				LatLng loc = new LatLng(cityLat, cityLong);
				return loc;	
			}											
		}catch(Exception e){
          Print.log(e);		
		}
		return null;
	}

	/**
	 * Starts false; this flag is stored and read back without any other effect in this class.
	 */
	public void setWasteAddressEnable(boolean wasteAddressEnable) {

		this.wasteAddressEnable = wasteAddressEnable;
	
	}
	
	public boolean isWasteAddressEnable() {

		return this.wasteAddressEnable;
	
	}


}
