/*
 * Sends a forgot-password request for an email address and reports whether the server accepted it.
 * newInstance creates a new controller on each call instead of sharing one. queryList sends the
 * request through the main API caller, and postSuccess hands the Gson reply to ParseAsyncTask,
 * which decides the outcome in doInBackground and calls the callback from onPostExecute. The task
 * needs its controller and callback set before execute, because onPostExecute uses both.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ForgotPasswordAPIController extends APIController<JsonObject> {



    public ForgotPasswordAPIController(Context context) {
        super(context);
    }

    public static ForgotPasswordAPIController newInstance(Context context) {
        ForgotPasswordAPIController controller = new ForgotPasswordAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getForgotPasswordAPI(), createRequest());
    }


    @Override
    protected void postSuccess(final JsonObject jsonObject) {
        try {
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);

            parseAsyncTask.execute(jsonObject);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    @SuppressWarnings("Duplicates")
    public ForgotPasswordAPIController postData(String email) {
        createRequestForAPICall(email);
        queryList();
        return this;
    }

    /**
     * Puts city, device id, email and API version into a JSON object and adds it as a POST_JSON
     * part on top of the map from createRequest. A failing put is logged, and whatever was set
     * before it is still sent.
     */
    public HashMap<String, RequestBody> createRequestForAPICall(String email) {
        JSONObject json = new JSONObject();
        try {
            json.put("city_id", Utils.city_UDID);
            json.put("device_id", Constants.android_DeviceId);
            json.put("email", email);
            json.put("api_version", "6.0");
        } catch (Exception e) {
            Print.printMessage(e);
        }

        HashMap<String, okhttp3.RequestBody> map = createRequest();
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), json.toString()));
        return map;
    }


    /**
     * Success requires response_code 1 and response_data.successful set to true. For example,
     * {"response_code":1,"response_data":{"successful":true}} gives true and postSuccess(true). A
     * response_code of 0, or 1 without successful, gives false and postFail with response_message,
     * or with an empty string when the server sent none.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Boolean> {
        private ForgotPasswordAPIController apiController;
        private WebControllerCallback callback;
        /**
         * Set in doInBackground and read in onPostExecute as the failure text.
         */
        private String responseMessage;

        @Override
        protected Boolean doInBackground(JsonObject... jsonObjects) {
            boolean response = false;
            responseMessage = "";

            JsonObject jsonObject = jsonObjects[0];

            // Defaults to 0, so a reply without response_code counts as a failure.
            int responseCode = 0;

            if (jsonObject.has("response_code"))
                responseCode = jsonObject.get("response_code").getAsInt();

            if (jsonObject.has("response_message"))
                responseMessage = jsonObject.get("response_message").getAsString();

            if (responseCode == 1) {

                if (jsonObject.has("response_data")) {
                    // If response_data is not an object or successful is not a boolean, the error
                    // is logged and the result stays false.
                    try {
                        JsonObject response_data = jsonObject.getAsJsonObject("response_data");
                        if (response_data.has("successful"))
                            response = response_data.get("successful").getAsBoolean();
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                return response;

            } else {

                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                callback.postSuccess(aBoolean);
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

        public ForgotPasswordAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(ForgotPasswordAPIController apiController) {
            this.apiController = apiController;
        }
    }

}
