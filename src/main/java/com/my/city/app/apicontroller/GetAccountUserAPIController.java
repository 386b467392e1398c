/*
 * Fetches the signed-in user's accounts in one request and splits the reply into two typed lists.
 * A caller sets the shared waste_account_only flag if needed and calls postData, which builds the
 * request JSON (clearing the flag) before queryList starts the call. postSuccess hands the reply
 * to ParseAsyncTask, which on a worker thread turns the "ub_accounts" and "waste_accounts" arrays
 * into Account objects and stores the raw arrays in AppPreference. On the main thread it then
 * reports either a map keyed "UB" and "WA" or a failure carrying the server message.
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
import com.my.city.app.beans.WasteNotificationInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAccountUserAPIController extends APIController<JsonObject> {

    /**
     * Static, so every instance shares it. It only affects the next request built by
     * createRequestForAPICall, which reads it and then resets it to false.
     */
    public static Boolean waste_account_only = false;

    public GetAccountUserAPIController(Context context) {
        super(context);
    }

    /**
     * Gives each call its own controller with its request state reset before use.
     */
    public static GetAccountUserAPIController newInstance(Context context) {
        GetAccountUserAPIController bankController = new GetAccountUserAPIController(context);
        bankController.resetRequestObject();
        return bankController;
    }

    @Override
    public void queryList() {
        // The earlier call is cancelled before service is replaced by the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURL(APIConstant.getAccountUserAPI(), createRequest());
    }

    @Override
    protected void postSuccess(final JsonObject jsonObject) {
        // Parsing is moved off the calling thread. The task carries the callback, this controller
        // (used as the source on failure) and the context that AppPreference needs, and the caller
        // gets its answer later from onPostExecute.
        try {
            ParseAsyncTask task = new ParseAsyncTask();
            task.setCallback(callback);
            task.setAPIController(this);
            task.setContext(context);
            task.execute(jsonObject);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * createRequestForAPICall must run before queryList because it reads and clears
     * waste_account_only for this request.
     */
    public GetAccountUserAPIController postData() {
        createRequestForAPICall();
        queryList();
        return this;
    }

    /**
     * Builds the POST_JSON part from the city, the device id and a fixed API version. It adds
     * waste_accounts_only when the flag is set and a session_key when the user is logged in.
     */
    public HashMap<String, RequestBody> createRequestForAPICall(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "6.0");
            if(waste_account_only)
                jsonObject.put("waste_accounts_only",true);

            // A web-login session is preferred, and the stored session id is used only when there
            // is none. Neither is sent unless isUserLogin is true; for example, a logged-in user
            // with both sessions sends the web-login value.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key",AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key",AppPreference.getInstance(context).getSessionId());
            }
            // Cleared here so the filter applies to this one request; a caller must set it again
            // before each request that needs it.
            waste_account_only = false;
        } catch (Exception e) {
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> requestBodyHashMap = createRequest();
        // The whole JSON text travels as a single multipart part rather than as separate form
        // fields.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"),  jsonObject.toString());
        requestBodyHashMap.put("POST_JSON", body);
        return requestBodyHashMap;
    }

    /**
     * Returns an empty list, never null, for null or empty input. A parse error stops the loop but
     * keeps the accounts already added; for example, a malformed third element yields a list of
     * two.
     */
    public static List<Account> parseUserAccountsJson(final String response) {
        List<Account> accounts = new ArrayList<Account>();
        if (response == null || TextUtils.isEmpty(response)) {
            return accounts;
        }
        try {
            JSONArray jsonAccountsArray = new JSONArray(response);
            for (int i = 0; i < jsonAccountsArray.length(); i++) {
                JSONObject accountJson = jsonAccountsArray.getJSONObject(i);

                if (accountJson != null) {
                        // Each element is read by parseUBAccountJson and so is tagged "UB".
                        Account account = parseUBAccountJson(accountJson);
                        accounts.add(account);
                }
            }
        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }
        return accounts;
    }

    /**
     * Maps one object onto an Account of type "UB". optString gives "" for a missing key and
     * IsOnAmp defaults to false, so absent fields never throw.
     */
    public static Account parseUBAccountJson(final JSONObject json) {
        Account account = new Account();
        account.setAccountType("UB");
        account.setAccountIdentifier(json.optString("Id"));
        account.setAccountNumber(json.optString("AccountNumber"));
        account.setStatus(json.optString("Status"));
        account.setFirstName(json.optString("FirstName"));
        account.setLastName(json.optString("LastName"));
        account.setServiceAddress(json.optString("ServiceAddressLocation"));
        account.setServiceAddressCity(json.optString("ServiceAddressCity"));
        account.setServiceAddressState(json.optString("ServiceAddressState"));
        account.setServiceAddressZip(json.optString("ServiceAddressZip"));
        account.setMailingAddressLine1(json.optString("ContactAddressLine1"));
        account.setMailingAddressLine2(json.optString("ContactAddressLine2"));
        account.setMailingAddressCity(json.optString("ContactAddressCity"));
        account.setMailingAddressState(json.optString("ContactAddressState"));
        account.setMailingAddressZip(json.optString("ContactAddressZip"));
        account.setUserEmail(json.optString("EmailAddress"));
        account.setPhoneNumber(json.optString("PhoneNumber"));
        account.setOnAmp(json.optBoolean("IsOnAmp",false));
        return account;
    }

    /**
     * doInBackground parses and saves on a worker thread, and onPostExecute reports on the main
     * thread. setCallback, setContext and setAPIController must be called before execute, because
     * those methods use all three.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, HashMap<String, List<Account>>> {
        private GetAccountUserAPIController APIController;
        private WebControllerCallback callback;
        /**
         * Written in doInBackground and read in onPostExecute; it stays "" when the reply has no
         * response_message.
         */
        private String response_message = "";
        private Context context;

        @Override
        protected HashMap<String, List<Account>> doInBackground(JsonObject... params) {
            HashMap<String, List<Account>> list = new HashMap<String, List<Account>>();
            response_message = "";
            List<Account> ub_Accounts = new ArrayList<>();
            List<Account> waste_Accounts = new ArrayList<>();

            // Defaults to 0, so a reply without response_code is treated as a failure.
            int mResponseCode = 0;
            JsonObject json_response = params[0];
            if(json_response.has("response_code")){
                mResponseCode = json_response.get("response_code").getAsInt();
            }
            if (json_response.has("response_message")) {
                response_message = json_response.get("response_message").getAsString();
            }

            // Only response_code 1 together with response_data counts as success. Anything else
            // returns null, which onPostExecute turns into postFail with the server message.
            if (mResponseCode == 1 && json_response.has("response_data")) {
                try {
                    // If response_data or one of the arrays is not the expected JSON type, the
                    // cast throws and the catch logs it. The lists built so far are still
                    // returned; for example, a null response_data gives empty "UB" and "WA" lists.
                    JsonObject response_data_obj = json_response.getAsJsonObject("response_data");
                    if(response_data_obj.has("ub_accounts")) {
                        JsonArray ub_accounts_array = response_data_obj.getAsJsonArray("ub_accounts");
                        ub_Accounts = parseUserAccountsJson(ub_accounts_array.toString());
                        // The raw array text is saved regardless of how many accounts were parsed,
                        // since parseUserAccountsJson catches its own errors.
                        AppPreference.getInstance(context).saveUBAccounts(ub_accounts_array.toString());
                    }
                    if(response_data_obj.has("waste_accounts")) {
                        JsonArray waste_accounts_array = response_data_obj.getAsJsonArray("waste_accounts");
                        waste_Accounts = parseWasteAccountsJson(waste_accounts_array.toString());
                        AppPreference.getInstance(context).saveWasteAccounts(waste_accounts_array.toString());
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
                // Both keys are present on every success, each possibly an empty list. For
                // example, a reply with only ub_accounts maps "WA" to an empty list.
                list.put("UB",ub_Accounts);
                list.put("WA",waste_Accounts);
                return list;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final HashMap<String, List<Account>> result) {
            if (result != null) {
                callback.postSuccess(result);
            } else {
                callback.postFail(getAPIController(), response_message);
            }
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public GetAccountUserAPIController getAPIController() {
            return APIController;
        }

        public void setAPIController(GetAccountUserAPIController APIController) {
            this.APIController = APIController;
        }
    }

    /**
     * Builds "WA" accounts, using waste_address_id as both the number and the identifier. Null or
     * empty input gives an empty list, and an error part-way keeps the accounts already added.
     */
    public static List<Account> parseWasteAccountsJson(final String response) {
        List<Account> accounts = new ArrayList<>();
        if (response == null || TextUtils.isEmpty(response)) {
            return accounts;
        }
        try {
            JSONArray jsonAccountsArray = new JSONArray(response);
            for (int i = 0; i < jsonAccountsArray.length(); i++) {
                JSONObject accountJson = jsonAccountsArray.getJSONObject(i);
                if (accountJson != null) {
                    Account account = new Account();
                    account.setAccountType("WA");
                    account.setAccountNumber(accountJson.optString("waste_address_id", ""));
                    account.setAccountIdentifier(accountJson.optString("waste_address_id", ""));
                    account.setServiceAddress(accountJson.optString("street_address", ""));
                    account.setServiceAddressCity(accountJson.optString("city", ""));
                    account.setServiceAddressState(accountJson.optString("state", ""));
                    account.setServiceAddressZip(accountJson.optString("zip", ""));

                    // Latitude and longitude share one try, so if either is missing or not
                    // numeric, both become 0. For example, latitude "40.1" with longitude ""
                    // leaves 0 and 0.
                    try {
                        account.setLatitude(Double.parseDouble(accountJson.optString("latitude", "")));
                        account.setLongitude(Double.parseDouble(accountJson.optString("longitude", "")));
                    } catch (NumberFormatException nfe) {
                        account.setLatitude(0);
                        account.setLongitude(0);
                    }

                    // Zones are optional; without "zones", setZones is never called.
                    if(accountJson.has("zones")) {
                        JSONArray zoneObject = accountJson.getJSONArray("zones");
                        ArrayList<WasteAddressZone> zoneList = new ArrayList<>();
                        for (int j = 0; j < zoneObject.length(); j++) {
                            JSONObject jsonObject = zoneObject.getJSONObject(j);
                            WasteAddressZone zone = new WasteAddressZone();
                            // These getString keys are required. A missing one throws, and the
                            // outer catch ends the whole parse, dropping this account and every
                            // later one.
                            zone.setWaste_calendar_id(jsonObject.getString("waste_calendar_id"));
                            zone.setWaste_calendar_name(jsonObject.getString("waste_calendar_name"));

                            // Without a category name, the calendar name is used as the category.
                            if (jsonObject.has("waste_calendar_category_name")) {
                                zone.setWaste_calendar_category_name(jsonObject.getString("waste_calendar_category_name"));
                            }else{
                                zone.setWaste_calendar_category_name(jsonObject.getString("waste_calendar_name"));
                            }

                            zone.setWaste_calendar_description(jsonObject.getString("waste_calendar_description"));
                            zone.setFrequency_options(jsonObject.getString("frequency_options"));
                            zone.setStart_date(jsonObject.getString("start_date"));
                            zone.setNext_recurring_timestamp(jsonObject.getString("next_recurring_timestamp"));

                            if (jsonObject.has("is_recurring")) {
                                zone.setIs_recurring(jsonObject.getString("is_recurring"));
                            }

                            // Per-zone notification settings come from "preference", while the
                            // account-level ones below come from "preferances". Both fill the same
                            // fields, with "" for any that are missing.
                            if (jsonObject.has("preference")) {
                                JSONObject preferanceObject = jsonObject.optJSONObject("preference");
                                if (preferanceObject != null) {
                                    WasteNotificationInfo info = new WasteNotificationInfo();
                                    info.setWasteNotificationId(preferanceObject.optString("waste_notification_id", ""));
                                    info.setWasteReminderType(preferanceObject.optString("waste_reminder_type", ""));
                                    info.setDayType(preferanceObject.optString("day_type", ""));
                                    info.setEmail(preferanceObject.optString("email", ""));
                                    info.setPhone(preferanceObject.optString("phone", ""));
                                    info.setTime(preferanceObject.optString("time", ""));
                                    zone.setPreference(info);
                                }
                            }
                            zoneList.add(zone);
                        }
                        account.setZones(zoneList);
                    }

                    // Account-level settings are read only when "preferances" holds an object; any
                    // other value leaves them unset.
                    if (accountJson.has("preferances")) {
                        JSONObject preferanceObject = accountJson.optJSONObject("preferances");
                        if (preferanceObject != null) {
                            WasteNotificationInfo info = new WasteNotificationInfo();
                            info.setWasteNotificationId(preferanceObject.optString("waste_notification_id", ""));
                            info.setWasteReminderType(preferanceObject.optString("waste_reminder_type", ""));
                            info.setDayType(preferanceObject.optString("day_type", ""));
                            info.setEmail(preferanceObject.optString("email", ""));
                            info.setPhone(preferanceObject.optString("phone", ""));
                            info.setTime(preferanceObject.optString("time", ""));
                            account.setWasteNotificationInfo(info);
                        }
                    }
                    accounts.add(account);
                }
            }
        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }
        return accounts;
    }

}
