/*
 * Requests the PDF link for one bill transaction and returns it as a String through the
 * controller's callback. newInstance gives a fresh controller with a reset request object, and
 * postData builds the POST_JSON request and sends it. The raw reply goes to ParseAsyncTask, which
 * reads response_code, response_message and response_data off the main thread. It then reports
 * success or failure back on the main thread.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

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

public class GetBillPdfAPIController extends APIController<JsonObject> {

    public GetBillPdfAPIController(Context context) {
        super(context);
    }

    public static GetBillPdfAPIController newInstance(Context context) {
        // Each call makes its own controller rather than sharing a static one.
        GetBillPdfAPIController controller = new GetBillPdfAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getBillPdfAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject json) {
        try {
            // Parsing runs in an AsyncTask, and the controller and callback are attached before
            // execute because onPostExecute uses both.
            ParseAsyncTask task = new ParseAsyncTask();
            task.setAPIController(this);
            task.setCallback(callback);
            task.execute(json);
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    public GetBillPdfAPIController postData(String transactionId) {
        // The request is built with the transaction id before queryList sends it.
        createRequestForAPICall(transactionId);
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(String transactionId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "6.0");
            // A web login session takes precedence, and the stored session id is used only without
            // one. Neither is sent unless the user is logged in.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
            jsonObject.put("transactionId", transactionId);
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
        // The JSON is added under POST_JSON to the map from createRequest() rather than to a new
        // map.
        HashMap<String, RequestBody> map = createRequest();
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
        return map;
    }

    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, String> {
        private WebControllerCallback callback;
        private String responseMessage;
        private GetBillPdfAPIController apiController;

        @Override
        protected String doInBackground(JsonObject... jsonObjects) {
            responseMessage = "";
            JsonObject object = jsonObjects[0];
            // A reply without response_code keeps 0, which counts as failure.
            int responseCode = 0;

            if (object.has("response_code")) {
                responseCode = object.get("response_code").getAsInt();
            }

            if (object.has("response_message")) {
                responseMessage = object.get("response_message").getAsString();
            }

            if (responseCode == 1 && object.has("response_data")) {
                // Here response_data must be a plain JSON string, the PDF URL itself.
                return object.get("response_data").getAsString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pdfURL) {
            // A null result (code not 1, or no data) and an empty URL both lead to postFail with
            // the server message, which is "" when none was sent.
            if (!TextUtils.isEmpty(pdfURL)) {
                callback.postSuccess(pdfURL);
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

        public GetBillPdfAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(GetBillPdfAPIController apiController) {
            this.apiController = apiController;
        }
    }
}
