/*
 * Requests the city list through one controller shared by all callers. getController returns the
 * static instance with the caller's context and a reset request, and postData starts queryList on
 * it. The reply array reaches the callback as a JSON string through the handler, and a failure to
 * resolve the host is reported apart from other failures.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonArray;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Utils;

import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetAllCitiesAPIController extends APIController<JsonArray> {

    /**
     * Held statically so every caller reuses one controller; getController replaces its context on
     * each call.
     */
    private static GetAllCitiesAPIController controller;

    public GetAllCitiesAPIController(Context context) {
        super(context);
    }

    public static GetAllCitiesAPIController getController(Context context) {
        if (controller == null) {
            controller = new GetAllCitiesAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public GetAllCitiesAPIController postData() {
        // Runs on the shared instance, which is this same object when it came from getController.
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        String url = null;

        try {
            JSONObject jsonObject = new JSONObject();

            url = APIConstant.getAllCitiesAPI();
            jsonObject.put("isPreviewApp", "0");

            jsonObject.put("city_id", Utils.city_UDID);

            // An empty city_UDID gives the same URL and isPreviewApp "0" as the default path.
            if (Utils.city_UDID.length() == 0) {
                url = APIConstant.getAllCitiesAPI();
                jsonObject.put("isPreviewApp", "0");
            }
            jsonObject.put("container_app_id", "");

            addPart("POST_JSON", jsonObject.toString());
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // The request map passed here comes from this class's own createRequest below.
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForJSONArray(url, createRequest());
    }

    @Override
    protected void postSuccess(final JsonArray jsonObject) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The denied flag is cleared before the callback runs, so every successful
                    // load resets it.
                    AppPreference.getInstance(context).setCityLocationPermissionDenied(false);
                    callback.postSuccess(jsonObject.toString());
                }
            });
        } catch (Exception e) {
            Print.log(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.postFail(GetAllCitiesAPIController.this, "Something went wrong.");
                }
            });
        }
    }

    @Override
    public void onFailure(Call<JsonArray> call, final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // UnknownHostException, raised when the host name cannot be resolved, goes to
                // onNetworkError; every other failure gets the generic message.
                if (t instanceof UnknownHostException) {
                    callback.onNetworkError();
                } else {
                    callback.postFail(GetAllCitiesAPIController.this, "Something went wrong.");
                }
            }
        });
    }

    @Override
    public HashMap<String, RequestBody> createRequest() {
        HashMap<String, RequestBody> requestBodyHashMap = new HashMap<>();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isPreviewApp", "0");
            if (Utils.city_UDID.length() == 0) {
                jsonObject.put("isPreviewApp", "0");
            }

            jsonObject.put("city_id", Utils.city_UDID);

            jsonObject.put("container_app_id", "");

            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString());

            requestBodyHashMap.put("POST_JSON", body);
        } catch (JSONException e) {
            Print.printMessage(e);
        }
        return requestBodyHashMap;
    }
}
