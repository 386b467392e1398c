package com.my.city.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * ListView adapter for a list split into sections. Each section may start with a header row,
 * followed by its rows. Subclasses describe the sections; this class maps flat list positions to
 * (section, row) pairs. Set it as the list's OnItemClickListener to get onRowItemClick calls.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Row index reported for a section header.
     */
    private static final int HEADER = -1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public Object getSectionHeaderItem(int section) {
        return null;
    }

    /**
     * Number of header view types; header types come after the row type.
     */
    public int getSectionHeaderViewTypeCount() {
        // Must cover every value getSectionHeaderItemViewType returns, which must lie in
        // 0..count-1.
        return 1;
    }

    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    /**
     * Called when a row (not a header) is tapped.
     */
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    @Override
    public final int getCount() {
        // Recounted on every call as the sum of rows plus one per section with a header. Sections
        // of 2 and 3 rows, both with headers, give 7.
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += numberOfRows(section);
            if (hasSectionHeaderView(section)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int[] place = locate(position);
        if (place[1] == HEADER) {
            return getSectionHeaderItem(place[0]);
        }
        return getRowItem(place[0], place[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        if (place[1] == HEADER) {
            return getSectionHeaderView(place[0], convertView, parent);
        }
        return getRowView(place[0], place[1], convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        // Type 0 is the row type, and header types are shifted up by one.
        return 1 + getSectionHeaderViewTypeCount();
    }

    @Override
    public final int getItemViewType(int position) {
        int[] place = locate(position);
        if (place[1] == HEADER) {
            return 1 + getSectionHeaderItemViewType(place[0]);
        }
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled, so the list gives them no tap or selection.
        return locate(position)[1] != HEADER;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] place = locate(position);
        // Header taps are dropped here as well.
        if (place[1] != HEADER) {
            onRowItemClick(parent, view, place[0], place[1], id);
        }
    }

    /**
     * Returns {section, row} for a flat position; row is HEADER for a section header.
     */
    private int[] locate(int position) {
        // Each header takes one position before its rows. For the 2 + 3 example: 0 is header 0,
        // 1-2 are rows 0-1, 3 is header 1, and 4-6 are rows 0-2. Every call walks the sections
        // from the start.
        int start = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            if (hasSectionHeaderView(section)) {
                if (position == start) {
                    return new int[]{section, HEADER};
                }
                start++;
            }
            int rows = numberOfRows(section);
            if (position < start + rows) {
                return new int[]{section, position - start};
            }
            start += rows;
        }
        // Reached for positions at or past getCount.
        throw new IndexOutOfBoundsException("No row at position " + position);
    }
}
