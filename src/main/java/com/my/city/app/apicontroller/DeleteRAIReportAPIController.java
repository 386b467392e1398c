/*
 * Deletes a reported issue by id on the RAI API and reports the outcome through handler to the
 * callback. getController reuses one static instance. postData saves the id, cancels an unsent
 * earlier call and starts the new one, and the reply lands in postSuccess or onFailure. Unlike the
 * JSON-posting controllers, the request is sent as separate multipart/form-data parts. On success,
 * as judged by WebServiceController.isOKEY, the callback receives postSuccess(true). Otherwise the
 * server's response_message, or a generic message, goes to postFail.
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

import retrofit2.Call;

public class DeleteRAIReportAPIController extends APIController<JsonObject> {

	/**
	 * Shared instance. postData dispatches on it, so getController must be called first.
	 */
	private static DeleteRAIReportAPIController controller;

	/**
	 * Last issue id, kept so queryList() can resend the same delete.
	 */
	private String issue_id;

	public DeleteRAIReportAPIController(Context context) {
		super(context);
	}

	@Override
	public void queryList() {
		queryList(issue_id);
	}

	/**
	 * Rebinds the shared instance to the newest context on each call; createRequest reads
	 * preferences through that context.
	 */
	public static DeleteRAIReportAPIController getController(Context context){
		if(controller==null){
			controller = new DeleteRAIReportAPIController(context);
		}
		controller.context = context;
		controller.resetRequestObject();
		return controller;
	}

	public DeleteRAIReportAPIController postData(String issue_id) {
		controller.queryList(issue_id);
		return this;
	}

	private void queryList(String issue_id) {
		this.issue_id=issue_id;
		cancelWebService();

		service = WebServiceController.getInstance(context).createRAIAPICaller().deleteRAIReport(
				APIConstant.getRAIDeleteAPI(),
				createRequest(issue_id));
	}

	@Override
	public void cancelWebService() {
		// Only a call that exists, has not yet been executed and is not already cancelled gets
		// cancelled.
		if (service != null && !service.isExecuted() && !service.isCanceled()) {
			service.cancel();
		}
	}

	@Override
	protected void postSuccess(final JsonObject response) {
		try {
			// Success carries no data from the reply: the callback only receives true.
			if (WebServiceController.isOKEY(response)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.postSuccess(true);
					}
				});
			} else {
				sendPostFailCallback(response);
			}
		} catch (Exception e) {
			// If the check or posting throws, the failure path is tried. If that throws too, the
			// generic message is posted.
			try {
				sendPostFailCallback(response);
			} catch (Exception e2) {
				Print.log(e2);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.postFail(DeleteRAIReportAPIController.this, "Something went wrong.");
					}
				});
			}
		}
	}

	private void sendPostFailCallback(final JsonObject response) {
		try {
			// response_message is read when the runnable runs, not at this point.
			if (response.has("response_message")) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.postFail(DeleteRAIReportAPIController.this, response.get("response_message").getAsString());
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.postFail(DeleteRAIReportAPIController.this, "Something went wrong.");
					}
				});
			}
		} catch (Exception e1) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.postFail(DeleteRAIReportAPIController.this, "Something went wrong.");
				}
			});

		}
	}


	private boolean isOKEY(JsonObject resultData) {
		try {
			if (resultData.has("my_issues")) {
				resultData.getAsJsonArray("my_issues");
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
				// A host that cannot be resolved is reported as a network error; every other
				// failure gets the generic message.
				if (t instanceof UnknownHostException) {
					callback.onNetworkError();
				} else {
					callback.postFail(DeleteRAIReportAPIController.this, "Something went wrong.");
				}
			}
		});
	}

	private HashMap<String, RequestBody> createRequest(String issue_id) {
		HashMap<String, RequestBody> map = new HashMap<String, RequestBody>();
		// Each field is its own multipart/form-data part rather than one POST_JSON text.
		map.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
		map.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
		// Appending "" makes the id a String, so a null id would be sent as the text null.
		map.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId + ""));
		map.put("issue_id", RequestBody.create(MediaType.parse("multipart/form-data"), issue_id));

        // sessionkey holds the web login session if one exists, else the stored session id. Either
        // is added only while the user is logged in.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
            map.put("sessionkey",RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));

        }
		return map;
	}

}
