package com.my.city.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view whose scrolling by touch can be switched off, e.g. while a card inside it is
 * being swiped. Programmatic scrolling still works.
 */
public class CustomScrollView extends ScrollView {

    /**
     * While false, touch scrolling is ignored. scrollTo and smoothScrollTo still move the view.
     */
    private boolean scrollingEnabled = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, the gesture is never intercepted, so child views keep it.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            // The touch is declined rather than consumed, so it does not scroll.
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
