package com.my.city.app.beans;

import com.my.city.app.Print;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Wraps one notification as raw JSON; data stays null if the String constructor fails to parse.
 */
public class Notification2 implements Serializable {

	private JSONObject data;

	public static ArrayList<Notification2> getDemoData() {
		ArrayList<Notification2> list = new ArrayList<>();
		list.add(new Notification2(new JSONObject()));
		list.add(new Notification2(new JSONObject()));
		list.add(new Notification2(new JSONObject()));
		return list;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public Notification2(JSONObject object) {
		this.data = object;
	}

	public Notification2(String notificationString) {
		// Parse errors are logged and swallowed, leaving data null, so later
		// getNotificationIdentifier calls will throw.
		try {
			data = new JSONObject(notificationString);
		} catch (Exception ex) {
			Print.log(ex);
		}
	}

	public String getNotificationIdentifier() {
		// Falls back to the current time in milliseconds when "notification_id" is absent, so the
		// value changes from call to call.
		return data.optString("notification_id", "" + System.currentTimeMillis());
	}

}
