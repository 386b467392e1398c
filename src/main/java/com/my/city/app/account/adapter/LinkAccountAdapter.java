/*
 * Lists Account items as rows built by LinkAccountViewHolder. Each holder is given the activity,
 * the fragment and this adapter.
 */
package com.my.city.app.account.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * Selectable rows of the account types a user can link (utility billing, waste).
 */
public class LinkAccountAdapter extends ViewAdapter<Account> {

    public LinkAccountAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed through unchanged, so any row variants are decided in
        // LinkAccountViewHolder.
        return LinkAccountViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }

    @Override
    public String getTag() {
        return "LinkAccountAdapter";
    }
}
