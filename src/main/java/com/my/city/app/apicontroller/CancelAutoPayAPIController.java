/*
 * Sends a request that cancels auto pay for one account, and reports the server's message as the
 * result. postData builds the JSON body with createRequestForAPICall and starts the call with
 * queryList. A successful reply reaches postSuccess, which hands it to ParseAsyncTask. The task
 * decides the outcome from the response code and calls the controller's callback with either the
 * message or a failure.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CancelAutoPayAPIController extends APIController<JsonObject> {

    /**
     * Calls resetRequestObject so each new controller starts from a fresh request object.
     */
    public static CancelAutoPayAPIController newInstance(Context context) {
        CancelAutoPayAPIController object = new CancelAutoPayAPIController(context);
        object.resetRequestObject();
        return object;
    }

    public CancelAutoPayAPIController(Context context) {
        super(context);
    }

    @Override
    public void queryList() {

        // Cancels a call still running, so an older reply cannot reach the callback.
        cancelWebService();

        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getDeleteAutoPayAPI(), this.createRequest());
    }


    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            ParseAsyncTask task = new ParseAsyncTask();
            task.setAPIController(this);
            task.setCallback(callback);
            task.execute(jsonObject);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Builds the body before sending. A null accountInfo sends no accountIdentifier.
     */
    public CancelAutoPayAPIController postData(Account accountInfo) {
        createRequestForAPICall(accountInfo);
        queryList();
        return this;
    }

    /**
     * This method is used for generating request parameter value for API call
     *
     * @return the hashmap of request parameter strings
     */
    public HashMap<String, RequestBody> createRequestForAPICall(Account accountInfo) {
        // City, device and a fixed API version are sent with every cancel request.
        JSONObject requestParam = new JSONObject();

        try {

            requestParam.put("city_id", Utils.city_UDID);
            requestParam.put("device_id", Constants.android_DeviceId);
            requestParam.put("api_version", "6.0");

            if (null != accountInfo) {
                requestParam.put("accountIdentifier", accountInfo.getAccountNumber());
            }

            // The web login session is preferred when it and the user login are both present.
            // Otherwise the stored session id is used, and a logged-out user sends no session_key.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                requestParam.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                requestParam.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            // A failure while filling the JSON is only logged, and the fields added so far are
            // still sent.
            Print.printMessage(e);
        }

        HashMap<String, RequestBody> params = this.createRequest();
        params.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), requestParam.toString()));

        return params;
    }

    /**
     * This AsyncTask class is used for parsing the response in background
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, String> {
        /**
         * The reference of the WebControllerCallback class used for sending parse request's callback
         */
        private WebControllerCallback callback;

        /**
         * The message returned by the server
         */
        private String responseMessage;

        /**
         * The reference of the CancelAutoPayAPIController class
         */
        private CancelAutoPayAPIController apiController;


        /**
         * Runs off the main thread. Nothing inside response_data is parsed; only its presence
         * matters.
         */
        @Override
        protected String doInBackground(JsonObject... params) {

            responseMessage = "";

            JsonObject object;
            int responseCode = 0;

            object = params[0];

            if (object.has("response_code")) {
                responseCode = object.get("response_code").getAsInt();
            }

            if (object.has("response_message")) {
                responseMessage = object.get("response_message").getAsString();
            }


            // Success needs code 1 and a response_data key. For example, code 1 without
            // response_data returns null and is reported as a failure.
            if (responseCode == 1 && object.has("response_data")) {

                // The success value is the server message. It is "" when none was sent, and ""
                // still counts as success because it is not null.
                return responseMessage;

            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String message) {
            if (message != null) {
                callback.postSuccess(message);
            } else {
                // The failure message can be "" when the server sent no response_message.
                callback.postFail(getAPIController(), responseMessage);
            }
        }


        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }


        public void setAPIController(CancelAutoPayAPIController apiController) {
            this.apiController = apiController;
        }

        public CancelAutoPayAPIController getAPIController() {
            return apiController;
        }
    }
}
