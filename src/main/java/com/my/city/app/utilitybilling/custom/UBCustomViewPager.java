package com.my.city.app.utilitybilling.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off, so a multi-page form moves only when its own
 * buttons call setCurrentItem.
 */
public class UBCustomViewPager extends ViewPager {

    private boolean enabledSwiping = true;

    public UBCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledSwiping(boolean enabledSwiping) {
        this.enabledSwiping = enabledSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While swiping is off, super is never called. The pager neither intercepts nor consumes
        // touches, so child views still receive them and pages change only through setCurrentItem.
        return enabledSwiping && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabledSwiping && super.onTouchEvent(ev);
    }
}
