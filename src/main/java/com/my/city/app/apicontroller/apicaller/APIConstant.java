/*
 * Builds the full URLs the app uses to call its server, from fixed path constants. Most paths are
 * private and can only be reached through a matching static getter, which appends the path to
 * UILApplication.BASE_URL each time it is called. API_GET_TOKEN and GET_BASE_URL are the
 * exceptions: they are built from DOMAIN instead, so they do not depend on BASE_URL at all. The
 * getters store nothing, so each result reflects whatever BASE_URL holds at the moment of the
 * call.
 */
package com.my.city.app.apicontroller.apicaller;

import com.my.city.app.utils.UILApplication;

public class APIConstant
{
   /**
    * Host for the token endpoints. Because it is a static final constant, API_GET_TOKEN and
    * GET_BASE_URL are fixed when the class is compiled and never follow BASE_URL.
    */
   public static final String          DOMAIN                             = "https://api.municipal-portal.example";
   /**
    * A second host, separate from DOMAIN and using plain http. No getter in this class builds a
    * URL from it.
    */
   public static final String          CUSTOMER_NET_CIVIC_LIVE_COM        = "http://portal.townhall.example";
   /**
    * Public, so callers can read the bare path directly; getUserLogoutAPI joins it with BASE_URL
    * to make the full URL.
    */
   public static final String          API_WEB_SESSION_LOGOUT             = "user_logout";
   /***
    * UtilityBilling API
    *
    */
   private static final String         API_USER_LOGIN                     = "user_login";
   /**
    * Private like most paths here, so the only way to use it is through its getter,
    * getCreateSession, which puts BASE_URL in front of it.
    */
   private static final String         API_CREATE_SESSION                 = "create_session";
   /**
    * Public for the same reason as API_WEB_SESSION_LOGOUT; getReportAndIssueAPI is its getter.
    */
   public static final String          REPORT_AN_ISSUE                    = "report_an_issue";
   /**
    * Not an endpoint path but a key string. No method in this class reads it.
    */
   public final static String          KEY_POST_JSON                      = "POST_JSON";
   /**
    * Absolute address: DOMAIN followed by /token/get_token. Both parts are constants, so the
    * compiler joins them and the result never changes at run time.
    */
   public final static String          API_GET_TOKEN                      = DOMAIN + "/token/get_token";

   /**
    * Get base url of the customer
    */
   public static final String          GET_BASE_URL                       = DOMAIN + "/token/get_baseurl";


   private static final String         API_GET_ACCOUNTS_USER              = "inc_get_accounts_user";
   private static final String         API_CITY_QUESTIONS_REQUIREMENTS    = "inc_get_city_registration_requirements";
   private static final String         API_CALCULATE_PAYMENT              = "inc_user_payment_calculate";
   private static final String         API_GET_UB_ACCOUNT_DETAIL          = "inc_get_ub_account_detail";
   /**
    * The path text is sent exactly as written, spelling included, so any edit to this value
    * changes the endpoint that getRegisterExistingUBAccountAPI calls.
    */
   private static final String         API_REGISTER_EXISTING_UB_ACCOUNT   = "inc_get_exitsing_account";
   private static final String         API_REGISTER_AUTO_PAY              = "inc_register_autopay";
   private static final String         API_GET_AUTO_PAY_INFO              = "inc_get_autopay_information";
   private static final String         API_UPDATE_USER_INFO               = "inc_update_user_info";
   private static final String         API_REMOVE_UB_USER_ACCOUNT         = "inc_unregister_account";
   private static final String         API_DELETE_INSITE_USER_ACCOUNT     = "inc_remove_membership";
   private static final String         API_GET_PAYMENT_METHODS            = "inc_get_user_payment_methods";
   private static final String         API_REGISTER_ACCOUNT               = "inc_register_account";
   private static final String         API_FORGOT_PASSWORD                = "inc_forgot_password";
   private static final String         API_INC_PAYMENT_PROCESS            = "inc_payment_process";
   private static final String         API_GET_BILL_PDF                   = "inc_get_bill_pdf";
   private static final String         API_INC_GET_SITE_SETTING           = "inc_get_site_setting";
   private static final String         API_INC_CONSUMPTION_INFO           = "inc_consumption_info";
   private static final String         API_INC_NORMAL_CONSUMPTION_INFO    = "inc_normal_consumption_info";
   private static final String         API_GET_UB_NOTIFICATION_INFO       = "inc_get_notification_info";
   private static final String         API_EDIT_UB_NOTIFICATION_INFO      = "inc_edit_notification_info";
   private static final String         API_DELETE_AUTO_PAY                = "inc_delete_autopay";
   private static final String         API_EDIT_AUTO_PAY                  = "inc_edit_autopay";
   private static final String         API_PAYMENT_METHOD_URL             = "inc_get_payment_management_urls";
   private static final String         API_GET_SERVICE_REQUEST_TYPE       = "inc_get_service_request_types";
   private static final String         API_SUBMIT_SERVICE_REQUEST         = "inc_submit_service_request";

