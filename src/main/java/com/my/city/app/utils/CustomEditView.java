package com.my.city.app.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's edit field as named in its layouts and data-binding rows; it behaves as a standard
 * AppCompat edit text.
 */
public class CustomEditView extends AppCompatEditText {

    /**
     * There is no single-argument constructor, so this view needs an AttributeSet, as during
     * inflation.
     */
    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
