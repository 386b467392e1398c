/*
 * Registers the device with the backend, sending its ids, push token, model data, position and
 * session key in one POST_JSON part. getController reuses a single static instance, and postData
 * starts the call on it. The reply lands in postSuccess or onFailure, and their results are posted
 * through handler. Any reply that reaches postSuccess is reported as postSuccess(true) without its
 * body being inspected. A host that cannot be resolved is reported as a network error, and any
 * other transport failure as a generic message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * API registered this device to backend side to get push notification and
 * others.
 */
public class DeviceRegisterAPIController extends APIController<JsonObject> {


    /**
     * Shared instance. postData runs on it, so getController must be called first.
     */
    private static DeviceRegisterAPIController controller;


	public DeviceRegisterAPIController(Context context) {
		super(context);
	}

    /**
     * Reuses the instance but rebinds it to the newest context, which createRequest reads location
     * and preferences from.
     */
    public static DeviceRegisterAPIController getController(Context context){
        if(controller==null){
            controller = new DeviceRegisterAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public DeviceRegisterAPIController postData(){
        controller.queryList();
        return this;
    }

	@Override
	public void queryList() {
		// An earlier call that has not been executed is cancelled before service is replaced.
		cancelWebService();
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(
				APIConstant.getRegisterDeviceAPI(),
                createRequest());
	}

    @Override
    public void cancelWebService() {
       if (service != null && !service.isExecuted() && !service.isCanceled()) {
            service.cancel();
        }
    }

	@Override
	protected void postSuccess(JsonObject response) {
			try {
				// The response body is not checked, so any reply that reaches here counts as
				// success.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.postSuccess(true);
					}
				});
			} catch (Exception e) {
				// Only a throw while posting the runnable leads here. The failure path then uses
				// response_message if the reply has one.
				try {
					sendPostFailCallback(response);
				} catch (Exception e2) {
					Print.log(e2);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.postFail(DeviceRegisterAPIController.this, "Something went wrong.");
						}
					});
				}
			}

	}

private void sendPostFailCallback(final JsonObject response) {
	try {
		if (response.has("response_message")) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.postFail(DeviceRegisterAPIController.this, response.get("response_message").getAsString());
				}
			});
		} else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.postFail(DeviceRegisterAPIController.this, "Something went wrong.");
				}
			});

		}
	} catch (Exception e1) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.postFail(DeviceRegisterAPIController.this, "Something went wrong.");
			}
		});

	}
}

	@Override
	public void onFailure(Call<JsonObject> call, final Throwable t) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(t instanceof UnknownHostException){
				    callback.onNetworkError();
                }else {
                    callback.postFail(DeviceRegisterAPIController.this, "Something went wrong.");
                }
			}
		});

	}

	@Override
	public HashMap<String, RequestBody> createRequest() {
		JSONObject json = new JSONObject();
		try {
			Location location = UILApplication.getCurrentLocation(context);

			String cityId = Utils.city_UDID;
			// A blank static city id, for example one holding only spaces, falls back to the city
			// id stored in preferences.
			cityId = cityId.trim().length() == 0 ? AppPreference.getInstance(context).getCityId() : cityId;
			json.put("city_id", cityId);
			json.put("deviceuid", Constants.android_DeviceId);
			// deviceuid and device_id carry the same value.
			json.put("device_id", Constants.android_DeviceId);
			json.put("devicetoken", Constants.device_Token);
			json.put("api_version", "6.0");
			json.put("clientid", "");
			json.put("devicename", Constants.device_manufacturer);
			json.put("devicemodel", Constants.android_ModelId);
			json.put("deviceversion", Constants.android_VERSION);
			// Without a known location, both coordinates are sent as 0.0.
			json.put("latitude", location != null ? location.getLatitude() : 0.0);
			json.put("longitude", location != null ? location.getLongitude() : 0.0);

			json.put("container_app_id", "");
            // The web login session is preferred over the stored session id, and neither is sent
            // unless the user is logged in.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                json.put("sessionkey",AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                json.put("sessionkey",AppPreference.getInstance(context).getSessionId());
            }
		} catch (JSONException e) {
		}

		// A JSONException above is swallowed without logging, and the partly filled JSON is still
		// sent.
		HashMap<String, RequestBody> map = new HashMap<String, RequestBody>();
		// The JSON text goes as a single multipart/form-data part named POST_JSON.
		map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), json.toString()));
		return map;
	}
}
