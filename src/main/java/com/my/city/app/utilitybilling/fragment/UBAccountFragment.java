/*
 * Shows a utility-billing account list under a header with the combined balance, and sends taps on
 * each row to payment, autopay, service-request, PDF or retry actions. Accounts come from the
 * parent fragment, which is cast to UtilityBillingMainFragment both to read the list and to reload
 * accounts. A local-broadcast receiver re-reads that list whenever a load status, service-request
 * flag or PDF changes, and recalculates the header total. Autopay first fetches and caches payment
 * methods, then fetches the account's autopay info before opening the enrollment screen; that
 * screen's result returns by broadcast with the row position. Receivers live from onCreate to
 * onDestroy, while views are bound in onViewCreated.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAutoPayInfoAPIController;
import com.my.city.app.apicontroller.GetPaymentMethodsAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.Account.LoadStatus;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.adapter.UBAccountAdapter;
import com.my.city.app.utilitybilling.model.UBAutoPay;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UBAccountFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    /**
     * The parent's account list, replaced by reference in loadData and in the status receiver;
     * adapter row indexes and broadcast positions both index into it.
     */
    private ArrayList<Account> accountArrayList = new ArrayList<>();
    /**
     * Cached payment methods; while the list is empty, the autopay action fetches them from the
     * server, and after a successful fetch it reuses them.
     */
    private ArrayList<UBPaymentMethod> paymentMethods = new ArrayList<>();
    /**
     * US-dollar formatter used only in the prompt for a zero or negative balance; the header total
     * uses Functions.formatAsCurrency instead.
     */
    private NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);

    private TextView tv_currentBalance;
    private TextView tv_currentBalanceValue;
    private ProgressBar currentBalanceProgressBar;
    private RecyclerView accountsInfoListView;
    private UBAccountAdapter mUBAccountAdapter;
    /**
     * Sum of all account balances, reset to 0.0 at the start of each recalculation.
     */
    private double currentBalance = 0.0;

    /**
     * Every use casts this to UtilityBillingMainFragment, to get the accounts, reload them, or
     * reload one account.
     */
    private final BaseFragment parentFragment;
    private TextView btn_viewPayment;

    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverAutoPay;

    public UBAccountFragment() {
        parentFragment = null;
    }

    public UBAccountFragment(BaseFragment parent) {
        this.parentFragment = parent;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered here rather than with the view, so broadcasts can arrive before
        // onViewCreated; the handlers null-check the adapter and catch any exception.
        registerBroadcastReceiver();
        registerBroadcastForAutoPayInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
        unRegisterBroadcastForAutoPayInfo();
    }

    /**
     * Counterpart of registerBroadcastReceiver, called from onDestroy; any failure is only logged.
     */
    private void unregisterBroadcastReceiver() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOAD_STATUS_CHANGE");
        intentFilter.addAction("ACTION_SERVICE_REQUEST");
        intentFilter.addAction("ACTION_PDF_LOADED");
        // Each broadcast first re-reads the accounts from the parent, so indexes found below refer
        // to the parent's current list; an empty list ends handling.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                try {
                    final String action = intent.getAction();
                    if (action == null) return;
                    accountArrayList = ((UtilityBillingMainFragment) parentFragment).getAccounts();
                    if (accountArrayList != null && accountArrayList.size() == 0) {
                        return;
                    }
                    // The changed account is found by account number through getAccountIndex, and
                    // the header total is recalculated even when no row matches.
                    if (action.equalsIgnoreCase("ACTION_LOAD_STATUS_CHANGE")) {
                        final Account account = (Account) intent.getSerializableExtra("account");
                        final int index = getAccountIndex(account);
                        calculateCurrentBalance(accountArrayList);
                        if (mUBAccountAdapter != null && index != -1) {
                            mUBAccountAdapter.notifyItemChanged(index);
                            mUBAccountAdapter.notifyDataSetChanged();
                        }
                    } else if (action.equalsIgnoreCase("ACTION_SERVICE_REQUEST")) {
                        // The flag from the broadcast is applied to every account, not only one,
                        // so the whole list is redrawn.
                        final boolean hasServiceRequests = intent.getBooleanExtra("hasServiceRequest", false);
                        for (Account account : accountArrayList) {
                            account.setHasServiceRequests(hasServiceRequests);
                        }
                        if (mUBAccountAdapter != null) {
                            mUBAccountAdapter.notifyDataSetChanged();
                        }
                    } else if (action.equalsIgnoreCase("ACTION_PDF_LOADED")) {
                        final Account account = (Account) intent.getSerializableExtra("account");
                        final int index = getAccountIndex(account);
                        if (mUBAccountAdapter != null && index != -1) {
                            mUBAccountAdapter.notifyItemChanged(index);
                        }
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ubaccount, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initUI binds the views that initDrawable, loadData (through
        // calculateCurrentBalance) and setAccountsAdapter then use.
        initUI(view);
        initDrawable();
        loadData();
        setAccountsAdapter();
    }

    /**
     * One adapter is kept across view recreations; if the RecyclerView already has an adapter it
     * is only refreshed, otherwise it is attached. A null account list leaves the list without an
     * adapter.
     */
    private void setAccountsAdapter() {
        try {
            if (accountArrayList != null) {
                if (mUBAccountAdapter == null) mUBAccountAdapter = new UBAccountAdapter(getActivity(), this);
                mUBAccountAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                    @Override
                    public void onInteraction(ViewAdapter baseAdapter, Bundle data) {
                        try {
                            handleListItemClick(baseAdapter, data);
                        } catch (Exception e) {
                            Print.printMessage(e);
                        }
                    }
                });
                mUBAccountAdapter.setData(accountArrayList);
                if (accountsInfoListView.getAdapter() != null) {
                    mUBAccountAdapter.notifyDataSetChanged();
                } else accountsInfoListView.setAdapter(mUBAccountAdapter);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void handleListItemClick(ViewAdapter baseAdapter, Bundle data) {
        try {
            // The adapter's bundle carries the account under "data", the action name under
            // "action" and the row position under "index"; unknown actions are ignored.
            final Account account = (Account) data.getSerializable("data");
            final String action = data.getString("action");
            final int position = data.getInt("index");
            if (action.equalsIgnoreCase("more_action")) {
                openServiceRequestsPage(account);
            } else if (action.equalsIgnoreCase("open_pdf")) {
                openPdf(account);
            } else if (action.equalsIgnoreCase("pay_now")) {
                processQuickPayment(account);
            } else if (action.equalsIgnoreCase("open_autopay")) {
                getPaymentMethods(account, position);
            } else if (action.equalsIgnoreCase("retry_loading")) {
                retryLoadingAccountDetail(account, position);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    private void loadData() {
        accountArrayList = ((UtilityBillingMainFragment) parentFragment).getAccounts();
        calculateCurrentBalance(accountArrayList);
    }

    /**
     * Works in two passes. If any account is still LOADING, the spinner is shown, the total and
     * pay-all button are hidden, and the method returns before summing. Otherwise it sums the
     * balances of accounts that have financial data, and the first account without financials
     * whose status is LOADED_FAIL stops the sum and hides the total. Example: balances 12.50 and
     * 30.00, both loaded, show 42.50; if a third account failed, no total is shown.
     */
    private void calculateCurrentBalance(final ArrayList<Account> accountArrayList) {
        try {
            for (int i = 0; i < accountArrayList.size(); i++) {
                if (accountArrayList.get(i).getLoadStatus() == LoadStatus.LOADING) {
                    tv_currentBalanceValue.setVisibility(View.INVISIBLE);
                    currentBalanceProgressBar.setVisibility(View.VISIBLE);
                    btn_viewPayment.setVisibility(View.GONE);
                    return;
                }
            }
            LoadStatus loadStatus = LoadStatus.LOADED_SUCCESS;
            currentBalance = 0.0;
            for (int i = 0; i < accountArrayList.size(); i++) {
                if (accountArrayList.get(i).getAccountFinancial() != null) {
                    currentBalance += accountArrayList.get(i).getAccountFinancial().getBalance();
                } else if (accountArrayList.get(i).getLoadStatus() == LoadStatus.LOADED_FAIL) {
                    loadStatus = LoadStatus.LOADED_FAIL;
                    break;
                }
            }
            if (loadStatus == LoadStatus.LOADED_SUCCESS) {
                tv_currentBalanceValue.setVisibility(View.VISIBLE);
                tv_currentBalanceValue.setText(Functions.formatAsCurrency(currentBalance));
                currentBalanceProgressBar.setVisibility(View.GONE);
                // The pay-all button appears only when the site setting allows both online
                // payments and several accounts per transaction; otherwise it keeps whatever
                // visibility it already had.
                IncodeSiteSetting incodeSiteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
                if (incodeSiteSetting != null && incodeSiteSetting.isAllowOnlinePayments() && incodeSiteSetting.isAllowMultipleAccountsPerTransaction()) {
                    btn_viewPayment.setVisibility(View.VISIBLE);
                    btn_viewPayment.setOnClickListener(this);
                }
            } else {
                tv_currentBalanceValue.setVisibility(View.INVISIBLE);
                currentBalanceProgressBar.setVisibility(View.GONE);
                btn_viewPayment.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initDrawable() {
        if (btn_viewPayment != null) {
            // The cast requires the button's background in the layout to be a GradientDrawable; it
            // is tinted with the top-bar colour.
            GradientDrawable gd = (GradientDrawable) btn_viewPayment.getBackground();
            gd.setColor(Constants.topBar_Color);
            btn_viewPayment.setTextColor(Constants.font_color);
        }
    }

    private void initUI(final View view) {
        refreshLayout = view.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(this);
        final LinearLayout ll_accountLayoutHeader = view.findViewById(R.id.ll_accountLayoutHeader);
        ll_accountLayoutHeader.setBackgroundColor(Constants.topBar_Color);
        tv_currentBalance = view.findViewById(R.id.tv_currentBalance);
        tv_currentBalanceValue = view.findViewById(R.id.tv_currentBalanceValue);
        currentBalanceProgressBar = view.findViewById(R.id.currentBalanceProgressBar);
        accountsInfoListView = view.findViewById(R.id.accountsInfoListView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        accountsInfoListView.setLayoutManager(layoutManager);
        tv_currentBalance.setTextColor(Color.WHITE);
        tv_currentBalanceValue.setTextColor(Color.WHITE);
        btn_viewPayment = view.findViewById(R.id.btn_viewPayment);
        // The pay-all button starts hidden until calculateCurrentBalance finds every account
        // loaded.
        btn_viewPayment.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        try {
            // The swipe spinner is cleared at once, and reloading is left to the parent fragment.
            refreshLayout.setRefreshing(false);
            ((UtilityBillingMainFragment) parentFragment).loadAccount();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The whole list goes under the "account" key even for a single account, and the back-stack
     * entry is named so it can be found by that tag.
     */
    private void openPaymentPage(final ArrayList<Account> accountList) {
        UtilityBillingPaymentFragment fragment = new UtilityBillingPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("account", accountList);
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "UtilityBillingPaymentFragment").addToBackStack("UtilityBillingPaymentFragment").commit();
    }

    /**
     * Accounts without financial data are ignored. A balance of zero or less asks for confirmation
     * first; for example, 0.0 is shown in the prompt as "$0.00". A positive balance goes straight
     * to payment.
     */
    private void processQuickPayment(final Account account) {
        if (account == null || account.getAccountFinancial() == null) return;
        final double currentBalance = account.getAccountFinancial().getBalance();
        if (currentBalance <= 0) {
            final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle("Continue?");
            final String message = String.format("Your account shows %s balance. Make a payment anyway?", currencyFormatter.format(currentBalance));
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openQuickPayForSingleAccount(account);
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else openQuickPayForSingleAccount(account);
    }

    /**
     * Wraps one account in a list, so the payment page receives the same argument type as the
     * pay-all path.
     */
    private void openQuickPayForSingleAccount(final Account account) {
        ArrayList<Account> accountList = new ArrayList<>();
        accountList.add(account);
        openPaymentPage(accountList);
    }

    @Override
    public void onClick(View v) {
        // Only the pay-all button uses this listener; it pays for every account in the current
        // list.
        if (v.getId() == R.id.btn_viewPayment) {
            openPaymentPage(accountArrayList);
        }
    }

    private void openServiceRequestsPage(final Account account) {
        final UBServiceRequestSelectionFragment fragment = new UBServiceRequestSelectionFragment();
        final Bundle args = new Bundle();
        args.putSerializable("account", account);
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Asks the parent to reload one account, then redraws that row right away at the adapter
     * position from the tap.
     */
    private void retryLoadingAccountDetail(final Account account, final int position) {
        ((UtilityBillingMainFragment) parentFragment).loadSingleAccountDetail(account);
        if (mUBAccountAdapter != null) {
            mUBAccountAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Payment methods are fetched only while the cache is empty. On success the progress dialog
     * from pre is not dismissed here; the request in openAutoPayPage dismisses it when it
     * finishes.
     */
    private void getPaymentMethods(final Account account, final int position) {
        if (paymentMethods.size() == 0) {
            GetPaymentMethodsAPIController paymentMethodsAPIController = GetPaymentMethodsAPIController.newInstance(getContext());
            paymentMethodsAPIController.postData();
            paymentMethodsAPIController.startWebService(new WebControllerCallback<List<UBPaymentMethod>>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(List<UBPaymentMethod> obj) {
                    // The cast requires the controller to return an ArrayList. A null or empty
                    // result shows the error instead of opening the autopay page.
                    paymentMethods = (ArrayList<UBPaymentMethod>) obj;
                    if (paymentMethods == null || paymentMethods.size() == 0) {
                        dismissProgressDialog();
                        showErrorDialog(getString(R.string.unable_to_get_payment_methods));
                    } else openAutoPayPage(account, position);
                }

                @Override
                public void postFail(APIController controller, String msg) {
                    dismissProgressDialog();
                    // A 401 response closes the progress dialog but shows no error dialog.
                    if (controller.getResponseCode() != 401)
                        showErrorDialog(getString(R.string.unable_to_get_payment_methods));
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    showErrorDialog(getString(R.string.unable_to_get_payment_methods));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showErrorDialog(getString(R.string.unable_to_get_payment_methods));
                }
            });
        } else {
            openAutoPayPage(account, position);
        }
    }

    /**
     * On success the autopay info is stored on the account object itself, and the account, the
     * cached payment methods and the row position go to the enrollment screen. The position is
     * what its result broadcast uses to update the right row here.
     */
    private void openAutoPayPage(final Account account, final int position) {
        if (account == null) return;
        try {
            GetAutoPayInfoAPIController getAutoPayInfoAPIController = GetAutoPayInfoAPIController.newInstance(getContext());
            getAutoPayInfoAPIController.postData(account.getAccountNumber());
            getAutoPayInfoAPIController.startWebService(new WebControllerCallback<UBAutoPay>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(UBAutoPay obj) {
                    dismissProgressDialog();
                    account.setAutoPayInfo(obj);
                    final EnrollAutoPayFragment fragment = new EnrollAutoPayFragment();
                    final Bundle args = new Bundle();
                    args.putSerializable("account", account);
                    args.putSerializable("paymentMethods", paymentMethods);
                    args.putInt("position", position);
                    fragment.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }

                @Override
                public void postFail(APIController controller, String msg) {
                    dismissProgressDialog();
                    // A blank server message is replaced by a default text before the toast.
                    if (TextUtils.isEmpty(msg)) msg = "Failed to get autopay information";
                    showToast(msg);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    showToast(getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showToast(getString(R.string.something_wrong_try_again_later));
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void registerBroadcastForAutoPayInfo() {
        try {
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_add_autopayinfo");
            intentFilter.addAction("action_update_autopayinfo");
            intentFilter.addAction("action_cancel_autopayinfo");
            receiverAutoPay = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // For the add action, autopay info is copied from the broadcast's account
                        // into the list entry at the given position. A missing position (-1) skips
                        // that update.
                        if (intent.getAction().equalsIgnoreCase("action_add_autopayinfo")) {
                            final Account account = (Account) intent.getSerializableExtra("account");
                            final int position = intent.getIntExtra("position", -1);
                            if (position >= 0) {
                                accountArrayList.get(position).setAutoPayInfo(account.getAutoPayInfo());
                            }
                            mUBAccountAdapter.notifyItemChanged(position);
                        } else if (intent.getAction().equalsIgnoreCase("action_cancel_autopayinfo")) {
                            final Account account = (Account) intent.getSerializableExtra("account");
                            final int position = intent.getIntExtra("position", -1);
                            if (position >= 0) {
                                accountArrayList.get(position).setAutoPayInfo(null);
                            }
                            mUBAccountAdapter.notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            };
            broadcastManager.registerReceiver(receiverAutoPay, intentFilter);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Counterpart of registerBroadcastForAutoPayInfo, called from onDestroy; failures are only
     * logged.
     */
    private void unRegisterBroadcastForAutoPayInfo() {
        try {
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            broadcastManager.unregisterReceiver(receiverAutoPay);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openPdf(final Account account) {
        // A null or empty PDF value shows a toast instead of trying to open a viewer.
        if (!TextUtils.isEmpty(account.getPdfInfo())) {
            Functions.openDefaultPDFApplicationFromUrl(getContext(), account.getPdfInfo());
        } else {
            Functions.showToast(getContext(), "Invalid PDF file");
        }
    }

    /**
     * The dialog can't be cancelled by back or by tapping outside; only the Close button dismisses
     * it.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.alert_close), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Matches by account number, ignoring case, and returns the first match. It returns -1 for a
     * null account, a null list or no match. Example: with numbers "A1" and "b2", a broadcast
     * account "B2" gives 1.
     */
    private int getAccountIndex(final Account account) {
        if (accountArrayList != null && account != null) {
            for (int i = 0; i < accountArrayList.size(); i++) {
                if (accountArrayList.get(i).getAccountNumber().equalsIgnoreCase(account.getAccountNumber())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
