package com.my.city.app.beans;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.utils.AppPreference;

import org.json.JSONObject;

/**
 * The app token and API base URL stored from get_baseurl's response_data:
 * {"token":"...","base_url":"http://host/api/"}. Read afresh from preferences on every getInstance.
 */
public class AppToken {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_BASE_URL = "base_url";

    private String token = "";
    private String baseUrl = "";

    /**
     * Instances come only from getInstance, which builds a new one from preferences each time, so
     * a token stored later is seen on the next call.
     */
    private AppToken() {
    }

    /**
     * Never null; with nothing stored (or unreadable JSON) both values are empty.
     */
    public static AppToken getInstance(Context context) {
        AppToken appToken = new AppToken();
        try {
            String stored = AppPreference.getInstance(context).getAppToken();
            // Blank stored text skips parsing and leaves both values empty.
            if (stored != null && stored.trim().length() > 0) {
                JSONObject json = new JSONObject(stored);
                // Values are trimmed, so a token of only spaces counts as empty in hasToken.
                appToken.token = json.optString(KEY_TOKEN, "").trim();
                appToken.baseUrl = json.optString(KEY_BASE_URL, "").trim();
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return appToken;
    }

    /**
     * A token counts only together with its base URL, since without one no API call can be made.
     */
    public boolean hasToken() {
        return token.length() > 0 && baseUrl.length() > 0;
    }

    public String getToken() {
        return token;
    }

    /**
     * The base URL every endpoint path is appended to, so it always ends with "/" ("" when none is
     * stored).
     */
    public String getBaseURLForAPI() {
        if (baseUrl.length() > 0 && !baseUrl.endsWith("/")) {
            return baseUrl + "/";
        }
        return baseUrl;
    }
}
