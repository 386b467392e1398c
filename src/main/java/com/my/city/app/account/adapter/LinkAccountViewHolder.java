/*
 * Row in a RecyclerView list that offers to link one account type. Binding shows "Link " plus the
 * lowercased type name, with a waste or utility icon. Tapping the row toggles a selection outline
 * on the card and reports the account and its new selection state through the interaction
 * listener. getInstance inflates the row and wires in the activity, fragment, adapter and view
 * type before any bind.
 */
package com.my.city.app.account.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

public class LinkAccountViewHolder extends BaseViewHolder<Account> implements
        View.OnClickListener {


    private final ImageView mIcon;

    private final TextView mTitle;

    private final View mRow;
    /**
     * The account from the latest bind; the click handler sends this one, so a recycled holder
     * reports its current item.
     */
    private Account data;


    public LinkAccountViewHolder(View view) {
        super(view);
        mIcon = view.findViewById(R.id.iv_accountTypeIcon);
        mTitle = view.findViewById(R.id.tv_accountTypeLabel);


        mRow = view.findViewById(R.id.row);
    }


    /**
     * Factory: inflates the option row, stores the activity, fragment, adapter and view type, and
     * the adapter is later cast to ViewAdapter when a click is reported.
     */
    public static LinkAccountViewHolder getInstance(ViewGroup container, int viewType, FragmentActivity activity,
                                             Fragment fragment, RecyclerView.Adapter<BaseViewHolder> linkAccountDialogFragment) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.lyt_link_account_option_row, container, false);

        LinkAccountViewHolder viewHolder = new LinkAccountViewHolder(view);
        viewHolder.setActivity(activity);
        viewHolder.setFragment(fragment);
        viewHolder.setViewAdapter(linkAccountDialogFragment);
        viewHolder.setViewType(viewType);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, Account data) {
        try {
            this.data = data;
            // The listener is set again on every bind; it reads the data field, so it never needs
            // to capture the account.
            mRow.setOnClickListener(this);

            // For example, a type name of "Utility Billing" gives "Link utility billing".
            String name = "Link " + data.getAccountTypeName().toLowerCase();


            mTitle.setText(name);
            // Only type "WA", in any letter case, gets the waste icon; every other type gets the
            // utility billing icon.
            if (data.getAccountType().equalsIgnoreCase("WA")) {
                mIcon.setImageResource(R.drawable.waste_removal_spot);
            } else {
                mIcon.setImageResource(R.drawable.utility_billing);
            }


            setAccessibilityText();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setAccessibilityText() {
        try {
            // The content description copies the visible title, so accessibility services announce
            // the same label.
            mRow.setContentDescription(mTitle.getText());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.row) {
                // With no interaction listener, a tap does nothing at all, not even the outline
                // change.
                if (getInteractionListener() != null) {
                    boolean isSelected = false;
                    // The row view is cast to MaterialCardView; a ClassCastException would be
                    // caught and printed below.
                    MaterialCardView cardView = (MaterialCardView) view;
                    int strokeColor = ContextCompat.getColor(getContext(), R.color.primary);
                    int unStrokeColor = ContextCompat.getColor(getContext(), R.color.light_grey);
                    // Selection is stored only in the card's stroke colour. Any colour other than
                    // primary means the card is selected now (primary colour, 2dp stroke); primary
                    // means it is deselected (width 0, light grey). So taps alternate between
                    // selected and unselected.
                    if (cardView.getStrokeColor() != strokeColor) {
                        cardView.setStrokeColor(strokeColor);
                        cardView.setStrokeWidth(DisplayHelper.convertDpToPx(getContext(), 2.0F));
                        isSelected = true;
                    } else {
                        cardView.setStrokeWidth(0);
                        cardView.setStrokeColor(unStrokeColor);
                    }
                    // The listener gets the bound account under "data" and the new state under
                    // "isSelected".
                    Bundle args = new Bundle();
                    args.putSerializable("data", data);
                    args.putBoolean("isSelected", isSelected);

                    getInteractionListener().onInteraction((ViewAdapter) this.getViewAdapter(), args);
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
