package com.my.city.app.notification.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.NotificationBean;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * Adapter for NotificationBean rows; every row is built by NotificationInfoViewHolder, so all view
 * types share one layout.
 */
public class NotificationAdapter extends ViewAdapter<NotificationBean>
{

    public NotificationAdapter(Fragment fragment)
    {
        super(fragment);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return NotificationInfoViewHolder.getInstance(parent, viewType,getActivity(),getFragment(),this);
    }

    @Override
    public String getTag() {
        return "NotificationAdapter";
    }


}
