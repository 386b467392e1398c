package com.my.city.app.adapter;

import android.content.Context;

import com.my.city.app.beans.RaiCategory;

import java.util.List;

/**
 * Check list of the issue types in the filter dialog of the reported-issue listing. Tapping a row
 * toggles its selected flag; the dialog reads the flags when it is closed.
 */
public class RAI_ListingIssueTypeAlertAdapter extends CheckListAlertAdapter<RaiCategory> {

    public RAI_ListingIssueTypeAlertAdapter(Context context, List<RaiCategory> items) {
        super(context, items);
    }

    @Override
    protected String getLabel(RaiCategory item) {
        return item.getRai_cat_name();
    }

    @Override
    protected boolean isSelected(RaiCategory item) {
        return item.isSelected();
    }

    @Override
    protected void setSelected(RaiCategory item, boolean selected) {
        item.setSelected(selected);
    }
}
