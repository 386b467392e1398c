package com.my.city.app.radapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.rviewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base RecyclerView adapter for one list of items of type T. Subclasses only build their holders;
 * binding hands each item to the holder's own onBindViewHolder, and holders report clicks to the
 * adapter's InteractionListener with a Bundle.
 */
public abstract class ViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The items shown, in display order. Subclasses may change it directly and then notify.
     */
    protected List<T> data = new ArrayList<>();

    /**
     * This may stay null when only a fragment is given; getActivity() then falls back to the
     * fragment's activity.
     */
    private FragmentActivity activity;
    private Fragment fragment;
    private InteractionListener interactionListener;

    public ViewAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public ViewAdapter(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Replaces every item with the given list (null clears it) and redraws the list.
     */
    public void setData(List<T> items) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show up here.
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the caller's list itself instead of a copy (an empty list for null), for screens that
     * change their list in place and then notify.
     */
    protected void showList(List<T> items) {
        // This shares the caller's list, so the caller's later changes appear after its next
        // notify call.
        data = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * Gives a new holder this adapter's activity, fragment and view type; returns the holder.
     */
    protected <H extends BaseViewHolder> H attach(H holder, int viewType) {
        // The activity is looked up now, so a fragment that is not attached yet hands the holder a
        // null activity.
        holder.setActivity(getActivity());
        holder.setFragment(getFragment());
        holder.setViewAdapter(this);
        holder.setViewType(viewType);
        return holder;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * BaseViewHolder is raw, so nothing checks that the holder expects a T.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        try {
            // A failure while binding one row is only logged, so the rest of the list still draws;
            // that row keeps whatever its recycled holder showed before.
            holder.onBindViewHolder(holder, position, data.get(position));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The activity given to the constructor, or else the one the fragment is attached to.
     */
    public FragmentActivity getActivity() {
        // This is resolved on every call, so a fragment moved to a new activity returns the
        // current one.
        if (activity == null && fragment != null) {
            return fragment.getActivity();
        }
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * Short name of the adapter, used in logs.
     */
    public abstract String getTag();

    /**
     * Receives what a row reports (a click, an action name, a position...) in a Bundle.
     */
    public interface InteractionListener {
        void onInteraction(ViewAdapter adapter, Bundle bundle);
    }
}
