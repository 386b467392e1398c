package com.my.city.app.utilitybilling.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.Constants;

/**
 * Horizontal row of the user's payment methods to pay autopay drafts with. The selected method is
 * outlined in the top bar colour. Taps are reported as ChoiceChipAdapter describes.
 */
public class PaymentMethodAdapter extends ChoiceChipAdapter<UBPaymentMethod> {

    public PaymentMethodAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected TextView createChip(ViewGroup parent) {
        TextView textView = new TextView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                dp(parent, 160), ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = dp(parent, 6);
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        int padding = dp(parent, 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setMinLines(2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return textView;
    }

    @Override
    protected void bindChip(TextView chip, UBPaymentMethod data) {
        chip.setText(data.getDisplayName());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(chip, 6));
        background.setColor(Color.WHITE);
        if (data.isSelected()) {
            background.setStroke(dp(chip, 2), Constants.topBar_Color);
        } else {
            background.setStroke(dp(chip, 1), Color.LTGRAY);
        }
        chip.setBackground(background);
        chip.setContentDescription(data.getDisplayName() + (data.isSelected() ? ", selected" : ""));
    }

    @Override
    protected boolean isSelected(UBPaymentMethod item) {
        return item.isSelected();
    }

    @Override
    public String getTag() {
        return "PaymentMethodAdapter";
    }
}
