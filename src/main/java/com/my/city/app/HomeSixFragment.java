package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.rviewholder.HomeSixViewHolder;
import com.my.city.helper.ItemTouchHelperViewHolder;

import java.util.Collections;
import java.util.List;

/**
 * Dashboard type 6: the city header over a two-column grid of image tiles. A long press picks a
 * tile up so it can be dragged to another place in the grid for the rest of the visit.
 */
public class HomeSixFragment extends HomePageBaseFragment {

    private TileAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.instance.setHomeHeader();
        MainActivity.instance.showHideDrawer(true);
        return inflater.inflate(R.layout.fragment_home_tiles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCityHeader(view);

        RecyclerView recyclerView = view.findViewById(R.id.home_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new TileAdapter(this);
        adapter.setData(loadDashboardMenus());
        adapter.setInteractionListener(new ViewAdapter.InteractionListener() {
            @Override
            public void onInteraction(ViewAdapter source, Bundle bundle) {
                openDashboardMenu(adapter.menus(), bundle.getInt("position", -1));
            }
        });
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(recyclerView);
    }

    /**
     * Moves tiles in the adapter while they are dragged and lets the tile show it is held.
     */
    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false;
            }
            Collections.swap(adapter.menus(), from, to);
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
            }
        }
    }

    private static class TileAdapter extends ViewAdapter<DashboardMenu> {

        TileAdapter(Fragment fragment) {
            super(fragment);
        }

        List<DashboardMenu> menus() {
            return data;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return HomeSixViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
        }

        @Override
        public String getTag() {
            return "HomeSixTileAdapter";
        }
    }
}
