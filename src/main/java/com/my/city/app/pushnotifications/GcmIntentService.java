/*
 * Builds and posts a notification for a push message on the IntentService worker thread.
 * onHandleIntent drops missing or literal "null" message text, the same filter the receiver uses,
 * and passes the text, title and parsed PushNotification to sendNotification. That method builds a
 * notification that opens NotificationActivity. It posts it only when
 * isDeliverNotificationOnScreen reports that no in-app local receiver consumed the report
 * broadcast.
 */
package com.my.city.app.pushnotifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.PushNotification;

public class GcmIntentService extends IntentService {

    public static final String TAG = "GCM";
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        // The name given here is used for the worker thread on which onHandleIntent runs.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null extras throw at the check below. The finally still runs, then the exception leaves
        // the method, since there is no catch.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);
        try {
        // Trimmed text equal to "null" is ignored, matching the check in GcmBroadcastReceiver.
        if (extras.get("message") != null && !extras.getString("message").trim().equals("null")) {
            PushNotification pushNotification = PushNotification.createFromExtra(extras);
            sendNotification("" + extras.getString("message"), extras.getString("title"), extras, pushNotification);
            Log.e(TAG, "Received: " + extras.toString());
        }
        } finally {
            // Releases the wake lock for every message, including filtered ones and failures.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void sendNotification(String msg, String title, Bundle extras, PushNotification pushNotification) {
        Log.e(TAG, "Preparing to send notification...: " + msg);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, NotificationActivity.class);

        intent.putExtra("message", msg);
        intent.putExtra("title", title);
        if (pushNotification != null) {
            intent.putExtra("extra_push_data", pushNotification);
        }
        // The time-based request code gives each message its own PendingIntent, so a tap opens
        // this message's text and title.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // This builder constructor takes no channel id. On API 26 and later the channel is
        // attached through setChannelId below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name).toString());
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);
        mBuilder.setSmallIcon(R.drawable.ic_action_mail);

        // This path uses "channel_01", a different id from the "channel_02" used by
        // GcmBroadcastReceiver, so on O and later the two paths appear as separate channels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "channel_01";
            mBuilder.setChannelId(id);
            java.lang.CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        mBuilder.setAutoCancel(true);

        mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        mBuilder.setContentIntent(contentIntent);
        // The default sound is set only when the "sound" extra equals "1", ignoring case.
        if (extras.get("sound") != null) {
            if (extras.getString("sound").equalsIgnoreCase("1"))
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }
        Notification notif = mBuilder.build();
        boolean isDeliverOnScreen = isDeliverNotificationOnScreen(pushNotification);
        // The time-based id keeps messages from overwriting each other. Posting is skipped
        // entirely when an open screen consumed the report broadcast.
        if (!isDeliverOnScreen) mNotificationManager.notify((int) System.currentTimeMillis(), notif);

        Log.d(TAG, "Notification sent successfully.");
    }

    /**
     * Applies the same rule as the receiver, using the application context. It returns true only
     * for type "2" when a local receiver handled MY_REPORT_UPDATE or, failing that, "MY_REPORT_"
     * plus the issue id. Any exception yields false.
     */
    private boolean isDeliverNotificationOnScreen(PushNotification pushNotification) {
        boolean result = false;
        if (pushNotification != null) {
            try {
                if (!pushNotification.getType().equalsIgnoreCase("2")) { // Report Notification
                    return result;
                }
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                Intent localIntent = new Intent();
                localIntent.setAction("MY_REPORT_UPDATE");
                boolean report = localBroadcastManager.sendBroadcast(localIntent);
                result = report;
                localIntent = new Intent();
                localIntent.setAction("MY_REPORT_" + pushNotification.getIssueID());
                if (!report) {
                    result = localBroadcastManager.sendBroadcast(localIntent);
                } else {
                    return true;
                }
            } catch (Exception e) {
                Print.log(e);
            }
        }
        return result;
    }
}
