/*
 * Binds an Account to a row of the link-option layout and passes taps to the list's interaction
 * listener. onBindViewHolder picks the icon and text by account type and keeps the bound account.
 * onClick puts that account, the action "edit" and the holder's current adapter position into a
 * Bundle for the listener.
 */
package com.my.city.app.account.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * One linked account: type icon, account number (utility) and service address. A tap asks the
 * list to open the account's edit page (action "edit").
 */
public class UserAccountInfoViewHolder extends BaseViewHolder<Account> implements View.OnClickListener {

    private final View row;
    private final ImageView icon;
    private final TextView label;
    private Account data;
    /**
     * The position at bind time. onClick uses getAdapterPosition instead, because
     * UserAccountAdapter's removeItem and restoreItem can move rows after binding.
     */
    private int position;

    public UserAccountInfoViewHolder(View view) {
        super(view);
        row = view.findViewById(R.id.row);
        icon = view.findViewById(R.id.iv_accountTypeIcon);
        label = view.findViewById(R.id.tv_accountTypeLabel);
    }

    public static UserAccountInfoViewHolder getInstance(ViewGroup container, int viewType, FragmentActivity activity,
                                                        Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.lyt_link_account_option_row, container, false);
        UserAccountInfoViewHolder viewHolder = new UserAccountInfoViewHolder(view);
        viewHolder.setActivity(activity);
        viewHolder.setFragment(fragment);
        viewHolder.setViewAdapter(adapter);
        viewHolder.setViewType(viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, Account data) {
        try {
            this.data = data;
            this.position = position;
            // Any type other than waste, including a null type, is shown as a utility account.
            boolean isWaste = Account.WASTE_ACCOUNT.equalsIgnoreCase(data.getAccountType());
            icon.setImageResource(isWaste ? R.drawable.waste_removal_spot : R.drawable.utility_billing);
            String address = data.getFullAddress();
            if (isWaste) {
                label.setText(address);
            } else {
                // Example: number 1234 with address "1 Main St" shows "Account #1234" and "1 Main
                // St" on two lines. A blank address leaves only the first line.
                label.setText("Account #" + data.getAccountNumber() + (address.trim().length() > 0 ? "\n" + address : ""));
            }
            // The content description copies the visible text, so screen readers announce the same
            // label.
            row.setContentDescription(label.getText());
            row.setOnClickListener(this);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int currentPosition = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the row is being removed or laid out
            // again, and a tap in that window is ignored.
            if (getInteractionListener() != null && currentPosition != RecyclerView.NO_POSITION) {
                Bundle args = new Bundle();
                args.putString("action", "edit");
                // The account comes from the last bind, while the position is the live one.
                args.putSerializable("data", data);
                args.putInt("pos", currentPosition);
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), args);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
