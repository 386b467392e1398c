/*
 * Asks the server to price a payment for one or more utility accounts, and returns the total,
 * subtotal, fees and per-account amounts as a UBPayment. One postData overload sends a fixed
 * amount per account number. The other sends each account's balance and due date along with a
 * custom total. Both build the body through createRequestForAPICall and send it through queryList.
 * A successful reply goes to ParseAsyncTask, which checks the response code in the background and
 * calls postSuccess with the parsed UBPayment or postFail with the server message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.AccountFinancial;
import com.my.city.app.utilitybilling.model.UBPayment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalculatePaymentAPIController extends APIController<JsonObject> {

    /**
     * Calls resetRequestObject so each new controller starts from a fresh request object.
     */
    public static CalculatePaymentAPIController newInstance(Context context) {
        CalculatePaymentAPIController object = new CalculatePaymentAPIController(context);
        object.resetRequestObject();
        return object;
    }

    public CalculatePaymentAPIController(Context context) {
        super(context);
    }

    @Override
    public void queryList() {

        // Cancels a call still running, so a reply to an earlier request cannot reach the
        // callback.
        cancelWebService();

        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getCalculatePaymentAPI(), this.createRequest());
    }


    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            ParseAsyncTask task = new ParseAsyncTask();
            task.setAPIController(this);
            task.setCallback(callback);
            task.execute(jsonObject);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Amounts are keyed by account number. The null list and zero custom amount make
     * createRequestForAPICall take its map branch.
     */
    public CalculatePaymentAPIController postData(Map<String, Double> accountInfo, String sourceId) {
        createRequestForAPICall(accountInfo, sourceId, null, 0);
        queryList();
        return this;
    }


    /**
     * Passes a null map so the list branch is used. A custom_amount of 0 sends no items and no
     * total.
     */
    public CalculatePaymentAPIController postData(List<Account> accountsList, String sourceId, double custom_amount) {
        createRequestForAPICall(null, sourceId, accountsList, custom_amount);
        queryList();
        return this;
    }

    /**
     * This method is used for generating request parameter value for API call
     *
     * @return the hashmap of request parameter strings
     */
    public HashMap<String, RequestBody> createRequestForAPICall(Map<String, Double> accountInfo, String sourceId, List<Account> accountsList, double custom_amount) {
        JSONObject requestParam = new JSONObject();

        try {

            requestParam.put("city_id", Utils.city_UDID);
            requestParam.put("device_id", Constants.android_DeviceId);
            requestParam.put("api_version", "6.0");


            // The web login session is preferred when it and the user login are both present.
            // Otherwise the stored session id is used, and no session_key is sent for a logged-out
            // user.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                requestParam.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                requestParam.put("session_key", AppPreference.getInstance(context).getSessionId());
            }

            JSONObject obj;

            JSONArray jsonArr = new JSONArray();

            // The map takes priority: when it is non-null, the list and custom amount are ignored.
            // For example, {"A1"=25.0} gives items [{"accountNumber":"A1","amount":25.0}]. Item
            // order follows the map's key iteration order.
            if (null != accountInfo) {

                for (String key : accountInfo.keySet()) {
                    obj = new JSONObject();
                    obj.put("accountNumber", key);
                    obj.put("amount", accountInfo.get(key));

                    jsonArr.put(obj);
                }

                requestParam.put("items", jsonArr);

            } else if (null != accountsList && custom_amount != 0) {

                // Due dates are written as two-digit month, two-digit day and four-digit year
                // separated by slashes. A new formatter is made per request and used only inside
                // this method.
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");

                for (Account account : accountsList) {
                    AccountFinancial accountFinancial = account.getAccountFinancial();

                    // Accounts without financial data are skipped, so items can be shorter than
                    // accountsList or even empty.
                    if (accountFinancial != null) {
                        obj = new JSONObject();
                        obj.put("accountNumber", account.getAccountNumber());
                        obj.put("Balance", accountFinancial.getBalance());
                        obj.put("dueDate", accountFinancial.getDueDate() == null ? "" : simpleDateFormat.format(accountFinancial.getDueDate()));

                        jsonArr.put(obj);
                    }
                }

                // The custom total is sent beside the item list. When both inputs are null, or the
                // list comes with a zero amount, neither items nor a total is sent.
                requestParam.put("items", jsonArr);
                requestParam.put("total_custom_amount", custom_amount);
            }

            // sourceId is always added. A null value leaves the key out, since org.json put with
            // null removes the mapping.
            requestParam.put("sourceId", sourceId);

        } catch (Exception e) {
            // A failure while building the JSON is only logged, and whatever was added so far is
            // still sent.
            Print.printMessage(e);
        }

        HashMap<String, RequestBody> params = this.createRequest();
        params.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), requestParam.toString()));

        return params;
    }

    public static UBPayment parsePaymentInfo(String response) {
        // An empty UBPayment is returned for null or empty input.
        UBPayment payment = new UBPayment();

        if (null != response && !TextUtils.isEmpty(response)) {
            try {
                // A missing total or subtotal does not throw; optDouble returns NaN for it.
                JSONObject jsonObj = new JSONObject(response);

                //total payment amount
                payment.setTotalPaymentAmount(jsonObj.optDouble("total"));

                //payment amount
                payment.setPaymentAmount(jsonObj.optDouble("subtotal"));

                //transaction fee
                {
                    // Fee amounts are summed; for example, fees [{"amount":1.5},{"amount":0.25}]
                    // give 1.75. Entries that are not objects are skipped. A fee object without an
                    // amount adds NaN, which makes the whole sum NaN.
                    JSONArray jArr = jsonObj.optJSONArray("fees");
                    double transactionFeeAmount = 0;

                    JSONObject item;
                    // A missing fees array makes jArr null and leaves the transaction fee at 0.
                    for (int i = 0; jArr != null && i < jArr.length(); i++) {
                        item = jArr.optJSONObject(i);

                        if (null != item) {
                            transactionFeeAmount = transactionFeeAmount + item.optDouble("amount");
                        }
                    }

                    payment.setTransactionFee(transactionFeeAmount);
                }

                //account items
                {
                    // Unlike the fees loop, this loop has no null check. If items is missing,
                    // jArr.length() throws inside the try, and the catch logs it. The payment then
                    // keeps the totals and fee already set but has no account amounts.
                    JSONArray jArr = jsonObj.optJSONArray("items");
                    // Entries go into the map returned by getAccountsPaymentAmount. A repeated
                    // accountNumber replaces the earlier amount.
                    Map<String, Double> accountPaymentInfoList = payment.getAccountsPaymentAmount();

                    JSONObject item;
                    for (int i = 0; i < jArr.length(); i++) {
                        item = jArr.optJSONObject(i);

                        if (null != item) {
                            accountPaymentInfoList.put(item.optString("accountNumber"), item.optDouble("amount"));
                        }
                    }
                }

            } catch (Exception e) {
                Print.printMessage(e.getMessage());
            }
        }

        return payment;
    }

    /**
     * This AsyncTask class is used for parsing the response in background
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UBPayment> {
        /**
         * The reference of the WebControllerCallback class used for sending parse request's callback
         */
        private WebControllerCallback callback;

        /**
         * The message returned by the server
         */
        private String responseMessage;

        /**
         * The reference of the CalculatePaymentAPIController class
         */
        private CalculatePaymentAPIController apiController;

        @Override
        protected UBPayment doInBackground(JsonObject... params) {

            // Runs off the main thread. The code defaults to 0, so a reply without response_code
            // is treated as a failure.
            responseMessage = "";

            UBPayment payment = new UBPayment();

            JsonObject object;
            int responseCode = 0;

            object = params[0];

            if (object.has("response_code")) {
                responseCode = object.get("response_code").getAsInt();
            }

            if (object.has("response_message")) {
                responseMessage = object.get("response_message").getAsString();
            }


            // Success needs code 1 and a response_data key. Returning null below sends
            // onPostExecute to postFail.
            if (responseCode == 1 && object.has("response_data")) {

                try {
                    // parsePaymentInfo catches its own parse errors. This catch covers
                    // response_data not being a JSON object, in which case the empty UBPayment
                    // made above is reported as success.
                    payment = parsePaymentInfo(object.getAsJsonObject("response_data").toString());

                } catch (Exception e) {
                    Print.printMessage(e);
                }

                return payment;

            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(UBPayment payment) {
            // Runs on the main thread. On failure, responseMessage is "" if the server sent none.
            if (payment != null) {
                callback.postSuccess(payment);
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


        public void setAPIController(CalculatePaymentAPIController apiController) {
            this.apiController = apiController;
        }

        public CalculatePaymentAPIController getAPIController() {
            return apiController;
        }
    }
}
