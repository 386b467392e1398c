/*
 * Loads the questions a city asks for utility billing registration and returns them as a list of
 * UBRegistrationQuestionRequirement. newInstance gives a fresh controller, and postData builds the
 * POST_JSON request with city, device, version and an optional session key, then sends it.
 * ParseAsyncTask checks the reply's response_code off the main thread and turns the response_data
 * array into requirement objects through parseQuestionRequirementsJson. It then calls the
 * callback's postSuccess or postFail on the main thread.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBRegistrationQuestionRequirement;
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

public class GetCityUBQuestionsAPIController extends APIController<JsonObject> {

    public GetCityUBQuestionsAPIController(Context context) {
        super(context);
    }

    public static GetCityUBQuestionsAPIController newInstance(Context context) {
        GetCityUBQuestionsAPIController controller = new GetCityUBQuestionsAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getUBQuestionsAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject json) {
        try {
            ParseAsyncTask task = new ParseAsyncTask();
            // The callback and controller are set before execute, since onPostExecute uses both.
            task.setCallback(callback);
            task.setAPIController(this);
            task.execute(json);
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    public GetCityUBQuestionsAPIController postData() {
        createRequestForAPICall();
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "6.0");
            // A web login session wins over the stored session id, and neither is sent unless the
            // user is logged in.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }

        // POST_JSON is added to the map returned by createRequest().
        HashMap<String, RequestBody> map = createRequest();
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
        return map;
    }

    /**
     * Turns JSON array text into requirements, one per element, reading FieldName, DisplayName and
     * DataType; optString turns a missing key into an empty string.
     */
    public static List<UBRegistrationQuestionRequirement> parseQuestionRequirementsJson(String jsonString) {
        List<UBRegistrationQuestionRequirement> mList = new ArrayList<>();

        // Null or empty input returns an empty list, never null.
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            try {
                // A parse error ends the loop but keeps the items already added; if the third
                // element is bad, the first two are still returned.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object != null) {
                        UBRegistrationQuestionRequirement m = new UBRegistrationQuestionRequirement();
                        m.setFieldName(object.optString("FieldName"));
                        m.setDisplayName(object.optString("DisplayName"));
                        m.setDataType(object.optString("DataType"));
                        mList.add(m);
                    }
                }
            } catch (Exception ex) {
                Print.printMessage(ex.getMessage());
            }
        }
        return mList;
    }

    private String returnDemoData() {
        return "[{\"FieldName\":\"AccountNumber\",\"DisplayName\":\"Account Number\",\"DataType\":\"T\"},{\"FieldName\":\"LastPaymentAmount\",\"DisplayName\":\"Last Payment Amount\",\"DataType\":\"N\"}]," +
                "";
    }

    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, List<UBRegistrationQuestionRequirement>> {
        private WebControllerCallback callback;
        private String responseMessage;
        private GetCityUBQuestionsAPIController apiController;

        @Override
        protected List<UBRegistrationQuestionRequirement> doInBackground(JsonObject... jsonObjects) {
            responseMessage = "";
            // This starts as an empty list, so a failed parse below still reports success with no
            // questions.
            List<UBRegistrationQuestionRequirement> dataList = new ArrayList<>();
            JsonObject object = jsonObjects[0];
            int responseCode = 0;

            if (object.has("response_code")) {
                responseCode = object.get("response_code").getAsInt();
            }

            if (object.has("response_message")) {
                responseMessage = object.get("response_message").getAsString();
            }

            // Only code 1 with response_data counts as a reply. If response_data is not an array,
            // getAsJsonArray throws, the catch keeps the empty list, and that empty list is
            // returned.
            if (responseCode == 1 && object.has("response_data")) {
                try {
                    dataList = parseQuestionRequirementsJson(object.getAsJsonArray("response_data").toString());
                } catch (Exception ex) {
                    Print.printMessage(ex);
                }
                return dataList;
            }

            // Null marks failure for onPostExecute; an empty list does not.
            return null;
        }

        @Override
        protected void onPostExecute(List<UBRegistrationQuestionRequirement> dataList) {
            // An empty list still goes to postSuccess; only null triggers postFail, with the
            // server message or "".
            if (dataList != null) {
                callback.postSuccess(dataList);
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

        public void setAPIController(GetCityUBQuestionsAPIController apiController) {
            this.apiController = apiController;
        }

        public GetCityUBQuestionsAPIController getAPIController() {
            return apiController;
        }
    }
}