   /***
    * Waste management
    * ****
    */
   private static final String         API_SAVE_WASTE_ADDRESS             = "save_waste_address";
   private static final String         API_GET_UB_SERVICES                = "inc_get_ub_services";
   private static final String         API_GET_WASTE_EVENTS               = "get_waste_events";
   private static final String         API_GET_WASTE_SETTING              = "get_waste_setting";
   private static final String         API_CHECK_DUPLICATE_ISSUE          = "check_duplicate_issue";

   private static final String         API_GET_ISSUE_DETAIL_CITIZEN       = "get_issue_detail_citizen";


   public static final String          ADD_COMMENTS_API                   = "add_comments_citizen";
   private static final String         API_SEARCH_NEAREST_ISSUE           = "searchNearestIssue";


   private static final String         API_READ_HISTORY_TIMELINE          = "read_history_timeline";
   private static final String         API_RAI_REPORT_RATING              = "rai_report_rating";
   private static final String         API_RP_NOTE_HISTORY                = "get_rp_note_history";
   private static final String         API_DEL_RP                         = "delete_rp";

   private static final String         API_DELETE_USER_ACCOUNT            = "delete_user_account";
   private static final String         API_SUBMIT_SUGGESTED_MATERIAL      = "submitSuggestedmaterial";
   private static final String         API_GET_MATERIAL_LIST              = "materialList";
   private static final String         ONP_GET_API                        = "onp_get_requests";
   private static final String         ONP_SUBMIT_API                     = "submit_onp_request";
   private static final String         ADD_COMMENT_API                    = "add_comment_opinion";
   private static final String         ADD_LIKE_API                       = "add_likes_opinion";
   private static final String         GET_COMMENT_API                    = "get_comments_opinion";
   private static final String         GET_OPINIONS_API                   = "get_opinions";
   private static final String         SUBMIT_OPINION_API                 = "submit_opinion";
   private static final String         API_MATERIAL_DETAILS               = "materialDetails";
   /**
    * Same value as API_ADD_ACCOUNTS and API_GET_ACCOUNTS. As a result, getRAIMyReportListingAPI,
    * getSubmitAccountAPI and getUserAccountListAPI all return the same URL, and changing one of
    * these constants does not change the other two.
    */
   private static final String         API_GET_MY_REPORT                  = "myissues";
   private static final String         GET_REPORTED_ISSUE_MAP             = "reported_issues_map";
   private static final String         GET_REPORTED_ISSUE_LIST            = "reported_issues_list";
   private static final String         GET_REPORTED_ISSUE_DETAIL          = "reported_issue_detail";
   /**
    * Not final, unlike most paths here, so it could be reassigned; nothing in this class does so.
    * Its value differs from API_GET_MY_REPORT by one letter, so the two must not be swapped.
    */
   private static String               API_GET_NOTIFICATION               = "myissue";
   private static String               API_GET_NOTIFICATION_HISTORY       = "notification_history";
   private static String               API_UPDATE_NOTIFICATION_STATUS     = "update_notification_status";
   private static final String         API_GET_RP_DETAILS                 = "get_rp_details";
   private static final String         API_SUBMIT_RP                      = "submitRequestPatrol";
   private static final String         API_DELETE_REPORT_FROM_DEVICE      = "delete_report_from_device";
   private static final String         API_GET_RP_LIST                    = "get_rp_list";
   private static final String         API_SAVE_WASTE_NOTIFICATION        = "save_waste_notification";
   /**
    * Also not final. getSubmitAccountAPI reads it on every call, so any reassignment would take
    * effect on the next call.
    */
   private static String               API_ADD_ACCOUNTS                   = "myissues";
   private static final String         API_GET_ACCOUNTS                   = "myissues";
   private static final String         API_GET_TRASH_DAY_INFO             = "get_trash_day_info";
   private static final String         API_GET_WASTE_ADDRESS_ZONES        = "get_calendars_by_address";
   private static final String         REGISTER_DEVICE                    = "register_device";
   private static final String         GET_ALL_CITIES                     = "get_all_cities";
   private static final String         MESSAGE_MANAGER_API                = "message_manager";
   private static final String         CHECK_IN_API                       = "business_checkin";
   private static final String         WS_METHOD_GET_DATABASE_CACHE       = "get_main";


