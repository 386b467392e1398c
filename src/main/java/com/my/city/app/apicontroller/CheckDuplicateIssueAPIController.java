/*
 * Asks the server whether an issue report for a given location and type may be filed as a
 * duplicate, and returns the answer in a Bundle. postData stores the location and type in fields,
 * then calls createRequest. This class overrides createRequest to pack those fields, plus device,
 * city and session data, into the POST_JSON part, and queryList sends it. A successful reply is
 * parsed by ParseAsyncTask in the background and passed to the callback on the main thread.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CheckDuplicateIssueAPIController extends APIController<JsonObject> {


    /**
     * Request inputs are kept on the controller so createRequest can rebuild the body whenever it
     * is called. They stay null until postData sets them.
     */
    private String latitude, longitude, address, city, state, zip, type, subType;

    public static CheckDuplicateIssueAPIController newInstance(Context context) {
        CheckDuplicateIssueAPIController object = new CheckDuplicateIssueAPIController(context);
        object.resetRequestObject();
        return object;
    }

    /**
     * The constructor is private, so instances come only from newInstance, which also resets the
     * request object.
     */
    private CheckDuplicateIssueAPIController(Context context) {
        super(context);

    }

    @Override
    public void queryList() {

        cancelWebService();

        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getCheckDuplicateIssueAPI(), this.createRequest());
    }

    public CheckDuplicateIssueAPIController postData(String latitude, String longitude, String address, String city, String state, String zip, String type, String subType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.city = city;

        this.state = state;
        this.zip = zip;

        this.type = type;
        this.subType = subType;

        // Fills POST_JSON from the fields just set. queryList then calls createRequest again, and
        // that call rebuilds the same body from the same fields.
        createRequest();

        queryList();

        return this;
    }


    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(jsonObject);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    @Override
    public HashMap<String, RequestBody> createRequest() {
        HashMap<String, RequestBody> params;

        JSONObject object;

        // Starts from the base class map and adds the POST_JSON part to it.
        params = super.createRequest();

        try {

            object = new JSONObject();

            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("address", address);

            object.put("city", city);
            object.put("state", state);
            object.put("zip", zip);
            // subType is sent under the lowercase key "subtype". Any null field is left out,
            // because org.json put with null removes the key.
            object.put("subtype", subType);

            object.put("type", type);

            object.put("city_id", Utils.city_UDID);

            object.put("device_id", Constants.android_DeviceId);
            object.put("api_version", "6.0");

            // The web login session is preferred when it and the user login are both present.
            // Otherwise the stored session id is used, and no session_key is sent for a logged-out
            // user.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                object.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                object.put("session_key", AppPreference.getInstance(context).getSessionId());
            }

            params.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), object.toString()));

        } catch (Exception e) {
            // If building the JSON fails, the error is logged and the map is returned without a
            // new POST_JSON part.
            Print.printMessage(e);
        }

        return params;
    }

    /**
     * This AsyncTask class is used for parsing the response in background
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Bundle> {
        /**
         * The reference of the WebControllerCallback class used for sending parse request's callback
         */
        private WebControllerCallback callback;

        /**
         * The message returned by the server
         */
        private String responseMessage;

        /**
         * The reference of the CheckDuplicateIssueAPIController class
         */
        private CheckDuplicateIssueAPIController apiController;

        @Override
        protected Bundle doInBackground(JsonObject... objects) {

            // Runs off the main thread. A reply without response_code keeps code 0 and gets no
            // allowDuplicate entry.
            responseMessage = "";
            Bundle memberInfo = new Bundle();

            JsonObject object = objects[0];

            int responseCode = 0;

            if (object.has("response_code")) {
                responseCode = object.get("response_code").getAsInt();
            }

            if (object.has("response_message")) {
                responseMessage = object.get("response_message").getAsString();
            }

            // "message" is always set, and is "" when the server sent none.
            memberInfo.putString("message", responseMessage);

            // allowDuplicate is added only for code 1 with response_data containing
            // allow_duplicate. If that key is missing, get returns null and getAsString throws.
            // The catch logs it, and the bundle then holds only "message".
            if (responseCode == 1 && object.has("response_data")) {
                try {
                    JsonObject responseData = object.getAsJsonObject("response_data");

                    String allowDuplicate = responseData.get("allow_duplicate").getAsString();

                    memberInfo.putString("allowDuplicate", allowDuplicate);

                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }

            // A Bundle is returned for every response code, so the callback's postSuccess receives
            // it. Receivers tell outcomes apart by whether allowDuplicate is present.
            return memberInfo;
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            if (bundle != null) {
                callback.postSuccess(bundle);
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


        public void setAPIController(CheckDuplicateIssueAPIController apiController) {
            this.apiController = apiController;
        }

        public CheckDuplicateIssueAPIController getAPIController() {
            return apiController;
        }
    }
}
