package com.my.city.app.utilitybilling.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.beans.PaymentDate;
import com.my.city.app.utils.Constants;

/**
 * Horizontal row of the days of the month an autopay draft can be taken on. The selected day is
 * highlighted in the top bar colour. Taps are reported as ChoiceChipAdapter describes.
 */
public class PaymentSelectionDateAdapter extends ChoiceChipAdapter<PaymentDate> {

    public PaymentSelectionDateAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected TextView createChip(ViewGroup parent) {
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

    @Override
    protected void bindChip(TextView chip, PaymentDate data) {
        chip.setText(String.valueOf(data.getDayNumber()));
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        if (data.isSelected()) {
            background.setColor(Constants.topBar_Color);
            chip.setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.rgb(235, 235, 235));
            chip.setTextColor(Color.DKGRAY);
        }
        chip.setBackground(background);
        chip.setContentDescription("Day " + data.getDayNumber() + (data.isSelected() ? ", selected" : ""));
    }

    @Override
    protected boolean isSelected(PaymentDate item) {
        return item.isSelected();
    }

    @Override
    public String getTag() {
        return "PaymentSelectionDateAdapter";
    }
}
