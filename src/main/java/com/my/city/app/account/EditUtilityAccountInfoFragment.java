/*
 * Displays one linked account and offers two actions: open its notification preferences for
 * editing, or, after a confirmation, unlink it through RemoveUserAccountAPIController.
 * onViewCreated reads the account and its list position from the arguments and keeps them in
 * fields, so the click handlers and the asynchronous removal callback can use them later. When a
 * removal succeeds, the callback set through setCallback is given the position first, and then the
 * page is popped off the back stack. Failures only show a toast and leave the page open.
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
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.RemoveUserAccountAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.Callback;

/**
 * One linked utility account (argument "account"): number and service address, a link to its
 * notification preferences and, when doesShowDeleteButton is set, a button that unlinks it.
 * After a removal the callback gets the list position (argument "pos") and the page closes.
 */
public class EditUtilityAccountInfoFragment extends BaseFragment implements View.OnClickListener {

    private Account account;
    private int position;
    /**
     * Optional. When it is unset, a removal still succeeds and closes the page, but no list is
     * told about it.
     */
    private Callback<Integer> callback;

    public EditUtilityAccountInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Told the list position once the account has been removed.
     */
    public void setCallback(Callback<Integer> callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_utility_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty Bundle stands in for missing arguments, so every read below falls back to its
        // default: a blank account, position 0 and a hidden delete button.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        account = (Account) args.getSerializable("account");
        if (account == null) {
            account = new Account();
        }
        // A caller that leaves out "pos" makes a successful removal report position 0.
        position = args.getInt("pos", 0);

        ((TextView) view.findViewById(R.id.tv_accountNummber)).setText(account.getAccountNumber());
        ((TextView) view.findViewById(R.id.tv_serviceAddressLine)).setText(account.getServiceAddress());
        ((TextView) view.findViewById(R.id.tv_serviceAddressCity)).setText(account.getServiceAddressCity() + " "
                + account.getServiceAddressState() + " " + account.getServiceAddressZip());
        view.findViewById(R.id.btn_edit_notification).setOnClickListener(this);
        View deleteButton = view.findViewById(R.id.btn_delete_ac);
        // The button shows only when the caller asks for it. The listener is attached either way,
        // but a GONE view takes no clicks.
        deleteButton.setVisibility(args.getBoolean("doesShowDeleteButton", false) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(this);
        MainActivity.actionbar_tv_title.setText("Utility Account");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_edit_notification) {
            openNotificationPreferences();
        } else if (v.getId() == R.id.btn_delete_ac) {
            // Removal starts only from onConfirm. Cancelling the dialog changes nothing.
            showConfirmationDialog(getString(R.string.remove_ub_ac_confirm_msg), new OnConfirmationListener() {
                @Override
                public void onConfirm() {
                    removeAccount();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void openNotificationPreferences() {
        try {
            NotificationPreferencesFragment fragment = new NotificationPreferencesFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);
            // The "action" value marks this as the edit path. AccountFoundFragment opens the same
            // page with only the account and no action.
            bundle.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void removeAccount() {
        RemoveUserAccountAPIController controller = RemoveUserAccountAPIController.getController(getContext());
        // The account number is the only data sent. The callback is attached before
        // startWebService, so pre and the result hooks are in place when the request runs.
        controller.postData(account.getAccountNumber());
        controller.setWebControllerCallback(new WebControllerCallback<String>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(String message) {
                dismissProgressDialog();
                showToast(message);
                if (callback != null) {
                    // This is the position read when the page opened, not a live adapter position,
                    // so it matches the list only if the list has not changed since then.
                    callback.reply(position);
                }
                // getActivity() is null if the fragment was detached while the request ran, and
                // the pop is then skipped.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgressDialog();
                showToast(message);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong));
            }
        });
        controller.startWebService();
    }
}
