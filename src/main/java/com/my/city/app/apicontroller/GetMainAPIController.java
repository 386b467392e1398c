/*
 * Downloads the city database cache and hands the raw reply to the callback as JSON text. One
 * shared instance comes from getController, which refreshes the context and resets the request
 * object on each call. postData sends the request at once, and queryList cancels any earlier call
 * first. createRequestObject builds the multipart fields and, being static, needs only a Context.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GetMainAPIController extends APIController<JsonObject> {
    private static GetMainAPIController controller;
    public GetMainAPIController(Context context) {
        super(context);
    }

    public static GetMainAPIController getController(Context context) {
        // Created once; later calls reuse the same instance with the new Context.
        if (controller == null) controller = new GetMainAPIController(context);
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }


    public GetMainAPIController postData() {
        // No check for a running request here; queryList cancels any earlier call and starts
        // again.
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.getDatabaseCacheUrl(), createRequest());
    }

    @Override
    public void postSuccess(JsonObject json) {
        try {
            // The whole reply is passed on with no response_code test, and with a null callback
            // the result is dropped.
            if (callback != null) callback.postSuccess(json.toString());
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    private void sendPostFailCallback(JsonObject json) {
        try {
            if (json.has("response_message")) {
                String message = json.get("response_message").getAsString();
                postCallbackFail(message);
            }
        } catch (Exception ex) {
            postCallbackFail("Something went wrong.");
        }

    }

    @Override
    public HashMap<String, RequestBody> createRequest() {
        // A fresh map is built on each call from the current preferences.
        return createRequestObject(context);
    }

    public static HashMap<String, RequestBody> createRequestObject(Context context) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
        map.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
        map.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), "" + Constants.android_DeviceId));
        map.put("deviceuid", RequestBody.create(MediaType.parse("multipart/form-data"), "" + Constants.android_DeviceId));
        // The timestamp is whatever AppPreference holds at the moment of the call.
        map.put("timestamp", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getDBApiTimestamp()));
        // app_type here is "1", while the base-URL request sends "CITY".
        map.put("app_type", RequestBody.create(MediaType.parse("multipart/form-data"), "1"));
        // This field is named sessionkey, without the underscore used in POST_JSON payloads. A web
        // login session takes precedence over the stored session id.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
        }
        return map;
    }
}
