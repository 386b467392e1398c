/*
 * Shows the account passed in the "account" argument and lets the user continue to notification
 * preferences or go home. onViewCreated reads the argument and fills the number and address
 * fields, and onClick sends each of the two buttons to its path. Continue gives the same Account
 * object, with its type filled in when blank, to a NotificationPreferencesFragment. That fragment
 * replaces content_frame and the change is put on the back stack.
 */
package com.my.city.app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Account;

/**
 * Shown after an existing utility account was found and linked (argument "account"): its number
 * and service address. Continue sets up the account's notification preferences; Skip goes home.
 */
public class AccountFoundFragment extends BaseFragment implements View.OnClickListener {

    private Account account;

    public AccountFoundFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_found, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is null when the fragment was created without a bundle, and the "account"
        // entry may also be absent, so either case leaves account null here.
        account = getArguments() != null ? (Account) getArguments().getSerializable("account") : null;
        // A blank Account stands in for a missing one, so the setText calls below and the Continue
        // path always have an object to work on.
        if (account == null) {
            account = new Account();
        }
        ((TextView) view.findViewById(R.id.tv_accountNummber)).setText(account.getAccountNumber());
        ((TextView) view.findViewById(R.id.tv_serviceAddressLine)).setText(account.getServiceAddress());
        ((TextView) view.findViewById(R.id.tv_serviceAddressCity)).setText(account.getServiceAddressCity() + " "
                + account.getServiceAddressState() + " " + account.getServiceAddressZip());
        view.findViewById(R.id.btn_continue).setOnClickListener(this);
        view.findViewById(R.id.tv_skip).setOnClickListener(this);
        MainActivity.actionbar_tv_title.setText("Account Found");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            openNotificationPreferences();
        } else if (v.getId() == R.id.tv_skip && MainActivity.instance != null) {
            MainActivity.instance.moveToHome();
        }
    }

    private void openNotificationPreferences() {
        try {
            // An account with a null or empty type is sent on as a utility billing account. A type
            // that is already set is kept. This changes the field itself, so a second Continue
            // sees the filled-in type.
            if (account.getAccountType() == null || account.getAccountType().length() == 0) {
                account.setAccountType(Account.UB_ACCOUNT);
            }
            NotificationPreferencesFragment fragment = new NotificationPreferencesFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            // Because the replace is on the back stack, Back returns from the preferences page to
            // this one.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
