package com.my.city.app;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

/**
 * The app's logging helper: every message and caught exception goes to logcat under one tag.
 */
public class Print {

    private static final String TAG = "MyCity";

    public static void printMessage(String message) {
        // String.valueOf turns a null message into "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void printMessage(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void printMessage(Throwable e) {
        // The exception's text becomes the message, and the stack trace is logged with it.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void printMessage(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }

    public static void log(Throwable e) {
        printMessage(e);
    }

    public static void e(Throwable e) {
        printMessage(e);
    }

    /** Reports an exception with context; the crash reporter it once fed is not part of this build. */
    public static void logMint(String tag, String message, Throwable e) {
        printMessage(tag, message, e);
    }

    public static void logMint(String tag, Throwable e) {
        printMessage(tag, "", e);
    }

    public static void printCursor(String tag, Cursor cursor) {
        // Reads every row of the cursor, so it costs as much as a full pass over it.
        Log.d(tag, DatabaseUtils.dumpCursorToString(cursor));
    }
}
