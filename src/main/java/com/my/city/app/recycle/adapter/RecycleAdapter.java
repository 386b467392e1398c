package com.my.city.app.recycle.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.beans.Recycle;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.recycle.viewholder.RecycleRowViewHolder;
import com.my.city.app.recycle.viewholder.RecycleViewHolder;
import com.my.city.app.rviewholder.BaseViewHolder;

import java.util.List;

/**
 * Materials of the Waste Wiki, shown as grid cells or as list rows depending on the menu's
 * display setting. A tapped material is reported to the InteractionListener with key "data".
 */
public class RecycleAdapter extends ViewAdapter<Recycle> {

    /**
     * Every row has the same view type, chosen by the grid setting, never a mix.
     */
    private static final int VIEW_TYPE_ROW = 0;
    private static final int VIEW_TYPE_GRID = 1;

    private boolean viewTypeGrid;

    public RecycleAdapter(FragmentActivity activity, Fragment fragment) {
        super(activity, fragment);
    }

    /**
     * Keeps the caller's list itself, so items the fragment adds to it later show up after its
     * notify calls.
     */
    @Override
    public void setData(List<Recycle> items) {
        // The fragment's own list is shown, not a copy, so items it adds later appear after it
        // notifies.
        showList(items);
    }

    public void setViewTypeGrid(boolean viewTypeGrid) {
        // The list is redrawn only on a real change. The new view type makes the RecyclerView
        // build holders of the other kind.
        if (this.viewTypeGrid != viewTypeGrid) {
            this.viewTypeGrid = viewTypeGrid;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeGrid ? VIEW_TYPE_GRID : VIEW_TYPE_ROW;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_GRID) {
            return RecycleViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
        }
        return RecycleRowViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }

    @Override
    public String getTag() {
        return "RecycleAdapter";
    }
}
