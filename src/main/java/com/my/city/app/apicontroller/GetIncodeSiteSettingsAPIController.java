/*
 * Fetches a city's per-site payment settings and returns them as a map from site Id to
 * IncodeSiteSetting. newInstance gives a fresh controller, and postData builds the POST_JSON
 * request and sends it. ParseAsyncTask checks response_code off the main thread and stores the raw
 * response_data JSON in AppPreference. It then parses that JSON with parseIncodeSiteSettings and
 * reports either the map or the server message through the callback. The parser is static and
 * works on JSON text alone, with no controller state.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIncodeSiteSettingsAPIController extends APIController<JsonObject> {

    public GetIncodeSiteSettingsAPIController(Context context) {
        super(context);
    }

    public static GetIncodeSiteSettingsAPIController newInstance(Context context) {
        GetIncodeSiteSettingsAPIController controller = new GetIncodeSiteSettingsAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getIncodeSiteSetting(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject json) {
        try {
            ParseAsyncTask task = new ParseAsyncTask();
            // The controller is attached before execute because doInBackground needs its Context
            // to save the settings.
            task.setAPIController(this);
            task.setCallback(callback);
            task.execute(json);
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    public GetIncodeSiteSettingsAPIController postData() {
        createRequestForAPICall();
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id",Utils.city_UDID);
            jsonObject.put("device_id",Constants.android_DeviceId);

            jsonObject.put("api_version","6.0");
            // A web login session wins over the stored session id, and neither is sent unless the
            // user is logged in.
            if(AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
                jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if(AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()){
                jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
        // POST_JSON is added to the map returned by createRequest().
        HashMap<String, RequestBody> map = createRequest();
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
        return map;
    }

    /**
     * Reads JSON text shaped as an object holding a "value" array of site objects, and builds one
     * IncodeSiteSetting for each site with a non-blank Id. Invalid JSON, or a missing or non-array
     * value, gives an empty map, never null.
     */
    public static HashMap<String,IncodeSiteSetting> parseIncodeSiteSettings(String json){
        HashMap<String,IncodeSiteSetting> incodeSiteSettingHashtable = new HashMap<>();

        try{
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has("value")){
                JSONArray array = jsonObject.optJSONArray("value");
                if(array!=null){
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if(obj!=null){
                            String siteId = obj.optString("Id");
                            // optString returns an empty string for a missing Id, so sites without
                            // an Id, or with only spaces, are left out.
                            if(siteId!=null && siteId.trim().length() > 0){
                                // Each site is parsed in its own try, so one bad entry does not
                                // stop the rest.
                                try{
                                    IncodeSiteSetting m = new IncodeSiteSetting();
                                    m.setId(obj.optString("Id",""));
                                    m.setApplicationDisplayName(obj.optString("ApplicationDisplayName",""));

                                    // Without a Configuration object cObj is null, the next call
                                    // throws, and the inner catch leaves that site out of the map.
                                    JSONObject cObj = obj.optJSONObject("Configuration");

                                    m.setConfigurationId(cObj.optString("Id",""));
                                    // The maximum is read as text with a default of "0.0", then
                                    // turned into a number by Functions.parseDouble.
                                    m.setMaxAllowedPayment(Functions.parseDouble(cObj.optString("MaxAllowedPayment","0.0")));
                                    m.setAllowOverPayments(cObj.optBoolean("AllowOverpayments",false));
                                    m.setAllowPartialPayments(cObj.optBoolean("AllowPartialPayments",false));
                                    m.setAllowMultipleAccountsPerTransaction(cObj.optBoolean("AllowMultipleAccountsPerTransaction",false));
                                    m.setPendingActivityAffectsAccountBalance(cObj.optBoolean("PendingActivityAffectsAccountBalance",false));
                                    m.setAllowOnlinePayments(cObj.optBoolean("AllowOnlinePayments",false));
                                    m.setAllowAutoPayments(cObj.optBoolean("AllowAutoPayments",false));
                                    m.setRestrictDraftDateRange(cObj.optBoolean("RestrictDraftDateRange",false));
                                    // When these keys are absent, the draft day range defaults to
                                    // days 1 through 28.
                                    m.setDraftDateMinPaymentDay(cObj.optInt("DraftDateMinPaymentDay",1));
                                    m.setDraftDateMaxPaymentDay(cObj.optInt("DraftDateMaxPaymentDay",28));
                                    m.setEnableConnectService(cObj.optBoolean("EnableConnectService",false));
                                    m.setEnableDisconnectService(cObj.optBoolean("EnableDisconnectService",false));
                                    m.setEmailRemindersEnabled(cObj.optBoolean("EmailRemindersEnabled",false));
                                    m.setEnableNotificationsSignup(cObj.optBoolean("EnableNotificationsSignup",false));
                                    // No default is given, so a missing value reads as an empty
                                    // string.
                                    m.setNotificationsSignupFormType(cObj.optString("NotificationsSignupFormType"));
                                    m.setShowServiceRequests(cObj.optBoolean("ShowServiceRequests",false));
                                    m.setSiteConnectionType(cObj.optString("SiteConnectionType",""));
                                    // A repeated Id replaces the earlier entry, so the last site
                                    // with that Id wins.
                                    incodeSiteSettingHashtable.put(siteId,m);
                                }catch (Exception ex){
                                    Print.printMessage(ex);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            Print.printMessage(ex);
        }
        return incodeSiteSettingHashtable;
    }

    public static class ParseAsyncTask extends AsyncTask<JsonObject,Void,HashMap<String,IncodeSiteSetting>>{
        private GetIncodeSiteSettingsAPIController apiController;
        private WebControllerCallback callback;
        private String responseMessage;

        @Override
        protected HashMap<String, IncodeSiteSetting> doInBackground(JsonObject... jsonObjects) {
            responseMessage = "";
            JsonObject object = jsonObjects[0];
            int responseCode = 0;

            if(object.has("response_code")){
                responseCode = object.get("response_code").getAsInt();
            }

            if(object.has("response_message")){
                responseMessage = object.get("response_message").getAsString();
            }

            if(responseCode == 1 && object.has("response_data")){
                // toString keeps response_data as JSON text, the form that both the stored copy
                // and the parser take.
                String data = object.get("response_data").toString();
                // Saved before parsing, so preferences hold the server text even when parsing
                // yields an empty map.
                AppPreference.getInstance(apiController.getContext()).saveIncodeSiteSettings(data);
                // This branch always returns a map, possibly empty, so only a code other than 1 or
                // missing data reaches postFail.
                return parseIncodeSiteSettings(data);
            }

            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, IncodeSiteSetting> dataMap) {
            if(dataMap!=null){
                callback.postSuccess(dataMap);
            } else {
                callback.postFail(getAPIController(), responseMessage);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public GetIncodeSiteSettingsAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(GetIncodeSiteSettingsAPIController apiController) {
            this.apiController = apiController;
        }
    }
}
