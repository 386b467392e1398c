/*
 * Merges the transaction lists of every account the parent UtilityBillingMainFragment holds, sorts
 * them and shows them in a list built in code, with a centered message when there are none. The
 * receiver lives from onCreate to onDestroy, so broadcasts can arrive while there is no view, and
 * updateUI then returns early. Each redraw sets a new adapter over a fresh list instead of
 * updating the old one.
 */
package com.my.city.app.utilitybilling.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.Print;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * "History" tab of utility billing: the transactions (bills, payments, adjustments) of all the
 * user's accounts, newest first, as loaded with the account details by the parent
 * UtilityBillingMainFragment. It redraws when the parent reports a refresh or a finished load.
 */
public class UBHistoryFragment extends Fragment {

    /**
     * Locale.US keeps the month/day/year output in Western digits whatever the device locale is.
     * One instance is shared by all rows.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private ListView listView;
    private TextView emptyView;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so a broadcast can arrive while listView is still
        // null; updateUI checks for that.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateUI();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(UtilityBillingMainFragment.ACTION_REFRESH);
        filter.addAction(UtilityBillingMainFragment.ACTION_LOAD_STATUS_CHANGE);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requireContext throws when the fragment has no context. The try keeps that from escaping
        // onDestroy and logs the error instead.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        root.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(inflater.getContext());
        emptyView.setText("No transactions found.");
        emptyView.setGravity(Gravity.CENTER);
        root.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The list hides itself and shows this text whenever it has no adapter or an empty one.
        listView.setEmptyView(emptyView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateUI();
    }

    private void updateUI() {
        try {
            // Ignores calls that come before the view is created or after the fragment has lost
            // its context.
            if (listView == null || getContext() == null) {
                return;
            }
            final List<UBAccountTransaction> transactions = new ArrayList<>();
            // Under any other parent, the list stays empty and the empty message shows.
            if (getParentFragment() instanceof UtilityBillingMainFragment) {
                ArrayList<Account> accounts = ((UtilityBillingMainFragment) getParentFragment()).getAccounts();
                for (int i = 0; accounts != null && i < accounts.size(); i++) {
                    // Accounts whose transactions are not loaded are skipped rather than failing
                    // the merge.
                    if (accounts.get(i).getUbAccountTransactions() != null) {
                        transactions.addAll(accounts.get(i).getUbAccountTransactions());
                    }
                }
            }
            Collections.sort(transactions, new Comparator<UBAccountTransaction>() {
                @Override
                public int compare(UBAccountTransaction a, UBAccountTransaction b) {
                    // Transactions without a date sort after all dated ones: a null first date
                    // returns 1, a null second date returns -1, and two nulls are equal.
                    if (a.getTransactionDate() == null || b.getTransactionDate() == null) {
                        return a.getTransactionDate() == null ? (b.getTransactionDate() == null ? 0 : 1) : -1;
                    }
                    // The arguments are reversed for descending order, so a later date comes
                    // before an earlier one.
                    return b.getTransactionDate().compareTo(a.getTransactionDate());
                }
            });
            listView.setAdapter(new ArrayAdapter<UBAccountTransaction>(getContext(),
                    android.R.layout.simple_list_item_2, android.R.id.text1, transactions) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The base adapter inflates or reuses the two-line row and puts the item's
                    // toString() in text1. Both lines are overwritten below.
                    View row = super.getView(position, convertView, parent);
                    UBAccountTransaction transaction = getItem(position);
                    TextView text1 = row.findViewById(android.R.id.text1);
                    TextView text2 = row.findViewById(android.R.id.text2);
                    text1.setText(transaction.getTransactionType() + "  "
                            + Functions.formatAsCurrency(transaction.getTransactionAmount()));
                    // An undated transaction shows only the account part on its second line, led
                    // by two spaces.
                    String date = transaction.getTransactionDate() != null
                            ? dateFormat.format(transaction.getTransactionDate()) : "";
                    text2.setText(date + "  Account " + transaction.getAccountNumber());
                    return row;
                }
            });
        } catch (Exception e) {
            // Any failure while building the list is logged, and the previously set adapter stays
            // in place.
            Print.printMessage(e);
        }
    }
}
