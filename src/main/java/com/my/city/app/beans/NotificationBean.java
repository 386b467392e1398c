/*
 * Holds one notification entry whose description, id, read state, timestamp and title Gson fills
 * from keys of the same names. All values are kept as strings exactly as received.
 */
package com.my.city.app.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class NotificationBean implements Serializable {

    @SerializedName("description")
    private String mDescription;
    @SerializedName("id")
    private String mId;
    @SerializedName("is_read")
    private String mIsRead;
    @SerializedName("timestamp")
    private String mTimestamp;
    @SerializedName("title")
    private String mTitle;
    private JSONObject data;

    /**
     * An empty constructor leaves every field null until a setter or deserialisation fills it.
     */
    public NotificationBean() {

    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getIsRead() {
        return mIsRead;
    }

    public void setIsRead(String isRead) {
        this.mIsRead = isRead;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

}
