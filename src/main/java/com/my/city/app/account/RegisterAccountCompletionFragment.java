/*
 * Shows the completion screen and sets the action bar title. Its one button, Done, sends the user
 * home through MainActivity.instance.
 */
package com.my.city.app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;

/**
 * Last page of account linking: tells the user the account is set up; Done goes home.
 */
public class RegisterAccountCompletionFragment extends BaseFragment {

    public RegisterAccountCompletionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_account_completion, container, false);
        v.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does nothing while MainActivity.instance is null.
                if (MainActivity.instance != null) {
                    MainActivity.instance.moveToHome();
                }
            }
        });
        // The title is set in onCreateView, so it is set again each time the view is rebuilt, for
        // example when Back returns to this page.
        MainActivity.actionbar_tv_title.setText("Account Linked");
        return v;
    }
}
