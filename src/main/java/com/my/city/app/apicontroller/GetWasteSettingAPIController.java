/*
 * Fetches the city's waste settings with a single JSON-encoded part and hands the mapped model, or
 * the server's message, to the callback. Each newInstance call builds a fresh controller, so its
 * state is not shared with other screens the way the getController singletons are. postData builds
 * the call, cancelling any earlier one from this instance, and the base class's startWebService
 * sends it, building it first if needed. createRequest overrides the base to add the POST_JSON
 * part to the stored map on every call.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.GetWasteSettingModel;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Reads the city's waste reminder settings (whether text reminders are offered). The reply is
 * mapped with Gson onto GetWasteSettingModel; it counts as success when it carries a response_data
 * object.
 */
public class GetWasteSettingAPIController extends APIController<JsonObject> {

    public static GetWasteSettingAPIController newInstance(Context context) {
        GetWasteSettingAPIController object = new GetWasteSettingAPIController(context);
        object.resetRequestObject();
        return object;
    }

    private GetWasteSettingAPIController(Context context) {
        super(context);
    }

    public GetWasteSettingAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // Cancelling first keeps an earlier call from this instance from reaching the callback
        // once the call is rebuilt.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURL(APIConstant.getWasteSettingAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            GetWasteSettingModel model = null;
            if (response != null && response.has("response_data") && response.get("response_data").isJsonObject()) {
                // Gson maps the whole reply, not just response_data, onto the model and skips keys
                // the model lacks.
                model = new Gson().fromJson(response, GetWasteSettingModel.class);
            }
            if (callback != null) {
                // A response_data that maps to null is reported as a failure carrying
                // response_message, or an empty message when the reply has none.
                if (model != null && model.getResponseData() != null) {
                    callback.postSuccess(model);
                } else {
                    String message = "";
                    if (response != null && response.has("response_message")) {
                        message = response.get("response_message").getAsString();
                    }
                    callback.postFail(this, message);
                }
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }

    /**
     * The same one-part POST_JSON body as the other waste calendar calls.
     */
    @Override
    public HashMap<String, RequestBody> createRequest() {
        // The base map is returned with the part added, so a repeated call puts POST_JSON again
        // and replaces the earlier value under the same key.
        HashMap<String, RequestBody> map = super.createRequest();
        try {
            JSONObject post = new JSONObject();
            post.put("city_id", Utils.city_UDID);
            post.put("api_version", "6.0");
            post.put("device_id", Constants.android_DeviceId);
            // A web login session takes precedence over the app session id; session_key is omitted
            // when the user is not logged in.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                post.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                post.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
            addPart("POST_JSON", post.toString());
        } catch (Exception e) {
            // A JSONException leaves the map without POST_JSON, and the request still goes out
            // with whatever parts it holds.
            Print.printMessage(e);
        }
        return map;
    }
}
