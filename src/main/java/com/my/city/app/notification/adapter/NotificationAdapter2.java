/*
 * Supplies Notification2 rows to a RecyclerView through the shared ViewAdapter base. It creates a
 * NotificationInfoViewHolder2 for each row and passes new lists straight to the base's showList.
 */
package com.my.city.app.notification.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Notification2;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

import java.util.List;

public class NotificationAdapter2 extends ViewAdapter<Notification2>
{

    public NotificationAdapter2(Fragment fragment)
    {
        super(fragment);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The holder gets the activity, fragment and this adapter so its bind step can reach them
        // later.
        return NotificationInfoViewHolder2.getInstance(parent, viewType,getActivity(),getFragment(),this);
    }

    /**
     * Shows the screen's own list, which it changes in place before notifying.
     */
    @Override
    public void setData(List<Notification2> items) {
        showList(items);
    }

    @Override
    public String getTag() {
        return "NotificationAdapter";
    }


}
