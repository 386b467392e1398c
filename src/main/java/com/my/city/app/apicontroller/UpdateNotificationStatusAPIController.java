/*
 * Marks a notification's read state on the server and mirrors the reply into the locally stored
 * notification list and the unread badge count. postData sends the given id. postSuccess then
 * rewrites the cached list through AppPreference, recounts unread entries into
 * Constants.notification_count and asks MainActivity.instance to refresh its badge before calling
 * back. Here response_code "0" is the success value, unlike the controllers that check for 1.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.NotificaitonStatusBean;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UpdateNotificationStatusAPIController extends APIController<JsonObject> {
    /**
     * queryList() sends this stored value; postData sends its own id without storing it here.
     */
    private String notification_id = "";


    public UpdateNotificationStatusAPIController(Context context) {
        super(context);
    }

    public static UpdateNotificationStatusAPIController getController(Context context) {
        UpdateNotificationStatusAPIController controller = new UpdateNotificationStatusAPIController(context);
        controller.context = context;
        return controller;
    }

    @Override
    public void queryList() {
        queryList(notification_id);
    }


    public UpdateNotificationStatusAPIController postData(String id) {
        queryList(id);
        return this;
    }


    private void queryList(String id) {
        // Every send logs the id at error level under the tag "TAG".
        Log.e("TAG", "notification_id 11: >>> " + id);
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .getMain(APIConstant.updateNotificationStatusAPI(), createRequest(id));
    }


    @Override
    protected void postSuccess(JsonObject result) {
        try {
            String responseMessage = "";
            String responseCode = "";
            String notificationDataListArray = "";
            ArrayList<Object> myList = new ArrayList<>();

            if (result != null) {
                JSONObject jObj = new JSONObject(result.toString());
                responseMessage = jObj.optString("response_message", "");
                // A missing response_code becomes "-1" and a null reply leaves it as "", so both
                // take the failure branch.
                responseCode = jObj.optString("response_code", "-1");
                notificationDataListArray = jObj.optString("response_data");
            }

            // Without a callback nothing else runs, so neither the cache nor the badge changes.
            if (callback != null) {
                if (responseCode.equalsIgnoreCase("0")) {
                    // response_data must be a JSON object with is_read and notification_id.
                    // getString throws if either is missing, which ends in postCallbackFail with
                    // an empty message.
                    JSONObject subobj = new JSONObject(notificationDataListArray);
                    NotificaitonStatusBean bean = new NotificaitonStatusBean();
                    bean.setIsRead(subobj.getString("is_read"));
                    bean.setNotificationId(subobj.getString("notification_id"));

                    ArrayList<NotificationBean> arrayList = AppPreference.getInstance(context).getNotiFicationList();

                    // Each cached entry with the matching id takes the server's is_read value.
                    // Objects.equals makes an entry with a null id simply not match.
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (Objects.equals(arrayList.get(i).getId(), subobj.getString("notification_id"))) {
                            arrayList.get(i).setIsRead(subobj.getString("is_read"));
                        }
                    }
                    // The stored list is removed and then saved whole, so the cached copy is
                    // replaced rather than merged.
                    AppPreference.getInstance(context).removeNotiFicationList();
                    AppPreference.getInstance(context).saveNotficaitonList(arrayList);
                    ArrayList<String> islist = new ArrayList<>();
                    islist.clear();
                    // Counts entries whose is_read is "0". For example, cached states "0", "1",
                    // "0" with the first set to "1" give a count of 1. A null is_read throws here
                    // and is reported as a failure.
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).getIsRead().equalsIgnoreCase("0")) {
                            islist.add(arrayList.get(i).getIsRead());
                        }
                    }
                    Constants.notification_count = islist.size();
                    // MainActivity.instance must be set. If it is null, the exception is caught
                    // and reported as a failure, but only after the cache and count have already
                    // been updated.
                    MainActivity.instance.updateNotificaitonCounnt();
                    myList.add(bean);
                    callback.postSuccess(myList);
                } else {

                    // On failure the unchanged list is saved again and recounted, so the badge
                    // matches the cache even when the server rejected the update.
                    ArrayList<NotificationBean> arrayList = AppPreference.getInstance(context).getNotiFicationList();
                    ArrayList<String> islist = new ArrayList<>();
                    islist.clear();
                    AppPreference.getInstance(context).removeNotiFicationList();
                    AppPreference.getInstance(context).saveNotficaitonList(arrayList);
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).getIsRead().equalsIgnoreCase("0")) {
                            islist.add(arrayList.get(i).getIsRead());
                        }
                    }
                    Constants.notification_count = islist.size();
                    MainActivity.instance.updateNotificaitonCounnt();
                    callback.postFail(this, responseMessage);
                }
            }

        } catch (Exception e) {
            postCallbackFail("");
        }
    }

    private HashMap<String, RequestBody> createRequest(String id) {
        // Starts from the base request map and adds each field as its own multipart part; no
        // api_version is sent here.
        HashMap<String, RequestBody> requestBodyMap = createRequest();
        try {
            requestBodyMap.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
            requestBodyMap.put("notification_id", RequestBody.create(MediaType.parse("multipart/form-data"), id));
            requestBodyMap.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId));
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                requestBodyMap.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                requestBodyMap.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));

            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // The whole part map is logged at error level on every request.
        Log.e("TAG", "createRequest: " + requestBodyMap);
        return requestBodyMap;
    }

}
