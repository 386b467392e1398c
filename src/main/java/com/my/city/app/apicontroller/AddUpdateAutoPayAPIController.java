/*
 * Sends a request that registers or edits an auto pay schedule for a utility account, and turns
 * the server reply into a UBAutoPay. The caller picks the endpoint with setMode, then calls
 * postData, which builds the JSON body through createRequestForAPICall and starts the call through
 * queryList. When the call succeeds, postSuccess hands the raw JSON to ParseAsyncTask. The task
 * reads the response code on a background thread, then reports either postSuccess with the parsed
 * UBAutoPay or postFail with the server message to the controller's callback.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.model.UBAutoPay;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class AddUpdateAutoPayAPIController extends APIController<JsonObject> {
    public static final String MODE_ADD = "mode_add_autopay";
    public static final String MODE_UPDATE = "mode_update_autopay";

    /**
     * Starts as MODE_ADD, so a controller whose mode is never set registers a new auto pay.
     * setMode must run before postData to reach the edit endpoint.
     */
    private String mode = MODE_ADD;

    /**
     * Calls resetRequestObject before returning, so each instance starts from a fresh request
     * object.
     */
    public static AddUpdateAutoPayAPIController newInstance(Context context) {
        AddUpdateAutoPayAPIController object = new AddUpdateAutoPayAPIController(context);
        object.resetRequestObject();
        return object;
    }

    public AddUpdateAutoPayAPIController(Context context) {
        super(context);
    }

    @Override
    public void queryList() {

        // Cancels any call still running on this controller first, so a reply to an earlier
        // request cannot reach the callback.
        cancelWebService();

        // The register URL is the default, so a mode that matches neither constant, such as
        // "mode_x", still posts to the register endpoint. Matching below ignores case.
        String urlpath = APIConstant.getRegisterAutoPayAPI();

        if (mode.equalsIgnoreCase(MODE_ADD)) {
            urlpath = APIConstant.getRegisterAutoPayAPI();
        } else if (mode.equalsIgnoreCase(MODE_UPDATE)) {
            urlpath = APIConstant.getEditAutoPayAPI();
        }


        // The request map is read from createRequest() at send time. postData calls
        // createRequestForAPICall before this method, so the JSON body is built before the send.
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(urlpath, this.createRequest());
    }


    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            // A new task is made for each reply because an AsyncTask instance can be executed only
            // once.
            ParseAsyncTask task = new ParseAsyncTask();
            task.setAPIController(this);
            task.setCallback(callback);
            task.execute(jsonObject);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Builds the body, sends it in one step, and returns this for chaining.
     */
    public AddUpdateAutoPayAPIController postData(int day, String sourceId, Account accountInfo) {
        createRequestForAPICall(day, sourceId, accountInfo);
        queryList();
        return this;
    }

    /**
     * This method is used for generating request parameter value for API call
     *
     * @return the hashmap of request parameter strings
     */
    public HashMap<String, RequestBody> createRequestForAPICall(int day, String sourceId, Account accountInfo) {
        // City, device and a fixed API version go with every call, and day and sourceId carry the
        // payment day and funding source. A null accountInfo leaves out accountIdentifier. A null
        // sourceId leaves out its key, because org.json put with a null value removes the mapping.
        JSONObject requestParam = new JSONObject();

        try {

            requestParam.put("city_id", Utils.city_UDID);
            requestParam.put("device_id", Constants.android_DeviceId);
            requestParam.put("api_version", "6.0");

            requestParam.put("day", day);
            requestParam.put("sourceId", sourceId);
            if (null != accountInfo) {
                requestParam.put("accountIdentifier", accountInfo.getAccountNumber());
            }

            // The web login session wins when it and the user login are both present. Otherwise
            // the stored session id is used, and a logged-out user sends no session_key at all.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                requestParam.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                requestParam.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            // A failure while filling the JSON is only logged, and the fields added up to that
            // point are still sent.
            Print.printMessage(e);
        }

        HashMap<String, RequestBody> params = this.createRequest();
        // The whole JSON travels as a single multipart part named POST_JSON.
        params.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), requestParam.toString()));

        return params;
    }


    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }


    /**
     * Parses the auto pay information from the given response data
     */
    public static UBAutoPay parseAutoPayInfo(String response) {
        // An empty UBAutoPay is returned for null or empty input, or for text that is not valid
        // JSON, so callers always get an object.
        UBAutoPay autoPay = new UBAutoPay();

        if (null != response && !TextUtils.isEmpty(response)) {

            try {

                // Missing keys do not throw: optString gives "" and optInt gives 0, so a reply
                // without paymentDay yields day 0. The userName value is stored as the user's
                // email.
                JSONObject jsonObj = new JSONObject(response);

                //user name
                autoPay.setUserEmail(jsonObj.optString("userName"));

                //account
                {
                    String accountIdentifier = jsonObj.optString("accountIdentifier");
                    autoPay.setAccountIdentifier(accountIdentifier);
                }

                //sourceId
                autoPay.setSourceId(jsonObj.optString("sourceId"));

                //payment day
                autoPay.setPaymentDay(jsonObj.optInt("paymentDay"));

            } catch (Exception e) {
                Print.printMessage(e.getMessage());
            }
        }

        return autoPay;
    }

    /**
     * This AsyncTask class is used for parsing the response in background
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UBAutoPay> {
        /**
         * The reference of the WebControllerCallback class used for sending parse request's callback
         */
        private WebControllerCallback callback;

        /**
         * The message returned by the server
         */
        private String responseMessage;

        /**
         * The reference of the AddUpdateAutoPayAPIController class
         */
        private AddUpdateAutoPayAPIController apiController;


        /**
         * Runs off the main thread. responseCode starts at 0, so a reply without response_code
         * counts as a failure.
         */
        @Override
        protected UBAutoPay doInBackground(JsonObject... params) {

            responseMessage = "";

            UBAutoPay autoPay = new UBAutoPay();

            JsonObject object;
            int responseCode = 0;

            object = params[0];

            if (object.has("response_code")) {
                responseCode = object.get("response_code").getAsInt();
            }

            if (object.has("response_message")) {
                responseMessage = object.get("response_message").getAsString();
            }


            // Only code 1 together with a response_data key counts as success. Returning null here
            // is what sends onPostExecute to postFail.
            if (responseCode == 1 && object.has("response_data")) {

                try {

                    // If response_data is not a JSON object, the exception is logged and the empty
                    // UBAutoPay made above is still returned. That result is then reported as
                    // success.
                    autoPay = parseAutoPayInfo(object.getAsJsonObject("response_data").toString());

                } catch (Exception e) {
                    Print.printMessage(e);
                }

                return autoPay;

            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(UBAutoPay autoPay) {
            // Runs on the main thread after doInBackground, so the callback is invoked there.
            if (autoPay != null) {
                callback.postSuccess(autoPay);
            } else {
                // responseMessage is "" when the server sent no message.
                callback.postFail(getAPIController(), responseMessage);
            }
        }


        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public void setAPIController(AddUpdateAutoPayAPIController apiController) {
            this.apiController = apiController;
        }

        public AddUpdateAutoPayAPIController getAPIController() {
            return apiController;
        }
    }
}
