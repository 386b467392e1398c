/*
 * Loads utility-billing details for one or more account numbers and rebuilds them as Account
 * objects carrying financial figures, transactions, services and autopay settings. postData writes
 * a POST_JSON part listing account_numbers, and then queryList sends createRequest() to the
 * account-detail endpoint. The response goes to a ParseAsyncTask, whose doInBackground runs the
 * static parsers off the main thread and whose onPostExecute reports the outcome to the callback.
 * The single-account postData remembers that account's number, and on failure that number is
 * passed to postFail instead of the server message. The basic-account and autopay blocks are read
 * with parsers from GetAccountUserAPIController and GetAutoPayInfoAPIController.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.AccountFinancial;
import com.my.city.app.utilitybilling.model.UBAccountService;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUBAccountDetailAPIController extends APIController<JsonObject> {

    /**
     * Set only by the single-account postData and handed to each parse task; a non-empty value
     * replaces the server message in failure reports.
     */
    private String accountNumber;

    public GetUBAccountDetailAPIController(Context context) {
        super(context);
    }
    public static GetUBAccountDetailAPIController newInstance(Context context) {
        GetUBAccountDetailAPIController controller = new GetUBAccountDetailAPIController(context);
        controller.resetRequestObject();
        return controller;
    }


    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getApiGetUBAccountDetail(),  createRequest());
    }


    @Override
    protected void postSuccess(JsonObject result) {
        try {
            // Each response gets a new task, which receives the callback, this controller and the
            // remembered account number before execute.
            GetUBAccountDetailAPIController.ParseAsyncTask parseAsyncTask = new GetUBAccountDetailAPIController.ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.setAccountNumber(accountNumber);

            parseAsyncTask.execute(result);
        } catch (Exception ppe) {
            Print.printMessage(ppe);
        }
    }


    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, ArrayList<Account>> {
        private WebControllerCallback callback;
        private String responseMessage;
        private GetUBAccountDetailAPIController apiController;
        private String accountNumber;

        @Override
        protected ArrayList<Account> doInBackground(JsonObject... params) {
            responseMessage = "";
            JsonObject result = params[0];
            int response_code = 0;
            if (result.has("response_code")) {
                response_code = result.get("response_code").getAsInt();
            }
            if (result.has("response_message")) {
                responseMessage = result.get("response_message").getAsString();
            }
            // Only a top-level response_code of 1 with a non-empty response_data array is parsed.
            // Every other case, including an empty array, returns null and is reported as a
            // failure.
            if (response_code == 1) {
                JsonArray jsonArray = null;
                if (result.has("response_data")) {
                    try {
                        jsonArray = result.getAsJsonArray("response_data");
                        if (jsonArray != null && jsonArray.size() != 0) {
                            // The parser returns null on any exception, which onPostExecute also
                            // treats as failure. An array whose items all lack a usable ub_detail
                            // gives an empty list, and that counts as success.
                            return parseGetUBAccountDetailResponse(jsonArray.toString());
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(ArrayList<Account> accounts) {
            if (accounts != null) {
                callback.postSuccess(accounts);
            } else {
                // For example, a failed lookup started with postData(account) reports that
                // account's number, while a list request reports the server text, or "" when none
                // came.
                if (!TextUtils.isEmpty(accountNumber)) {
                    callback.postFail(getAPIController(), accountNumber);
                } else {
                    callback.postFail(getAPIController(), responseMessage);
                }
            }
        }


        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public GetUBAccountDetailAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(GetUBAccountDetailAPIController apiController) {
            this.apiController = apiController;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }
    }




    /**
     * Wraps the account in a one-element list and records its number for failure reporting.
     */
    public GetUBAccountDetailAPIController postData(Account account) {
        accountNumber = account.getAccountNumber();
        ArrayList<Account> selectedAccounts = new ArrayList<>();
        selectedAccounts.add(account);
        createRequestForAPICall(selectedAccounts);
        queryList();
        return this;
    }

    /**
     * Leaves accountNumber untouched. A controller that earlier served a single-account request
     * still reports that number on failure; on a fresh instance the value is null, so the server
     * message is used.
     */
    public GetUBAccountDetailAPIController postData(ArrayList<Account> selectedAccounts) {
        createRequestForAPICall(selectedAccounts);
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(ArrayList<Account> selectedAccounts) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "6.0");

            // The session key comes from the web login session first, then the ordinary session
            // id, both requiring isUserLogin; otherwise no session_key is sent.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
            // Account numbers are sent in the order of selectedAccounts; an empty list sends an
            // empty array.
            JSONArray accountNumberArray = new JSONArray();
            for (int i = 0; i < selectedAccounts.size(); i++) {
                accountNumberArray.put(selectedAccounts.get(i).getAccountNumber());
            }
            jsonObject.put("account_numbers", accountNumberArray);

        } catch (Exception e) {
            Print.printMessage(e);
        }

        HashMap<String, RequestBody> request = createRequest();
        RequestBody postJson = RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString());
        request.put("POST_JSON", postJson);


        return request;
    }

    public static ArrayList<Account> parseGetUBAccountDetailResponse(String jsonString) {
        try {
            // One formatter per call serves both due dates and transaction dates. Because it is
            // local, concurrent parse tasks never share it. The expected form is a date and time
            // joined by a literal T, with no zone or fraction.
            SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            JSONArray jsonArray = new JSONArray(jsonString);
            ArrayList<Account> accountArrayList = new ArrayList<>();

            for (int jIndex = 0; jIndex < jsonArray.length(); jIndex++) {

                JSONObject jsonObject = jsonArray.optJSONObject(jIndex);

                Account account = null;
                if (jsonObject != null) {
                    // An item yields an Account only when ub_detail.AccountBasic parses to one;
                    // items without it are skipped, even if they carry ub_autopay. If ub_detail is
                    // not an object, the call throws and the whole response parses to null.
                    if (jsonObject.has("ub_detail")) {
                        JSONObject ub_detail = jsonObject.optJSONObject("ub_detail");
                        account = GetAccountUserAPIController.parseUBAccountJson(ub_detail.optJSONObject("AccountBasic"));

                        if (account != null) {
                            if (ub_detail.has("AccountFinancial")) {
                                JSONObject financialObject = ub_detail.optJSONObject("AccountFinancial");
                                AccountFinancial accountFinancial = parseAccountFinancialJsonObject(financialObject);
                                if (accountFinancial != null) {
                                    // statement_balance, due_date and current_bill_transaction_id
                                    // are read from ub_detail itself, beside AccountFinancial, and
                                    // are stored only when that financial object parses.
                                    accountFinancial.setStatementBalance(Functions.parseDouble(ub_detail.optString("statement_balance")));
                                    accountFinancial.setDueDate(Functions.parseDateTime(dFormat, ub_detail.optString("due_date")));
                                    accountFinancial.setCurrentBillTransactionId(ub_detail.optString("current_bill_transaction_id", ""));

                                    account.setAccountFinancial(accountFinancial);
                                }
                            }

                            if (ub_detail.has("AccountTransactions")) {

                                // When the key is present, a list is always set, even if it is
                                // empty or AccountTransactions is not an array.
                                ArrayList<UBAccountTransaction> accountTransactions = new ArrayList<>();

                                JSONArray transactionArray = ub_detail.optJSONArray("AccountTransactions");
                                if (transactionArray != null) {
                                    for (int kIndex = 0; kIndex < transactionArray.length(); kIndex++) {

                                        JSONObject jsonObjectTrans = transactionArray.optJSONObject(kIndex);

                                        if (jsonObjectTrans != null) {

                                            UBAccountTransaction accountTransaction = parseUBTransactionObject(jsonObjectTrans, dFormat);
                                            if (accountTransaction != null) {
                                                // Every transaction is stamped with the owning
                                                // account's number and email, because neither is
                                                // read from the transaction object.
                                                accountTransaction.setAccountNumber(account.getAccountNumber());
                                                accountTransaction.setUserEmail(account.getUserEmail());
                                                accountTransactions.add(accountTransaction);
                                            }
                                        }
                                    }
                                }
                                account.setUbAccountTransactions(accountTransactions);
                            }

                            // As with transactions, a present key always sets a list, and entries
                            // that are not objects are skipped.
                            if (ub_detail.has("AccountServices")) {
                                ArrayList<UBAccountService> accountServices = new ArrayList<>();
                                JSONArray servicesArray = ub_detail.optJSONArray("AccountServices");

                                if (servicesArray != null) {
                                    for (int kIndex = 0; kIndex < servicesArray.length(); kIndex++) {

                                        JSONObject jsonObjectService = servicesArray.optJSONObject(kIndex);
                                        if (jsonObjectService != null) {

                                            UBAccountService accountService = parseUBAccountServiceObject(jsonObjectService);

                                            accountServices.add(accountService);
                                        }
                                    }
                                }
                                account.setUBAccountServices(accountServices);
                            }
                        }
                    }

                    // Autopay is attached only when this item's ub_detail already produced an
                    // account.
                    if (jsonObject.has("ub_autopay")) {

                        if (account != null) {
                            JSONObject jsonObjUBAutoPayInfo = jsonObject.optJSONObject("ub_autopay");
                            if (jsonObjUBAutoPayInfo != null) {
                                account.setAutoPayInfo(GetAutoPayInfoAPIController.parseAutoPayInfo(jsonObjUBAutoPayInfo.toString()));
                            }
                        }
                    }
                }
                // Each response item contributes at most one Account, in response order.
                if (account != null) {
                    accountArrayList.add(account);
                }
            }
            return accountArrayList;
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return null;
    }

    /**
     * Empty input returns null rather than an empty list. Unlike the main parser, an element that
     * is not an object throws here, and the whole result becomes null.
     */
    public static ArrayList<UBAccountService> parseUBAccountServices(String jsonString) {

        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            ArrayList<UBAccountService> accountServices = new ArrayList<>();
            JSONArray servicesArray = new JSONArray(jsonString);

            for (int kIndex = 0; kIndex < servicesArray.length(); kIndex++) {

                JSONObject jsonObjectService = servicesArray.getJSONObject(kIndex);
                UBAccountService accountService = parseUBAccountServiceObject(jsonObjectService);

                accountServices.add(accountService);
            }

            return accountServices;
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return null;
    }

    /**
     * Missing string fields become "" (Id, Latitude and Longitude too, through optString's
     * default), and IsSmartMeter defaults to false. Latitude and longitude are kept as strings.
     */
    public static UBAccountService parseUBAccountServiceObject(JSONObject jsonObjectService) {
        try {
            UBAccountService accountService = new UBAccountService();

            accountService.setMeterGroup(jsonObjectService.optString("MeterGroup", ""));
            accountService.setAccountIdentifier(jsonObjectService.optString("AccountId", ""));
            accountService.setServiceDescription(jsonObjectService.optString("Description", ""));
            accountService.setIsSmartMeter(jsonObjectService.optBoolean("IsSmartMeter", false));
            accountService.setRemoteReadId(jsonObjectService.optString("RemoteReadId", ""));
            accountService.setServiceId(jsonObjectService.optString("Id"));
            accountService.setLatitude(jsonObjectService.optString("Latitude"));
            accountService.setLongitude(jsonObjectService.optString("Longitude"));

            return accountService;
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
        return null;
    }

    /**
     * Amount is read as a string defaulting to "0.0" and converted by Functions.parseDouble, and
     * Date goes through the caller's formatter. Null is returned only if one of these steps
     * throws, and the caller then skips that transaction.
     */
    private static UBAccountTransaction parseUBTransactionObject(JSONObject jsonObjectTrans, SimpleDateFormat dFormat) {
        try {

            UBAccountTransaction transaction = new UBAccountTransaction();

            transaction.setTransactionAmount(Functions.parseDouble(jsonObjectTrans.optString("Amount", "0.0")));
            transaction.setTransactionType(jsonObjectTrans.optString("TransactionType", ""));
            transaction.setTransactionId(jsonObjectTrans.optString("Id", ""));
            transaction.setTransactionDate(Functions.parseDateTime(dFormat, jsonObjectTrans.optString("Date")));

            return transaction;
        } catch (Exception exp) {
            Print.printMessage(exp);
        }
        return null;
    }

    /**
     * Null input gives null. Missing numbers default to 0.0 and AccountId to "", and the statement
     * balance and due date are filled in afterwards by the caller.
     */
    public static AccountFinancial parseAccountFinancialJsonObject(JSONObject financialObject) {


        if (financialObject != null) {
            AccountFinancial accountFinancial = new AccountFinancial();

            accountFinancial.setAccountId(financialObject.optString("AccountId", ""));
            accountFinancial.setBalance(financialObject.optDouble("Balance", 0.0));
            accountFinancial.setItemizedBalance(financialObject.optDouble("ItemizedBalance", 0.0));
            accountFinancial.setPendingActivity(financialObject.optDouble("PendingActivity", 0.0));

            return accountFinancial;
        }
        return null;
    }
}
