package com.my.city.app.RAI.adapter;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent sizes to pixels for views built in code.
 */
public class DisplayHelper {

    private DisplayHelper() {
    }

    /**
     * Returns the pixel size of dp on this device, rounded to the nearest pixel; 0 without a context.
     */
    public static int convertDpToPx(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        // For example, 16 dp at density 2.0 gives 32 px, and 3 dp at density 1.5 gives 4.5,
        // rounded to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
