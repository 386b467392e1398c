/*
 * Fetches pages of Notification2 items through one shared controller, sending a JSON body with a
 * "start" offset as the POST_JSON part. Because every response passes isOKEY, postSuccess converts
 * the reply with getNotificationList and caches the list when the index is 0. It then posts the
 * list to the callback through the handler and updates hasMore from "has_more". When a call fails
 * on the first page, the stored report from AppPreference is replayed through postSuccess.
 * Failures on later pages become a network error or a generic failure.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Notification2;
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

public class FetchNotificationAPIController2 extends APIController<JsonObject> {

    /**
     * A single static instance is shared by every getController caller, so its index, hasMore and
     * callback are shared as well.
     */
    private static FetchNotificationAPIController2 controller;
    /**
     * The offset of the last request. It controls caching and the failure fallback.
     */
    private int index;
    /**
     * Stays false until a response carries has_more. Any value other than "0" sets it to true, so
     * "1" gives true and "0" gives false.
     */
    private boolean hasMore = false;

    public FetchNotificationAPIController2(Context context) {
        super(context);
    }

    /**
     * The instance is created only once, but its context is replaced and its request object is
     * reset on every call.
     */
    public static FetchNotificationAPIController2 getController(Context context) {
        if (controller == null) {
            controller = new FetchNotificationAPIController2(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public static ArrayList<Notification2> getNotificationList(Context context, JsonObject jsonObject) {
        return parse(new JSONArray());
    }

    // Returns demo data regardless of the given array.
    private static ArrayList<Notification2> parse(JSONArray array) {
        return Notification2.getDemoData();
    }

    /**
     * Converts the cached array with parse. If the database lookup throws, the callback receives
     * an empty list instead.
     */
    public static void getCachedRecord(Context context, final Callback<ArrayList<Notification2>> callback) {
        try {
            SyncDBHelper.getInstance(context).getCachedNotificationList(context, new Callback<JSONArray>() {
                @Override
                public void reply(JSONArray array) {
                    callback.reply(parse(array));

                }
            });

        } catch (Exception e) {
            Print.printMessage(e);
            callback.reply(new ArrayList<Notification2>());
        }
    }


    @Override
    public void queryList() {
        queryList(index);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * The request runs on the static shared instance, and the method returns this.
     */
    public FetchNotificationAPIController2 postData(int index) {
        controller.queryList(index);
        return this;
    }

    private void queryList(int index) {
        // The index is stored first, because postSuccess and onFailure read it to decide whether
        // to cache and whether to fall back.
        this.index = index;
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(
                APIConstant.getNotificationAPI2(), createRequest(index));
    }

    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            if (isOKEY(jsonObject)) {
                final ArrayList<Notification2> accountArrayList = new ArrayList<>();

                final ArrayList<Notification2> list = getNotificationList(context, jsonObject);
                accountArrayList.addAll(list);

                // Only the first page, index 0, is passed to cacheRecords.
                if (index == 0) {
                    cacheRecords(list);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postSuccess(accountArrayList);
                    }
                });

                // A response without has_more leaves hasMore at its value from the previous
                // response.
                if (jsonObject.has("has_more")) {

                    hasMore = !jsonObject.get("has_more").getAsString().equalsIgnoreCase("0");


                }
            } else {
                sendPostFailCallback(jsonObject);
            }

        } catch (Exception e) {
            // After an exception, the code first tries to report the server's message. Only if
            // that also throws does it post the generic message.
            try {
                sendPostFailCallback(jsonObject);
            } catch (Exception e1) {
                Print.log(e1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchNotificationAPIController2.this, "Something went wrong.");
                    }
                });
            }

        }
    }

    /**
     * Caches only a non-null list, and only while offline storing is enabled. Errors are only
     * logged.
     */
    private void cacheRecords(ArrayList<Notification2> accountList) {
        try {
            boolean isStoringEnabled = AppPreference.getInstance(context).isOfflineStoringEnable();
            if (accountList != null && isStoringEnabled) {
                SyncDBHelper.cacheNotificationListData2(context, accountList);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Posts the server's response_message when the response has one, and "Something went wrong."
     * otherwise. The message is read inside the posted runnable, when the handler runs it.
     */
    private void sendPostFailCallback(JsonObject jsonObject) {
        try {
            if (jsonObject.has("response_message")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchNotificationAPIController2.this, jsonObject.get("response_message").getAsString());
                    }
                });

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchNotificationAPIController2.this, "Something went wrong.");
                    }
                });
            }
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.postFail(FetchNotificationAPIController2.this, "Something went wrong.");
                }
            });
        }

    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {

        handler.post(new Runnable() {
            @Override
            public void run() {


                // For the first page, any failure, including an unknown host, falls back to
                // AppPreference.getMyReport() passed through postSuccess, instead of reporting an
                // error.
                if (index == 0) {
                    postSuccess(AppPreference.getInstance(context).getMyReport());
                } else if (t instanceof UnknownHostException) {
                    callback.onNetworkError();
                } else {
                    callback.postFail(FetchNotificationAPIController2.this, "Something went wrong.");
                }
            }
        });

    }


    /**
     * Builds a new map rather than starting from createRequest(). It holds one text/plain part
     * containing the JSON, where start carries the page index and the device id is sent under both
     * deviceuid and device_id.
     */
    public HashMap<String, RequestBody> createRequest(int index) {
        HashMap<String, RequestBody> apiParams = new HashMap<>();
        JSONObject object = new JSONObject();

        try {

            object.put("city_id", Utils.city_UDID);
            object.put("deviceuid", Constants.android_DeviceId);
            object.put("device_id", Constants.android_DeviceId);
            object.put("start", index);
            object.put("api_version", "6.0");

            // Web login session first, then the stored session id, both only while isUserLogin()
            // is true. Otherwise no sessionkey is sent.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                object.put("sessionkey", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                object.put("sessionkey", AppPreference.getInstance(context).getSessionId());
            }

        } catch (JSONException e) {
            // A JSONException is logged, and the object is still sent with whatever fields were
            // already added.
            Print.log(e);
        }

        apiParams.put("POST_JSON", RequestBody.create(MediaType.parse("text/plain"), object.toString()));
        return apiParams;
    }

    // Every response is treated as valid.
    private boolean isOKEY(JsonObject jsonObject) {

        return true;
    }
}
