package com.my.city.app.account.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

import java.util.List;

/**
 * Rows of the user's linked accounts. A swiped row is taken out with removeItem and put back with
 * restoreItem when the removal is cancelled or fails.
 */
public class UserAccountAdapter extends ViewAdapter<Account> {

    public UserAccountAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return UserAccountInfoViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }

    /**
     * The account screen edits its own list and then notifies, so the adapter shows that list itself
     * instead of a copy.
     */
    @Override
    public void setData(List<Account> items) {
        showList(items);
    }

    @Override
    public String getTag() {
        return "UserAccountAdapter";
    }

    /**
     * The position must lie within the list. The screen's own list shrinks too, because setData
     * keeps it without a copy.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The item goes back at the old position only if the list has not changed since removeItem.
     */
    public void restoreItem(Account item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }
}
