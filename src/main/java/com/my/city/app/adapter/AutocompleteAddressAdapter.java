/*
 * Feeds a caller-owned list of GeoResult suggestions to an address field's drop-down, one
 * formatted line per row. Its Filter ignores the typed text, returns the whole list and then
 * notifies the adapter so the rows are drawn again. The list changes only when the caller edits
 * it. Picking a row turns the GeoResult into the same formatted line through
 * convertResultToString.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.my.city.app.geocoder.GeoResult;

import java.util.List;

/**
 * Drop-down rows for the address field of the location screens. The caller owns the list and
 * fills it with geocoder suggestions, so the filter keeps every entry and only asks the field to
 * show the list again.
 */
public class AutocompleteAddressAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    /**
     * The caller's list itself, not a copy. Changes the caller makes show after the next notify.
     */
    private final List<GeoResult> addresses;

    public AutocompleteAddressAdapter(Context context, List<GeoResult> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the views never call getItem on it.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public GeoResult getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as it is, and only its text is replaced.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getAddressLine(getItem(position)));
        return convertView;
    }

    /**
     * "street, city, state zip", leaving out the parts that are empty.
     */
    private static String getAddressLine(GeoResult result) {
        StringBuilder line = new StringBuilder();
        append(line, result.getStreetLine(), "");
        append(line, result.getCityLine(), ", ");
        append(line, result.getStateLine(), ", ");
        // Example: "1 Main St", "Springfield", "IL" and "62701" give "1 Main St, Springfield, IL
        // 62701". Without the street the line is "Springfield, IL 62701", because the first part
        // appended gets no separator.
        append(line, result.getPostalCode(), " ");
        return line.toString();
    }

    private static void append(StringBuilder line, String part, String separator) {
        if (part != null && part.trim().length() > 0) {
            if (line.length() > 0) {
                line.append(separator);
            }
            line.append(part.trim());
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs on a worker thread and reads the live list without copying it.
                results.count = getCount();
                results.values = addresses;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Values that are not GeoResults become an empty string.
                return resultValue instanceof GeoResult ? getAddressLine((GeoResult) resultValue) : "";
            }
        };
    }
}
