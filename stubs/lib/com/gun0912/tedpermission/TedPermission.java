// Small stand-in for the TedPermission 2.x builder (gun0912.ted:tedpermission 2.x is not served):
// TedPermission.with(ctx).setPermissionListener(..).setDeniedMessage(..).setPermissions(..).check().
// Permissions are checked with ContextCompat and requested with ActivityCompat; the result is read
// back when the calling activity resumes after the system permission dialog.
package com.gun0912.tedpermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Checks and requests runtime permissions and reports the result to a {@link PermissionListener}.
 */
public class TedPermission {

    private static final int REQUEST_CODE = 0x7ED;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private CharSequence deniedMessage;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** Message shown (with a shortcut to the app settings) when permissions stay denied. */
        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions != null ? permissions : new String[0];
            return this;
        }

        /**
         * Calls onPermissionGranted at once when everything is granted. Otherwise, from an
         * Activity, asks the system for the missing permissions and reports once the activity is
         * back in front; from any other context it reports the missing ones as denied.
         */
        public void check() {
            final ArrayList<String> denied = findDenied();
            if (denied.isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            // Outside an Activity, missing permissions are reported as denied without asking.
            // TedPermission 2.x asks from any context by starting its own activity.
            if (!(context instanceof Activity)) {
                reportDenied(denied);
                return;
            }
            final Activity activity = (Activity) context;
            final Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                private boolean paused;

                @Override
                public void onActivityPaused(Activity a) {
                    if (a == activity) {
                        paused = true;
                    }
                }

                @Override
                public void onActivityResumed(Activity a) {
                    if (a == activity && paused) {
                        application.unregisterActivityLifecycleCallbacks(this);
                        ArrayList<String> stillDenied = findDenied();
                        if (stillDenied.isEmpty()) {
                            if (listener != null) {
                                listener.onPermissionGranted();
                            }
                        } else {
                            reportDenied(stillDenied);
                        }
                    }
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }
            });
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }

        /**
         * Storage permissions that the running Android version no longer grants (write from 11,
         * read from 13; the system pickers need none) are treated as granted.
         */
        private ArrayList<String> findDenied() {
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (permission == null) {
                    continue;
                }
                // Storage permissions are skipped on newer Android versions. TedPermission 2.x
                // checks every listed permission as given.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    continue;
                }
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                        && Build.VERSION.SDK_INT >= 33) {
                    continue;
                }
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            return denied;
        }

        private void reportDenied(final ArrayList<String> denied) {
            if (!TextUtils.isEmpty(deniedMessage) && context instanceof Activity
                    && !((Activity) context).isFinishing()) {
                try {
                    new AlertDialog.Builder(context)
                            .setMessage(deniedMessage)
                            .setPositiveButton("Settings", (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            })
                            .setNegativeButton("Close", null)
                            .show();
                } catch (Exception ignored) {
                    // The dialog is a hint only; the listener is still told below.
                }
            }
            if (listener != null) {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
