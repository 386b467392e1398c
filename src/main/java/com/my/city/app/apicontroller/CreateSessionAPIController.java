/*
 * Sends a create-session request carrying the caller's access token, user id, expiry and refresh
 * token, and reports the server's verdict to the registered callback. getController hands out one
 * shared instance. postData stores the four values and starts the call, and the reply arrives in
 * postSuccess or onFailure. Every callback is posted through handler rather than called directly.
 * A reply counts as success only when its response_code reads as the integer 1; then the body is
 * passed on as an org.json JSONObject. Otherwise the server's response_message, or a generic text,
 * goes to postFail.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CreateSessionAPIController extends APIController<JsonObject> {



    /**
     * Single instance reused by every getController call. postData always dispatches on it, so
     * getController must run before postData.
     */
    private static CreateSessionAPIController controller;

    /**
     * Arguments of the latest request, kept so the no-argument queryList can send the same request
     * again; all are null until the first postData.
     */
    private String accessToken, userId, expire_in, refresh_token;


    public CreateSessionAPIController(Context context) {
        super(context);
    }

    /**
     * Creates the shared instance on first use. Later calls reuse it but rebind it to the newest
     * context, which createRequest reads preferences from.
     */
    public static CreateSessionAPIController getController(Context context) {
        if (controller == null) {
            controller = new CreateSessionAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        // Repeats the last request with the saved arguments.
        queryList(accessToken,userId,expire_in,refresh_token);
    }


    public CreateSessionAPIController postData(String accessToken, String userId, String expire_in, String refresh_token) {
        controller.queryList(accessToken,userId,expire_in,refresh_token);
        return this;
    }

    private void queryList(String accessToken, String userId, String expire_in, String refresh_token) {
        this.accessToken=accessToken;
        this.userId=userId;
        this.expire_in=expire_in;
        this.refresh_token=refresh_token;
        // A call still held in service that has not been executed is cancelled before service is
        // replaced by the new one.
        cancelWebService();

        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(
                APIConstant.getCreateSession(),
                createRequest(accessToken,userId,expire_in,refresh_token));
    }


    @Override
    public void cancelWebService() {
        // Only a call that exists, has not yet been executed and is not already cancelled gets
        // cancelled; an executed call is left to finish.
        if (service != null && !service.isExecuted() && !service.isCanceled()) {
            service.cancel();
        }
    }

    @Override
    protected void postSuccess(final JsonObject response) {
        try {
            if (isOKEY(response)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The Gson object is re-parsed from its JSON text into an org.json
                            // JSONObject for the callback. If that or the callback throws, the
                            // callback gets postFail with the generic message instead.
                            callback.postSuccess(new JSONObject(response.toString()));
                        } catch (Exception e) {
                            callback.postFail(CreateSessionAPIController.this, "Something went wrong.");
                            Print.printMessage(e);
                        }
                    }
                });
            } else {
                sendPostFailCallback(response);
            }
        } catch (Exception e) {
            // Reached if the success check or posting throws. It falls back to the failure path,
            // and if even that throws, it logs and posts the generic failure.
            try {
                sendPostFailCallback(response);
            } catch (Exception e2) {
                Print.log(e2);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(CreateSessionAPIController.this, "Something went wrong.");
                    }
                });
            }
        }
    }
    private void sendPostFailCallback(final JsonObject response) {
        try {
            // The server's own response_message is preferred. It is read inside the runnable, at
            // the time the handler runs it.
            if (response.has("response_message")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(CreateSessionAPIController.this, response.get("response_message").getAsString());
                    }
                });
            } else{
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(CreateSessionAPIController.this, "Something went wrong.");
                    }
                });

            }
        } catch (Exception e1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.postFail(CreateSessionAPIController.this, "Something went wrong.");
                }
            });

        }
    }




    private boolean isOKEY(JsonObject resultData) {
        try {
            // For example, response_code 1 gives true and 0 gives false. A missing field makes get
            // return null, so getAsInt throws; that is logged and also gives false.
            if (resultData.get("response_code").getAsInt() == 1) {
                return true;
            }
        } catch (Exception e) {
            Print.log(e);
            return false;
        }

        return false;
    }

    @Override
    public void onFailure(Call<JsonObject> call, final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // UnknownHostException, raised when the host name cannot be resolved, is reported
                // as a network error; any other failure becomes the generic postFail.
                if (t instanceof UnknownHostException) {
                    callback.onNetworkError();
                } else {
                    callback.postFail(CreateSessionAPIController.this, "Something went wrong.");
                }
            }
        });
    }

    private HashMap<String, RequestBody> createRequest(String accessToken, String userId, String expire_in, String refresh_token) {
        HashMap<String, RequestBody> map = new HashMap<>();
        JSONObject jsobj = new JSONObject();
        try {
            // city_id and device_id come from shared static values, not from the arguments.
            jsobj.put("city_id", Utils.city_UDID);
            jsobj.put("device_id", Constants.android_DeviceId);
            jsobj.put("user_id", userId);
            jsobj.put("access_token", accessToken);
            jsobj.put("expire_in", expire_in);
            jsobj.put("refresh_token", refresh_token);
            jsobj.put("api_version","6.0");
            // A web login session key wins over the stored session id. Either is sent only while
            // the user is logged in; otherwise no sessionkey field is present.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsobj.put("sessionkey",AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsobj.put("sessionkey",AppPreference.getInstance(context).getSessionId());

            }
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever fields were already put are still sent.
            Print.log(e);
        }
        // The whole JSON text goes as one text/plain part named POST_JSON.
        map.put("POST_JSON", RequestBody.create(MediaType.parse("text/plain"), jsobj.toString()));
        return map;
    }
}
