/*
 * Wraps one survey as an org.json JSONObject and moves it across Android Parcels as JSON text. It
 * exposes the title and the open and close dates reformatted into a pattern the caller gives.
 * Dates are parsed from the stored "MM-dd-yyyy hh:mm a" form, a 12-hour clock with an AM/PM
 * marker, using the default locale.
 */
package com.my.city.app.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.my.city.app.Print;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Survey implements Parcelable {

	/**
	 * The empty default means a failed Parcel parse leaves an empty object instead of null,
	 * because field initialisers run before the constructor body.
	 */
	private JSONObject rawJsonObject = new JSONObject();

	public Survey() {
	}

	public Survey(Parcel in) {
		try {
			rawJsonObject = new JSONObject(in.readString());
		} catch (Exception ex) {
			Print.log(ex);
		}
	}

	public Survey(JSONObject rawJsonObject) {
		// Stores the given object without a null check, so passing null makes later getters throw.
		this.rawJsonObject = rawJsonObject;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(rawJsonObject.toString());
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Survey createFromParcel(Parcel in) {
			return new Survey(in);
		}

		public Survey[] newArray(int size) {
			return new Survey[size];
		}
	};

	public String getTitle() {
		return rawJsonObject.optString("title", "");
	}

	public String getCloseDate(String format) {
		String closeDate = "";
		try {
			// closeDate holds the raw text before parsing, so if parsing or formatting fails the
			// method returns the unformatted close_date string, or "" when the key is missing.
			closeDate = rawJsonObject.optString("close_date", "");
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
			Date mDate = sdf.parse(closeDate);
			// An invalid pattern from the caller throws IllegalArgumentException here. The catch
			// handles it and returns the raw text.
			sdf = new SimpleDateFormat(format);
			closeDate = sdf.format(mDate);
		} catch (Exception ex) {
			Print.log(ex);
		}
		return closeDate;
	}

	public String getOpenDate(String formate) {
		String openDate;
		try {
			openDate = rawJsonObject.optString("open_date", "");
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
			Date mDate = sdf.parse(openDate);
			sdf = new SimpleDateFormat(formate);
			openDate = sdf.format(mDate);
		} catch (Exception ex) {
			// Unlike getCloseDate, any failure here returns "" rather than the raw open_date text.
			openDate = "";
			Print.log(ex);
		}
		return openDate;
	}
}
