/*
 * Binds a list of type names to tappable tab buttons that filter notifications. The adapter holds
 * only the selected index. Each view holder records the position it was last bound to and, on a
 * tap, passes that position to the base adapter's interaction listener in a Bundle.
 */
package com.my.city.app.notification.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * Horizontal row of notification type filters. The selected type is highlighted; a tap reports
 * the row position under "pos" and the screen then sets the new selection.
 */
public class NotificationTypeAdapter extends ViewAdapter<String> {

    /**
     * Starts at -1, so no row is highlighted until the screen sets a selection.
     */
    private int selectedPosition = -1;

    public NotificationTypeAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * -1 selects nothing.
     */
    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; rows change their colour when they are bound again.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_button, parent, false);
        return attach(new TypeViewHolder(view), viewType);
    }

    @Override
    public String getTag() {
        return "NotificationTypeAdapter";
    }

    private class TypeViewHolder extends BaseViewHolder<String> implements View.OnClickListener {

        private final TextView name;
        private int position;

        TypeViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_tab_button);
            view.setOnClickListener(this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, String type) {
            // Kept for onClick, because a recycled holder is rebound to a new position and the
            // click must report the current one.
            this.position = position;
            name.setText(type);
            boolean selected = position == selectedPosition;
            itemView.setBackgroundColor(selected
                    ? ContextCompat.getColor(itemView.getContext(), R.color.ub_notification_type_selected)
                    : Color.TRANSPARENT);
            itemView.setSelected(selected);
            // The state is also spoken by accessibility services, because the highlight is shown
            // by colour alone.
            itemView.setContentDescription(type + (selected ? " selected" : ""));
        }

        @Override
        public void onClick(View v) {
            try {
                // A tap with no listener attached does nothing.
                if (getInteractionListener() != null) {
                    Bundle args = new Bundle();
                    args.putInt("pos", position);
                    getInteractionListener().onInteraction(NotificationTypeAdapter.this, args);
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }
}
