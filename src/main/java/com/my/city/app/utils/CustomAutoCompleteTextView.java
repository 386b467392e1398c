/*
 * Keeps the end drawable in step with the text and turns taps on it into clearing. The watcher
 * added in init calls updateCloseButton after every edit, which puts or removes imgCloseButton in
 * the right-hand drawable slot. onTouchEvent checks that same slot to see whether a lifted finger
 * hit the button.
 */
package com.my.city.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Search field with a clear button: when {@link #imgCloseButton} is set and the field has text,
 * that drawable is shown at the end of the field, and tapping it empties the field.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /** Drawable of the clear button; null shows no button. */
    public Drawable imgCloseButton;

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCloseButton();
            }
        });
    }

    private void updateCloseButton() {
        Drawable[] current = getCompoundDrawables();
        // The button goes in only when imgCloseButton is set and there is text. Assigning
        // imgCloseButton alone shows nothing until the next text change.
        Drawable end = (imgCloseButton != null && getText() != null && getText().length() > 0) ? imgCloseButton : null;
        // setCompoundDrawables draws with the drawable's own bounds, so empty bounds get the
        // intrinsic size; onTouchEvent also measures the hit area from this width.
        if (end != null && end.getBounds().isEmpty()) {
            end.setBounds(0, 0, end.getIntrinsicWidth(), end.getIntrinsicHeight());
        }
        // Skips the set call when the slot already holds the right drawable, as on most
        // keystrokes.
        if (current[2] != end) {
            setCompoundDrawables(current[0], current[1], end, current[3]);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        if (end != null && end == imgCloseButton && event.getAction() == MotionEvent.ACTION_UP) {
            // Touches from this x to the right edge count. For example, a width of 400, right
            // padding of 16 and a 48 px button give 336.
            int buttonStart = getWidth() - getPaddingRight() - end.getBounds().width();
            if (event.getX() >= buttonStart) {
                // This fires afterTextChanged, which removes the button because the text is now
                // empty.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
