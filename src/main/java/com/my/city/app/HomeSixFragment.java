/*
 * Keeps HomeSevenFragment's tile setup but lays the tiles out in a two-column grid with HomeSix
 * view holders. It then attaches an ItemTouchHelper to the same RecyclerView. A drag rewrites the
 * adapter's menu list in place, so later taps open the menu now at the tapped position. Nothing
 * stores the new order.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.rviewholder.HomeSixViewHolder;
import com.my.city.helper.ItemTouchHelperViewHolder;

import java.util.Collections;

/**
 * Dashboard type 6: the city header over a two-column grid of image tiles. A long press picks a
 * tile up so it can be dragged to another place in the grid for the rest of the visit.
 */
public class HomeSixFragment extends HomeSevenFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first: it creates the adapter that DragCallback reorders and sets it on the
        // view the helper attaches to.
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.home_recyclerView);
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(recyclerView);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    protected BaseViewHolder createTile(ViewGroup parent, int viewType, TileAdapter adapter) {
        return HomeSixViewHolder.getInstance(parent, viewType, getActivity(), this, adapter);
    }

    /**
     * Moves tiles in the adapter while they are dragged and lets the tile show it is held.
     */
    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // All four directions, since a tile in a grid can move sideways as well as up or down;
            // swipe flags are 0, so onSwiped is never reached.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            // A holder that is being removed or rebound has no position; refusing the move leaves
            // the list untouched.
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false;
            }
            // Rotating the span moves one item and shifts the rest by one. Example: [A,B,C,D],
            // from 1 to 3: subList(1,4) = [B,C,D] rotated by -1 gives [C,D,B], so the list becomes
            // [A,C,D,B]. The subList writes through to the adapter's list.
            if (from < to) {
                Collections.rotate(adapter.menus().subList(from, to + 1), -1);
            } else {
                Collections.rotate(adapter.menus().subList(to, from + 1), 1);
            }
            // Sent after the list has changed, so the rebound rows match the new order.
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Only drag states reach a holder here; on idle the holder passed in is null, and the
            // release is handled in clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs once the drop animation ends, letting the tile undo what onItemSelected showed.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
            }
        }
    }
}
