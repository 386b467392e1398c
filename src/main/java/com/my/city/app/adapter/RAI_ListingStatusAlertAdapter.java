package com.my.city.app.adapter;

import android.content.Context;

import com.my.city.app.beans.RAIListing_Status;

import java.util.List;

/**
 * Check list of the report statuses in the filter dialog of the reported-issue listing. Tapping a row
 * toggles its selected flag; the dialog reads the flags when it is closed.
 */
public class RAI_ListingStatusAlertAdapter extends CheckListAlertAdapter<RAIListing_Status> {

    public RAI_ListingStatusAlertAdapter(Context context, List<RAIListing_Status> items) {
        super(context, items);
    }

    @Override
    protected String getLabel(RAIListing_Status item) {
        return item.getStatusValue();
    }

    @Override
    protected boolean isSelected(RAIListing_Status item) {
        return item.isSelected();
    }

    @Override
    protected void setSelected(RAIListing_Status item, boolean selected) {
        item.setSelected(selected);
    }
}