   /**
    * Every getter below follows this pattern: BASE_URL plus a path, with no separator inserted, so
    * any slash between host and path must come from BASE_URL. If BASE_URL is null, Java string
    * concatenation produces the text null followed by the path instead of throwing, so the caller
    * gets a malformed URL rather than an exception.
    */
   public static String getDeleteInsiteUserAccountAPI()
   {
      return UILApplication.BASE_URL + API_DELETE_INSITE_USER_ACCOUNT;
   }

   /**
    * Separate from getDeleteInsiteUserAccountAPI. That method sends
    * API_DELETE_INSITE_USER_ACCOUNT, while this one sends API_DELETE_USER_ACCOUNT, and the two
    * values are different paths.
    */
   public static String getDeleteUserAccountAPI()
   {
      return UILApplication.BASE_URL + API_DELETE_USER_ACCOUNT;
   }


   public static String getSaveWasteNotificationAPI()
   {
      return UILApplication.BASE_URL + API_SAVE_WASTE_NOTIFICATION;
   }

   /**
    * Although its name resembles the delete getters above, this one joins BASE_URL with
    * API_REMOVE_UB_USER_ACCOUNT, the unregister path.
    */
   public static String getRemoveUserAccountAPI()
   {
      return UILApplication.BASE_URL + API_REMOVE_UB_USER_ACCOUNT;
   }

   /**
    * The method name and the path differ: this getter resolves to MESSAGE_MANAGER_API.
    */
   public static String getSubmitBuzzFeedbackUrl()
   {
      return UILApplication.BASE_URL + MESSAGE_MANAGER_API;
   }

   public static String getBuzzCheckInURL()
   {
      return UILApplication.BASE_URL + CHECK_IN_API;
   }

   /**
    * Resolves to WS_METHOD_GET_DATABASE_CACHE, whose path value is get_main, not a name containing
    * cache.
    */
   public static String getDatabaseCacheUrl()
   {
      return UILApplication.BASE_URL + WS_METHOD_GET_DATABASE_CACHE;
   }

   public static String getAllCitiesAPI()
   {
      return UILApplication.BASE_URL + GET_ALL_CITIES;
   }

   public static String getRegisterDeviceAPI()
   {
      return UILApplication.BASE_URL + REGISTER_DEVICE;
   }

   public static String getGetIssueDetailAPIUrl()
   {
      return UILApplication.BASE_URL + API_GET_ISSUE_DETAIL_CITIZEN;
   }

   /**
    * Uses ADD_COMMENTS_API (plural). ADD_COMMENT_API (singular) is a different path, used by
    * getCommentONPAPI.
    */
   public static String getRAICommentAPIUrl()
   {
      return UILApplication.BASE_URL + ADD_COMMENTS_API;
   }

