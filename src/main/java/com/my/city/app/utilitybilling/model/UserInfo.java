package com.my.city.app.utilitybilling.model;

import com.my.city.app.Print;

import org.json.JSONObject;

/**
 * The signed-in user, backed by the user_data JSON the server sends at login (first_name,
 * last_name, email, phone, ...). The setters write into that JSON, so getData always returns what
 * is stored in preferences. Getters give "" for a missing key.
 */
public class UserInfo {

    /**
     * These keys must match the user_data JSON. Renaming one hides values already stored under the
     * old key.
     */
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";

    /**
     * Never null, because setData turns null into an empty object.
     */
    private JSONObject data = new JSONObject();

    /**
     * Parses stored user_data text. Text that is not a JSON object gives null, which callers
     * treat as "no user".
     */
    public static UserInfo parseUserInfo(String json) {
        // The catch takes every Exception, so any failure to parse gives null, not only malformed
        // JSON.
        try {
            UserInfo userInfo = new UserInfo();
            userInfo.setData(new JSONObject(json));
            return userInfo;
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    /**
     * Fixed sample user for the demo utility billing screens.
     */
    public static UserInfo getDemoUser() {
        UserInfo userInfo = new UserInfo();
        userInfo.setFirstName("Josh");
        userInfo.setLastName("Smith");
        userInfo.setEmail("josh.smith@mail.example");
        userInfo.setPhoneNumber("(555) 010-0004");
        return userInfo;
    }

    /**
     * Returns the live object, so changes made to it change this user.
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * Null is stored as an empty object.
     */
    public void setData(JSONObject data) {
        this.data = (data == null ? new JSONObject() : data);
    }

    /**
     * Errors from put are logged and dropped, so a setter never throws.
     */
    private void put(String key, String value) {
        try {
            data.put(key, value);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public String getFirstName() {
        return data.optString(KEY_FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        put(KEY_FIRST_NAME, firstName);
    }

    public String getLastName() {
        return data.optString(KEY_LAST_NAME, "");
    }

    public void setLastName(String lastName) {
        put(KEY_LAST_NAME, lastName);
    }

    public String getEmail() {
        return data.optString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
        put(KEY_EMAIL, email);
    }

    public String getPhoneNumber() {
        return data.optString(KEY_PHONE, "");
    }

    public void setPhoneNumber(String phoneNumber) {
        put(KEY_PHONE, phoneNumber);
    }

    /**
     * First and last name joined by a space, trimmed, so a missing part leaves no stray space.
     */
    public String getFullName() {
        // For example, "Jo" and "" give "Jo", not "Jo ".
        return (getFirstName() + " " + getLastName()).trim();
    }
}
