package com.my.city.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's activities: a shared loader dialog, a one-button message dialog, a check for
 * usable location, and a hook for local broadcasts that a subclass listens to.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * True when the app holds a location permission and the GPS or network provider is on, so a
     * position can be obtained.
     */
    public static boolean canGetLocation(FragmentActivity activity) {
        try {
            if (activity == null) {
                return false;
            }
            // Either permission is enough. Coarse alone still counts as usable.
            boolean permitted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if (!permitted) {
                return false;
            }
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS and network providers count. A missing LocationManager means no
            // location.
            return locationManager != null
                    && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } catch (Exception e) {
            // Any failure reports no location instead of throwing.
            Print.printMessage(e);
        }
        return false;
    }

    /**
     * Shows the non-cancelable loader. Safe to call from any thread.
     */
    protected void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Showing a dialog over a finishing activity can throw, so the loader is
                    // skipped then.
                    if (isFinishing()) {
                        return;
                    }
                    // The one dialog is kept and reused, so repeated calls never stack loaders.
                    progressDialog = showLoader(BaseActivity.this, progressDialog);
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
    }

    /**
     * Hides the loader if it is showing. Safe to call from any thread.
     */
    protected void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismissLoader tolerates a null or hidden dialog, so this needs no guard.
                dismissLoader(progressDialog);
            }
        });
    }

    /**
     * Shows the message with a single OK button; the listener (may be null) runs on OK.
     */
    protected void showMessageDialog(final String message, final DialogInterface.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(BaseActivity.this)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, listener)
                            .show();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
    }

    /**
     * Called with each local broadcast that a subclass registered for; does nothing by default.
     */
    public void onBroadCastReceived(Intent intent) {
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is torn down so its window is not leaked.
        dismissLoader(progressDialog);
        super.onDestroy();
    }

    /**
     * Shows the app's non-cancelable loader over the activity, building it first when dialog is
     * null, and returns the dialog for the caller to keep. Call on the UI thread.
     */
    static ProgressDialog showLoader(Activity activity, ProgressDialog dialog) {
        if (dialog == null) {
            dialog = new ProgressDialog(activity, R.style.ProgressDialogTheme);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
        }
        // A loader that is already up is not shown twice.
        if (!dialog.isShowing()) {
            dialog.show();
            // Set after show(), because ProgressDialog builds its own layout on first show and
            // would replace an earlier content view.
            dialog.setContentView(R.layout.loader_dialog);
        }
        return dialog;
    }

    /**
     * Hides the loader if there is one and it is showing.
     */
    static void dismissLoader(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
