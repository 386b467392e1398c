package com.my.city.app.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.my.city.app.Print;

import org.json.JSONObject;

/**
 * One waste stream of a material (an item of its stream_details array): title, icon, description,
 * landfill cart and colour, set out time and backyard composting text. Like Recycle it keeps the
 * item as a JSONObject and is sent through a Parcel as its JSON text. Every getter returns the
 * trimmed value, or "" when the key is absent.
 */
public class StreamObject implements Parcelable {

    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_STREAM_ICON = "stream_icon";
    public static final String KEY_LAND_FILL_COLOR = "landfill_color";
    public static final String KEY_LAND_FILL_CART = "landfill_cart";
    public static final String KEY_SET_OUT_TIME = "set_out_time";
    public static final String KEY_BACK_YARD_COMPOSING = "backyard_composting";

    /**
     * Starts as an empty object, so every getter returns "" before setData is called.
     */
    private JSONObject data = new JSONObject();

    public StreamObject() {
    }

    /**
     * Reads back the single string written by writeToParcel. The two must stay in step. A null
     * string also ends in the catch and leaves the empty object.
     */
    protected StreamObject(Parcel in) {
        try {
            // A string that does not parse leaves the empty object, so the getters give "".
            data = new JSONObject(in.readString());
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Null is ignored and the current data kept.
     */
    public void setData(JSONObject data) {
        if (data != null) {
            this.data = data;
        }
    }

    protected String getValue(String key) {
        // The "" fallback means the result is never null. A non-string value comes back as its
        // text, so 5 gives "5". Surrounding whitespace is removed.
        return data.optString(key, "").trim();
    }

    public String getTitle() {
        return getValue(KEY_TITLE);
    }

    public String getDescription() {
        return getValue(KEY_DESCRIPTION);
    }

    public String getStreamIcon() {
        return getValue(KEY_STREAM_ICON);
    }

    public String getLandFillColor() {
        return getValue(KEY_LAND_FILL_COLOR);
    }

    public String getLandFillCart() {
        return getValue(KEY_LAND_FILL_CART);
    }

    public String getSetOutTime() {
        return getValue(KEY_SET_OUT_TIME);
    }

    public String getBackYardComposing() {
        return getValue(KEY_BACK_YARD_COMPOSING);
    }

    @Override
    public int describeContents() {
        // 0 because nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The whole item travels as one JSON text. Keys not covered by a getter survive the round
        // trip.
        parcel.writeString(data.toString());
    }

    /**
     * Android looks up this field by the name CREATOR when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<StreamObject> CREATOR = new Parcelable.Creator<StreamObject>() {
        public StreamObject createFromParcel(Parcel in) {
            return new StreamObject(in);
        }

        public StreamObject[] newArray(int size) {
            return new StreamObject[size];
        }
    };
}
