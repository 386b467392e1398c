/*
 * Submits a utility-billing service request built from a UBServiceLevelRequestData and reports
 * success or failure to the callback. postData first builds the POST_JSON body from the data
 * object and then calls queryList, which sends it. The reply is checked in a background AsyncTask,
 * and the verdict reaches the callback on the main thread through onPostExecute. Each newInstance
 * call returns a new controller with a reset request, so submissions do not share a controller.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBServiceLevelRequestData;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Submit Service Request API Controller
 * API Call-Response Controller
 *
 * @see APIController
 */

public class SubmitServiceRequestAPIController extends APIController<JsonObject> {

    public SubmitServiceRequestAPIController(Context context) {
        super(context);
    }

    public static SubmitServiceRequestAPIController newInstance(Context context) {
        SubmitServiceRequestAPIController controller = new SubmitServiceRequestAPIController(context);
        controller.resetRequestObject();
        return controller;
    }


    /**
     * Call Submit Service Request API
     */
    @Override
    public void queryList() {
        cancelWebService();
        // Sends whatever createRequest() currently holds, so the body must already have been built
        // by createRequestForAPICall; postData keeps that order.
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURL(APIConstant.getSubmitServiceRequestAPI(), createRequest());
    }

    /**
     * Success Listener
     *
     * @param result JsonObject class object
     */
    @Override
    protected void postSuccess(JsonObject result) {
        try {
            // Call Process
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            // The controller and callback must be set before execute, because onPostExecute uses
            // both.
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(result);
        } catch (Exception e) {
            // Only errors raised while starting the task are caught here; reading the reply
            // happens inside the task.
            Print.printMessage(e);
        }
    }

    /**
     * Making API Calling POST Data
     *
     * @param dataObject UBServiceLevelRequestData class object
     * @return SubmitServiceRequestAPIController sent API call class obj
     */
    public SubmitServiceRequestAPIController postData(UBServiceLevelRequestData dataObject) {
        // to create bundle of parameters
        createRequestForAPICall(dataObject);
        queryList();
        return this;
    }

    /**
     * @param dataObject UBServiceLevelRequestData class object
     * @return createRequest method return HashMap<String, RequestBody>
     */
    public HashMap<String, RequestBody> createRequestForAPICall(UBServiceLevelRequestData dataObject) {
        JSONObject jObject = new JSONObject();

        try {
            jObject.put("city_id", Utils.city_UDID);
            jObject.put("device_id", Constants.android_DeviceId);
            jObject.put("api_version", "6.0");
            // org.json drops keys with null values, so a null account number, service code or
            // instruction is omitted rather than sent as null.
            jObject.put("account_number", dataObject.getAccountNumber());
            jObject.put("selected_service", dataObject.getServiceRequestCode());
            jObject.put("special_instructions", dataObject.getSpecialInstruction());
            // request_date is sent only when it is non-blank; a null or all-space date leaves the
            // key out.
            if (dataObject.getRequestDate() != null && dataObject.getRequestDate().trim().length() > 0) {
                jObject.put("request_date", dataObject.getRequestDate());
            }
            // The web-login session takes priority over the stored session id. Both need a
            // logged-in user, and if neither applies session_key is absent.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

        HashMap<String, RequestBody> map = createRequest();
        // HashMap.put replaces any earlier POST_JSON entry in the map returned by createRequest().
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), jObject.toString()));
        return map;
    }

    /**
     * Async Task class to parse the JSON Object
     *
     * @see AsyncTask
     */

    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Boolean> {


        /**
         * The callback, last server message and owning controller are set from postSuccess;
         * responseMessage is filled in doInBackground and read later in onPostExecute.
         */
        private WebControllerCallback callback;
        private String responseMessage;
        private SubmitServiceRequestAPIController apiController;

        @Override
        protected Boolean doInBackground(JsonObject... json) {
            // A missing response_code counts as 0 and a missing message as empty, and either one
            // fails the check below.
            int responseCode = 0;
            responseMessage = "";

            JsonObject jsonObject = json[0];

            if (jsonObject.has("response_code")) {
                responseCode = jsonObject.get("response_code").getAsInt();
            }
            if (jsonObject.has("response_message")) {
                responseMessage = jsonObject.get("response_message").getAsString();
            }
            // Success needs both code 1 and the message "success" in any letter case. For example,
            // code 1 with message "Saved" fails, and "Saved" is passed to postFail.
            return responseCode == 1 && responseMessage.equalsIgnoreCase("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The callback receives the Boolean true, not the reply itself.
                callback.postSuccess(result);
            } else {
                callback.postFail(getAPIController(), responseMessage);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        // To Set Interface Callback
        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public SubmitServiceRequestAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(SubmitServiceRequestAPIController apiController) {
            this.apiController = apiController;
        }
    }
}
