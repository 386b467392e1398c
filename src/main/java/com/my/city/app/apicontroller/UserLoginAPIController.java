/*
 * Sends a login request and turns the server's reply into a stored user and session. postData
 * builds a JSON body holding the username, password, city id, device id and api version, stores it
 * as the POST_JSON part of the request map, and calls queryList, which posts to the login URL
 * through WebServiceController. When postSuccess receives the JsonObject reply, a ParseAsyncTask
 * reads response_code and response_message off the main thread and saves user_data and
 * session_data through AppPreference. It then calls the shared callback with the UserInfo on
 * success, or with this controller and the server message on failure.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The JsonObject type argument is the form in which postSuccess receives the parsed reply.
 */
public class UserLoginAPIController extends APIController<JsonObject> {
	

    public UserLoginAPIController(Context context) {
        super(context);
    }
    
    /**
     * Returns a new controller whose request object has been reset. It is ready for postData(user,
     * pass), which returns the same instance so the calls can be chained.
     */
    public static UserLoginAPIController getUserLoginAPIController(Context context) {
    	UserLoginAPIController apiController = new UserLoginAPIController(context);
    	apiController.resetRequestObject();        
        return apiController;
    }
    

    /**
     * Posts the map that createRequest() returns to APIConstant.getUserLoginAPI() and keeps the
     * pending call in service. The reply arrives later through postSuccess.
     */
    @Override
    public void queryList() {
    	// Runs before service is reassigned, so any earlier call held in service is handed to
    	// cancelWebService first.
    	cancelWebService();
		
		createRequest();
		
		service = WebServiceController.getInstance(context)
				.createGetMainAPICaller().callURL(APIConstant.getUserLoginAPI(), createRequest());
	 }

