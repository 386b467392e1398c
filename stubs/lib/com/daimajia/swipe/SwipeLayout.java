// Small stand-in for the swipe-to-reveal row layout library: the served 1.2.0 is built on the old support
// library, whose classes this androidx build does not have. The last child is the row's surface; a horizontal
// drag slides it aside to uncover the view added with addDrag.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right }

    private View bottomView;
    private DragEdge dragEdge = DragEdge.Right;
    private ShowMode showMode = ShowMode.PullOut;
    private float downX;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mode is stored but never read: the bottom view stays still here, whereas the library's
     * PullOut mode moves it with the surface.
     */
    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        dragEdge = edge;
        bottomView = child;
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 16;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View surface = surface();
        if (surface == null || bottomView == null) {
            return super.onTouchEvent(event);
        }
        int reveal = bottomView.getWidth();
        float dx = event.getX() - downX;
        float offset = dragEdge == DragEdge.Right ? Math.max(-reveal, Math.min(0, dx)) : Math.min(reveal, Math.max(0, dx));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                surface.setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens fully past half the hidden width, else closes.
                surface.animate().translationX(Math.abs(offset) > reveal / 2f ? (offset < 0 ? -reveal : reveal) : 0).start();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
