/*
 * Wraps one notification as an org.json JSONObject and keeps it across Java serialization by
 * writing it as JSON text. writeObject and readObject must handle the same sequence: the default
 * fields, then one string or null. Instances come from a JSONObject or from JSON text.
 */
package com.my.city.app.beans;

import com.my.city.app.Print;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification2 implements Serializable {

	private transient JSONObject data;

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The object is written as its string form, or null when absent, after the default fields;
		// readObject reads in this same order.
		out.writeObject(data == null ? null : data.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String json = (String) in.readObject();
		try {
			// Rebuilds the object from the saved text; a saved null restores a null data.
			data = json == null ? null : new JSONObject(json);
		} catch (JSONException ex) {
			// A parse failure is rethrown as IOException, so deserialisation fails rather than
			// yielding an object without data.
			throw new IOException(ex.toString());
		}
	}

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
		try {
			// If the text is not valid JSON, the exception goes to Print.log and data stays null.
			// getData then returns null, and getNotificationIdentifier requires non-null data.
			data = new JSONObject(notificationString);
		} catch (Exception ex) {
			Print.log(ex);
		}
	}

	public String getNotificationIdentifier() {
		// Falls back to the current time in milliseconds when notification_id is absent, so
		// repeated calls can differ.
		return data.optString("notification_id", "" + System.currentTimeMillis());
	}

}
