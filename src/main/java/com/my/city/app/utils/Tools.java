package com.my.city.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.my.city.app.Print;

/**
 * Device checks used before network calls.
 */
public class Tools {

    /**
     * True when the device has a connected (or connecting) network. A null context or a failure
     * reading the connectivity service gives false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnectionAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // The application context is used, so the lookup does not depend on the caller's
            // screen.
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // With no active network, info is null and the result is false. A network that is
            // still connecting counts as available, so a request can still fail.
            return info != null && info.isConnectedOrConnecting();
        } catch (Exception e) {
            Print.printMessage(e);
            return false;
        }
    }
}
