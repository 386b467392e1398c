/*
 * Fetches one page of the user's accounts of a given type, starting at an index, and delivers the
 * resulting Account list to the callback. Callers get the shared instance from getController and
 * call postData with a start index and type; queryList remembers both so queryList() can repeat
 * the page. Lists come from parse, both for server replies and for getCachedRecord's database
 * lookup. The first page (index 0) is cached when offline storing is enabled, and a failed
 * first-page call is turned into a success by onFailure. hasMore tracks whether the server
 * reported further pages.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FetchUserAllAccountAPIController extends APIController<JsonObject> {

    /**
     * Single instance shared by all callers of getController, so index, accountType and hasMore
     * reflect the latest request.
     */
    private static FetchUserAllAccountAPIController controller;
    /**
     * Start offset of the latest request. A value of 0 marks the first page, which decides both
     * caching in postSuccess and the fallback in onFailure.
     */
    private int index;
    /**
     * Account type of the latest request, used by parse and as the cache key.
     */
    private String accountType;
    /**
     * False until a reply carries has_more; replies without that key leave the previous value in
     * place.
     */
    private boolean hasMore = false;

    public FetchUserAllAccountAPIController(Context context) {
        super(context);
    }

    public static FetchUserAllAccountAPIController getController(Context context) {
        if (controller == null)
            controller = new FetchUserAllAccountAPIController(context);
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Only accountType decides the result; context and jsonObject are passed in but not read.
     */
    public static ArrayList<Account> getAccountList(Context context, JsonObject jsonObject, String accountType) {
        return parse(new JSONArray(), accountType);
    }

    // the array is not read; accounts come from the demo data for the given type
    @SuppressWarnings("Duplicates")
    private static ArrayList<Account> parse(final JSONArray complaintArray, String accountType) {
        return Account.getDemoAccounts(accountType);
    }

    /**
     * Asks SyncDBHelper for the cached array of this type and maps it through parse when it
     * replies. If starting the lookup throws, the callback gets an empty list immediately.
     */
    public static void getCachedRecord(final Context context, final String accountType, final Callback<ArrayList<Account>> callback) {
        try {
            SyncDBHelper.getInstance(context).getCachedUserAccountList(context, accountType, new Callback<JSONArray>() {
                @Override
                public void reply(JSONArray jsonArray) {
                    callback.reply(parse(jsonArray, accountType));
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
            callback.reply(new ArrayList<Account>());
        }
    }

    @Override
    public void queryList() {
        queryList(index, accountType);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public FetchUserAllAccountAPIController postData(int start, String accountType) {
        controller.queryList(start, accountType);
        return this;
    }

    /**
     * Stores start and type before sending, so that queryList() and onFailure see the values of
     * the newest request.
     */
    private void queryList(int start, String accountType) {
        this.index = start;
        this.accountType = accountType;
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.getUserAccountListAPI(), createRequest(start, accountType));
    }

    /**
     * isOKEY here returns true for every reply, so the success path runs unless something throws.
     * A throw goes to sendPostFailCallback, and to the generic text if that throws too.
     */
    @SuppressWarnings("Duplicates")
    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            if (isOKEY(jsonObject)) {
                final ArrayList<Account> list = new ArrayList<>();

                ArrayList<Account> complaintList = getAccountList(context, jsonObject, accountType);

                list.addAll(complaintList);

                // Only the first page (index 0) is handed to the cache.
                if (this.index == 0) {
                    //added cache
                    cacheRecords(complaintList);
                }

                // posting success to upper class
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postSuccess(list);
                    }
                });

                //next page call
                if (jsonObject.has("has_more")) {
                    // Any value other than "0" (case-insensitive) means more pages: "1" sets
                    // hasMore to true and "0" sets it to false.
                    hasMore = !jsonObject.get("has_more").getAsString().equalsIgnoreCase("0");
                }
            } else {
                sendPostFailCallback(jsonObject);
            }
        } catch (Exception e) {

            try {
                sendPostFailCallback(jsonObject);
            } catch (Exception e1) {
                Print.log(e1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchUserAllAccountAPIController.this, "Something went wrong.");
                    }
                });

            }
        }

    }

    /**
     * Saves the list under accountType through SyncDBHelper when offline storing is enabled.
     * Errors are logged and swallowed, so the success post that follows in postSuccess still
     * happens.
     */
    private void cacheRecords(final ArrayList<Account> list) {
        // json sql saving
        try {
            final boolean enable = AppPreference.getInstance(context).isOfflineStoringEnable();
            if (list != null && enable) {
                SyncDBHelper.cacheAccountListData(context, list, accountType);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Fails with the server's response_message if the reply has one, and with the generic text
     * otherwise or on an exception.
     */
    private void sendPostFailCallback(final JsonObject jsonObject) {
        try {
            if (jsonObject.has("response_message"))
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchUserAllAccountAPIController.this, jsonObject.get("response_message").getAsString());
                    }
                });
            else
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchUserAllAccountAPIController.this, "Something went wrong.");
                    }
                });
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.postFail(FetchUserAllAccountAPIController.this, "Something went wrong.");
                }
            });
        }
    }

    private boolean isOKEY(JsonObject jsonObject) {
        return true;
    }


    /**
     * Runs on handler. For the first page, postSuccess is fed the JsonObject stored by
     * AppPreference.getMyReport(); because isOKEY accepts it, the callback receives the account
     * list for accountType instead of an error. For later pages, an UnknownHostException reports a
     * network error and anything else the generic text.
     */
    @Override
    public void onFailure(Call<JsonObject> call, final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(index == 0) {
                    postSuccess(AppPreference.getInstance(context).getMyReport());
                } else if (t instanceof UnknownHostException) {
                    callback.onNetworkError();
                } else {
                    callback.postFail(FetchUserAllAccountAPIController.this, "Something went wrong.");
                }
            }
        });
    }

    /**
     * Every field goes into one JSON object sent as a single text/plain part named POST_JSON, with
     * start as the numeric page offset. sessionkey is added only for a logged-in user, with the
     * web login session taking priority over the stored session id. A JSONException is logged, and
     * the fields put before it are still sent.
     */
    public HashMap<String, RequestBody> createRequest(int index, String accountType) {
        HashMap<String, RequestBody> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("city_id", Utils.city_UDID);
            json.put("deviceuid", Constants.android_DeviceId);
            json.put("device_id", Constants.android_DeviceId);
            json.put("start", index);
            json.put("accountType", accountType);
            json.put("api_version", "6.0");
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin())
                json.put("sessionkey", AppPreference.getInstance(context).getWebLoginSession());
            else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
                json.put("sessionkey", AppPreference.getInstance(context).getSessionId());
        } catch (JSONException e) {
            Print.log(e);
        }
        map.put("POST_JSON", RequestBody.create(MediaType.parse("text/plain"), json.toString()));
        return map;
    }
}
