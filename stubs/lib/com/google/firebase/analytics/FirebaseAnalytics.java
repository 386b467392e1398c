// Small stand-in for com.google.firebase.analytics.FirebaseAnalytics: the analytics service is not
// available in this build, so events are written to logcat instead of being uploaded. Only the
// members the app calls are provided.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs analytics events with their parameters to logcat under the tag "FirebaseAnalytics".
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** Parameter names used in event bundles. */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String SCREEN_NAME = "screen_name";
    }

    /** Event names. */
    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Writes the event name and every bundle entry as one log line, e.g.
     * "PAY_BILL {item_id=12, item_name=Water}".
     */
    public void logEvent(String name, Bundle params) {
        // Any name is logged here, null as "null"; the real logEvent drops names that break its
        // naming rules.
        StringBuilder line = new StringBuilder(String.valueOf(name)).append(" {");
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    line.append(", ");
                }
                line.append(key).append('=').append(params.get(key));
                first = false;
            }
        }
        line.append('}');
        Log.i(TAG, line.toString());
    }
}
