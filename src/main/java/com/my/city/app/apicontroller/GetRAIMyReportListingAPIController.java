/*
 * Pages through the user's own reports in the RAI module and delivers each page as a list of
 * Report. getController returns one shared instance, and postData(start) records the page start.
 * Both the request and the failure handling then know whether this is the first page. For start 0,
 * a valid response is also saved to preferences and its my_issues array is cached in the database.
 * A network failure on start 0 replays that saved response through postSuccess. All callbacks are
 * posted through handler, and has_more and the server timestamp are recorded after each valid
 * page.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Report;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetRAIMyReportListingAPIController extends APIController<JsonObject> {

	private static GetRAIMyReportListingAPIController controller;
	/**
	 * Start offset of the last request; 0 marks the first page, the only page that is saved or
	 * used as an offline fallback.
	 */
	private int index;
	/**
	 * Starts false and is updated from has_more on each valid page; it keeps its previous value
	 * when the key is absent.
	 */
	private boolean hasMore;

	public GetRAIMyReportListingAPIController(Context context) {
		super(context);
	}

	public static GetRAIMyReportListingAPIController getController(Context context) {
		if (controller == null)
			controller = new GetRAIMyReportListingAPIController(context);
		controller.context = context;
		controller.resetRequestObject();
		return controller;
	}

	/**
	 * Parsing is left to the application's shared response parser, which receives the whole
	 * response as text.
	 */
	public static ArrayList<Report> getMyReportList(Context context, JsonObject data) {
		return UILApplication.application.responseParser.parseReport_Response(context,data.toString());
	}
	
	@Override
	public void queryList() {
		queryList(index);
	}
	
	public boolean isHasMore(){
		return hasMore;
	}

	public GetRAIMyReportListingAPIController postData(int start) {
		controller.queryList(start);
		return this;
	}

	private void queryList(final int start) {
		index = start;
		cancelWebService();
		service = WebServiceController
				.getInstance(context).createRAIAPICaller()
				.getRAIReportList(
						APIConstant.getRAIMyReportListingAPI(),
						createRequest(start));
	}
	

	@Override
	protected void postSuccess(final JsonObject jsonData) {

		try {
			// A response counts as valid only when it holds a my_issues array; response_code is
			// not consulted.
			if (isOKEY(jsonData)) {
				if(index==0){
					// Only the first page is persisted, so the saved copy and the database cache
					// reflect page one alone.
					AppPreference.getInstance(context).saveMyReport(jsonData);
					cacheRecords(jsonData);
				}

				// The list is filled before posting, so the Runnable delivers a complete list
				// through a final reference.
				final ArrayList<Report> myReports = new ArrayList<>();
				myReports.addAll(getMyReportList(context, jsonData));
		
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.postSuccess(myReports);
					}
				});
				
				// Any value other than "0" means more pages: "1" sets true, and "0" sets false.
				if(jsonData.has("has_more")) hasMore = !jsonData.get("has_more").getAsString().equalsIgnoreCase("0");
				
				try {
					// A missing or non-numeric timestamp is only logged, and the page has already
					// been delivered.
					AppPreference.getInstance(context).setMyReportTimeStamp(jsonData.get("timestamp").getAsLong());
				}catch(Exception e){
					Print.printMessage(e);
				}
				
			} else {
				sendPostFailCallback(jsonData);
			}
		} catch (Exception ex) {
			// The fallback tries the server's message first and the generic text second.
			try{
				sendPostFailCallback(jsonData);	
			}catch(Exception e){
				Print.log(e);
				handler.post(new Runnable() {
					public void run() {
						callback.postFail(GetRAIMyReportListingAPIController.this,"Something went wrong.");
					}
				});
			}
		
		}
	}

	private void cacheRecords(JsonObject jsonData) {
		if (jsonData != null) {
			try {
				String dataString = jsonData.toString();
				JSONObject json_Obj = new JSONObject(dataString);
				// Nothing is cached unless my_issues is present as an array.
				JSONArray tutorialsJSONArray = json_Obj.optJSONArray("my_issues");
				if (tutorialsJSONArray != null) {				
					SyncDBHelper.cacheManageReportDetail(context,tutorialsJSONArray);				
				}
			} catch (Exception e) {
				Print.printMessage(e);
			}
		}
	}

	private void sendPostFailCallback(final JsonObject jsonObject) {
		try {
			// The server's response_message is preferred; without it the generic text is posted.
			if (jsonObject.has("response_message")) {
				handler.post(new Runnable() {
					public void run() {
						callback.postFail(GetRAIMyReportListingAPIController.this,jsonObject.get("response_message").getAsString());
					}
				});
			}else{
				handler.post(new Runnable() {
					public void run() {
						callback.postFail(GetRAIMyReportListingAPIController.this,"Something went wrong.");
					}
				});
			}
		}catch(Exception e){
			handler.post(new Runnable() {
				public void run() {
					callback.postFail(GetRAIMyReportListingAPIController.this,"Something went wrong.");
				}

			});
		}
	}

	private boolean isOKEY(JsonObject json_Obj) {
		try {
			// getAsJsonArray throws when my_issues is not an array, and that exception turns into
			// a false result.
			if (json_Obj.has("my_issues")) {
				json_Obj.getAsJsonArray("my_issues");
				return true;
			}
		} catch (Exception e) {
			Print.log(e);
		}
		return false;
	}
	
	@Override
	public void onFailure(final Call<JsonObject> call, final Throwable t) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// the first page falls back to the cached report list
					if(index == 0) {
						JsonObject jsonObject=AppPreference.getInstance(context).getMyReport();
						// The saved first-page response goes through the normal success path, so
						// the caller receives the cached list as an ordinary page.
						postSuccess(jsonObject);
						return;
					}
					// For later pages, an unknown host is reported as a network error and any
					// other failure as the generic message.
					if(t instanceof UnknownHostException ) {
						callback.onNetworkError();
						return;
					}
					callback.postFail(GetRAIMyReportListingAPIController.this,"Something went wrong.");
				}
			});

	}

	public HashMap<String, RequestBody> createRequest(int index) {
		HashMap<String, RequestBody> hashMap = new HashMap<String, RequestBody>();
		JSONObject request = new JSONObject();
		try {
			request.put("city_id",Utils.city_UDID);
			request.put("deviceuid",Constants.android_DeviceId);
			request.put("device_id","f68f0d40e1f09813");
			// start is sent as a JSON number, unlike the string fields.
			request.put("start",index);
			request.put("api_version","6.0");
			if (AppPreference.getInstance(context).isHasWebLoginSession()
					&& AppPreference.getInstance(context).isUserLogin()) {
				request.put("sessionkey", AppPreference.getInstance(this.context).getWebLoginSession());
			} else if (AppPreference.getInstance(context).hasSessionData()	&& AppPreference.getInstance(context).isUserLogin()) {
				request.put("sessionkey", AppPreference.getInstance(this.context).getSessionId());
			}
		} catch (JSONException e) {
			Print.log(e);
		}
		// The whole request is one POST_JSON part, typed text/plain.
		hashMap.put("POST_JSON",RequestBody.create(MediaType.parse("text/plain"),	request.toString()));
		return hashMap;
	}
	
}
