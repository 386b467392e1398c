/*
 * Models a notification API reply whose four fields Gson fills through the response_code,
 * response_data, response_message and timestamp keys. response_data becomes a list of
 * NotificationBean. A deprecated path instead wraps a single raw JSONObject and reads its
 * notification_id.
 */
package com.my.city.app.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Notification implements Serializable {

	@SerializedName("response_code")
	private Integer mResponseCode;
	@SerializedName("response_data")
	private List<NotificationBean> mResponseData;
	@SerializedName("response_message")
	private String mResponseMessage;
	@SerializedName("timestamp")
	private String mTimestamp;

	@Deprecated
	public static ArrayList<Notification> getDemoData() {
		ArrayList<Notification> list = new ArrayList<>();
		list.add(new Notification(new JSONObject()));
		list.add(new Notification(new JSONObject()));
		list.add(new Notification(new JSONObject()));
		return list;
	}

	@Deprecated
	public JSONObject getData() {
		return data;
	}

	@Deprecated
	public void setData(JSONObject data) {
		this.data = data;
	}

	@Deprecated
	private JSONObject data;

	@Deprecated
	public Notification(JSONObject object) {
		this.data = object;
	}

	@Deprecated
	public String getNotificationIdentifier() {
		// Returns notification_id when present, else the current time in milliseconds as text, so
		// an object without that key gets a different identifier on each call. The method throws
		// NullPointerException if data is null.
		return data.optString("notification_id", "" + System.currentTimeMillis());
	}

	public Integer getResponseCode() {
		return mResponseCode;
	}

	public void setResponseCode(Integer responseCode) {
		this.mResponseCode = responseCode;
	}

	public List<NotificationBean> getResponseData() {
		return mResponseData;
	}

	public void setResponseData(List<NotificationBean> responseData) {
		this.mResponseData = responseData;
	}

	public String getResponseMessage() {
		return mResponseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.mResponseMessage = responseMessage;
	}

	public String getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(String timestamp) {
		this.mTimestamp = timestamp;
	}

}
