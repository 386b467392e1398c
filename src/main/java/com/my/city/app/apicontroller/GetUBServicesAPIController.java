/*
 * Fetches the list of services on one utility billing account. postData puts the account
 * identifier and session data into a POST_JSON part, and queryList sends the request through the
 * main API caller. postSuccess hands the Gson reply to a ParseAsyncTask, which checks
 * response_code on a worker thread. It converts the response_data array with
 * GetUBAccountDetailAPIController.parseUBAccountServices. It then reports either the list or the
 * server message to the callback on the main thread.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBAccountService;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetUBServicesAPIController extends APIController<JsonObject> {

    public GetUBServicesAPIController(Context context) {
        super(context);
    }

    public static GetUBServicesAPIController newInstance(Context context) {
        GetUBServicesAPIController controller = new GetUBServicesAPIController(context);
        controller.resetRequestObject();

        return controller;
    }

    @Override
    public void queryList() {
        // Any earlier call is cancelled before service is replaced with the new one.
        cancelWebService();
        String url = APIConstant.getUBServicesAPI();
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
     * Builds the request from accountIdentifier and sends it; returns this so calls can be
     * chained.
     */
    public GetUBServicesAPIController postData(String accountIdentifier) {
        createRequestForAPICall(accountIdentifier);
        queryList();

        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(String accountIdentifier) {
        //create pure json request
        JSONObject post = new JSONObject();
        try {
            //device info
            post.put("city_id", Utils.city_UDID);
            post.put("device_id", Constants.android_DeviceId);
            post.put("api_version", "6.0");

            // account number
            post.put("accountIdentifier", accountIdentifier);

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
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), post.toString()));

        return map;
    }

    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, ArrayList<UBAccountService>> {

        private WebControllerCallback callback;
        private GetUBServicesAPIController apiController;
        private String responseMessage;

        @Override
        protected ArrayList<UBAccountService> doInBackground(JsonObject... jsonObjects) {
            responseMessage = "";
            int retCode = 0;
            // Starts as null, so any path that does not reach a successful parse ends in postFail.
            ArrayList<UBAccountService> retObject = null;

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
                if (jRoot.has("response_data")) {

                    String jsonResponse = "";
                    try {
                        // getAsJsonArray throws if response_data is not an array; the catch leaves
                        // retObject null, which also ends in postFail.
                        JsonArray jsonArray = jRoot.getAsJsonArray("response_data");
                        // An empty array leaves retObject null, so an account with no services is
                        // reported through postFail rather than as an empty list.
                        if(jsonArray != null && jsonArray.size() != 0) {
                            jsonResponse = jsonArray.toString();
                            retObject = GetUBAccountDetailAPIController.parseUBAccountServices(jsonResponse);
                        }

                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return retObject;

                }

            }
            //Fail Response
            else {
                // Any response_code other than 1 fails with the server message, including a
                // missing code, which leaves retCode at 0.
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<UBAccountService> result) {
            // A non-null list is passed unchanged to postSuccess; null from any path goes to
            // postFail with responseMessage.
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

        public void setAPIController(GetUBServicesAPIController apiController) {
            this.apiController = apiController;
        }

        public GetUBServicesAPIController getAPIController() {
            return apiController;
        }
    }

}
