package com.my.city.app.rviewholder;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.radapter.ViewAdapter;

/**
 * Base holder for one row of type T. It keeps the hosting activity, fragment, adapter and view
 * type set by the holder's factory, and finds the adapter's InteractionListener for clicks.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private FragmentActivity activity;
    private Fragment fragment;
    private RecyclerView.Adapter<BaseViewHolder> viewAdapter;
    private int viewType;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows the given item in this row.
     */
    public abstract void onBindViewHolder(BaseViewHolder holder, int position, T data);

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public RecyclerView.Adapter<BaseViewHolder> getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(RecyclerView.Adapter<BaseViewHolder> viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * The listener of the owning ViewAdapter, or null when the adapter is of another kind or has
     * none.
     */
    public ViewAdapter.InteractionListener getInteractionListener() {
        if (viewAdapter instanceof ViewAdapter) {
            return ((ViewAdapter) viewAdapter).getInteractionListener();
        }
        return null;
    }
}
