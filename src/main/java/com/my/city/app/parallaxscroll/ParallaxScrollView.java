/*
 * Turns a downward drag at the top of the content into a taller header image. overScrollBy
 * receives each touch-drag delta: at the top, a downward drag grows the image's layout height by
 * half the finger movement, and an upward drag shrinks it before the content is allowed to scroll.
 * onTouchEvent starts a ResetAnimation on finger lift or cancel to bring the height back. The
 * normal height is captured lazily on the first touch overscroll and reset to -1 by init and
 * setImageViewToParallax, so a new image is measured again.
 */
package com.my.city.app.parallaxscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view with a stretchy header image: pulling down past the top makes the image set with
 * {@link #setImageViewToParallax(ImageView)} taller (up to twice its normal height) instead of
 * overscrolling, and lifting the finger animates it back to its normal height. Screens read the
 * image's layout height while dragging to show a "release to view" hint.
 */
public class ParallaxScrollView extends ScrollView {

    /**
     * Multiplies the normal height to give maxHeight, for example 300 px becomes 600 px.
     */
    private static final float MAX_STRETCH = 2f;
    private static final long RESET_DURATION_MS = 300;

    private ImageView imageView;
    /**
     * A value of -1 or 0 means the normal height has not been measured yet.
     */
    private int normalHeight = -1;
    private int maxHeight;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /** Resets the stretch state; the overscroll glow is turned off so the image stretch shows. */
    public void init(Context context, AttributeSet attrs) {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalFadingEdgeEnabled(false);
        // The stretched image is returned to its normal height before that height is forgotten;
        // otherwise it would stay stretched and later be measured as the new normal height.
        if (imageView != null && normalHeight > 0 && imageView.getLayoutParams() != null) {
            imageView.getLayoutParams().height = normalHeight;
            imageView.requestLayout();
        }
        normalHeight = -1;
    }

    public void setImageViewToParallax(ImageView iv) {
        imageView = iv;
        normalHeight = -1;
    }

    private boolean ensureNormalHeight() {
        if (imageView == null || imageView.getLayoutParams() == null) {
            return false;
        }
        if (normalHeight <= 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // An explicit layout height is preferred. For MATCH_PARENT or WRAP_CONTENT, which are
            // negative, the measured height is used instead; that is 0 before layout, so this
            // returns false and measuring is retried on the next drag.
            normalHeight = params.height > 0 ? params.height : imageView.getHeight();
            maxHeight = (int) (normalHeight * MAX_STRETCH);
        }
        return normalHeight > 0;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only finger drags stretch the image; fling overscroll (isTouchEvent false) goes straight
        // to the default behaviour.
        if (isTouchEvent && ensureNormalHeight()) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // A negative deltaY is a downward drag, and scrollY <= 0 means the content is already
            // at its top.
            if (deltaY < 0 && scrollY <= 0 && params.height < maxHeight) {
                // Stops a running reset so it does not overwrite the height being dragged.
                imageView.clearAnimation();
                int currentHeight = params.height > 0 ? params.height : normalHeight;
                // Grows the image by half the finger movement, for example 300 with a delta of -40
                // gives 320, capped at maxHeight. Returning without calling super keeps the
                // content from scrolling for this delta.
                params.height = Math.min(maxHeight, currentHeight - deltaY / 2);
                imageView.requestLayout();
                return true;
            }
            // While the image is stretched, an upward drag shrinks it at full finger speed, for
            // example 360 with a delta of 80 gives 280, which is clamped to 300. The content
            // scrolls only once the image is back to normal.
            if (deltaY > 0 && params.height > normalHeight) {
                params.height = Math.max(normalHeight, params.height - deltaY);
                imageView.requestLayout();
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // normalHeight > 0 ensures a measured height exists, and the reset runs only when the
        // image is taller than that height.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && imageView != null && normalHeight > 0 && imageView.getLayoutParams() != null
                && imageView.getLayoutParams().height > normalHeight) {
            ResetAnimation reset = new ResetAnimation(imageView, normalHeight);
            reset.setDuration(RESET_DURATION_MS);
            reset.setInterpolator(new DecelerateInterpolator());
            imageView.startAnimation(reset);
        }
        return super.onTouchEvent(ev);
    }

    /** Brings the image back from its stretched height to its normal height. */
    private static class ResetAnimation extends Animation {
        private final ImageView view;
        private final int targetHeight;
        private final int startHeight;

        ResetAnimation(ImageView view, int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            // Reads the start height at construction, so the animation begins from the height at
            // the moment the finger lifted.
            this.startHeight = view.getLayoutParams().height;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Interpolates linearly over the interpolated time, for example a start of 500 and a
            // target of 300 gives 400 at 0.5. The decelerate interpolator shapes that time.
            view.getLayoutParams().height = (int) (startHeight - (startHeight - targetHeight) * interpolatedTime);
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the animation framework that the view's bounds change on every frame.
            return true;
        }
    }
}
