/*
 * Binds each account in the given list to a two-line system row: the account number on the first
 * line, and the pending activity formatted as currency on the second. The list is stored as passed
 * rather than copied. Changes made to it later show only after the adapter is notified.
 */
package com.my.city.app.utilitybilling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.AccountFinancial;
import com.my.city.app.utils.Functions;

import java.util.List;

/**
 * Read-only list on the payment page of the accounts that have pending activity: account number
 * and the pending amount.
 */
public class UBPendingActivityRecyclerViewAdapter extends RecyclerView.Adapter<UBPendingActivityRecyclerViewAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<Account> accounts;

    public UBPendingActivityRecyclerViewAdapter(Context context, List<Account> accounts) {
        this.inflater = LayoutInflater.from(context);
        this.accounts = accounts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            Account account = accounts.get(position);
            holder.account.setText(account.getAccountNumber());
            AccountFinancial financial = account.getAccountFinancial();
            // An account without financial data still gets a row, with an empty amount line, so
            // there is always one row per account.
            holder.amount.setText(financial != null ? Functions.formatAsCurrency(financial.getPendingActivity()) : "");
        } catch (Exception e) {
            // A failure while binding a row is logged instead of thrown, so one bad account does
            // not stop the list from drawing.
            Print.log(e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return accounts != null ? accounts.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView account, amount;

        ViewHolder(View itemView) {
            super(itemView);
            account = itemView.findViewById(android.R.id.text1);
            amount = itemView.findViewById(android.R.id.text2);
        }
    }
}
