/*
 * Submits a utility billing payment for one or more accounts and returns the confirmation number.
 * postData turns a UBPayment into a POST_JSON part holding the payment source, the security code
 * and one item per account with its amount. It then calls queryList to send the request.
 * postSuccess passes the reply to a ParseAsyncTask. On a worker thread the task checks
 * response_code and reads confirmationNumber from response_data with
 * parseIncodePaymentProcessResponse. It then calls the callback on the main thread.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBPayment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncodePaymentProcessAPIController extends APIController<JsonObject> {

    public IncodePaymentProcessAPIController(Context context) {
        super(context);
    }

    public static IncodePaymentProcessAPIController newInstance(Context context) {
        IncodePaymentProcessAPIController controller = new IncodePaymentProcessAPIController(context);
        controller.resetRequestObject();

        return controller;
    }

    /**
     * Returns an empty string for null or empty input, for a reply without confirmationNumber, or
     * when the JSON cannot be parsed; it never returns null.
     */
    public static String parseIncodePaymentProcessResponse(String jsonData) {

        String confirmationNumber = "";
        if (jsonData != null && !TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jRootObject = new JSONObject(jsonData);

                confirmationNumber = jRootObject.optString("confirmationNumber", "");

            } catch (Exception e) {
                Print.printMessage(e.getMessage());
            }
        }
        return confirmationNumber;
    }

    @Override
    public void queryList() {
        // An earlier call is cancelled before the new one is stored in service.
        cancelWebService();
        String url = APIConstant.getIncodePaymentProcessAPI();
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
     * Builds the request from ubPayment and sends it; returns this so calls can be chained.
     */
    public IncodePaymentProcessAPIController postData(UBPayment ubPayment) {
        createRequestForAPICall(ubPayment);
        queryList();

        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(UBPayment ubPayment) {
        //create pure json request
        JSONObject post = new JSONObject();
        try {
            //device info
            post.put("city_id", Utils.city_UDID);
            post.put("device_id", Constants.android_DeviceId);
            post.put("api_version", "6.0");

            //session id
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                post.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                post.put("session_key", AppPreference.getInstance(context).getSessionId());
            }

            post.put("sourceId", ubPayment.getPaymentMethodSourceId());
            post.put("cvv", ubPayment.getSecurityCode());

            JSONArray jArray = new JSONArray();
            Map<String, Double> accountsPaymentAmount = ubPayment.getAccountsPaymentAmount();
            // Adds one items entry for each key of getAccountsPaymentAmount, in the map's
            // iteration order. For example, {A1=25.0, B2=10.5} gives items [{accountNumber A1,
            // amount 25.0}, {accountNumber B2, amount 10.5}]. An empty map sends an empty items
            // array.
            Iterator<String> sets = accountsPaymentAmount.keySet().iterator();
            while (sets.hasNext()) {
                JSONObject jObject = new JSONObject();
                String accountNumber = sets.next();
                jObject.put("accountNumber", accountNumber);
                jObject.put("amount", accountsPaymentAmount.get(accountNumber));
                jArray.put(jObject);
            }
            post.put("items", jArray);

        } catch (Exception e) {
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> map = createRequest();
        // The payment JSON is sent as the single POST_JSON text part, on top of the base fields
        // from createRequest.
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), post.toString()));

        return map;
    }

    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, String> {

        private WebControllerCallback callback;
        private IncodePaymentProcessAPIController apiController;
        private String responseMessage;

        @Override
        protected String doInBackground(JsonObject... jsonObjects) {
            responseMessage = "";
            int retCode = 0;
            // retObject starts as an empty string, not null. A success reply whose response_data
            // cannot be read therefore still reaches postSuccess, with an empty confirmation
            // number.
            String retObject = "";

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
                // Code 1 without response_data falls through to the final return null and is
                // reported as a failure.
                if (jRoot.has("response_data")) {

                    String jsonResponse = "";
                    try {
                        jsonResponse = jRoot.getAsJsonObject("response_data").toString();
                        retObject = parseIncodePaymentProcessResponse(jsonResponse);
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return retObject;

                }

            }
            //Fail Response
            else {
                // Any code other than 1 fails with the server message, including a missing
                // response_code, which leaves retCode at 0.
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only null is treated as failure here, so the postSuccess handler can receive an
            // empty confirmation number.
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

        public IncodePaymentProcessAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(IncodePaymentProcessAPIController apiController) {
            this.apiController = apiController;
        }
    }
}
