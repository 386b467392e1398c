/*
 * Lets ItemTouchHelper run swipes while redirecting its per-row visual work. The selection,
 * drawing and clearing callbacks each look up the row's view_foreground child and apply the
 * default translate-and-elevate handling to that child alone. If the child is missing, they fall
 * back to the whole row. onSwiped only reports to the listener.
 */
package com.my.city.app.utils;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;

/**
 * Swipe handling for list rows. Only swipes are used (no drag reordering). When a row has a child
 * with id view_foreground, only that child slides, uncovering the row's background (e.g. a delete
 * label); otherwise the whole row slides. A completed swipe is reported to the listener with the
 * row's adapter position.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    /** Told when a row has been swiped away. */
    public interface RecyclerItemTouchHelperListener {
        /**
         * position is the row's adapter position, which can be RecyclerView.NO_POSITION if the row
         * is no longer bound.
         */
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    private final RecyclerItemTouchHelperListener listener;

    /**
     * dragDirs is accepted, but onMove returns false, so a drag never reorders rows.
     */
    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // With no listener the row still animates away, but the adapter is never told.
        if (listener != null) {
            listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the selection ends, so that case goes straight
        // to super.
        if (viewHolder != null) {
            View foreground = foregroundOf(viewHolder);
            if (foreground != null) {
                // Returns early so the default handling does not also apply to the whole row.
                getDefaultUIUtil().onSelected(foreground);
                return;
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View foreground = foregroundOf(viewHolder);
        if (foreground != null) {
            // Moves only the foreground by dX, leaving the row's background in place to be
            // uncovered.
            getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View foreground = foregroundOf(viewHolder);
        if (foreground != null) {
            // The same foreground view must be used in each callback, or the over-draw would move
            // a different view from the main draw.
            getDefaultUIUtil().onDrawOver(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        View foreground = foregroundOf(viewHolder);
        if (foreground != null) {
            // Resets the foreground's translation after the swipe ends or is cancelled. Resetting
            // only the row would leave the foreground shifted when the row is reused.
            getDefaultUIUtil().clearView(foreground);
        } else {
            super.clearView(recyclerView, viewHolder);
        }
    }

    private static View foregroundOf(RecyclerView.ViewHolder viewHolder) {
        // The lookup runs on every callback and includes the row's item view itself.
        return viewHolder != null ? viewHolder.itemView.findViewById(R.id.view_foreground) : null;
    }
}
