package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.city.app.R;

import java.util.List;

/**
 * Check list for the filter dialogs of the reported-issue listing. Tapping a row toggles its item's
 * selected flag; the dialog reads the flags when it is closed. Subclasses say how an item shows its
 * label and keeps its selected flag.
 */
public abstract class CheckListAlertAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;

    protected CheckListAlertAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** Text shown for the item. */
    protected abstract String getLabel(T item);

    /**
     * Read on every bind and on every tap. The row's check mark and its spoken state both follow
     * this flag.
     */
    protected abstract boolean isSelected(T item);

    protected abstract void setSelected(T item, boolean selected);

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem is never asked for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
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
        final T item = getItem(position);
        final boolean selected = isSelected(item);
        TextView name = convertView.findViewById(R.id.common_custom_textview);
        ImageView check = convertView.findViewById(R.id.img_select);
        name.setText(getLabel(item));
        // The image is set on every bind because rows are recycled. Only visibility shows the
        // state, and INVISIBLE keeps the label in the same place.
        check.setImageResource(R.drawable.rai_check_sign);
        check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        convertView.setContentDescription(getLabel(item) + (selected ? " selected" : " not selected"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again at tap time, not taken from the bound value, so two quick
                // taps before a redraw still toggle twice.
                setSelected(item, !isSelected(item));
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
