/*
 * Sends a request to delete an account and hands the result straight to the callback. Unlike the
 * singleton controllers, getController builds a fresh instance on every call, so no pending
 * request is shared between callers. The reply is judged by its response_code text, and the
 * callback is called directly rather than posted through handler.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utils.AppPreference;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class DeleteInsiteAccountAPIController extends APIController<JsonObject> {
	private String accountID = "";

	public DeleteInsiteAccountAPIController(Context context) {
		super(context);
	}

	public static DeleteInsiteAccountAPIController getController(Context context) {
		DeleteInsiteAccountAPIController controller = new DeleteInsiteAccountAPIController(context);
		controller.context = context;
		return controller;
	}

	@Override
	public void queryList() {
		queryList(accountID);
	}

	public DeleteInsiteAccountAPIController postData(String accountID) {
		queryList(accountID);
		return this;
	}

	private void queryList(String accountID) {
		cancelWebService();
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(
				APIConstant.getDeleteInsiteUserAccountAPI(), createRequest(accountID));
	}

	@Override
	protected void postSuccess(JsonObject  response) {
		try {

			JSONObject responseObject = null;
			String  msg = "";
			String responseCode = "";
			// A null response leaves responseCode empty, so it falls through to postFail with an
			// empty message.
			if (response != null) {
				responseObject = new JSONObject(response.toString());
				msg = responseObject.optString("response_message", "");
				// response_code is read as text with -1 as the default, so both the number 1 and
				// the string "1" count as success. A missing code gives -1 and failure.
				responseCode = responseObject.optString("response_code", "-1");

			}
			// With no callback registered, the result is dropped.
			if (callback != null) {
				if (responseCode.equalsIgnoreCase("1")) {
					callback.postSuccess(msg);
				} else {
					callback.postFail(DeleteInsiteAccountAPIController.this, msg);
				}
			}
		} catch (Exception e) {
			// A parse or callback failure is logged and reported through postCallbackFail with an
			// empty message.
			MapRequest.log(e);
			postCallbackFail("");
		}
	}
	private HashMap<String, RequestBody> createRequest(String accountID) {
		HashMap<String, RequestBody> map = createRequest();

		JSONObject json = new JSONObject();
		try {

			// The JSON body carries only session_key: the web login session if present, else the
			// stored session id, and neither unless the user is logged in.
			if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
				json.put("session_key",AppPreference.getInstance(context).getWebLoginSession());
			} else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {

				json.put("session_key",AppPreference.getInstance(context).getSessionId());
			}
		} catch (Exception e) {
			Print.printMessage(e);
		}
		addPart("POST_JSON", json.toString());
		return map;
	}
}
