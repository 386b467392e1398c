// Small stand-in for the discontinued push library's messaging entry point (no served artifact),
// with the members pushnotifications/GcmIntentService uses.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Shared messaging handle; getMessageType reads the type from the push intent.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The intent's "message_type" extra, or "gcm" (a normal message) when it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent != null ? intent.getStringExtra("message_type") : null;
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
