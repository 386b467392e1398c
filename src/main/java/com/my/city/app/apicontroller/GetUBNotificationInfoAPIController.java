/*
 * Fetches the utility billing notification settings for one account and turns the JSON reply into
 * a UBNotificationInfo. postData builds the request fields and then calls queryList, which sends
 * the request through the shared main API caller. The Gson reply arrives in postSuccess, which
 * starts a ParseAsyncTask. The task reads response_code and response_message and runs
 * parseUBNotificationInfo on response_data on a worker thread. In onPostExecute it reports either
 * the parsed object or the server message to the callback it was given. The static parser keeps no
 * state and can also be used on its own.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBInsiteNotificationInfo;
import com.my.city.app.utilitybilling.model.UBNotificationInfo;
import com.my.city.app.utilitybilling.model.UBTSMNotificationInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetUBNotificationInfoAPIController extends APIController<JsonObject> {

    public GetUBNotificationInfoAPIController(Context context) {
        super(context);
    }

    /**
     * Calls resetRequestObject on the new controller before returning it; the constructor alone
     * does not make that call.
     */
    public static GetUBNotificationInfoAPIController newInstance(Context context) {
        GetUBNotificationInfoAPIController controller = new GetUBNotificationInfoAPIController(context);
        controller.resetRequestObject();

        return controller;
    }

    @Override
    public void queryList() {
        // Any earlier call is cancelled first, and then service is replaced by the handle of the
        // new call.
        cancelWebService();
        String url = APIConstant.getUBNotificationInfoAPI();
        HashMap<String, RequestBody> map = createRequest();

        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(url, map);

    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            ParseAsyncTask task = new ParseAsyncTask();
            task.setAPIController(this);
            task.setCallback(callback);
            task.execute(response);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Builds the POST_JSON part from the account number and account ID, then sends the request;
     * returns this so calls can be chained.
     */
    public GetUBNotificationInfoAPIController postData(String accountNumber, String accountID) {
        createRequestForAPICall(accountNumber, accountID);
        queryList();

        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(String accountNumber, String accountID) {
        //create pure json request
        JSONObject post = new JSONObject();
        try {
            //device info
            post.put("city_id", Utils.city_UDID);
            post.put("device_id", Constants.android_DeviceId);
            post.put("api_version", "6.0");
            post.put("account_number", accountNumber);
            post.put("AccountId", accountID);
            //session id
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                post.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                post.put("session_key", AppPreference.getInstance(context).getSessionId());
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> map = createRequest();
        // The whole JSON object is sent as a single text part named POST_JSON, with a
        // multipart/form-data media type, alongside the base fields from createRequest.
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), post.toString()));

        return map;
    }

    /**
     * Returns a new UBNotificationInfo even for null or empty input, in which case every field
     * keeps its default. A parse error is logged and the partly filled object is returned, so this
     * method never returns null.
     */
    public static UBNotificationInfo parseUBNotificationInfo(String jsonData) {

        UBNotificationInfo notificationInfo = new UBNotificationInfo();
        if (jsonData != null && !TextUtils.isEmpty(jsonData)) {
            try {

                JSONObject jRootObject = new JSONObject(jsonData);

                //parse tsm enabled
                boolean isTSMEnabled = jRootObject.optBoolean("tsm_enabled", false);
                notificationInfo.setTSMEnabled(isTSMEnabled);

                // TSM details are read only when tsm_enabled is true; a missing flag counts as
                // false, and then no TSM model is attached.
                if (notificationInfo.isTSMEnabled()) {

                    UBTSMNotificationInfo tsmNotificationInfo = new UBTSMNotificationInfo();
                    // If tsm_notifications is absent, optJSONObject yields null and the first read
                    // below throws. The catch then returns the object with only the flag set and
                    // neither nested model attached.
                    JSONObject jTSMObject = jRootObject.optJSONObject("tsm_notifications");

                    //TSM Notification Model
                    tsmNotificationInfo.setPhoneNumber(jTSMObject.optString("PhoneNumber"));
                    tsmNotificationInfo.setEmailAddress(jTSMObject.optString("EmailAddress"));
                    tsmNotificationInfo.setEnableLeakAlert(jTSMObject.optBoolean("EnableLeakAlert"));
                    tsmNotificationInfo.setEnableConsumptionThresholdAlert(jTSMObject.optBoolean("EnableConsumptionThresholdAlert"));
                    tsmNotificationInfo.setEnableBillingThresholdAlert(jTSMObject.optBoolean("EnableBillingThresholdAlert"));
                    // optDouble with no fallback gives NaN for a missing or non-numeric key, so an
                    // absent threshold or average reaches the model as NaN. optBoolean gives false
                    // and optString gives an empty string.
                    tsmNotificationInfo.setBillingThreshold(jTSMObject.optDouble("BillingThreshold"));
                    tsmNotificationInfo.setWaterConsumptionThreshold(jTSMObject.optDouble("WaterConsumptionThreshold"));
                    tsmNotificationInfo.setElectricConsumptionThreshold(jTSMObject.optDouble("ElectricConsumptionThreshold"));
                    tsmNotificationInfo.setWaterUnit(jTSMObject.optString("WaterUnit"));
                    tsmNotificationInfo.setElectricUnit(jTSMObject.optString("ElectricUnit"));
                    tsmNotificationInfo.setAllowPhoneNotification(jTSMObject.optBoolean("AllowPhoneNotifications"));
                    tsmNotificationInfo.setAllowTextNotification(jTSMObject.optBoolean("AllowTextNotifications"));
                    tsmNotificationInfo.setAllowEmailNotification(jTSMObject.optBoolean("AllowEmailNotifications"));
                    tsmNotificationInfo.setLeakAlertAvailable(jTSMObject.optBoolean("LeakAlertSignUpAvailable"));
                    tsmNotificationInfo.setConsumptionThresholdAlertAvailable(jTSMObject.optBoolean("ConsumptionThresholdAlertSignUpAvailable"));
                    tsmNotificationInfo.setBillingThresholdAlertAvailable(jTSMObject.optBoolean("BillingThresholdAlertSignUpAvailable"));
                    tsmNotificationInfo.setEnableEmail(jTSMObject.optBoolean("EnableEmail"));
                    tsmNotificationInfo.setEnablePhoneCall(jTSMObject.optBoolean("EnablePhoneCall"));
                    tsmNotificationInfo.setEnableTextMessage(jTSMObject.optBoolean("EnableTextMessage"));
                    tsmNotificationInfo.setWaterAverageDailyUse(jTSMObject.optDouble("WaterAverageDailyUse"));
                    tsmNotificationInfo.setElectricAverageDailyUse(jTSMObject.optDouble("ElectricAverageDailyUse"));
                    // The average bill amount is taken from the key AverageBillForAccount.
                    tsmNotificationInfo.setAverageBillAmount(jTSMObject.optDouble("AverageBillForAccount"));
                    tsmNotificationInfo.setHighestBillAmount(jTSMObject.optDouble("HighestBillAmount"));
                    tsmNotificationInfo.setHasElectricService(jTSMObject.optBoolean("HasElectricService"));
                    tsmNotificationInfo.setHasGasService(jTSMObject.optBoolean("HasGasService"));
                    tsmNotificationInfo.setHasWaterService(jTSMObject.optBoolean("HasWaterService"));
                    tsmNotificationInfo.setGasAverageDailyUse(jTSMObject.optDouble("GasAverageDailyUse"));
                    tsmNotificationInfo.setGasConsumptionThreshold(jTSMObject.optDouble("GasConsumptionThreshold"));
                    tsmNotificationInfo.setGasUnit(jTSMObject.optString("GasUnit"));

                    notificationInfo.setTsmNotificationInfo(tsmNotificationInfo);
                }
                UBInsiteNotificationInfo insiteNotificationInfo = new UBInsiteNotificationInfo();
                // The notifications object is read whether or not TSM is enabled. If it is
                // missing, the read on the next line throws and the result has no insite model.
                JSONObject jInsiteObject = jRootObject.optJSONObject("notifications");
                boolean enableBillReminders = jInsiteObject.optBoolean("EnableBillReminders");
                boolean enableEmailBillAlerts = jInsiteObject.optBoolean("EnableEmail");
                // Email bill alerts count as on only when both flags are true; for example,
                // EnableBillReminders true with EnableEmail false stores false.
                insiteNotificationInfo.setEnableEmail(enableBillReminders && enableEmailBillAlerts);

                notificationInfo.setInsiteNotificationInfo(insiteNotificationInfo);

            } catch (Exception e) {
                Print.printMessage(e.getMessage());
            }
        }
        return notificationInfo;
    }

    /**
     * doInBackground parses on a worker thread and onPostExecute delivers the result on the main
     * thread. setCallback must be called before execute, because onPostExecute uses the callback
     * with no null check.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UBNotificationInfo> {

        private WebControllerCallback callback;
        private GetUBNotificationInfoAPIController apiController;
        /**
         * Carries response_message from doInBackground to onPostExecute; it is empty when the
         * reply has no message.
         */
        private String responseMessage;

        @Override
        protected UBNotificationInfo doInBackground(JsonObject... jsonObjects) {
            responseMessage = "";
            // A missing response_code leaves retCode at 0, which is treated as failure.
            int retCode = 0;
            UBNotificationInfo retObject = new UBNotificationInfo();

            //Object Creation and Initial Setup -----
            JsonObject jRoot = jsonObjects[0];
            if (jRoot.has("response_code")) {
                retCode = jRoot.get("response_code").getAsInt();
            }
            if (jRoot.has("response_message")) {
                responseMessage = jRoot.get("response_message").getAsString();
            }

            //Success Response
            if (retCode == 1) {
                // With code 1 but no response_data, the method falls through to the final return
                // null, so the callback gets postFail.
                if (jRoot.has("response_data")) {

                    String jsonResponse = "";
                    try {
                        // If response_data is not a JSON object, getAsJsonObject throws and the
                        // catch logs it. retObject then stays the blank default, which is still
                        // reported as success.
                        jsonResponse = jRoot.getAsJsonObject("response_data").toString();
                        retObject = parseUBNotificationInfo(jsonResponse);
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return retObject;

                }

            }
            //Fail Response
            else {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(UBNotificationInfo result) {
            // Null means failure, either a code other than 1 or a success reply without
            // response_data. postFail receives the controller and the server message.
            if (result != null) {
                callback.postSuccess(result);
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

        public GetUBNotificationInfoAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(GetUBNotificationInfoAPIController apiController) {
            this.apiController = apiController;
        }
    }

}
