package com.my.city.app.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Animates a view's height from its height at the start of the animation to a target height,
 * e.g. a stretched header springing back to its normal size when the finger is lifted.
 */
public class BackAnimimation extends Animation {

    private final View view;
    private final int targetHeight;
    private int startHeight;

    /**
     * @param view         the view to resize
     * @param targetHeight final height in pixels
     * @param fillAfter    whether the final state is kept when the animation ends
     */
    public BackAnimimation(RelativeLayout view, int targetHeight, boolean fillAfter) {
        this.view = view;
        this.targetHeight = targetHeight;
        setFillAfter(fillAfter);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // A fixed height in the layout params wins. MATCH_PARENT and WRAP_CONTENT are negative, so
        // they fall back to the measured height.
        startHeight = view.getLayoutParams() != null && view.getLayoutParams().height > 0
                ? view.getLayoutParams().height : height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend: from 400 to 200 at interpolatedTime 0.25 gives 350. The view must have
        // layout params.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Reports that this animation changes the view's bounds, since it resizes the view.
        return true;
    }
}
