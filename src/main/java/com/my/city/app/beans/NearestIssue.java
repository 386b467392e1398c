package com.my.city.app.beans;

import com.my.city.app.Print;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One issue near the spot being reported (searchNearestIssue item). The item keeps the reported
 * issue keys, so jsonObject is kept whole for opening its detail through parse_ReportedIssue; the
 * getters read from it. allow_open_detail and show_infowindow_image ("yes"/"no") say whether the
 * detail may be opened and whether the first image shows in the map window; both default to
 * "yes".
 */
public class NearestIssue {

    /**
     * Starts as an empty object, not null, so the getters need no null check even when the
     * constructor's parse fails.
     */
    public JSONObject jsonObject = new JSONObject();

    /**
     * Text that does not parse leaves an empty object, so every getter gives its default.
     */
    public NearestIssue(String json) {
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public String getIssue_name() {
        return jsonObject.optString("issue_name", "");
    }

    public String getSubType() {
        return jsonObject.optString("subtype", "");
    }

    public String getIssue_address() {
        return jsonObject.optString("issue_address", "");
    }

    public String getIssue_status() {
        return jsonObject.optString("issue_status", "");
    }

    /**
     * The status colour as "r,g,b" text.
     */
    public String getIssue_status_colorcode() {
        return jsonObject.optString("issue_status_colorcode", "");
    }

    public String getIssue_description() {
        return jsonObject.optString("issue_description", "");
    }

    /**
     * Epoch seconds; 0 when absent.
     */
    public long getIssue_submitted_date() {
        return jsonObject.optLong("issue_submitted_date", 0);
    }

    /**
     * 0 when absent or not a number, which the map treats as no position.
     */
    public double getLatitude() {
        return jsonObject.optDouble("issue_latitude", 0);
    }

    public double getLongitude() {
        return jsonObject.optDouble("issue_longitude", 0);
    }

    /**
     * The image URLs of issue_image; an empty list when there are none.
     */
    public ArrayList<String> getIssue_image() {
        ArrayList<String> images = new ArrayList<>();
        // optJSONArray gives null when the key is missing or holds something other than an array,
        // hence the check.
        JSONArray array = jsonObject.optJSONArray("issue_image");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Empty entries are skipped, so the list never holds a blank URL; non-text entries
                // come back as their text form.
                String url = array.optString(i, "");
                if (url.length() > 0) {
                    images.add(url);
                }
            }
        }
        return images;
    }

    public boolean isAllowOpenDetail() {
        // Only "yes" turns this on, in any letter case: "YES" counts as yes, while "no", "" or any
        // other word counts as no.
        return jsonObject.optString("allow_open_detail", "yes").equalsIgnoreCase("yes");
    }

    /**
     * Same rule as isAllowOpenDetail: a missing key means yes.
     */
    public boolean showInfoWindowImage() {
        return jsonObject.optString("show_infowindow_image", "yes").equalsIgnoreCase("yes");
    }
}
