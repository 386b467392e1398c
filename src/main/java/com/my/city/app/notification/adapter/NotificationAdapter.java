/*
 * Supplies NotificationBean rows to a RecyclerView through the shared ViewAdapter base. It creates
 * a NotificationInfoViewHolder for each row and passes new lists to the base's showList.
 */
package com.my.city.app.notification.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.NotificationBean;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

import java.util.List;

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

    /**
     * Shows the screen's own list, which it changes in place before notifying.
     */
    @Override
    public void setData(List<NotificationBean> items) {
        showList(items);
    }

    /**
     * Package-private so a row holder can look up the row before it. The position must lie inside
     * the current data.
     */
    NotificationBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public String getTag() {
        return "NotificationAdapter";
    }


}
