package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.my.city.app.Print;

import java.util.HashMap;

/**
 * The app's text view: a normal text view whose font can be switched to one of the app's font
 * files (assets/fonts/&lt;name&gt;).
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * This cache is shared by all instances and keyed by the trimmed file name.
     */
    private static final HashMap<String, Typeface> TYPEFACES = new HashMap<>();

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the font file assets/fonts/&lt;fontName&gt;, e.g. "OpenSans-SemiBold.ttf". Loaded fonts
     * are cached; a missing file leaves the current font unchanged.
     */
    public void setTypeFace(String fontName) {
        if (fontName == null || fontName.trim().length() == 0) {
            return;
        }
        Typeface typeface = getFont(getContext(), fontName.trim());
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    static Typeface getFont(Context context, String fontName) {
        synchronized (TYPEFACES) {
            // containsKey is used rather than get() != null, so a cached failure also ends the
            // lookup.
            if (TYPEFACES.containsKey(fontName)) {
                return TYPEFACES.get(fontName);
            }
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            } catch (Exception e) {
                Print.printMessage("CustomTextView", "font not found: " + fontName);
            }
            // A null result is cached as well. A missing file is tried only once per process, and
            // later calls keep the current font.
            TYPEFACES.put(fontName, typeface);
            return typeface;
        }
    }
}
