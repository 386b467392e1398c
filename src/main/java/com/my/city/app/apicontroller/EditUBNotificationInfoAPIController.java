/*
 * Sends a user's utility-billing notification settings to the edit-notification endpoint and
 * reports the outcome through the inherited callback. postData first builds the request fields
 * from an account number, account id and a UBNotificationInfo, then calls queryList, which cancels
 * any earlier call and starts a new one. The reply goes to a background ParseAsyncTask, and that
 * task calls postSuccess or postFail on the callback once it finishes.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBNotificationInfo;
import com.my.city.app.utilitybilling.model.UBTSMNotificationInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class EditUBNotificationInfoAPIController extends APIController<JsonObject> {

    public EditUBNotificationInfoAPIController(Context context) {
        super(context);
    }

    /**
     * Calls resetRequestObject before returning, so callers always receive a controller that has
     * been through that reset.
     */
    public static EditUBNotificationInfoAPIController newInstance(Context context) {
        EditUBNotificationInfoAPIController controller = new EditUBNotificationInfoAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        // The controller keeps one call in the service field, so any earlier call is cancelled
        // before the field is replaced.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(
                APIConstant.getEditUBNotificationInfoAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            // The controller and callback are handed to the task before execute, because
            // onPostExecute needs both to report. If building or starting the task throws, the
            // exception is only logged and the callback is not told.
            EditUBNotificationInfoAPIController.ParseAsyncTask parseAsyncTask = new EditUBNotificationInfoAPIController.ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(jsonObject);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The map returned by createRequestForAPICall is not kept here. The method returns this so
     * callers can chain calls.
     */
    public EditUBNotificationInfoAPIController postData(String accountNumber, String accountID, UBNotificationInfo notificationInfo) {
        createRequestForAPICall(accountNumber, accountID, notificationInfo);
        queryList();
        return this;
    }


    /**
     * Builds one JSON object from the arguments, the city id and the device id. It then adds its
     * text as a multipart/form-data part named POST_JSON to the map from createRequest(). Boolean
     * settings are sent as the strings "true" or "false".
     */
    public HashMap<String, RequestBody> createRequestForAPICall(String accountNumber, String accountID, UBNotificationInfo notificationInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("city_id", Utils.city_UDID);
            object.put("device_id", Constants.android_DeviceId);
            object.put("api_version", "6.0");
            object.put("account_number", accountNumber);
            object.put("AccountId", accountID);
            // getInsiteNotificationInfo() must not be null here. If it is, the exception is caught
            // below, and the JSON holds only the fields added up to this point.
            object.put("email_reminders",Boolean.toString(notificationInfo.getInsiteNotificationInfo().isEnableEmail()));

            UBTSMNotificationInfo tsmNotificationInfo = notificationInfo.getTsmNotificationInfo();
            // Without TSM settings, none of the tsm_, alert or threshold keys appear in the JSON.
            if(tsmNotificationInfo != null){
                object.put("tsm_phone_number", tsmNotificationInfo.getPhoneNumber());
                object.put("tsm_email", tsmNotificationInfo.getEmailAddress());
                object.put("tsm_enable_email", Boolean.toString(tsmNotificationInfo.isEnableEmail()));
                object.put("tsm_enable_text", Boolean.toString(tsmNotificationInfo.isEnableTextMessage()));
                object.put("tsm_enable_voice", Boolean.toString(tsmNotificationInfo.isEnablePhoneCall()));
                object.put("enable_leak_alert", Boolean.toString( tsmNotificationInfo.isEnableLeakAlert()));
                object.put("enable_consumption_threshold_alert", Boolean.toString( tsmNotificationInfo.isEnableConsumptionThresholdAlert()));
                object.put("enable_billing_threshold_alert", Boolean.toString( tsmNotificationInfo.isEnableBillingThresholdAlert()));
                object.put("billing_threshold", tsmNotificationInfo.getBillingThreshold());
                object.put("water_consumption_threshold", tsmNotificationInfo.getWaterConsumptionThreshold());
                object.put("electric_consumption_threshold", tsmNotificationInfo.getElectricConsumptionThreshold());
                object.put("gas_consumption_threshold", tsmNotificationInfo.getGasConsumptionThreshold());

            }
            // The web login session takes precedence over the stored session id. Both need
            // isUserLogin(), and if neither condition holds, no session_key is sent.
            if(AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
                object.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            }else if(AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()){
                object.put("session_key", AppPreference.getInstance(context).getSessionId());
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> apiParams = createRequest();
        apiParams.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), object.toString()));
        return apiParams;
    }


    /**
     * Decides success from the response off the main thread. The callback and controller must be
     * set before execute, because onPostExecute uses both.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Boolean> {
        private WebControllerCallback callback;
        private EditUBNotificationInfoAPIController apiController;
        private String responseMessage;

        @Override
        protected Boolean doInBackground(JsonObject... jsonObjects) {
            boolean result = false;
            // Starts empty, so a response with no response_message fails the check and postFail
            // receives an empty string.
            responseMessage = "";

            JsonObject object = jsonObjects[0];
            // A missing response_code stays 0, which counts as failure.
            int responseCode = 0;

            if (object.has("response_code"))
                responseCode = object.get("response_code").getAsInt();
            if (object.has("response_message"))
                responseMessage = object.get("response_message").getAsString();

            // For example, code 1 with message "SUCCESS" gives true, while code 1 with "ok", or
            // code 0 with "success", gives false.
            result = responseCode == 1 && responseMessage.equalsIgnoreCase("success") ? true : false;

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the callback receives the Boolean true. On failure it receives this
            // task's controller and the server's message.
            if (result)
                callback.postSuccess(result);
            else
                callback.postFail(getAPIController(), responseMessage);
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public EditUBNotificationInfoAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(EditUBNotificationInfoAPIController apiController) {
            this.apiController = apiController;
        }
    }
}
