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
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of the user's payment methods to pay autopay drafts with. The selected method is
 * outlined in the top bar colour. A tap reports the method under "data", its new selection state
 * under "isSelected" (tapping the selected one unselects it) and its position under "position".
 */
public class PaymentMethodAdapter extends ViewAdapter<UBPaymentMethod> {

    public PaymentMethodAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * Keeps the caller's list itself, since the fragment flags the selected method on its own
     * items.
     */
    @Override
    public void setData(List<UBPaymentMethod> items) {
        data = items != null ? items : new ArrayList<UBPaymentMethod>();
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MethodViewHolder holder = new MethodViewHolder(createMethodView(parent));
        holder.setActivity(getActivity());
        holder.setFragment(getFragment());
        holder.setViewAdapter(this);
        holder.setViewType(viewType);
        return holder;
    }

    private static TextView createMethodView(ViewGroup parent) {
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

    private static int dp(View view, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }

    @Override
    public String getTag() {
        return "PaymentMethodAdapter";
    }

    private static class MethodViewHolder extends BaseViewHolder<UBPaymentMethod> implements View.OnClickListener {

        private final TextView mName;
        private UBPaymentMethod data;

        MethodViewHolder(TextView view) {
            super(view);
            mName = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, UBPaymentMethod data) {
            try {
                this.data = data;
                mName.setText(data.getDisplayName());
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(dp(mName, 6));
                background.setColor(Color.WHITE);
                if (data.isSelected()) {
                    background.setStroke(dp(mName, 2), Constants.topBar_Color);
                } else {
                    background.setStroke(dp(mName, 1), Color.LTGRAY);
                }
                mName.setBackground(background);
                mName.setContentDescription(data.getDisplayName() + (data.isSelected() ? ", selected" : ""));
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
