package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.city.app.R;
import com.my.city.app.beans.RAIListing_Status;

import java.util.List;

/**
 * Check list of the report statuses in the filter dialog of the reported-issue listing. Tapping a row
 * toggles its selected flag; the dialog reads the flags when it is closed.
 */
public class RAI_ListingStatusAlertAdapter extends BaseAdapter {

    private final Context context;
    private final List<RAIListing_Status> items;

    public RAI_ListingStatusAlertAdapter(Context context, List<RAIListing_Status> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RAIListing_Status getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.muliple_option_row, parent, false);
        }
        final RAIListing_Status item = getItem(position);
        TextView name = convertView.findViewById(R.id.common_custom_textview);
        ImageView check = convertView.findViewById(R.id.img_select);
        name.setText(item.getStatusValue());
        check.setImageResource(R.drawable.rai_check_sign);
        check.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        convertView.setContentDescription(item.getStatusValue() + (item.isSelected() ? " selected" : " not selected"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
