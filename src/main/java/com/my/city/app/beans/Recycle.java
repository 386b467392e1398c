/*
 * Wraps one recycling-material record as an org.json JSONObject and reads its text fields by key.
 * A missing key gives "", and every value is trimmed. Matching has* methods report whether the
 * trimmed text is non-empty. The record crosses Android Parcels as JSON text: writeToParcel stores
 * the string, and the Parcel constructor parses it back. The record can also load an image into an
 * ImageView and expand its stream_details array into StreamObject items.
 */
package com.my.city.app.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.my.city.app.Print;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recycle implements Parcelable {
    private JSONObject data;

    public Recycle(Parcel in) {
        try {
            // On a parse failure the exception goes to Print.log and data stays null. The getters
            // that call getData().has directly then throw, while getTitle and getImage return "".
            data = new JSONObject(in.readString());
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    public Recycle() {
        data = new JSONObject();
    }

    public void setData(JsonObject object) {
        try {
            // The Gson JsonObject is converted through its JSON text. If parsing fails, data keeps
            // its previous value.
            data = new JSONObject(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getData() {
        return data;
    }

    public String getImage() {
        try {
            // Any exception, including a null data, is caught, and the method falls through to
            // return "".
            if (data.has("material_image"))
                return data.optString("material_image").trim();
        } catch (Exception ex) {
            Print.log(ex);
        }
        return "";
    }

    public void setImage(Context activity, ImageView image) {
        try {
            // getImage is evaluated twice, once for the test and once for the load. An empty image
            // value hides the view with GONE so it takes no layout space.
            if (getImage().length() > 0) {
                Glide.with(activity).load(getImage())
                        .into(image);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    public String getTitle() {
        // This is the only text getter that checks data for null, giving "" instead of throwing.
        if (data != null && data.has("material_title"))
            return data.optString("material_title").trim();
        return "";
    }

    public String getDropOffInstruction() {
        if (getData().has("dropoff_instruction")) {
            return getData().optString("dropoff_instruction").trim();
        }
        return "";

    }

    public String getLandFillGray() {
        return "";
    }

    public String getSetOutTimeInfo() {

        return "";
    }

    public String getLandFillTitle(String type) {

        return "";
    }

    public String getSpeicalInstruction() {
        if (getData().has("special_instruction")) {
            return getData().optString("special_instruction").trim();
        }
        return "";
    }

    public String getDidYouKnowInfo() {
        if (getData().has("txt_didyouknow")) {
            return getData().optString("txt_didyouknow").trim();
        }
        return "";
    }

    public String getReduceInfo() {
        if (getData().has("txt_reduce")) {
            return getData().optString("txt_reduce").trim();
        }
        return "";
    }

    public String getReusueInfo() {
        if (getData().has("txt_reuse")) {
            return getData().optString("txt_reuse").trim();
        }
        return "";
    }

    public String getRecycleInfo() {
        if (getData().has("txt_recycle")) {
            return getData().optString("txt_recycle").trim();
        }
        return "";
    }

    public String getRotInfo() {
        if (getData().has("txt_rot")) {
            return getData().optString("txt_rot").trim();
        }
        return "";
    }

    public String getRethinkInfo() {
        if (getData().has("txt_rethink")) {
            return getData().optString("txt_rethink").trim();
        }
        return "";
    }

    public boolean hasDropOffInstruction() {
        // A value of only spaces counts as absent, because getDropOffInstruction already trims,
        // e.g. "  " becomes "" and gives false.
        return (getDropOffInstruction().trim().length() > 0);
    }

    public boolean hasLandFillGrayCart() {
        return (getLandFillGray().trim().length() > 0);
    }

    public boolean hasSetOutTime() {
        return (getSetOutTimeInfo().trim().length() > 0);
    }

    public boolean hasSpecialInstraction() {
        return (getSpeicalInstruction().trim().length() > 0);
    }

    public boolean hasDidYouKnow() {
        return (getDidYouKnowInfo().trim().length() > 0);
    }

    public boolean hasReduce() {
        return (getReduceInfo().trim().length() > 0);
    }

    public boolean hasReuse() {
        return (getReusueInfo().trim().length() > 0);
    }

    public boolean hasRecycleInfo() {
        return (getRecycleInfo().trim().length() > 0);
    }

    public boolean hasRotInfo() {
        return (getRotInfo().trim().length() > 0);
    }

    public boolean hasRethinkInfo() {
        return (getRethinkInfo().trim().length() > 0);
    }

    public String getMaterialId() {
        // optString yields "" for a missing key, so this returns "" rather than null when
        // material_id is absent.
        return getData().optString("material_id").trim();
    }

    public boolean hasStreamDetail() {

        try {
            if (getData().has("stream_details")) {
                // If stream_details holds something other than an array, optJSONArray returns
                // null. The length call then throws, and the catch below returns false.
                if (getData().optJSONArray("stream_details").length() > 0)
                    return true;
                else
                    return false;
            }
            return false;
        } catch (Exception ex) {
            Print.log(ex);
        }
        return false;
    }

    public ArrayList<StreamObject> getStreamDetailList() {
        ArrayList<StreamObject> list = new ArrayList<>();
        try {
            if (getData().has("stream_details")) {

                JSONArray array = getData().optJSONArray("stream_details");

                for (int ii = 0; ii < array.length(); ii++) {
                    StreamObject streamObject = new StreamObject();
                    // getJSONObject throws if an element is not an object. The catch then ends the
                    // loop, and the list keeps only the items built before that element.
                    streamObject.setData(array.getJSONObject(ii));
                    list.add(streamObject);
                }
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
        return list;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes a single string that the Parcel constructor reads back; the two must stay in
        // step.
        parcel.writeString(data.toString());
    }

    /**
     * The Android framework uses this to recreate instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Recycle createFromParcel(Parcel in) {
            return new Recycle(in);
        }

        public Recycle[] newArray(int size) {
            return new Recycle[size];
        }
    };
}
