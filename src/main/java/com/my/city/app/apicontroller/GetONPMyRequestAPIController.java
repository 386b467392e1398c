/*
 * Requests one page of the user's own ONP requests and passes the raw response to the callback as
 * a JSON string. getController returns a shared instance with a new context and a reset request.
 * postData records index and count so that the no-argument queryList can send the same page again.
 * The request is one JSON document carried in a single onp_request multipart part.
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

import org.json.JSONObject;

public class GetONPMyRequestAPIController extends APIController<JsonObject> {

	private static GetONPMyRequestAPIController controller;
	/**
	 * Page start and page size are kept as strings and are sent as strings in the JSON.
	 */
	private String index;
	private String countPerRequest;
	
	public GetONPMyRequestAPIController(Context context) {
		super(context);
	}
	
	public static GetONPMyRequestAPIController getController(Context context) {
		if (controller == null)
			controller = new GetONPMyRequestAPIController(context);
		controller.context = context;
		controller.resetRequestObject();
		return controller;
	}

	public GetONPMyRequestAPIController postData(String index,	String countPerRequest) {
		controller.queryList(index,countPerRequest);
		return this;
	}

	@Override
	public void queryList() {
		queryList(index,countPerRequest);
	}

	private void queryList(String index, String countPerRequest) {
		this.index = index;
		this.countPerRequest = countPerRequest;
		// Any call still held in service is cancelled before the new one replaces it.
		cancelWebService();
		service = WebServiceController
				.getInstance(context)
				.createONPAPICaller()
				.getMyONPRequest(
						APIConstant.getOnpMyRequestAPI(),
						createRequest(index, countPerRequest));
	}

	@Override
	public void postSuccess(final JsonObject jsonObject) {
		try {
			// response_code is not checked here, so error payloads are forwarded as text just like
			// successful ones; with no callback set, the response is dropped.
			if(callback!=null) callback.postSuccess(jsonObject.toString());
		}catch(Exception e){
			Print.log(e);
			postCallbackFail("");
		}
	}

	private void sendPostFailCallback(final JsonObject jsonObject) {
		try {
			if (jsonObject.has("response_message")) {
				postCallbackFail(jsonObject.get("response_message").getAsString());
			}
		}catch(Exception e){
			postCallbackFail("Something went wrong.");
			
		}
	}

	private HashMap<String, RequestBody> createRequest(String start,String count){
		HashMap<String, RequestBody> hashMap = new HashMap<String, RequestBody>();	
		JSONObject jsonObject = new JSONObject();
		try {
			// Concatenating with "" turns a null argument into the text "null" rather than leaving
			// the key out.
			jsonObject.put("index", ""+start);
			jsonObject.put("count", ""+count);
			// menu_id comes from the global Constants.parent_id, not from a parameter.
			jsonObject.put("menu_id", Constants.parent_id);
			jsonObject.put("city_id", Utils.city_UDID);
			jsonObject.put("deviceuid", Constants.android_DeviceId);
			jsonObject.put("api_version", "6.0");
			// Web login session first, otherwise the stored session id, and only when the user is
			// logged in.
			if (AppPreference.getInstance(context).isHasWebLoginSession()
					&& AppPreference.getInstance(context).isUserLogin()) {
				jsonObject.put("sessionkey", AppPreference.getInstance(this.context).getWebLoginSession());
			} else if (AppPreference.getInstance(context).hasSessionData()	&& AppPreference.getInstance(context).isUserLogin()) {
				jsonObject.put("sessionkey", AppPreference.getInstance(this.context).getSessionId());
			}
			// If any put above throws, this line is skipped and the request goes out with an empty
			// map.
			hashMap.put("onp_request",	RequestBody.create(MediaType.parse("multipart/form-data"),jsonObject.toString()));
		} catch (Exception e) {
			Print.printMessage(e);
		}
		return hashMap;
	}


}
