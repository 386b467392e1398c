package com.my.city.app.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.city.app.Print;

import ly.count.android.sdk.Countly;

/**
 * This class is used for logging analytics events
 */
public class Analytics {
    /**
     * This method is used for logging analytics event. Screen view events are not logged.
     *
     * @param context   The reference of the Activity
     * @param eventName The name of the analytics event
     * @param bundle    The information about the event which needs to be logged
     */
    public static void logEvent(Activity context, String eventName, Bundle bundle) {
        try {

            // A null bundle is replaced so Firebase always receives a non-null parameter set.
            if (null == bundle) {
                bundle = new Bundle();
            }

            // Screen views are dropped here, so setCurrentScreenName never reaches either
            // analytics backend; a null eventName throws and is swallowed below.
            if (!eventName.equalsIgnoreCase("SCREEN_VIEW")) {
                // Both backends get the same normalised name, e.g. "pay bill" becomes "PAY_BILL";
                // Countly records it with a count of 1 and without the bundle.
                Countly.sharedInstance().events().recordEvent(eventName.replace(" ", "_").toUpperCase().trim(), 1);
                FirebaseAnalytics.getInstance(context).logEvent(eventName.replace(" ", "_").toUpperCase().trim(), bundle);
            }

        } catch (Exception e) {
            // Failures are only printed, so analytics never interrupts the caller.
            Print.printMessage(e);
        }
    }

    /**
     * This method is used for logging analytics event
     *
     * @param context   The reference of the Activity
     * @param eventName The name of the analytics event
     * @param id        The item id to be set for the event
     * @param name      The item name to be set for the event
     */
    public static void logEvent(Activity context, String eventName, String id, String name) {
        try {
            // Null id or name is still stored, under the Firebase item id and item name keys.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            logEvent(context, eventName, bundle);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public static void setCurrentScreenName(Activity context, String screenName) {

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            // Because logEvent skips "SCREEN_VIEW", this call currently logs nothing.
            Analytics.logEvent(context, FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

}
