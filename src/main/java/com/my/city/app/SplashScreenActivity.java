/*
 * Shows the splash layout, records an app open in AppPreference, then waits two seconds on a
 * background thread before opening Preview_Class_Act and finishing. Any "message", "title" and
 * "extra_push_data" extras this activity was started with are copied onto the new intent. The
 * launch is skipped if the activity is already finishing or destroyed when the delay ends.
 */
package com.my.city.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.my.city.app.analytics.Analytics;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;

public class SplashScreenActivity extends BaseActivity {

    private static final String SCREEN_NAME = "Splash Screen";

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        try {
            super.onCreate(savedBundleInstance);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            AppPreference.getInstance(this).appOpen();

            setContentView(R.layout.act_splash);

            // Sets a shared static field to note that the splash screen ran.
            Constants.splashCheck = "SplashScreenActivity";

            // The sleep runs on a worker thread so the main thread stays free to draw the layout;
            // startActivity and finish are then called from this worker thread.
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(2000);// Delay for 2 seconds.
                        Intent intent = new Intent(SplashScreenActivity.this, Preview_Class_Act.class);// Start next activity.
                        if (getIntent() != null) {
                            if (getIntent().hasExtra("message")) {
                                intent.putExtra("message", getIntent().getStringExtra("message"));
                            }
                            if (getIntent().hasExtra("title")) {
                                intent.putExtra("title", getIntent().getStringExtra("title"));
                            }

                            if (getIntent() != null && getIntent().hasExtra("extra_push_data")) {
                                intent.putExtra("extra_push_data", getIntent().getSerializableExtra("extra_push_data"));
                            }
                        }
                        // Not when the user has left with back, nor from an instance recreated
                        // away (the new one starts its own delay).
                        if (!isFinishing() && !isDestroyed()) {
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
            th.start();

            Analytics.setCurrentScreenName(this, SCREEN_NAME);
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }
}
