/*
 * Posts an account submission through one shared controller instance and hands the server's raw
 * reply text to the callback. getController reuses that instance, swaps in the caller's context
 * and resets its request before returning it. A later caller therefore replaces an earlier
 * caller's context and request state.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

public class SubmitAccountAPIController extends APIController<JsonObject> {
    /**
     * Shared by every caller; it keeps the context of whoever called getController last.
     */
    private static SubmitAccountAPIController controller;


    public SubmitAccountAPIController(Context context) {
        super(context);
    }

    // To instantiate the shared controller.
    public static SubmitAccountAPIController getController(Context context) {
        if (controller == null) {
            controller = new SubmitAccountAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public SubmitAccountAPIController postData() {
        // Acts on the shared instance, which is this same object whenever it was obtained through
        // getController.
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .getMain(APIConstant.getSubmitAccountAPI(), createRequest());
    }

    @Override
    public void postSuccess(JsonObject result) {
        try {
            if (callback != null) {
                // The reply is passed on unparsed, as its JSON text. A null reply throws here and
                // is reported through postCallbackFail with an empty message.
                callback.postSuccess(result.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    public void createRequest(Bundle args) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("city_id", Utils.city_UDID);
            jObject.put("menu_id", Constants.ITEM_MENU_ID);
            // The timestamp is the current time in milliseconds as a string. The device id is sent
            // under both deviceuid and device_id.
            jObject.put("timestamp", "" + System.currentTimeMillis());
            jObject.put("deviceuid", Constants.android_DeviceId);
            jObject.put("device_id", Constants.android_DeviceId);
            jObject.put("api_version", "6.0");
            // The web-login session is used only when Constants.IS_LOGIN_NEEDED is also set;
            // otherwise a logged-in user with stored session data sends its session id. Either
            // value goes under the key sessionkey.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin() && Constants.IS_LOGIN_NEEDED) {
                jObject.put("sessionkey", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jObject.put("sessionkey", AppPreference.getInstance(context).getSessionId());
            }
            addPart("POST_JSON", jObject.toString());
        } catch (Exception exception) {
            Print.printMessage(exception);
        }
    }
}
