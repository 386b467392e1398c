/*
 * Sends a request to delete one of the user's linked accounts, identified by type and id, and
 * passes the server's message to the callback. Each getController call builds a new instance. The
 * reply is judged by response_code read as text, and the callback is called directly rather than
 * through handler.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class DeleteUserAccountAPIController extends APIController<JsonObject> {
	/**
	 * Last type and id, kept so queryList() can resend the same request.
	 */
	private String accountType = "", accountID = "";

	public DeleteUserAccountAPIController(Context context) {
		super(context);
	}

	public static DeleteUserAccountAPIController getController(Context context) {
		DeleteUserAccountAPIController controller = new DeleteUserAccountAPIController(context);
		controller.context = context;
		return controller;
	}

	@Override
	public void queryList() {
		queryList(accountType, accountID);
	}

	public DeleteUserAccountAPIController postData(String accountType, String accountID) {
		queryList(accountType, accountID);
		return this;
	}

	private void queryList(String accountType, String accountID) {
		this.accountType = accountType;
		this.accountID = accountID;
		cancelWebService();
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(
				APIConstant.getDeleteUserAccountAPI(), createRequest(accountType, accountID));
	}

	@Override
	protected void postSuccess(JsonObject  response) {
		try {

			JSONObject responseObject = null;
			String  msg = "";
			String responseCode = "";
			// A null response leaves responseCode empty and ends in postFail with an empty
			// message.
			if (response != null) {
				responseObject = new JSONObject(response.toString());
				msg = responseObject.optString("response_message", "");
				// Read as text with default -1, the number 1 or the string "1" means success and
				// passes response_message to postSuccess. Anything else, including a missing code,
				// means failure.
				responseCode = responseObject.optString("response_code", "-1");

			}
			if (callback != null) {
				if (responseCode.equalsIgnoreCase("1")) {
					callback.postSuccess(msg);
				} else {
					callback.postFail(DeleteUserAccountAPIController.this, msg);
				}
			}
		} catch (Exception e) {
			// Any exception while parsing or in the callback is logged and turned into
			// postCallbackFail with an empty message.
			MapRequest.log(e);
			postCallbackFail("");
		}
	}
	private HashMap<String, RequestBody> createRequest(String accountType, String accountID) {
		HashMap<String, RequestBody> map = createRequest();

		JSONObject json = new JSONObject();
		try {
			// city_id, api_version and device_id come from shared values; account_id and
			// account_type come from the arguments.
			json.put("city_id", Utils.city_UDID);
			json.put("api_version", "6.0");
			json.put("device_id", Constants.android_DeviceId);
			json.put("account_id", accountID);
			// The short type code "WA" is sent under its full name
			if (accountType.equalsIgnoreCase("WA")) {
				json.put("account_type", "WASTE");
			} else {
				json.put("account_type", accountType);
			}
			// The web login session key is preferred over the stored session id, and neither is
			// sent unless the user is logged in.
			if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
				json.put("session_key",AppPreference.getInstance(context).getWebLoginSession());
			} else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {

				json.put("session_key",AppPreference.getInstance(context).getSessionId());
			}
		} catch (Exception e) {
			// An exception is only printed, and fields put before it are still sent; for example,
			// a null accountType stops the JSON after account_id.
			Print.printMessage(e);
		}
		addPart("POST_JSON", json.toString());
		return map;
	}

}