   public static String getReportAndIssueAPI()
   {
      return UILApplication.BASE_URL + REPORT_AN_ISSUE;
   }

   /**
    * Returns the same URL as getUserAccountListAPI and getSubmitAccountAPI, because all three
    * constants hold myissues.
    */
   public static String getRAIMyReportListingAPI()
   {
      return UILApplication.BASE_URL + API_GET_MY_REPORT;
   }

   public static String getSubmitRAIRatingAPI()
   {
      return UILApplication.BASE_URL + API_RAI_REPORT_RATING;
   }

   public static String getReportedIssueListAPI()
   {
      return UILApplication.BASE_URL + GET_REPORTED_ISSUE_LIST;
   }

   /**
    * Removes a reported issue through API_DELETE_REPORT_FROM_DEVICE. Request-patrol entries use a
    * separate path, through getRPDeleteAPI.
    */
   public static String getRAIDeleteAPI()
   {
      return UILApplication.BASE_URL + API_DELETE_REPORT_FROM_DEVICE;
   }

   public static String getNearestIssueAPI()
   {
      return UILApplication.BASE_URL + API_SEARCH_NEAREST_ISSUE;
   }

   public static String getRAIHistoryTimelineAPI()
   {
      return UILApplication.BASE_URL + API_READ_HISTORY_TIMELINE;
   }

   public static String getRequestPatrolListAPI()
   {
      return UILApplication.BASE_URL + API_GET_RP_LIST;
   }

   public static String getRPNoteHistoryAPI()
   {
      return UILApplication.BASE_URL + API_RP_NOTE_HISTORY;
   }

   public static String getRPDeleteAPI()
   {
      return UILApplication.BASE_URL + API_DEL_RP;
   }

   public static String getRPSubmitRequestAPI()
   {
      return UILApplication.BASE_URL + API_SUBMIT_RP;
   }

   public static String getRPDetailAPI()
   {
      return UILApplication.BASE_URL + API_GET_RP_DETAILS;
   }

   public static String getMaterialDetailAPI()
   {
      return UILApplication.BASE_URL + API_MATERIAL_DETAILS;
   }

   /**
    * The only getter here built on a public path constant besides those of getReportAndIssueAPI
    * and getRAICommentAPIUrl.
    */
   public static String getUserLogoutAPI()
   {
      return UILApplication.BASE_URL + API_WEB_SESSION_LOGOUT;
   }

   public static String getSubmitMaterialSuggestedNameAPI()
   {
      return UILApplication.BASE_URL + API_SUBMIT_SUGGESTED_MATERIAL;
   }

   public static String getMaterialListAPI()
   {
      return UILApplication.BASE_URL + API_GET_MATERIAL_LIST;
   }

   public static String getOnpMyRequestAPI()
   {
      return UILApplication.BASE_URL + ONP_GET_API;
   }

   public static String getOnpSubmitAPI()
   {
      return UILApplication.BASE_URL + ONP_SUBMIT_API;
   }

   /**
    * Posts a comment through ADD_COMMENT_API. Compare getCommentOpinionAPI below, which uses the
    * get_comments_opinion path to fetch comments instead.
    */
   public static String getCommentONPAPI()
   {
      return UILApplication.BASE_URL + ADD_COMMENT_API;
   }

   public static String getOpinionLikeAPI()
   {
      return UILApplication.BASE_URL + ADD_LIKE_API;
   }

   public static String getCommentOpinionAPI()
   {
      return UILApplication.BASE_URL + GET_COMMENT_API;
   }

   public static String getOpinionListAPI()
   {
      return UILApplication.BASE_URL + GET_OPINIONS_API;
   }

   public static String getSubmitOpinionAPI()
   {
      return UILApplication.BASE_URL + SUBMIT_OPINION_API;
   }

   /**
    * Same URL as getSubmitAccountAPI, because API_GET_ACCOUNTS and API_ADD_ACCOUNTS hold equal
    * values.
    */
   public static String getUserAccountListAPI()
   {
      return UILApplication.BASE_URL + API_GET_ACCOUNTS;
   }

