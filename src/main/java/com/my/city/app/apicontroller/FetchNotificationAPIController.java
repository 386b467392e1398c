/*
 * Fetches the notification list through one shared controller and turns a response_code of "0"
 * into a reversed list of NotificationBean objects for the callback. Each request sends city,
 * device, API version and the global Constants.notification_latest_timestamp as multipart parts,
 * plus a session key when the user is logged in. Both the success and error paths set the global
 * unread count, Constants.notification_count, and refresh the MainActivity badge when an activity
 * instance exists. On error the count comes from the list stored in AppPreference. Transport
 * failures are sent through the handler, and an unknown host becomes a network error.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Notification;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class FetchNotificationAPIController extends APIController<JsonObject> {

    /**
     * One static instance serves every getController caller, so its context, index and callback
     * are shared between them.
     */
    private static FetchNotificationAPIController controller;
    /**
     * The last requested offset, kept so that the no-argument queryList can repeat it.
     */
    private int index;

    public FetchNotificationAPIController(Context context) {
        super(context);
    }


    /**
     * The shared instance is created once, but each call replaces its context and resets its
     * request object.
     */
    public static FetchNotificationAPIController getController(Context context) {
        if (controller == null) {
            controller = new FetchNotificationAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Both arguments are ignored, and the result is whatever parse returns for an empty array.
     */
    public static ArrayList<Notification> getNotificationList(Context context, JsonObject jsonObject) {
        return parse(new JSONArray());
    }

    // Returns demo data regardless of the given array.
    private static ArrayList<Notification> parse(JSONArray array) {
        return Notification.getDemoData();
    }

    /**
     * Reads the cached array from SyncDBHelper and converts it with parse. If the lookup throws
     * synchronously, the callback receives an empty list instead.
     */
    public static void getCachedRecord(Context context, final Callback<ArrayList<Notification>> callback) {
        try {
            SyncDBHelper.getInstance(context).getCachedNotificationList(context, new Callback<JSONArray>() {
                @Override
                public void reply(JSONArray array) {
                    callback.reply(parse(array));

                }
            });

        } catch (Exception e) {
            Print.printMessage(e);
            callback.reply(new ArrayList<Notification>());
        }
    }


    @Override
    public void queryList() {
        queryList(index);
    }


    /**
     * The query runs on the static shared instance, while the method returns this.
     */
    public FetchNotificationAPIController postData(int index) {
        controller.queryList(index);
        return this;
    }


    private void queryList(int index) {
        // The index is stored before the request is built, so a later queryList() repeats the same
        // offset.
        this.index = index;

        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(
                APIConstant.getNotificationAPI(), createRequest(index));
    }

    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            Log.e("TAG", "postSuccess: >>> "+jsonObject.toString() );
            if(jsonObject!=null) {


                // The Gson object is copied into an org.json object so that opt* defaults can be
                // used. A missing response_code reads as "-1" and takes the error branch.
                JSONObject jo = new JSONObject(jsonObject.toString());

                String response_msg = jo.optString("response_message", "");
                String response_code = jo.optString("response_code","-1");
                String response_data = jo.optString("response_data");



                // With no callback set, nothing is parsed and neither the count nor the badge
                // changes.
                if (callback != null) {

                    if (response_code.equalsIgnoreCase("0")) {

                        ArrayList<NotificationBean> notFicationList = new ArrayList<>();

                        ArrayList<Integer> list = new ArrayList<>();

                        ArrayList<Integer> unreadCountList = new ArrayList<>();

                        // Each element must contain id, title, description, timestamp and is_read.
                        // A missing field, or a timestamp that is not numeric, throws, and the
                        // catch then reports "Something went wrong."
                        JsonArray jsa = jsonObject.getAsJsonArray("response_data");

                        for (int i = 0; i < jsa.size(); i++) {
                            NotificationBean bean = new NotificationBean();

                            bean.setId(jsa.get(i).getAsJsonObject().get("id").getAsString());
                            bean.setTitle(jsa.get(i).getAsJsonObject().get("title").getAsString());
                            bean.setDescription(jsa.get(i).getAsJsonObject().get("description").getAsString());
                            bean.setTimestamp(jsa.get(i).getAsJsonObject().get("timestamp").getAsString());
                            bean.setIsRead(jsa.get(i).getAsJsonObject().get("is_read").getAsString());

                            notFicationList.add(bean);

                            list.add(jsa.get(i).getAsJsonObject().get("timestamp").getAsInt());

                            String isread = jsa.get(i).getAsJsonObject().get("is_read").getAsString();
                            // Each item with is_read "0" adds one entry. For example, items with
                            // is_read "0", "1" and "0" give notification_count 2.
                            if (isread.equalsIgnoreCase("0")) {
                                unreadCountList.add(0);

                            }


                        }
                        // Reset to "0", so the timestamp part of the next request sends "0".
                        Constants.notification_latest_timestamp = "0";

                        // The callback receives the items in the reverse of the server's order.
                        Collections.reverse(notFicationList);

                        Constants.notification_count = unreadCountList.size();

                        if (MainActivity.instance != null)
                            MainActivity.instance.updateNotificaitonCounnt();


                        Log.e("TAG", "postSuccess: " + Constants.notification_latest_timestamp);

                        callback.postSuccess(notFicationList);

                    } else {

                        // On a non-"0" code the unread count comes from the list stored in
                        // AppPreference. That list is removed and then saved again.
                        ArrayList<NotificationBean> list = AppPreference.getInstance(context).getNotiFicationList();
                        ArrayList<String> tempList = new ArrayList<>();
                        tempList.clear();

                        AppPreference.getInstance(context).removeNotiFicationList();

                        AppPreference.getInstance(context).saveNotficaitonList(list);

                        for (int i = 0; i < list.size(); i++) {

                            if (list.get(i).getIsRead().equalsIgnoreCase("0")) {
                                tempList.add(list.get(i).getIsRead());
                            }
                        }


                        // The count equals the number of stored items whose is_read is "0".
                        Constants.notification_count = tempList.size();

                        if (MainActivity.instance != null)
                            MainActivity.instance.updateNotificaitonCounnt();

                        callback.postFail(this, response_msg);
                    }



                }

            }
        } catch (Exception e) {
            // This failure callback runs on whichever thread called postSuccess, not through the
            // handler.
            Print.log(e);
            callback.postFail(this, "Something went wrong.");
        }
    }



    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        Log.e("TAG", "onFailure: >>>"+t.toString() );
        handler.post(() -> {
            if (t instanceof UnknownHostException) {
                callback.onNetworkError();
            } else {
                callback.postFail(this, "Something went wrong.");
            }
        });
    }




    /**
     * Writes to the database only when the list is not null and offline storing is enabled. Errors
     * are logged and not reported.
     */
    private void cacheRecords(ArrayList<Notification> accountList) {
        try {
            boolean isStoringEnabled = AppPreference.getInstance(context).isOfflineStoringEnable();
            if (accountList != null && isStoringEnabled) {
                SyncDBHelper.cacheNotificationListData(context, accountList);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Adds text parts to the base map from createRequest(). The session key follows the same
     * precedence as the other controllers: the web login session first, then the stored session
     * id, and both only while isUserLogin() is true.
     */
    private HashMap<String, RequestBody> createRequest(int index) {
        HashMap<String, RequestBody> map = createRequest();

        try {

            map.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getCityId()));
            map.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId));
            map.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
            // Sends the global latest-timestamp value, which the success path of postSuccess
            // resets to "0".
            map.put("timestamp", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.notification_latest_timestamp));

            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                map.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
                Log.e("TAG", "createRequest: web session" );
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                map.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
                Log.e("TAG", "createRequest: login session" );
            }


        } catch (Exception e) {
            // If a preference read throws, the map is returned with only the parts already added.
            Print.printMessage(e);
        }
        Log.e("TAG",
                "notification_latest_timestamp >>> "+Constants.notification_latest_timestamp);

        return map;
    }

}
