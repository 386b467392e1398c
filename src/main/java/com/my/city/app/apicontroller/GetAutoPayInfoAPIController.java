/*
 * Fetches the autopay settings of one account. postData builds the request JSON with the account
 * identifier and a session key, and queryList then starts the call. postSuccess hands the reply to
 * ParseAsyncTask, which reads response_data into a UBAutoPay on a worker thread. On the main
 * thread it reports success with that object or failure with the server message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBAutoPay;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetAutoPayInfoAPIController extends APIController<JsonObject> {

    public GetAutoPayInfoAPIController(Context context) {
        super(context);
    }

    public static GetAutoPayInfoAPIController newInstance(Context context) {
        GetAutoPayInfoAPIController bankController = new GetAutoPayInfoAPIController(context);
        bankController.resetRequestObject();
        return bankController;
    }

    @Override
    public void queryList() {
        // The earlier call is cancelled before service is replaced by the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURL(APIConstant.getApiGetAutoPayInfoAPI(), createRequest());
    }

    @Override
    protected void postSuccess(final JsonObject jsonObject) {
        try {
            // No context is set here; the task only needs this controller, passed back on failure,
            // and the callback.
            ParseAsyncTask task = new ParseAsyncTask();
            task.setAPIController(this);
            task.setCallback(callback);
            task.execute(jsonObject);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * setCallback and setAPIController must be called before execute, because onPostExecute uses
     * both.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UBAutoPay> {
        private GetAutoPayInfoAPIController apiController;
        private WebControllerCallback callback = null;
        private String responseMessage = "";

        @Override
        protected UBAutoPay doInBackground(JsonObject... params) {
            responseMessage = "";
            UBAutoPay autoPay = new UBAutoPay();
            // Defaults to 0, so a missing response_code ends in postFail.
            int mResponseCode = 0;
            JsonObject json_response = params[0];
            if (json_response.has("response_code")) {
                mResponseCode = json_response.get("response_code").getAsInt();
            }

            if (json_response.has("response_message")) {
                responseMessage = json_response.get("response_message").getAsString();
            }

            // Success needs response_code 1 and response_data. An empty or unreadable
            // response_data still succeeds, with a blank UBAutoPay. Anything else returns null and
            // becomes postFail with responseMessage.
            if (mResponseCode == 1 && json_response.has("response_data")) {
                try {
                    // If response_data is not an object, the cast throws and the catch leaves
                    // autoPay as the blank default.
                    JsonObject response_data_obj = json_response.getAsJsonObject("response_data");
                    if (response_data_obj != null && !response_data_obj.entrySet().isEmpty()) {
                        autoPay = parseAutoPayInfo(response_data_obj.toString());
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
                return autoPay;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final UBAutoPay result) {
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

        public void setAPIController(GetAutoPayInfoAPIController APIController) {
            this.apiController = APIController;
        }

        public GetAutoPayInfoAPIController getAPIController() {
            return apiController;
        }
    }

    /**
     * createRequestForAPICall runs before queryList, and accountIdentifier is sent exactly as
     * given.
     */
    public GetAutoPayInfoAPIController postData(String accountIdentifier) {
        createRequestForAPICall(accountIdentifier);
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(String accountIdentifier){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "6.0");
            jsonObject.put("accountIdentifier", accountIdentifier);
            // A web-login session is preferred over the stored session id, and either is sent only
            // when isUserLogin is true; otherwise the request has no session_key.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> requestBodyHashMap = createRequest();
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString());
        requestBodyHashMap.put("POST_JSON", body);
        return requestBodyHashMap;
    }
    /**
     * Never returns null. Null or empty input, or text that is not a JSON object, yields a blank
     * UBAutoPay. Missing strings become "" and a missing paymentDay becomes 0; for example,
     * {"paymentDay":15} gives day 15 with every other field blank.
     */
    public static UBAutoPay parseAutoPayInfo(String response) {
        UBAutoPay autoPay = new UBAutoPay();
        if (response == null || TextUtils.isEmpty(response)) {
            return autoPay;
        }

        try {
            JSONObject responseObject = new JSONObject(response);

            // The server's userName value is stored as the user email.
            autoPay.setUserEmail(responseObject.optString("userName"));
            autoPay.setAccountIdentifier(responseObject.optString("accountIdentifier"));
            autoPay.setSourceId(responseObject.optString("sourceId"));
            autoPay.setPaymentDay(responseObject.optInt("paymentDay"));
        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }

        return autoPay;
    }
}
