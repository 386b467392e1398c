/*
 * Sends a registration request and reports whether the server accepted it. postData puts the city
 * id, device id, email, password, phone, names and api version into a JSON body stored as the
 * POST_JSON part, then queryList posts the request map to the register URL. postSuccess passes the
 * JsonObject reply to a ParseAsyncTask. The task counts the registration as successful only when
 * response_code is 1 and response_data.successful is true. It then calls the callback's
 * postSuccess with true, or postFail with this controller and the server message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UserRegisterAPIController extends APIController<JsonObject> {	
    public UserRegisterAPIController(Context context) {
        super(context);
    }
   
    
    /**
     * Returns a new controller with a reset request object, ready for the chained call
     * postData(...).
     */
    public static UserRegisterAPIController newInstance(Context context) {
    	UserRegisterAPIController result = new UserRegisterAPIController(context);
    	result.resetRequestObject();
        return result;
    }

    @Override
    public void queryList() {
    	cancelWebService();
		
		service = WebServiceController.getInstance(context)
				.createGetMainAPICaller().callURL(APIConstant.getRegisterAPI(), createRequest());
    }


	/**
	 * No context is given to the task, because parsing the registration reply stores nothing in
	 * preferences.
	 */
	@Override
	protected void postSuccess(JsonObject result) {
		try {
			ParseAsyncTask task = new ParseAsyncTask();
			task.setAPIController(this);
			task.setCallback(callback);
			task.execute(result);
		}catch (Exception e) {
			Print.printMessage(e);
		}
	}
    
	public UserRegisterAPIController postData(String firstName, String lastname, String phone, String password, String email) {
		createRequestForAPICall(firstName, lastname, phone, password, email);
		queryList();

		return this;
	}

	/**
	 * The keys use capitals (Email, Password, PhoneNumber, FirstName, LastName), unlike the
	 * lower-case keys of the login body. Only city_id, device_id and api_version keep lower case.
	 */
	public HashMap<String, RequestBody> createRequestForAPICall(String firstName, String lastname, String phone, String password, String email) {
		JSONObject jsonPost = new JSONObject();

		try {
			jsonPost.put("city_id", Utils.city_UDID);
			jsonPost.put("device_id", Constants.android_DeviceId);
			jsonPost.put("Email", email);
			jsonPost.put("Password", password);
			jsonPost.put("PhoneNumber", phone);
			jsonPost.put("FirstName", firstName);
			jsonPost.put("LastName", lastname);			
			jsonPost.put("api_version", "6.0");

		} catch (Exception ex) {
			Print.printMessage(ex);
		}
		
		HashMap<String, RequestBody> requestBodyMap = createRequest();
		RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"),jsonPost.toString());
		requestBodyMap.put("POST_JSON", body);		
		return requestBodyMap;
	}

	public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Boolean> {
		private WebControllerCallback callback;
		private UserRegisterAPIController apiController;
		/**
		 * This is reset to "" at the start of each doInBackground and read by onPostExecute on the
		 * main thread.
		 */
		private String responseMessage;		
		
		@Override
		protected Boolean doInBackground(JsonObject... params) {
			// Success must be proven: every path that does not read successful as true returns
			// false.
			boolean isSuccess = false;
			responseMessage ="";		
			JsonObject result = params[0];
			int responseCode = 0;
			
			if(result.has("response_code")) {
				responseCode = result.get("response_code").getAsInt();
			}
		
			if (result.has("response_message")){
				responseMessage = result.get("response_message").getAsString();
			}
			
			if (responseCode == 1) {
				if (result.has("response_data")) {
					try {
						// If response_data is not a JSON object, this throws ClassCastException.
						// The catch logs it and the result stays false.
						JsonObject  jsonObj = result.getAsJsonObject("response_data");
						if(jsonObj.has("successful")) {
							isSuccess = jsonObj.get("successful").getAsBoolean();
						}
						
					} catch (Exception ex) {
							Print.printMessage(ex);
					}				
				}
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The unboxing is always safe, because doInBackground returns a primitive boolean that
			// is boxed and never null. On success the callback receives Boolean.TRUE, not a user
			// object.
			if (result) {
				callback.postSuccess(result);
			} else {
				callback.postFail(getAPIController(),responseMessage);				
			}
		}
				
		public WebControllerCallback getCallback() {
			return callback;
		}
		
		public void setCallback(WebControllerCallback callback) {
			this.callback = callback;
		}
		
		public UserRegisterAPIController getAPIController() {
			return this.apiController;
		}
		
		public void setAPIController( UserRegisterAPIController apiController) {
			this.apiController = apiController;
		}
	}

}
