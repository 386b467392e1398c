/*
 * Fetches chart and consumption data for one utility account over a date range and turns the reply
 * into a UBTSMInfo. postData first builds a POST_JSON part from the account, service id and dates,
 * then queryList cancels any running call and picks one of two endpoints depending on isTSMError.
 * On success the raw Gson object goes to ParseAsyncTask, which checks response_code off the main
 * thread, parses response_data with parseTSMInfo and reports to the controller's callback on the
 * main thread. parseTSMInfo also turns each "[]" placeholder in the returned HTML into a numbered
 * "{n}" argument.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBNonTSMConsumptionData;
import com.my.city.app.utilitybilling.model.UBTSMInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncodeTSMInfoAPIController extends APIController<JsonObject> {
    /**
     * Read only by queryList: true sends the request to the normal chart consumption endpoint,
     * false to the chart consumption endpoint, so it must be set before postData is called.
     */
    public boolean isTSMError = false;

    public IncodeTSMInfoAPIController (Context context) {
        super(context);
    }

    /**
     * Resets the request object before returning, so the first request built on this controller
     * starts from a fresh base.
     */
    public static IncodeTSMInfoAPIController newInstance(Context context) {
        IncodeTSMInfoAPIController apiController = new IncodeTSMInfoAPIController(context);
        apiController.resetRequestObject();

        return apiController;
    }

    /**
     * Null or empty input returns an empty UBTSMInfo rather than null. A parse error is caught, so
     * the caller gets whatever fields were set before the error. Each optional section is skipped
     * when its key is absent.
     */
    public static UBTSMInfo parseTSMInfo(String jsonResponse) {
        UBTSMInfo ubTsmInfo = new UBTSMInfo();
        if (jsonResponse != null && !TextUtils.isEmpty(jsonResponse)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONArray dataSeriesJsArray = jsonObject.optJSONArray("data-series");
                JSONObject dataChartInfoJsObj = jsonObject.optJSONObject("data-tsm-chart-info");
                JSONObject dataSmartMeterInfoJsObj = jsonObject.optJSONObject("data-tsm-smartmeter-info");
                JSONObject dataChartKeyJsObj = jsonObject.optJSONObject("tsm-chart-key");

                String tsmHtml = jsonObject.optString("tsm-html");
                // A missing "tsm-html" gives "" from optString, and getChartHtmlArgumentPositions
                // returns "" for that as well.
                tsmHtml = getChartHtmlArgumentPositions(tsmHtml);
                ubTsmInfo.setTsmHtml(tsmHtml);

                if (dataChartKeyJsObj != null) {
                    ubTsmInfo.setAppSecret(dataChartKeyJsObj.optString("AppSecret"));
                    ubTsmInfo.setAppKey(dataChartKeyJsObj.optString("AppKey"));
                    ubTsmInfo.setClientId(dataChartKeyJsObj.optString("siteId"));
                }

                if (dataSeriesJsArray != null) {
                    // The series is kept twice: as HTML-escaped JSON text, and as the typed list
                    // built below.
                    ubTsmInfo.setDataSeries(TextUtils.htmlEncode(dataSeriesJsArray.toString()));
                    List<UBNonTSMConsumptionData> ubNonTSMConsumptionDataList = new ArrayList<>();
                    UBNonTSMConsumptionData ubNonTSMConsumptionData;
                    JSONObject obj;
                    for (int i = 0; i < dataSeriesJsArray.length(); i++) {
                        // getJSONObject throws if an element is not an object. That ends the parse
                        // through the catch, and the list is then never stored because it is only
                        // set after the loop.
                        obj = dataSeriesJsArray.getJSONObject(i);
                        if (obj != null) {
                            ubNonTSMConsumptionData = new UBNonTSMConsumptionData();
                            // optInt gives 0 for a missing or non-numeric Amount, Month or Year.
                            ubNonTSMConsumptionData.setAmount(obj.optInt("Amount"));
                            ubNonTSMConsumptionData.setMonth(obj.optInt("Month"));
                            ubNonTSMConsumptionData.setYear(obj.optInt("Year"));
                            ubNonTSMConsumptionDataList.add(ubNonTSMConsumptionData);
                        }
                    }

                    ubTsmInfo.setUbNonTSMConsumptionDataList(ubNonTSMConsumptionDataList);
                }

                if (dataChartInfoJsObj != null) {
                    ubTsmInfo.setChartInfo(TextUtils.htmlEncode(dataChartInfoJsObj.toString()));
                }

                if (dataSmartMeterInfoJsObj != null) {
                    ubTsmInfo.setSmartMeterInfo(TextUtils.htmlEncode(dataSmartMeterInfoJsObj.toString()));
                }
            } catch (Exception e) {
                Print.printMessage(e.getMessage());
            }
        }

        return ubTsmInfo;
    }

    // Replaces each "[]" placeholder with a numbered "{n}" argument, in order of appearance.
    public static String getChartHtmlArgumentPositions(String html) {
        // Null and empty input both return "".
        if (TextUtils.isEmpty(html)) {
            return "";
        }

        try {
            int start = 0;
            int startIndex = 0;
            while (startIndex != -1) {
                // Example: "a[]b[]" finds "[]" at 1 and becomes "a{0}b[]". The search resumes at
                // 2, finds "[]" at 5 and gives "a{0}b{1}". The loop ends when indexOf returns -1.
                startIndex = html.indexOf("[]", startIndex);
                if (startIndex != -1) {
                    html = html.substring(0, startIndex) + "{" + start + "}" + html.substring(startIndex + 2);
                    start = start + 1;
                    // Resuming one past the match skips the "{" just inserted. The inserted "{n}"
                    // holds no "[]", so it can never be matched again.
                    startIndex = startIndex + 1;
                }
            }

        } catch (Exception e) {
            Print.printMessage(e.getMessage());
            // Any failure makes the whole HTML "", not a partly numbered string.
            html = "";
        }

        return html;
    }

    /**
     * callback and apiController must both be set before execute. onPostExecute uses the callback
     * without a null check.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UBTSMInfo> {
        private WebControllerCallback callback;
        private IncodeTSMInfoAPIController apiController;
        private String strResponseMessage;

        @Override
        protected UBTSMInfo doInBackground(JsonObject... params) {
            strResponseMessage = "";
            // A missing response_code stays 0 and is treated as failure.
            int responseCode = 0;
            UBTSMInfo ubTsmInfo = new UBTSMInfo();
            JsonObject response = params[0];
            if (response.has("response_code")) {
                responseCode = response.get("response_code").getAsInt();
            }

            if (response.has("response_message")) {
                strResponseMessage = response.get("response_message").getAsString();
            }

            // Only code 1 with response_data counts as success; every other case returns null,
            // which onPostExecute turns into postFail with the server message. If getAsJsonObject
            // throws, the empty UBTSMInfo made above is returned and reported as success.
            if (responseCode == 1 && response.has("response_data")) {

                try {
                    JsonObject jsonObjResponseData = response.getAsJsonObject("response_data");
                    ubTsmInfo = parseTSMInfo(jsonObjResponseData.toString());
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            } else {
                ubTsmInfo = null;
            }

            return ubTsmInfo;
        }

        @Override
        protected void onPostExecute(UBTSMInfo ubTsmInfo) {
            // Null here always means the server reported failure or sent no data.
            if (ubTsmInfo != null) {
                callback.postSuccess(ubTsmInfo);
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

        public IncodeTSMInfoAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(IncodeTSMInfoAPIController apiController) {
            this.apiController = apiController;
        }

    }

    public boolean isTSMError() {
        return isTSMError;
    }

    public void setTSMError(boolean TSMError) {
        isTSMError = TSMError;
    }

    @Override
    public void queryList() {
        String apiPath = "";
        // Only one call per controller is kept in flight; a new query drops the previous one.
        cancelWebService();
        if (isTSMError) {
            apiPath = APIConstant.getIncodeNormalChartConsumptionInfo();
        } else {
            apiPath = APIConstant.getIncodeChartConsumptionInfo();
        }

        // postData calls createRequestForAPICall just before this, which adds the POST_JSON part
        // to the map returned by createRequest().
        service = WebServiceController.getInstance(context).createGetMainAPICaller().
                callURL(apiPath, createRequest());
    }

    @Override
    protected void postSuccess(JsonObject object) {
        try {
            // Each response gets its own task. The callback is copied in now, so setting a new
            // callback later does not redirect a parse that is already running.
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(object);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Builds the request and sends it at once; it returns this so calls can be chained.
     */
    public IncodeTSMInfoAPIController postData(String accountNumber, String userId, Date startDate, Date endDate) {
        createRequestForAPICall(accountNumber, userId, startDate, endDate);
        queryList();
        return this;
    }

    /**
     * The session key prefers the web login session over the stored session id, and only when the
     * user is logged in; otherwise none is sent. A null date throws inside the try, so POST_JSON
     * is still sent with the fields put before it.
     */
    public HashMap<String, RequestBody> createRequestForAPICall(String accountNumber, String userId, Date startDate, Date endDate) {
        JSONObject postJson = new JSONObject();

        try {
            postJson.put("city_id", Utils.city_UDID);
            postJson.put("device_id", Constants.android_DeviceId);
            postJson.put("api_version", "6.0");
            postJson.put("AccountId", accountNumber);
            postJson.put("ServiceId", userId);

            // Formats the dates as zero-padded year-month-day in the device's default time zone.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

            postJson.put("StartDate", sdfDate.format(startDate.getTime()));
            postJson.put("EndDate", sdfDate.format(endDate.getTime()));
            
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                postJson.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                postJson.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
        HashMap<String, RequestBody> requestBody = createRequest();
        // The JSON text is sent as a single form part named POST_JSON.
        requestBody.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), postJson.toString()));
        return requestBody;
    }

}