	/**
	 * Hands the reply to a new ParseAsyncTask, so that writing to preferences does not happen on
	 * the calling thread. The task needs the context for AppPreference, this controller for
	 * postFail, and the callback for both outcomes. If anything here throws, it is only logged and
	 * the callback is never told.
	 */
	@Override
	protected void postSuccess(JsonObject result) {
		try {
			ParseAsyncTask task = new ParseAsyncTask();
			task.setContext(context);
			task.setAPIController(this);
			task.setCallback(callback);
			task.execute(result);
		}catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Builds the login body and then sends it. The body is built first because queryList only
	 * sends; it does not add credentials itself.
	 */
	public UserLoginAPIController postData(String user, String pass) {
		createRequest(user, pass);
		queryList();

		return this;
	}

	
	/**
	 * Assembles the login payload as one JSON string instead of separate form fields. For user "a"
	 * and pass "b" the string holds username "a", password "b", Utils.city_UDID,
	 * Constants.android_DeviceId and api_version "6.0". With org.json, putting a null value
	 * removes the key, so a null user or pass leaves that key out.
	 */
	private HashMap<String, RequestBody> createRequest(String user, String pass) {
		JSONObject jsonPost = new JSONObject();

		try {
			jsonPost.put("username", user);
			jsonPost.put("password", pass);
			jsonPost.put("city_id", Utils.city_UDID);
			jsonPost.put("device_id", Constants.android_DeviceId);
			// The version is sent as the string "6.0", not as a number.
			jsonPost.put("api_version", "6.0");

		} catch (Exception ex) {
			Print.printMessage(ex);
		}
		
		HashMap<String, RequestBody> requestBodyMap = createRequest();
		// The whole JSON text becomes one RequestBody. It is stored under the key POST_JSON in the
		// map taken from createRequest().
		RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"),jsonPost.toString());
		requestBodyMap.put("POST_JSON", body);
		
		return requestBodyMap;
	}
	
	
	/**
	 * Parses the embedded literal with Gson's JsonParser into a reply with response_code 1,
	 * user_data and session_data. This is the shape that passes the success branch in
	 * doInBackground.
	 */
	private JsonObject createDummyObject() {
		JsonObject result = null;
		String userDataString = "{\"response_code\":1,\"response_message\":\"success\",\"user_data\":{\"first_name\":\"Incode\",\"last_name\":\"Webmaster\",\"user_store_id\":\"2\",\"user_store_user_id\":\"\",\"phone\":\"1234567890\",\"email\":\"support@mail.example\",\"city_id\":\"a248988373588bd873393dc6a7546ba4\",\"ub_info\":[{\"Id\":\"6350360e-f104-4ffc-bf34-a79a00eb5be3\",\"AccountNumber\":\"B15-000004-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Name\",\"LastName\":\"Tool\",\"ContactFullName\":\"Name Tool\",\"ServiceAddressLocation\":\"Tool1264 ToolStreet\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"Tool1264 ToolStreet \",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"LUBBOCK,\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79414\",\"EmailAddress\":\"\",\"PhoneNumber\":\"(123) 456-7890\"},{\"Id\":\"befd0d89-b12d-4d8b-a531-a65e0089e992\",\"AccountNumber\":\"mb1-000822-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Alex\",\"LastName\":\"Sample\",\"ContactFullName\":\"Alex Sample\",\"ServiceAddressLocation\":\"100 Example Road\",\"ServiceAddressCity\":\"Santa Fe\",\"ServiceAddressState\":\"NM\",\"ServiceAddressZip\":\"87501\",\"ContactAddressLine1\":\"line one\",\"ContactAddressLine2\":\"line two\",\"ContactAddressCity\":\"city\",\"ContactAddressState\":\"state\",\"ContactAddressZip\":\"zip\",\"EmailAddress\":\"user1@mail.example\",\"PhoneNumber\":\"(555) 010-0001\"},{\"Id\":\"0650350c-1646-4723-b2f6-a5bf00bc31da\",\"AccountNumber\":\"mb1-112500-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Jefferson Airplane\",\"LastName\":\"\",\"ContactFullName\":\"Jefferson Airplane\",\"ServiceAddressLocation\":\"200 Example Road\",\"ServiceAddressCity\":\"SF\",\"ServiceAddressState\":\"NM\",\"ServiceAddressZip\":\"87501\",\"ContactAddressLine1\":\"200 Example Road\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"SF\",\"ContactAddressState\":\"NM\",\"ContactAddressZip\":\"87505\",\"EmailAddress\":\"user2@mail.example\",\"PhoneNumber\":\"\"},{\"Id\":\"7bf38ae5-a97d-4f6b-9e7b-a46600c03231\",\"AccountNumber\":\"ABC-000030-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Johnny\",\"LastName\":\"Dooit\",\"ContactFullName\":\"Johnny Dooit\",\"ServiceAddressLocation\":\"300 Example St\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"New Address\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"New City\",\"ContactAddressState\":\"New State\",\"ContactAddressZip\":\"New Zip\",\"EmailAddress\":\"user2@mail.example\",\"PhoneNumber\":\"\"},{\"Id\":\"5be47bc7-caf6-4522-8a14-a90300be4012\",\"AccountNumber\":\"WAL-000000-006\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Meter\",\"LastName\":\"Example\",\"ContactFullName\":\"Meter Example\",\"ServiceAddressLocation\":\"400 Example Loop\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"400 Example Loop\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Lubbock\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79414\",\"EmailAddress\":\"user3@mail.example\",\"PhoneNumber\":\"(555) 010-0002\"},{\"Id\":\"74d556bf-a4ba-4a08-b55b-a45600b58770\",\"AccountNumber\":\"mbp-222200-001\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Buffalo\",\"LastName\":\"Springfield\",\"ContactFullName\":\"Buffalo Springfield\",\"ServiceAddressLocation\":\"500 Example Road\",\"ServiceAddressCity\":\"SF\",\"ServiceAddressState\":\"NM\",\"ServiceAddressZip\":\"87501\",\"ContactAddressLine1\":\"600 Example Road\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Santa Fe\",\"ContactAddressState\":\"NM\",\"ContactAddressZip\":\"87501\",\"EmailAddress\":\"user4@mail.example\",\"PhoneNumber\":\"\"},{\"Id\":\"fbb1b476-afe5-42c8-888b-a8aa00ae29aa\",\"AccountNumber\":\"001-000005-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Name\",\"LastName\":\"Tool\",\"ContactFullName\":\"Name Tool\",\"ServiceAddressLocation\":\"Tool6736 ToolStreet\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"Tool6736 ToolStreet \",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Lubbock,\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79414\",\"EmailAddress\":\"user2@mail.example\",\"PhoneNumber\":\"(123) 123-1234\"},{\"Id\":\"605c9a59-eb19-4aef-bcf2-a84801123f0b\",\"AccountNumber\":\"MER-000001-000\",\"AccountClass\":\"RES\",\"Status\":\"New\",\"FirstName\":\"Sam\",\"LastName\":\"Tester\",\"ContactFullName\":\"Sam Tester\",\"ServiceAddressLocation\":\"700 Example Dr\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"1234 56th Street\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Lubbock\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79444\",\"EmailAddress\":\"\",\"PhoneNumber\":\"(555) 010-0003\"},{\"Id\":\"6b3ecbf9-bd19-4b4b-847a-a7b4004f5374\",\"AccountNumber\":\"745-000001-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Chris\",\"LastName\":\"Example\",\"ContactFullName\":\"Chris Example\",\"ServiceAddressLocation\":\"800 Example Ln\",\"ServiceAddressCity\":\"Dallas\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"75207\",\"ContactAddressLine1\":\"900 Example Ln\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Dallas\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"75207\",\"EmailAddress\":\"user5@mail.example\",\"PhoneNumber\":\"\"},{\"Id\":\"6fadab4a-3c70-49e4-85cc-a76d00fd7292\",\"AccountNumber\":\"mb1-959002-000\",\"AccountClass\":\"RES\",\"Status\":\"Disconnect\",\"FirstName\":\"Name\",\"LastName\":\"Tool\",\"ContactFullName\":\"Name Tool\",\"ServiceAddressLocation\":\"Tool8028 ToolStreet\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"Tool8028 ToolStreet \",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"LUBBOCK,\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79414\",\"EmailAddress\":\"\",\"PhoneNumber\":\"\"}],\"id\":\"238\"},\"session_data\":{\"city_id\":\"a248988373588bd873393dc6a7546ba4\",\"device_id\":\"1234\",\"user_id\":\"238\",\"session_id\":\"SESSION_ID_PLACEHOLDER\",\"date_added\":\"2019-12-10 23:02:34\",\"expiry\":\"2019-12-11 00:02:34\",\"access_token\":\"ACCESS_TOKEN_PLACEHOLDER\",\"refresh_token\":\"REFRESH_TOKEN_PLACEHOLDER\"}}";
		JsonParser parseInfo = new JsonParser();
		// The cast to JsonObject works only because the root of the literal is a JSON object. A
		// root of any other kind would throw ClassCastException.
		result = (JsonObject) parseInfo.parse(userDataString);				
		return result;
	}
	
	// Implementation of AsyncTask, to avoid long running task 
	public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UserInfo> {
	
		/**
		 * This field must be set before execute, because onPostExecute calls it without a null
		 * check.
		 */
		private WebControllerCallback callback;
		private Context context;
		private UserLoginAPIController APIController;
		/**
		 * The default of 0 makes a reply that has no response_code fall into the failure branch.
		 */
		private int response_code = 0;
		/**
		 * This stays empty when the reply has no response_message. Its value is the text passed to
		 * postFail. It is a field because doInBackground writes it and onPostExecute reads it
		 * later on the main thread.
		 */
		private String response_message ="";
			
		/**
		 * Returns a UserInfo only when response_code is 1, user_data is present and saveUserData
		 * returns non-null. Every other case returns null, which onPostExecute reports as a
		 * failure.
		 */
		@Override
		protected UserInfo doInBackground(JsonObject... params) {
					
			UserInfo userInfo = null;			
			// Only the first argument is read; any extra JsonObjects passed to execute are
			// ignored.
			JsonObject result = params[0];
			
			
			if(result.has("response_code")) {
				response_code = result.get("response_code").getAsInt();
			}
		
			if (result.has("response_message")){
				response_message = result.get("response_message").getAsString();
			}
			
			if (response_code == 1 && result.has("user_data")) {
				try {
					// The Gson object is turned into text and parsed again as an org.json
					// JSONObject, because AppPreference takes that type.
					JSONObject  jsonObj = new JSONObject(result.getAsJsonObject("user_data").toString());
					userInfo = AppPreference.getInstance(context).saveUserData(jsonObj);
					
					// If session_data is missing, getAsJsonObject returns null and toString
					// throws. The catch logs this, but userInfo is already assigned, so the login
					// is still reported as a success without any session being saved.
					JSONObject  jsonSObj = new JSONObject(result.getAsJsonObject("session_data").toString());
					AppPreference.getInstance(context).saveSessionData(jsonSObj);
			
					} catch (Exception ex) {
						Print.printMessage(ex);
				   }				
			}
			
			return userInfo;
		}
		
		/**
		 * Runs on the main thread after doInBackground. A null result covers both a rejected login
		 * and a parse exception, and both reach postFail with whatever message was read.
		 */
		@Override
		protected void onPostExecute(UserInfo result) {
			if (result != null) {
				callback.postSuccess(result);
			} else {
				callback.postFail(getAPIController(), response_message);				
			}
		}
		
		
		public WebControllerCallback getCallback() {
			return callback;
		}
		
		/**
		 * Must be called before execute; setContext must be too, because doInBackground passes the
		 * context to AppPreference.
		 */
		public void setCallback(WebControllerCallback callback) {
			this.callback = callback;
		}
		
		public Context getContext() {
			return context;
		}
		
		public void setContext(Context context) {
			this.context = context;
		}
		
		public void setAPIController(UserLoginAPIController APIController) {
			this.APIController = APIController;
		}
		public UserLoginAPIController getAPIController()
		{
			return APIController;
		}
	}

}
