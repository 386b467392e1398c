package com.my.city.app.pushnotifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.RAI.RAIReportDetailActivity;
import com.my.city.app.SplashScreenActivity;
import com.my.city.app.beans.PushNotification;

/**
 * Invisible tap target of the system notifications posted for a push. It passes the push on
 * ("message", "title", "extra_push_data") and closes: a report push ("type" 2) opens the report
 * detail when the app is already running, any other push brings the running app to the front,
 * and when the app is not running it is started from the splash screen, which hands the push
 * through the start sequence.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failed start is only logged, so finish() still runs and this invisible screen
            // never stays open.
            startActivity(createTargetIntent(getIntent()));
        } catch (Exception e) {
            Print.log(e);
        }
        finish();
    }

    private Intent createTargetIntent(Intent source) {
        PushNotification push = null;
        if (source != null && source.hasExtra("extra_push_data")) {
            push = (PushNotification) source.getSerializableExtra("extra_push_data");
        }

        Intent target;
        // A live MainActivity.instance is what counts as "app running" here.
        boolean appRunning = MainActivity.instance != null;
        // The report detail is opened directly only while the app runs. From a cold start, even a
        // report push goes through the splash screen first.
        if (appRunning && push != null && "2".equalsIgnoreCase(push.getType())) {
            target = new Intent(this, RAIReportDetailActivity.class);
        } else if (appRunning) {
            target = new Intent(this, MainActivity.class);
            // REORDER_TO_FRONT brings the existing MainActivity forward instead of stacking a
            // second copy.
            target.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            target = new Intent(this, SplashScreenActivity.class);
            // NEW_TASK with CLEAR_TASK starts a fresh task with the splash screen as its only
            // activity.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (source != null) {
            if (source.hasExtra("message")) {
                target.putExtra("message", source.getStringExtra("message"));
            }
            if (source.hasExtra("title")) {
                target.putExtra("title", source.getStringExtra("title"));
            }
        }
        if (push != null) {
            target.putExtra("extra_push_data", push);
        }
        return target;
    }
}