   public static String getSubmitAccountAPI()
   {
      return UILApplication.BASE_URL + API_ADD_ACCOUNTS;
   }

   @Deprecated
   public static String getNotificationAPI2()
   {
      return UILApplication.BASE_URL + API_GET_NOTIFICATION;
   }

   public static String getNotificationAPI()
   {
      return UILApplication.BASE_URL + API_GET_NOTIFICATION_HISTORY;
   }

   /**
    * Despite the verb in its name, it only builds a URL; it sends nothing and changes no state.
    */
   public static String updateNotificationStatusAPI()
   {
      return UILApplication.BASE_URL + API_UPDATE_NOTIFICATION_STATUS;
   }

   /**
    * Uses API_CREATE_SESSION. The logout path, by contrast, is public and is read through
    * getUserLogoutAPI.
    */
   public static String getCreateSession()
   {
      return UILApplication.BASE_URL + API_CREATE_SESSION;
   }

   public static String getUserLoginAPI()
   {
      return UILApplication.BASE_URL + API_USER_LOGIN;
   }

   /**
    * Resolves to API_CITY_QUESTIONS_REQUIREMENTS, the city registration requirements path, even
    * though the method name says questions.
    */
   public static String getUBQuestionsAPI()
   {
      return UILApplication.BASE_URL + API_CITY_QUESTIONS_REQUIREMENTS;
   }

   public static String getPaymentMethodsAPI()
   {
      return UILApplication.BASE_URL + API_GET_PAYMENT_METHODS;
   }

   public static String getApiGetAutoPayInfoAPI()
   {
      return UILApplication.BASE_URL + API_GET_AUTO_PAY_INFO;
   }

   public static String getAccountUserAPI()
   {
      return UILApplication.BASE_URL + API_GET_ACCOUNTS_USER;
   }

   /**
    * One of three autopay getters; the other two are getDeleteAutoPayAPI and getEditAutoPayAPI.
    * Each has its own path, so one cannot stand in for another.
    */
   public static String getRegisterAutoPayAPI()
   {
      return UILApplication.BASE_URL + API_REGISTER_AUTO_PAY;
   }

   /**
    * Resolves to API_CALCULATE_PAYMENT. The separate processing step goes through
    * getIncodePaymentProcessAPI.
    */
   public static String getCalculatePaymentAPI()
   {
      return UILApplication.BASE_URL + API_CALCULATE_PAYMENT;
   }

   public static String getUpdateUserInfoAPI()
   {
      return UILApplication.BASE_URL + API_UPDATE_USER_INFO;
   }

   public static String getApiGetUBAccountDetail()
   {
      return UILApplication.BASE_URL + API_GET_UB_ACCOUNT_DETAIL;
   }

   public static String getRegisterExistingUBAccountAPI()
   {
      return UILApplication.BASE_URL + API_REGISTER_EXISTING_UB_ACCOUNT;
   }

   public static String getIncodePaymentProcessAPI()
   {
      return UILApplication.BASE_URL + API_INC_PAYMENT_PROCESS;
   }


   public static String getBillPdfAPI()
   {
      return UILApplication.BASE_URL + API_GET_BILL_PDF;
   }

   public static String getIncodeSiteSetting()
   {
      return UILApplication.BASE_URL + API_INC_GET_SITE_SETTING;
   }

   /**
    * Returns API_INC_CONSUMPTION_INFO. getIncodeNormalChartConsumptionInfo, just below, returns a
    * different path, API_INC_NORMAL_CONSUMPTION_INFO, so callers must pick the chart they need.
    */
   public static String getIncodeChartConsumptionInfo()
   {
      return UILApplication.BASE_URL + API_INC_CONSUMPTION_INFO;
   }

   public static String getIncodeNormalChartConsumptionInfo()
   {
      return UILApplication.BASE_URL + API_INC_NORMAL_CONSUMPTION_INFO;
   }


   public static String getForgotPasswordAPI()
   {
      return UILApplication.BASE_URL + API_FORGOT_PASSWORD;
   }

