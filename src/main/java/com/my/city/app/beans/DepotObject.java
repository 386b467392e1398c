package com.my.city.app.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.Print;

/**
 * A drop-off depot of a material: a stream entry that also has an address, phone number, website,
 * hours of operation and a position. It has its own CREATOR, so a depot put in a Bundle comes back
 * as a DepotObject and not as a plain StreamObject.
 */
public class DepotObject extends StreamObject {

    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_WEBSITE = "website";
    public static final String KEY_HOURS_OF_OPERATION = "hours_of_operation";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    public DepotObject() {
    }

    /**
     * StreamObject reads everything back from the parcel. This class adds no fields, so its parcel
     * layout is exactly that of StreamObject.
     */
    protected DepotObject(Parcel in) {
        super(in);
    }

    public String getAddress() {
        return getValue(KEY_ADDRESS);
    }

    public String getPhoneNumber() {
        return getValue(KEY_PHONE_NUMBER);
    }

    public String getWebsite() {
        return getValue(KEY_WEBSITE);
    }

    public String getHoursOfOperation() {
        return getValue(KEY_HOURS_OF_OPERATION);
    }

    public boolean hasPhoneNumber() {
        // Only the length is checked, so a phone number of one space " " counts as present.
        return getPhoneNumber().length() > 0;
    }

    public boolean hasWebSite() {
        return getWebsite().length() > 0;
    }

    public boolean hasHourOperation() {
        return getHoursOfOperation().length() > 0;
    }

    /**
     * The depot position, or null when either coordinate is missing, not a number, 0 or out of
     * range.
     */
    public LatLng getLatLng() {
        String latitudeText = getValue(KEY_LATITUDE);
        String longitudeText = getValue(KEY_LONGITUDE);
        // Checking for empty text first avoids a NumberFormatException for the common
        // missing-value case.
        if (latitudeText.length() == 0 || longitudeText.length() == 0) {
            return null;
        }
        try {
            double latitude = Double.parseDouble(latitudeText);
            double longitude = Double.parseDouble(longitudeText);
            // A 0 in either coordinate gives null. For example, latitude "0" with longitude "12.5"
            // has no position. Double.parseDouble accepts "NaN", and Math.abs(NaN) <= 90 is false,
            // so NaN also gives null.
            if (latitude != 0 && longitude != 0 && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) {
                return new LatLng(latitude, longitude);
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
        return null;
    }

    public boolean hasValidLatLng() {
        return getLatLng() != null;
    }

    /**
     * Without this CREATOR, unparcelling would use the one inherited from StreamObject and return
     * the base type.
     */
    public static final Parcelable.Creator<DepotObject> CREATOR = new Parcelable.Creator<DepotObject>() {
        public DepotObject createFromParcel(Parcel in) {
            return new DepotObject(in);
        }

        public DepotObject[] newArray(int size) {
            return new DepotObject[size];
        }
    };
}
