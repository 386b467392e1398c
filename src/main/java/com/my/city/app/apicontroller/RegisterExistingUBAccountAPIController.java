/*
 * Registers an existing utility billing account from the user's questionnaire answers and returns
 * the resulting Account. postData builds a POST_JSON part with city, device, API version, an
 * optional session key and a questionnaire array, then queryList cancels any running call and
 * posts to the registration endpoint. On success ParseAsyncTask checks response_code in the
 * background, builds an Account from AccountBasic and AccountFinancial with the parsers of two
 * other controllers, and reports to the callback on the main thread.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterExistingUBAccountAPIController extends APIController<JsonObject> {

    public RegisterExistingUBAccountAPIController(Context context) {
        super(context);
    }

    public static RegisterExistingUBAccountAPIController newInstance(Context context) {
        RegisterExistingUBAccountAPIController apiController = new RegisterExistingUBAccountAPIController(context);
        // Resets the request object so the next request starts from a fresh base.
        apiController.resetRequestObject();

        return apiController;
    }

    @Override
    public void queryList() {
        String apiPath = "";
        // Drops any unfinished call, so only the latest registration request is pending.
        cancelWebService();
        apiPath = APIConstant.getRegisterExistingUBAccountAPI();
        // createRequestForAPICall has already put POST_JSON into the map that createRequest()
        // returns.
        service = WebServiceController.getInstance(context).createGetMainAPICaller().
                callURL(apiPath, createRequest());
    }

    @Override
    protected void postSuccess(JsonObject object) {
        try {
            // A new task is made for each response, taking this controller's current callback.
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(object);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Builds the request and sends it at once; it returns this for chaining.
     */
    public RegisterExistingUBAccountAPIController postData(Map<String, String> userInputQuestions) {
        createRequestForAPICall(userInputQuestions);
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(Map<String, String> userInputQuestions) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("city_id", Utils.city_UDID);
            postJson.put("device_id", Constants.android_DeviceId);
            postJson.put("api_version", "6.0");
            // Sends the web login session if one exists, otherwise the stored session id. Either
            // one is sent only while the user is logged in.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                postJson.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                postJson.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
            // A null map leaves out "questionnaire" entirely, while an empty map sends an empty
            // array. Example: {"zip"="123"} becomes [{"key":"zip","value":"123"}]. The entries
            // follow the map's own key order.
            if (userInputQuestions != null) {
                JSONArray userIpQuestionsJsonArray = new JSONArray();
                JSONObject userIpJsonObject;
                for (String key : userInputQuestions.keySet()) {
                    String value = userInputQuestions.get(key);
                    userIpJsonObject = new JSONObject();
                    userIpJsonObject.put("key", key);
                    // JSONObject.put with a null value removes the key, so a null answer yields an
                    // entry with only "key".
                    userIpJsonObject.put("value", value);
                    userIpQuestionsJsonArray.put(userIpJsonObject);
                }

                postJson.put("questionnaire", userIpQuestionsJsonArray);
            }

        } catch (Exception ex) {
            Print.printMessage(ex);
        }
        HashMap<String, RequestBody> requestBody = createRequest();
        requestBody.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), postJson.toString()));
        return requestBody;
    }

    /**
     * callback and apiController must be set before execute, because onPostExecute calls the
     * callback directly.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Account> {
        private WebControllerCallback callback;
        private RegisterExistingUBAccountAPIController apiController;
        private String strResponseMessage;

        @Override
        protected Account doInBackground(JsonObject... params) {
            strResponseMessage = "";
            int responseCode = 0;
            Account userAccountInfo = new Account();
            JsonObject response = params[0];
            if (response.has("response_code")) {
                // A missing response_code stays 0, which counts as failure.
                responseCode = response.get("response_code").getAsInt();
            }

            if (response.has("response_message")) {
                strResponseMessage = response.get("response_message").getAsString();
            }

            // Success needs code 1 and a response_data key. Otherwise null is returned and turned
            // into postFail with the server message.
            if (responseCode == 1 && response.has("response_data")) {

                try {
                    JsonObject jsonObjResponseData = response.getAsJsonObject("response_data");
                    // If response_data is not an object, the exception is logged and the empty
                    // Account above is returned and reported as success.
                    userAccountInfo = parseRegisteredAccountInfo(jsonObjResponseData.toString());
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            } else {
                userAccountInfo = null;
            }

            return userAccountInfo;
        }

        @Override
        protected void onPostExecute(Account userAccountInfo) {
            if (userAccountInfo != null) {
                callback.postSuccess(userAccountInfo);
            } else {
                callback.postFail(getAPIController(), strResponseMessage);
            }

        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public void setAPIController(RegisterExistingUBAccountAPIController apiController) {
            this.apiController = apiController;
        }

        public RegisterExistingUBAccountAPIController getAPIController() {
            return apiController;
        }

    }

    /**
     * Null or empty input, or an error before the basic info is parsed, returns a new empty
     * Account.
     */
    public static Account parseRegisteredAccountInfo(String jsonResponse) {
        Account userAccountInfo = new Account();

        if (jsonResponse != null && !TextUtils.isEmpty(jsonResponse)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONObject accountBasicInfoJsonObj = jsonObject.optJSONObject("AccountBasic");
                JSONObject accountFinancialJsonObj = jsonObject.optJSONObject("AccountFinancial");

                userAccountInfo = GetAccountUserAPIController.parseUBAccountJson(accountBasicInfoJsonObj);
                // Financial details are attached after the basic info. If that step throws, the
                // account is returned without them.
                userAccountInfo.setAccountFinancial(GetUBAccountDetailAPIController.parseAccountFinancialJsonObject(accountFinancialJsonObj));

            } catch (Exception e) {
                Print.printMessage(e.getMessage());
            }
        }

        return userAccountInfo;
    }
}
