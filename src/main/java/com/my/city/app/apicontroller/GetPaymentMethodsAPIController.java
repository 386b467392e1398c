/*
 * Loads the user's saved utility billing payment methods and delivers them as a list of
 * UBPaymentMethod. A controller from newInstance is driven by postData, which builds the POST_JSON
 * part and sends it through queryList. ParseAsyncTask checks response_code in the background and
 * converts the response_data array. Its onPostExecute then calls postSuccess with the list, or
 * postFail with the server message, on the main thread.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPaymentMethodsAPIController extends APIController<JsonObject> {

	public GetPaymentMethodsAPIController(Context context) {
		super(context);
	}

	public static GetPaymentMethodsAPIController newInstance(Context context){
		GetPaymentMethodsAPIController controller = new GetPaymentMethodsAPIController(context);
		controller.resetRequestObject();
		return controller;
	}

	/**
	 * Null, empty or unparsable text gives an empty list; if an element fails partway through, the
	 * entries read before it are kept.
	 */
	public static List<UBPaymentMethod> parsePaymentMethodsJson(String jsonData){
    List<UBPaymentMethod> data = new ArrayList<>();
    if(jsonData!=null&&!TextUtils.isEmpty(jsonData)){
      try {
        JSONArray jsonArray = new JSONArray(jsonData);
        for(int i=0;i<jsonArray.length();i++){
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          // getJSONObject throws rather than returning null for an element that is not an object,
          // so such an element ends the loop through the catch.
          if(jsonObject!=null){
            UBPaymentMethod paymentMethod = new UBPaymentMethod();
            // The opt getters turn missing string fields into empty strings and a missing
            // isDefault into false.
            paymentMethod.setDisplayNameOne(jsonObject.optString("display_name_one"));
            paymentMethod.setDisplayNameTwo(jsonObject.optString("display_name_two"));
            paymentMethod.setSourceId(jsonObject.optString("sourceId"));
            paymentMethod.setType(jsonObject.optString("type"));
            paymentMethod.setDefault(jsonObject.optBoolean("isDefault"));

            data.add(paymentMethod);
          }
        }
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
						APIConstant.getPaymentMethodsAPI(),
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

	public GetPaymentMethodsAPIController postData(){
		createRequestForAPICall();
		queryList();
		return this;
	}
	
	public HashMap<String,RequestBody> createRequestForAPICall(){
		JSONObject jsonObject = new JSONObject();
		try{    	
			jsonObject.put("city_id", Utils.city_UDID);
			jsonObject.put("device_id", Constants.android_DeviceId);
			jsonObject.put("api_version", "6.0");
			// Web login session first, otherwise the stored session id, and only when the user is
			// logged in.
			if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin())
				jsonObject.put("session_key", AppPreference.getInstance(this.context).getWebLoginSession());
			else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
				jsonObject.put("session_key", AppPreference.getInstance(this.context).getSessionId());
			
		}catch (Exception e) {
			Print.printMessage(e);
		}

		// POST_JSON carries the city, device, API version and optional session key as one JSON
		// string.
		HashMap<String,RequestBody> hashMap = createRequest();
		hashMap.put("POST_JSON",RequestBody.create(MediaType.parse("multipart/form-data"),jsonObject.toString()));
		return hashMap;

	}

	public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, List<UBPaymentMethod>> {

		private String responseMessage;
		private GetPaymentMethodsAPIController apiController;
		private WebControllerCallback callback;

		@Override
		protected List<UBPaymentMethod> doInBackground(JsonObject... params) {
			responseMessage = "";
			List<UBPaymentMethod> data = new ArrayList<>();
			// Defaults to 0, so a response without response_code is treated as a failure.
			int responseCode = 0;
			JsonObject jsonObject = params[0];

			if (jsonObject.has("response_code")) {
				responseCode = jsonObject.get("response_code").getAsInt();
			}

			if (jsonObject.has("response_message")) {
				responseMessage = jsonObject.get("response_message").getAsString();
			}

			// Example: response_code 1 with a two-object array gives a two-item list. If
			// response_data is not an array, the caught exception leaves the empty list, which
			// still counts as a success. Any other code returns null.
			if(responseCode ==1&& jsonObject.has("response_data")){
				try {
					data = parsePaymentMethodsJson(jsonObject.getAsJsonArray("response_data").toString());
				}catch (Exception e){
					Print.printMessage(e);
				}

				return data;
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<UBPaymentMethod> data) {
			// A null result is the failure signal; an empty list still goes to postSuccess.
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

		public GetPaymentMethodsAPIController getAPIController() {
			return apiController;
		}

		public void setAPIController(GetPaymentMethodsAPIController apiController) {
			this.apiController = apiController;
		}
	}
}
