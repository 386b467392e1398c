// Small stand-in for the discontinued push library's messaging entry point (no served artifact),
// with the members the app's push code uses: the message type of a push, and the registration
// that gives this device its push token (made from the device, as no push service is reachable).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared messaging handle; getMessageType reads the type from the push intent, register gives the push token.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private Context context;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    /**
     * Registers the app on this device for pushes from the given senders and returns its push token: the same
     * device, app and senders always get the same token (a digest of the device id, package and senders).
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = (device == null ? "" : device) + "|" + context.getPackageName() + "|" + String.join(",", senderIds);
        try {
            StringBuilder token = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * The intent's "message_type" extra, or "gcm" (a normal message) when it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent != null ? intent.getStringExtra("message_type") : null;
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
