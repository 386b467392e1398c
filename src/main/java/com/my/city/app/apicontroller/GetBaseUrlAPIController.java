/*
 * Fetches the app token and API base URL for the current city, then passes the outcome to every
 * caller waiting on it. One shared instance comes from getController, which swaps in the latest
 * Context on each call. startWebService replaces the callback list with a single TokenCallback and
 * hands pageCallback to the base class, and registerCallback then lets more callers join the same
 * request. postSuccess checks the reply and stores the token data in AppPreference. pageCallback
 * then sets UILApplication.BASE_URL, resets WebServiceController, and notifies and clears all
 * waiting callbacks.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.beans.AppToken;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBaseUrlAPIController extends APIController<JsonObject> {
    /**
     * One shared instance, so the callback list and the running request persist across every
     * caller that uses getController.
     */
    private static GetBaseUrlAPIController controller;

    public GetBaseUrlAPIController(Context context) {
        super(context);
    }

    public static GetBaseUrlAPIController getController(Context context) {
        // Created once; later calls only refresh the context, so callbacks queued by earlier
        // callers are kept.
        if (controller == null) controller = new GetBaseUrlAPIController(context);
        controller.context = context;
        return controller;
    }

    /**
     * Callers waiting on the current request; each outcome clears it so no callback fires twice.
     */
    private ArrayList<TokenCallback> callbacks = new ArrayList<>();

    public APIController<JsonObject> startWebService(TokenCallback callback) {
        // Clearing first drops registrations from an earlier call, so registerCallback must run
        // after this for a caller to be notified.
        callbacks.clear();
        callbacks.add(callback);
        return super.startWebService(pageCallback);
    }

    public GetBaseUrlAPIController postData() {
        // If a request is already in flight, no new one starts and the caller depends on its
        // registered callback when the running one ends.
        if (!isWebServiceRunning()) {
            controller.queryList();
        }
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createTokenAPICaller().getBaseUrl(createRequest());
    }

    @Override
    public void postSuccess(JsonObject json) {
        try {
            // A missing response_code makes get return null and getAsString throw, which the catch
            // below turns into a failure with an empty message.
            String status = json.get("response_code").getAsString();
            JsonObject data = null;
            if (json.has("response_data")) {
                data = json.get("response_data").getAsJsonObject();
            }
            // Success needs response_data plus a response_code equal to "1", ignoring case; a code
            // of "0" or "  " fails with the generic message.
            if (data == null || status == null || status.trim().length() <= 0 || !status.equalsIgnoreCase("1")) {
                postCallbackFail("Something went wrong.");
                return;
            }
            // The token data is stored before AppToken is asked for the base URL, and that URL
            // becomes the success value.
            AppPreference.getInstance(context).setAppToken(data.toString());
            postCallbackSuccess(AppToken.getInstance(context).getBaseURLForAPI());
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    @Override
    public HashMap<String, RequestBody> createRequest() {
        String cityId = Utils.city_UDID;
        // A blank city id such as "  " is sent as PREVIEW instead.
        if (cityId.trim().length() == 0) cityId = "PREVIEW";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", cityId);
            jsonObject.put("api_version", "6.0");
            jsonObject.put("deviceuid", Constants.android_DeviceId);
            jsonObject.put("app_type", "CITY");

            // The session key is added only when a web login session exists and the user is logged
            // in.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", "" + AppPreference.getInstance(context).getWebLoginSession());
            }
        } catch (JSONException ex) {
            Print.printMessage(ex);
        }

        HashMap<String, RequestBody> map = new HashMap<>();
        // The whole payload travels as one multipart part named POST_JSON.
        map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
        return map;
    }

    private final WebControllerCallback pageCallback = new WebControllerCallback<String>() {
        @Override
        public void pre() {

        }

        @Override
        public void postSuccess(String baseUrl) {
            // The global base URL is set, and WebServiceController reset, before any waiting
            // callback runs.
            UILApplication.BASE_URL = baseUrl;
            WebServiceController.reset();
            Print.printMessage("GetBaseUrlAPIController", "callbacks count " + callbacks.size());
            // Null entries are skipped, and every other caller is told in the order it was added.
            for (TokenCallback callback : callbacks) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            callbacks.clear();
        }

        @Override
        public void postFail(APIController controller, String message) {
            Print.printMessage("GetBaseUrlAPIController", "callbacks count " + callbacks.size());
            for (TokenCallback callback : callbacks) {
                if (callback != null) {
                    callback.onFail();
                }
            }
            callbacks.clear();
        }

        @Override
        public void onNetworkError() {
            Print.printMessage("GetBaseUrlAPIController", "callbacks count " + callbacks.size());
            for (TokenCallback callback : callbacks) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
            callbacks.clear();
        }

        @Override
        public void onTokenExp() {
            // Token expiry clears the waiting callers without notifying any of them.
            callbacks.clear();
        }
    };

    public void registerCallback(TokenCallback callback) {
        callbacks.add(callback);
    }

    public interface TokenCallback {
        void onSuccess();

        void onFail();

        void onNetworkError();
    }
}
