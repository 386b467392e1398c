package com.my.city.app.common.fragment;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a map info window. The window is drawn as a bitmap, so normal
 * clicks never reach its views; this listener shows the pressed background while the finger is
 * down and reports a click when it is lifted inside the view.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    /**
     * Delay between lifting the finger and reporting the click, in milliseconds.
     */
    private static final long RELEASE_DELAY_MS = 150;

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pressed = false;

    /**
     * Either drawable may be null; the view's background is then left as it is.
     */
    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        // Touches outside the view's own bounds end the press. A lift outside therefore never
        // reports a click.
        if (0 <= event.getX() && event.getX() <= view.getWidth()
                && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    // The release is delayed a little so the pressed state can be seen.
                    handler.postDelayed(confirmClickRunnable, RELEASE_DELAY_MS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // The finger has moved out of the view
            endPress();
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            // Drops a release still pending from a lift that came without a press. While a release
            // is pending, pressed stays true, so a second press within RELEASE_DELAY_MS is ignored
            // here.
            handler.removeCallbacks(confirmClickRunnable);
            if (bgDrawablePressed != null) {
                view.setBackground(bgDrawablePressed);
            }
        }
    }

    /**
     * Returns whether a press was active. Removing the pending release means a cancel or a move
     * out during the delay also cancels the click.
     */
    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            if (bgDrawableNormal != null) {
                view.setBackground(bgDrawableNormal);
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the main looper RELEASE_DELAY_MS after ACTION_UP, and clicks only if the press is
     * still active then.
     */
    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            if (endPress()) {
                // The info window is not tied to a marker here, so none is passed on.
                onClickConfirmed(view, null);
            }
        }
    };

    /**
     * Called when the view was tapped; the marker is always null here.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
