/*
 * Fetches the service request codes and turns each value/text pair into a UBServiceRequestCode.
 * postData first runs createRequestForAPICall, which puts a POST_JSON part (city, device, version
 * and optional session key) into the map from createRequest, and then queryList sends
 * createRequest() to the service-request-types endpoint. The response is parsed on an AsyncTask:
 * doInBackground builds the list off the main thread, and onPostExecute reports either the list or
 * the server message to the callback. Each newInstance call creates a fresh controller, so
 * separate requests share no fields.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBServiceRequestCode;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetServiceRequestTypesAPIController extends APIController<JsonObject> {

    public GetServiceRequestTypesAPIController(Context context) {
        super(context);
    }

    public static GetServiceRequestTypesAPIController newInstance(Context context) {
        GetServiceRequestTypesAPIController controller = new GetServiceRequestTypesAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getServiceRequestTypesAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject result) {
        try {
            // Each response gets a new task that carries the callback and this controller, so a
            // failure report can name its source.
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(result);

        } catch (Exception ppe) {
            // An error while starting the task is only logged.
            Print.printMessage(ppe);
        }
    }


    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, List<UBServiceRequestCode>> {
        private WebControllerCallback callback;
        private String responseMessage;
        private GetServiceRequestTypesAPIController apiController;

        /**
         * Reads response_code and response_message from the top level of the result; a missing
         * code stays 0 and counts as failure.
         */
        @Override
        protected List<UBServiceRequestCode> doInBackground(JsonObject... params) {

            responseMessage = "";
            JsonObject result = params[0];
            int response_code = 0;

            if (result.has("response_code")) {
                response_code = result.get("response_code").getAsInt();
            }
            if (result.has("response_message")) {
                responseMessage = result.get("response_message").getAsString();
            }
            List<UBServiceRequestCode> ubServiceRequestCodes = null;
            // A null return means failure: a code other than 1, no response_data key, or an
            // exception while parsing. With code 1 and "response_data":[], the result is an empty
            // list, which reaches postSuccess.
            if (response_code == 1) {
                JsonArray jsonArray = null;
                if (result.has("response_data")) {
                    try {
                        jsonArray = result.getAsJsonArray("response_data");

                        ubServiceRequestCodes = parseServiceRequestCodes(jsonArray.toString());

                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            }
            return ubServiceRequestCodes;
        }


        @Override
        protected void onPostExecute(List<UBServiceRequestCode> ubServiceRequestCodes) {
            if (ubServiceRequestCodes != null) {
                callback.postSuccess(ubServiceRequestCodes);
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

        public GetServiceRequestTypesAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(GetServiceRequestTypesAPIController apiController) {
            this.apiController = apiController;
        }
    }

    public GetServiceRequestTypesAPIController postData() {
        createRequestForAPICall();
        queryList();
        return this;
    }

    /**
     * The session key is chosen from the web login session first, then the ordinary session id,
     * each only for a logged-in user. A JSON error is logged, and whatever was put before it is
     * still sent.
     */
    public HashMap<String, RequestBody> createRequestForAPICall() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "6.0");
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }


        HashMap<String, RequestBody> request = createRequest();
        // The whole JSON object travels as a single form part named POST_JSON rather than as
        // separate fields.
        RequestBody postJson = RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString());
        request.put("POST_JSON", postJson);
        return request;
    }

    /**
     * Null or empty input gives an empty list, never null. Each object maps value to code and text
     * to description, with "" for a missing key, so {"value":"A1","text":"Leak"} gives code A1 and
     * description Leak. If parsing fails partway through, the codes already read are returned.
     */
    public static List<UBServiceRequestCode> parseServiceRequestCodes(String jsonString) {

        List<UBServiceRequestCode> ubServiceRequestCodes = new ArrayList<>();
        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return ubServiceRequestCodes;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jSonObject = jsonArray.getJSONObject(i);
                if (jSonObject != null) {
                    UBServiceRequestCode ubServiceRequestCode = new UBServiceRequestCode();

                    ubServiceRequestCode.setCode(jSonObject.optString("value"));
                    ubServiceRequestCode.setCodeDescription(jSonObject.optString("text"));

                    ubServiceRequestCodes.add(ubServiceRequestCode);
                }
            }
        } catch (Exception exp) {
            Print.printMessage(exp.getMessage());
        }

        return ubServiceRequestCodes;
    }

}
