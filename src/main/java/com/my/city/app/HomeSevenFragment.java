/*
 * Builds the tile dashboard on a RecyclerView. onCreateView puts up the shared home header and
 * unlocks the side menu; onViewCreated fills the city header, then gives a TileAdapter the
 * dashboard menus. The adapter gets its layout manager and its tiles through two overridable
 * hooks, createLayoutManager and createTile, calling back into the fragment it holds. A tap sends
 * a bundle whose "position" is looked up in the adapter's own list and opened through
 * openDashboardMenu.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.rviewholder.HomeSevenViewHolder;

import java.util.List;

/**
 * Dashboard type 7: the city header over a single column of full-width image tiles, one per
 * dashboard menu. HomeSixFragment lays the same tiles out in a grid.
 */
public class HomeSevenFragment extends HomePageBaseFragment {

    /**
     * Protected so a subclass can reach the list the adapter shows, as HomeSixFragment's drag
     * handling does.
     */
    protected TileAdapter adapter;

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
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new TileAdapter(this);
        adapter.setData(loadDashboardMenus());
        adapter.setInteractionListener(new ViewAdapter.InteractionListener() {
            @Override
            public void onInteraction(ViewAdapter source, Bundle bundle) {
                // A bundle without "position" gives -1, which openDashboardMenu rejects as out of
                // range, so nothing opens.
                openDashboardMenu(adapter.menus(), bundle.getInt("position", -1));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * A single column; subclasses return another manager here.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The view holder of one tile.
     */
    protected BaseViewHolder createTile(ViewGroup parent, int viewType, TileAdapter adapter) {
        // Called from TileAdapter.onCreateViewHolder, so the adapter never picks the holder type
        // itself.
        return HomeSevenViewHolder.getInstance(parent, viewType, getActivity(), this, adapter);
    }

    protected static class TileAdapter extends ViewAdapter<DashboardMenu> {

        private final HomeSevenFragment fragment;

        TileAdapter(HomeSevenFragment fragment) {
            super(fragment);
            this.fragment = fragment;
        }

        /**
         * Returns the adapter's own data field, so a change to this list changes what the adapter
         * shows.
         */
        List<DashboardMenu> menus() {
            return data;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return fragment.createTile(parent, viewType, this);
        }

        /**
         * Built from the runtime class, so a subclass gets its own tag without overriding this.
         */
        @Override
        public String getTag() {
            // HomeSevenTileAdapter or HomeSixTileAdapter
            return fragment.getClass().getSimpleName().replace("Fragment", "TileAdapter");
        }
    }
}
