/*
 * Updates the logged-in user's profile, and optionally the password, then stores the returned user
 * data locally. postData builds the POST_JSON body and sends it. The reply is parsed in a
 * background AsyncTask that saves user_data through AppPreference and gives the resulting UserInfo
 * to the callback, or gives the server's message on failure. Each newInstance call returns a new
 * controller with a reset request.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UpdateUserInfoAPIController extends APIController<JsonObject> {

    public UpdateUserInfoAPIController(Context context) {
        super(context);
    }

    public static UpdateUserInfoAPIController newInstance(Context context) {
        UpdateUserInfoAPIController controller = new UpdateUserInfoAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        cancelWebService();
        // Sends the current createRequest() map, so createRequestForAPICall must run first, as
        // postData does.
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURL(APIConstant.getUpdateUserInfoAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject result) {
        try {
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            // The controller must be set before execute, because doInBackground reads its context
            // to save the user data.
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(result);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public UpdateUserInfoAPIController postData(String firstName, String lastName, String email, String phoneNumber, String oldPassword, String newPassword) {
        createRequestForAPICall(firstName, lastName, email, phoneNumber, oldPassword, newPassword);
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(String firstName, String lastName, String email, String phoneNumber, String oldPassword, String newPassword) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("city_id", Utils.city_UDID);
            jObject.put("device_id", Constants.android_DeviceId);
            jObject.put("api_version", "6.0");
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
            // Null fields are left out. The names are trimmed, while the phone number is sent as
            // given.
            if (firstName != null) {
                jObject.put("FirstName", firstName.trim());
            }
            if (lastName != null) {
                jObject.put("LastName", lastName.trim());
            }
            if (phoneNumber != null) {
                jObject.put("PhoneNumber", phoneNumber);
            }
            // A password change is sent only when both passwords are given; if only one is given,
            // neither is sent.
            if (oldPassword != null && newPassword != null) {
                jObject.put("NewPassword", newPassword);
                jObject.put("OldPassword", oldPassword);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

        HashMap<String, RequestBody> map = createRequest();
        // The JSON goes in as a single POST_JSON multipart part, replacing any earlier entry under
        // that key.
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), jObject.toString()));
        return map;
    }

    /**
     * Reads the reply off the main thread. It saves the user data there and leaves the callback
     * call to onPostExecute on the main thread. The callback, controller and message are instance
     * state set before execute.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UserInfo> {

        private WebControllerCallback callback;
        private String responseMessage;
        private UpdateUserInfoAPIController apiController;

        @Override
        protected UserInfo doInBackground(JsonObject... json) {
            int responseCode = 0;
            responseMessage = "";

            JsonObject jsonObject = json[0];

            // A missing response_code counts as 0 and a missing message as empty.
            if (jsonObject.has("response_code")) {
                responseCode = jsonObject.get("response_code").getAsInt();
            }
            if (jsonObject.has("response_message")) {
                responseMessage = jsonObject.get("response_message").getAsString();
            }

            // Only code 1 with response_data.user_data succeeds. Every other case returns null,
            // which becomes postFail with the server's message. For example, code 1 without
            // user_data fails with whatever message the server sent.
            if (responseCode == 1 && jsonObject.has("response_data")) {
                try {
                    JsonObject responseDataObject = jsonObject.getAsJsonObject("response_data");
                    if (responseDataObject.has("user_data")) {
                        JSONObject userDataJsonObject = new JSONObject(responseDataObject.getAsJsonObject("user_data").toString());
                        // The UserInfo returned by saveUserData is the success value, so if that
                        // call returns null the result is reported as a failure.
                        return AppPreference.getInstance(apiController.context).saveUserData(userDataJsonObject);
                    }
                } catch (Exception e) {
                    // A malformed response_data or user_data is logged and falls through to the
                    // null result.
                    Print.printMessage(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            if (result != null) {
                // The callback receives the saved UserInfo, not the raw reply.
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

        public UpdateUserInfoAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(UpdateUserInfoAPIController apiController) {
            this.apiController = apiController;
        }
    }
}
