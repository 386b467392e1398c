package com.my.city.app.requestpatrol.model;

import org.json.JSONObject;

/**
 * One note of a patrol request's history (get_rp_note_history response_data item). The item is
 * kept whole; the getters read the keys the issue history entries use (title, details, staff_name,
 * dateofupdate) and give "" for a missing key.
 */
public class RPHistory {

    private JSONObject data = new JSONObject();

    /**
     * Null is ignored and the current item kept.
     */
    public void setData(JSONObject data) {
        if (data != null) {
            this.data = data;
        }
    }

    public String getTitle() {
        return data.optString("title", "");
    }

    public String getDetails() {
        return data.optString("details", "");
    }

    public String getStaffName() {
        return data.optString("staff_name", "");
    }

    public String getDateOfUpdate() {
        return data.optString("dateofupdate", "");
    }
}
