/*
 * Sends a waste-collection reminder setting to the server and reports the outcome through the
 * shared callback. postData stores the reminder fields on the instance and sends the request at
 * once. createRequest reads those stored fields, so calling queryList() before any postData sends
 * empty values. The reply's response_code decides between callback.postSuccess and
 * callback.postFail, and each is given the server's response_message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class SaveWasteNotificationAPIController extends APIController<JsonObject> {
    private String responseMessage = "";
    private String wasteAddressId, dayType, time, notificationType, phoneNumber, email;
    /**
     * Both start as null, so their request keys stay out of the body until postData supplies
     * non-null values.
     */
    private String notificationId = null;
    private String wasteCalendarId = null;


    public SaveWasteNotificationAPIController(Context context) {
        super(context);
    }

    public static SaveWasteNotificationAPIController getController(Context context) {
        SaveWasteNotificationAPIController controller = new SaveWasteNotificationAPIController(context);
        controller.context = context;
        return controller;
    }

    @Override
    public void queryList() {
        // Resends the last values stored by postData.
        queryList(wasteAddressId);
    }

    public SaveWasteNotificationAPIController postData(String wasteAddressId, String wasteCalendarID, String notificationType, String daytype, String time, String phone, String email, String notificationId) {
        this.wasteAddressId = wasteAddressId;
        this.wasteCalendarId = wasteCalendarID;
        this.notificationType = notificationType;
        this.dayType = daytype;
        this.time = time;
        this.phoneNumber = phone;
        this.email = email;
        this.notificationId = notificationId;
        queryList(wasteAddressId);
        return this;
    }

    /**
     * The previous call is cancelled only while it is still pending; a call that already ran or
     * was cancelled is left alone. The body is built from the stored fields.
     */
    private void queryList(String wasteID) {
        if (service != null && !service.isExecuted() && !service.isCanceled()) {
            service.cancel();
        }
        // To call the method of Main service and create service
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getSaveWasteNotificationAPI(), createRequest());
    }


    @Override
    protected void postSuccess(JsonObject result) {
        try {
            // An empty response counts as success
            String status = "1";
            responseMessage = "";
            if (result != null) {
                JSONObject jObj = new JSONObject(result.toString());
                // A reply without response_code defaults to "0" and goes to postFail; only "1", in
                // any letter case, counts as success.
                status = jObj.optString("response_code", "0");
                responseMessage = jObj.optString("response_message", "");
            }

            if (callback != null) {
                if (status.equalsIgnoreCase("1")) {
                    callback.postSuccess(responseMessage);
                } else {
                    callback.postFail(this, responseMessage);
                }
            }
        } catch (Exception e) {
            // Any parse error is logged and reported as a failure with an empty message.
            MapRequest.log(e);
            postCallbackFail("");
        }
    }

    @Override
    public HashMap<String, RequestBody> createRequest() {
        super.createRequest();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("city_id", Utils.city_UDID);
            jObject.put("device_id", Constants.android_DeviceId);
            jObject.put("api_version", "6.0");
            // The web-login session wins over the stored session id. Both need the user to be
            // logged in, and if neither applies no session_key is sent.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
            jObject.put("waste_address_id", wasteAddressId);
            jObject.put("waste_reminder_type", notificationType);
            jObject.put("day_type", dayType);
            jObject.put("time", time);
            // org.json drops a key whose value is null, so a null email or phone is left out of
            // the body rather than sent as null.
            jObject.put("email", email);
            jObject.put("phone", phoneNumber);
            if (notificationId != null) {
                jObject.put("waste_notification_id", notificationId);
            }
            if (wasteCalendarId != null) {
                jObject.put("waste_calendar_id", wasteCalendarId);
            }
        } catch (Exception exception) {
            Print.log(exception);
        }
        // The whole body travels as one POST_JSON text part added to the base request, and the
        // base map is then returned.
        addPart("POST_JSON", jObject.toString());
        return super.createRequest();
    }

}
