package com.my.city.app.utilitybilling.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.beans.PaymentDate;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of the days of the month an autopay draft can be taken on. The selected day is
 * highlighted in the top bar colour. A tap reports the day under "data", its new selection state
 * under "isSelected" (tapping the selected day unselects it) and its position under "position".
 */
public class PaymentSelectionDateAdapter extends ViewAdapter<PaymentDate> {

    public PaymentSelectionDateAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * Keeps the caller's list itself, since the fragment flags the selected day on its own items.
     */
    @Override
    public void setData(List<PaymentDate> items) {
        data = items != null ? items : new ArrayList<PaymentDate>();
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DayViewHolder holder = new DayViewHolder(createDayView(parent));
        holder.setActivity(getActivity());
        holder.setFragment(getFragment());
        holder.setViewAdapter(this);
        holder.setViewType(viewType);
        return holder;
    }

    private static TextView createDayView(ViewGroup parent) {
        TextView textView = new TextView(parent.getContext());
        int size = dp(parent, 44);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = dp(parent, 4);
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }

    private static int dp(View view, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }

    @Override
    public String getTag() {
        return "PaymentSelectionDateAdapter";
    }

    private static class DayViewHolder extends BaseViewHolder<PaymentDate> implements View.OnClickListener {

        private final TextView mDay;
        private PaymentDate data;

        DayViewHolder(TextView view) {
            super(view);
            mDay = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, PaymentDate data) {
            try {
                this.data = data;
                mDay.setText(String.valueOf(data.getDayNumber()));
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.OVAL);
                if (data.isSelected()) {
                    background.setColor(Constants.topBar_Color);
                    mDay.setTextColor(Color.WHITE);
                } else {
                    background.setColor(Color.rgb(235, 235, 235));
                    mDay.setTextColor(Color.DKGRAY);
                }
                mDay.setBackground(background);
                mDay.setContentDescription("Day " + data.getDayNumber() + (data.isSelected() ? ", selected" : ""));
            } catch (Exception e) {
                Print.log(e);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                if (data == null || getInteractionListener() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", data);
                bundle.putBoolean("isSelected", !data.isSelected());
                bundle.putInt("position", getBindingAdapterPosition());
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
            } catch (Exception e) {
                Print.log(e);
            }
        }
    }
}
