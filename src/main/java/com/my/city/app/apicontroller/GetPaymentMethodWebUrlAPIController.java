/*
 * Fetches the add and edit web URLs and a token for managing payment methods, and delivers them as
 * a string map. newInstance creates a new controller for each use, and postData builds the
 * POST_JSON part and then sends the request. ParseAsyncTask parses the response off the main
 * thread. Its onPostExecute then reports either the map or the server's response_message to the
 * callback. parsePaymentMethodUrlJson is static and can parse any JSON text that holds those keys.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetPaymentMethodWebUrlAPIController extends APIController<JsonObject> {
	
	/**
	 * These serve both as keys in the response JSON and as keys in the map handed to the callback.
	 */
	public static final String ADD_URL_KEY="add_url";
	public static final String EDIT_URL_KEY="edit_url";
	
	public GetPaymentMethodWebUrlAPIController(Context context) {
		super(context);
	}

	/**
	 * Each call builds a new controller, so separate screens do not share request state.
	 */
	public static GetPaymentMethodWebUrlAPIController newInstance(Context context){
		GetPaymentMethodWebUrlAPIController controller = new GetPaymentMethodWebUrlAPIController(context);
		controller.resetRequestObject();
		return controller;
	}

	public static Map<String,String> parsePaymentMethodUrlJson(String jsonData){
        Map<String,String> data = new HashMap<>();
        // Null or empty input returns an empty map, never null.
        if(jsonData!=null&&!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // optString yields an empty string for a missing key, so parsed text always gives
                // all three keys; text that fails to parse leaves the map empty.
                data.put(ADD_URL_KEY, jsonObject.optString(ADD_URL_KEY));
                data.put(EDIT_URL_KEY, jsonObject.optString(EDIT_URL_KEY));
                data.put("token", jsonObject.optString("token"));
            }catch (Exception e){
                Print.printMessage(e.getMessage());
            }
		}
		return data;
		
	}
	
	@Override
	public void queryList() {
		cancelWebService();
		service = WebServiceController
				.getInstance(context)
				.createGetMainAPICaller()
				.callURL(
						APIConstant.getPaymentMethodUrlAPI(),
						createRequest());
	}

	@Override
	protected void postSuccess(JsonObject jsonObject) {
		try {
			// A new task is made for each response, because an AsyncTask instance can run only
			// once.
			ParseAsyncTask task = new ParseAsyncTask();
			task.setAPIController(this);
			task.setCallback(callback);
			task.execute(jsonObject);
		}catch(Exception e){
			Print.printMessage(e);
		}
	}
	

	/**
	 * createRequestForAPICall puts the POST_JSON part into the persistent request map, which
	 * queryList sends.
	 */
	public GetPaymentMethodWebUrlAPIController postData(String source_id){
		createRequestForAPICall(source_id);
		queryList();
		return this;
	}
	
	public HashMap<String,RequestBody> createRequestForAPICall(String source_id){
		JSONObject jsonObject = new JSONObject();
		try{    	
			jsonObject.put("city_id", Utils.city_UDID);
			jsonObject.put("device_id", Constants.android_DeviceId);
			jsonObject.put("api_version", "6.0");
			// source_id is optional; when it is empty the JSON carries no source_id key.
			if(!TextUtils.isEmpty(source_id))
				jsonObject.put("source_id", source_id);
			// Web login session first, otherwise the stored session id, and only when the user is
			// logged in; the key here is session_key.
			if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin())
				jsonObject.put("session_key", AppPreference.getInstance(this.context).getWebLoginSession());
			else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
				jsonObject.put("session_key", AppPreference.getInstance(this.context).getSessionId());
			
		}catch (Exception e) {
			Print.printMessage(e);
		}

		// POST_JSON is added on top of whatever createRequest returns.
		HashMap<String,RequestBody> hashMap = createRequest();
		hashMap.put("POST_JSON",RequestBody.create(MediaType.parse("multipart/form-data"),jsonObject.toString()));
		return hashMap;

	}

	public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Map<String,String>> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the main thread.
		 */
		private String responseMessage;
		private GetPaymentMethodWebUrlAPIController apiController;
		private WebControllerCallback callback;

		@Override
		protected Map<String,String> doInBackground(JsonObject... params) {
			responseMessage = "";
			Map<String,String> data = new HashMap<>();
			// Defaults to 0, so a response without response_code is treated as a failure.
			int responseCode = 0;
			JsonObject jsonObject = params[0];

			if (jsonObject.has("response_code")) {
				responseCode = jsonObject.get("response_code").getAsInt();
			}

			if (jsonObject.has("response_message")) {
				responseMessage = jsonObject.get("response_message").getAsString();
			}

			// Example: response_code 1 with an object in response_data returns the parsed map,
			// while response_code 0 returns null. If response_data is not an object, the exception
			// is caught and the empty map is still returned as a success.
			if(responseCode ==1&& jsonObject.has("response_data")){
				try {
					data = parsePaymentMethodUrlJson(jsonObject.getAsJsonObject("response_data").toString());
				}catch (Exception e){
					Print.printMessage(e);
				}

				return data;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Map<String,String> data) {
			// A null result is the failure signal; an empty map still goes to postSuccess.
			if(data!=null){
				callback.postSuccess(data);
			}else {
				callback.postFail(getAPIController(),responseMessage);
			}
		}

		public WebControllerCallback getCallback() {
			return callback;
		}

		public void setCallback(WebControllerCallback callback) {
			this.callback = callback;
		}

		public GetPaymentMethodWebUrlAPIController getAPIController() {
			return apiController;
		}

		public void setAPIController(GetPaymentMethodWebUrlAPIController apiController) {
			this.apiController = apiController;
		}
	}

}