   /**
    * Uses API_REGISTER_ACCOUNT, which is distinct from the existing-account path in
    * getRegisterExistingUBAccountAPI.
    */
   public static String getRegisterAPI()
   {
      return UILApplication.BASE_URL + API_REGISTER_ACCOUNT;
   }

   public static String getDeleteAutoPayAPI()
   {
      return UILApplication.BASE_URL + API_DELETE_AUTO_PAY;
   }

   public static String getEditAutoPayAPI()
   {
      return UILApplication.BASE_URL + API_EDIT_AUTO_PAY;
   }

   /**
    * Resolves to API_PAYMENT_METHOD_URL, the payment management URLs path. getPaymentMethodsAPI
    * uses a different path, which lists the user's payment methods.
    */
   public static String getPaymentMethodUrlAPI()
   {
      return UILApplication.BASE_URL + API_PAYMENT_METHOD_URL;
   }

   public static String getUBNotificationInfoAPI()
   {
      return UILApplication.BASE_URL + API_GET_UB_NOTIFICATION_INFO;
   }

   /**
    * Pairs with getUBNotificationInfoAPI: that method reads API_GET_UB_NOTIFICATION_INFO, and this
    * one sends API_EDIT_UB_NOTIFICATION_INFO.
    */
   public static String getEditUBNotificationInfoAPI()
   {
      return UILApplication.BASE_URL + API_EDIT_UB_NOTIFICATION_INFO;
   }

   /**
    * Returns the service request types endpoint.
    */
   public static String getServiceRequestTypesAPI()
   {
      return UILApplication.BASE_URL + API_GET_SERVICE_REQUEST_TYPE;
   }

   public static String getSubmitServiceRequestAPI()
   {
      // Submits through API_SUBMIT_SERVICE_REQUEST, while getServiceRequestTypesAPI above fetches
      // the types from a separate path.
      return UILApplication.BASE_URL + API_SUBMIT_SERVICE_REQUEST;
   }

   /**
    * waste management APIs
    */
   public static String getSaveWasteAddressAPI()
   {
      // Saves through API_SAVE_WASTE_ADDRESS. getSaveWasteNotificationAPI near the top of the
      // class is a separate waste endpoint.
      return UILApplication.BASE_URL + API_SAVE_WASTE_ADDRESS;
   }

   /**
    * Listed under the waste heading, but its path carries the inc_ prefix shared by the utility
    * billing paths.
    */
   public static String getUBServicesAPI()
   {
      return UILApplication.BASE_URL + API_GET_UB_SERVICES;
   }

   public static String getWasteEventAPI()
   {
      return UILApplication.BASE_URL + API_GET_WASTE_EVENTS;
   }

   public static String getWasteSettingAPI()
   {
      return UILApplication.BASE_URL + API_GET_WASTE_SETTING;
   }

   /**
    * Resolves to API_CHECK_DUPLICATE_ISSUE, which is separate from the submit path returned by
    * getReportAndIssueAPI.
    */
   public static String getCheckDuplicateIssueAPI()
   {
      return UILApplication.BASE_URL + API_CHECK_DUPLICATE_ISSUE;
   }

   /**
    * Map and list views use different paths: GET_REPORTED_ISSUE_MAP here, and
    * GET_REPORTED_ISSUE_LIST through getReportedIssueListAPI.
    */
   public static String getReportedIssueMapAPI()
   {
      return UILApplication.BASE_URL + GET_REPORTED_ISSUE_MAP;
   }

   public static String getReportedIssueDetailAPI()
   {
      return UILApplication.BASE_URL + GET_REPORTED_ISSUE_DETAIL;
   }

   /**
    * The method name speaks of zones, but the path it appends is API_GET_WASTE_ADDRESS_ZONES,
    * whose value is get_calendars_by_address.
    */
   public static String geteWasteAddressZonesAPI()
   {
      return UILApplication.BASE_URL + API_GET_WASTE_ADDRESS_ZONES;
   }
}
