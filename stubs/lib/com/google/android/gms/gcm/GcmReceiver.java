// Small stand-in for the discontinued push library's receiver (no served artifact): a plain
// BroadcastReceiver base for pushnotifications.GcmBroadcastReceiver.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base receiver for push message broadcasts. Subclasses override onReceive.
 */
public class GcmReceiver extends BroadcastReceiver {

    /**
     * Does nothing here; the library's receiver passes the message on.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * The stand-in holds no wake lock for the intent, so there is nothing to release.
     *
     * @return false, as no wake lock was held
     */
    public static boolean completeWakefulIntent(Intent intent) {
        return false;
    }
}
