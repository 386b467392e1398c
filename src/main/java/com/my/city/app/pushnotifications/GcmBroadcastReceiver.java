/*
 * Turns an incoming push intent into a system notification directly inside the receiver. onReceive
 * sets the intent's component to GcmIntentService and drops messages whose text is missing or the
 * literal "null". It passes the text, title, extras and parsed PushNotification to
 * sendNotificationNew. That method builds a notification that opens NotificationActivity, then
 * asks isDeliverNotificationOnScreen whether an open in-app screen already took the update. The
 * notification is posted only when no screen did.
 */
package com.my.city.app.pushnotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmReceiver;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.PushNotification;

public class GcmBroadcastReceiver extends GcmReceiver {

    public static final String TAG = "GCM";
    public static final int NOTIFICATION_ID = 1;
    /**
     * Looked up again on every sendNotificationNew call, so it carries nothing from one message to
     * the next.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e(TAG, "onReceive: >>> GcmBroadcastReceiver");
            // Only the intent's target component changes here; the notification below is still
            // built in this receiver from the same extras.
            ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
            intent.setComponent(comp);
            Bundle extras = intent.getExtras();
            // A null extras bundle throws here and lands in the catch, which also skips
            // setResultCode. The text is trimmed before the comparison, so " null " is dropped as
            // well.
            if (extras.get("message") != null && !extras.getString("message").trim().equals("null")) {
                PushNotification pushNotification = PushNotification.createFromExtra(extras);
                sendNotificationNew(context, "" + extras.getString("message"), extras.getString("title"), extras, pushNotification);
            }
            // Reached whenever no exception was thrown, including when the message was filtered
            // out above.
            setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
            Print.log(e);
        }

    }


    private void sendNotificationNew(Context ctx, String msg, String title, Bundle extras, PushNotification pushNotification) {
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.e(TAG, "sendNotificationNew: >>>>>");
        String CHANNEL_ID = "channel_02";
        // On Android O and later the builder's channel id has to match a registered channel, so
        // the same CHANNEL_ID is used for the builder and for the channel created below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, CHANNEL_ID);
        Intent intent = new Intent(ctx, NotificationActivity.class);
        intent.putExtra("message", msg);
        intent.putExtra("title", title);
        if (pushNotification != null) {
            intent.putExtra("extra_push_data", pushNotification);
        }
        // The current time truncated to int is the request code, so each message normally gets its
        // own PendingIntent. FLAG_CANCEL_CURRENT replaces any matching one, so a tap carries this
        // message's text, title and push data.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentTitle(ctx.getString(R.string.app_name));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);

        mBuilder.setSmallIcon(R.drawable.ic_action_directions);

        // Channels exist only from API 26. Creating a channel whose id is already registered
        // updates it instead of failing, so doing this for every message is allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = ctx.getString(R.string.app_name);
            String Description = name.toString();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.setShowBadge(true);
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

            mNotificationManager.createNotificationChannel(mChannel);
        }
        mBuilder.setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // The default sound is added only when the "sound" extra equals "1", ignoring case. A
        // missing key or any other value skips setDefaults.
        if (extras.get("sound") != null) {
            if (extras.getString("sound").equalsIgnoreCase("1"))
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }
        Notification notif = mBuilder.build();
        boolean isDeliverOnScreen = isDeliverNotificationOnScreen(ctx, pushNotification);
        // The id is the current time as int, so successive messages normally appear side by side
        // instead of replacing each other.
        if (!isDeliverOnScreen) mNotificationManager.notify((int) System.currentTimeMillis(), notif);
    }

    /**
     * Returns true only for type "2" pushes that a registered local receiver consumed.
     * sendBroadcast returns whether any receiver matched. The generic "MY_REPORT_UPDATE" is tried
     * first, and "MY_REPORT_<issueID>" is sent only if nothing matched. Example: type "2" with
     * issue id 42, no receiver for the update action, but one for MY_REPORT_42, gives true and no
     * system notification. A null type throws inside the try and yields false.
     */
    private boolean isDeliverNotificationOnScreen(Context ctx, PushNotification pushNotification) {
        boolean result = false;
        if (pushNotification != null) {
            try {
                if (!pushNotification.getType().equalsIgnoreCase("2")) { // Report Notification
                    return result;
                }
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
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
