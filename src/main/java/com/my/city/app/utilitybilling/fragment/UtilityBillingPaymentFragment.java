/*
 * Lets the user choose how much to pay across one or more utility accounts and with which saved
 * payment method, then passes the payment to a summary screen. onCreate adds up the balances of
 * the accounts passed in the arguments and seeds newPayment with them. onViewCreated binds the
 * views and fetches the payment methods. Picking a method or an amount option sends a
 * calculate-payment request, and its result fills in the displayed total and fee. newPayment is
 * the state shared by every handler and callback, and tryToDismissProgressDialog closes the
 * progress dialog only when neither web service is still running.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.CalculatePaymentAPIController;
import com.my.city.app.apicontroller.GetPaymentMethodsAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.AccountFinancial;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.adapter.UBPendingActivityRecyclerViewAdapter;
import com.my.city.app.utilitybilling.dialog.UBDialogFragment;
import com.my.city.app.utilitybilling.model.UBPayment;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles clicks, focus changes of the custom amount field and radio check changes itself; the
 * three amount radios are kept exclusive by hand in the check methods rather than by a RadioGroup.
 */
public class UtilityBillingPaymentFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "UtilityBillingPaymentFragment";

    /**
     * Read from the "account" argument in initObjects; the balance loop there needs it to be
     * non-null.
     */
    private ArrayList<Account> accountList;
    private TextView tv_currentBalanceValue, tv_paymentAmount, tv_transactionFee, tv_maxAllowedPayment, tv_payFullBalance, tv_payMonthBill, tv_payCustomAmount;
    private RadioButton rb_payFullBalance, rb_payMonthBill, rb_payCustomAmount;
    private EditText ev_payCustomAmount, tv_paymentMethodSpinner, et_securityCode;
    private TextInputLayout til_securityCode;
    private Button btn_pay;

    private GetPaymentMethodsAPIController paymentMethodsAPIController;
    private CalculatePaymentAPIController calculatePaymentAPIController;
    /**
     * paymentMethods and paymentMethodsSpinnerList line up index for index, and
     * selectedPaymentMethodPos indexes both; -1 means no method picked yet.
     */
    private ArrayList<UBPaymentMethod> paymentMethods;
    private ArrayList<String> paymentMethodsSpinnerList;

    private IncodeSiteSetting incodeSiteSetting;

    /**
     * Set when the add-payment-method page returns RESULT_OK; loadData then fetches the list again
     * instead of reusing the one in memory.
     */
    private boolean refreshPaymentMethods;

    /**
     * Locale.US keeps the decimal separator a dot, so the formatted text can be parsed back with
     * Double.valueOf in onFocusChange.
     */
    private DecimalFormat twoDecimalFormatter;

    /**
     * Collects the chosen amount, method, fee, total and security code, and is handed to the
     * summary screen as is.
     */
    private UBPayment newPayment;
    /**
     * Last custom amount applied on leaving the field, rounded to two decimals; it survives
     * switching to other options and back.
     */
    private double customAmount = 0;
    /**
     * Both totals add only positive balances, so an account in credit does not reduce the amount
     * owed on the others.
     */
    private double totalBalanceOwed = 0;
    private double currentStatementOwed = 0;
    private int selectedPaymentMethodPos;

    public UtilityBillingPaymentFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the totals and newPayment are ready when initUI writes
        // them into the labels.
        initObjects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_ub_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // May be null; initUI then shows the custom amount option, and the max-payment and
        // pending-activity logic is skipped.
        incodeSiteSetting = ((UILApplication) getActivity().getApplication()).getIncodeUtilitySiteSetting();
        updateHeader();
        initUI(view);
        // Called after initUI because its callbacks write into the views bound there.
        loadData();
    }

    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden before any click is handled.
            Functions.hideKeyboard(getActivity());
            int id = v.getId();
            // Each amount option can be reached through its radio, its amount label or its
            // caption, so several ids map to one action.
            if (id == R.id.tv_paymentMethodSpinner) {
                openPaymentMethodDialog();
            } else if (id == R.id.rb_payFullBalance || id == R.id.tv_payFullBalance || id == R.id.rb_payFullBalance_tv) {
                checkPayFullBalanceOption();
            } else if (id == R.id.rb_payMonthBill || id == R.id.tv_payMonthBill || id == R.id.rb_statement_balance_tv) {
                checkThisMonthBillOption();
            } else if (id == R.id.rb_payCustomAmount || id == R.id.tv_payCustomAmount) {
                checkCustomAmountOption();
            } else if (id == R.id.btn_pay) {
                processPayment();
            }
        } catch (Exception e) {
            // A failing handler is only logged; the click has no further effect.
            Print.printMessage(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 864 is the request code given to setTargetFragment in openAddPaymentMethodPage; only the
        // flag is set here, and the fetch itself happens in loadData.
        if (requestCode == 864 && resultCode == Activity.RESULT_OK) {
            refreshPaymentMethods = true;
        }
    }

    @SuppressWarnings("unchecked")
    private void initObjects() {
        if (getArguments() != null) {
            accountList = (ArrayList<Account>) getArguments().getSerializable("account");
        }

        totalBalanceOwed = 0;
        currentStatementOwed = 0;
        customAmount = 0;

        // Example: balances 50, -10 and 20 with statement balances 30, 0 and 20 give
        // totalBalanceOwed 70 and currentStatementOwed 50; accounts without financial data are
        // skipped.
        for (int i = 0; i < accountList.size(); i++) {
            AccountFinancial accountFinancial = accountList.get(i).getAccountFinancial();
            if (accountFinancial != null) {
                double accountBalanceOwed = accountFinancial.getBalance();
                double accountCurrentStatementOwed = accountFinancial.getStatementBalance();

                if (accountBalanceOwed > 0) {
                    totalBalanceOwed += accountBalanceOwed;
                }

                if (accountCurrentStatementOwed > 0) {
                    currentStatementOwed += accountCurrentStatementOwed;
                }
            }
        }

        twoDecimalFormatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        paymentMethods = new ArrayList<>();
        paymentMethodsSpinnerList = new ArrayList<>();
        // No method is selected until updatePaymentMethodsUI picks the default or the first one.
        selectedPaymentMethodPos = -1;

        // The full balance is the starting payment amount, matching the option
        // getInitialCheckOption falls back to.
        newPayment = initializeAccountPayment(totalBalanceOwed, currentStatementOwed);
    }

    /**
     * The payment amount is clamped to zero when the first argument is not positive, while the
     * account balance amount keeps the raw value; the second argument is stored as the statement
     * amount unchanged.
     */
    private UBPayment initializeAccountPayment(double totalUint, double units) {
        UBPayment payment = new UBPayment();
        if (totalUint > 0) {
            payment.setPaymentAmount(totalUint);
        } else payment.setPaymentAmount(0.0);
        payment.setAccountBalancePaymentAmount(totalUint);
        payment.setStatementPaymentAmount(units);
        payment.setPaymentDate(Calendar.getInstance());
        return payment;
    }

    private void initUI(View view) {
        view.findViewById(R.id.ll_accountLayoutHeader).setBackgroundColor(Constants.topBar_Color);
        // The financial info strip is the top bar colour blended with 10% of the font colour.
        view.findViewById(R.id.ll_financialInfo).setBackgroundColor(ColorUtils.blendARGB(Constants.topBar_Color, Constants.font_color, .1f));

        tv_currentBalanceValue = view.findViewById(R.id.tv_currentBalanceValue);
        tv_paymentAmount = view.findViewById(R.id.tv_paymentAmount);
        tv_transactionFee = view.findViewById(R.id.tv_transactionFee);

        rb_payFullBalance = view.findViewById(R.id.rb_payFullBalance);
        rb_payMonthBill = view.findViewById(R.id.rb_payMonthBill);
        rb_payCustomAmount = view.findViewById(R.id.rb_payCustomAmount);

        tv_payFullBalance = view.findViewById(R.id.tv_payFullBalance);
        tv_payMonthBill = view.findViewById(R.id.tv_payMonthBill);
        tv_payCustomAmount = view.findViewById(R.id.tv_payCustomAmount);

        // The option labels show the full balance and statement totals worked out in initObjects.
        tv_payFullBalance.setText(String.format("%s", Functions.formatAsCurrency(newPayment.getAccountBalancePaymentAmount())));
        tv_payMonthBill.setText(String.format("%s", Functions.formatAsCurrency(newPayment.getStatementPaymentAmount())));

        ev_payCustomAmount = view.findViewById(R.id.ev_payCustomAmount);
        ev_payCustomAmount.setOnFocusChangeListener(this);
        // Done clears focus, and losing focus makes onFocusChange parse and apply the amount;
        // returning false leaves the default Done handling in place.
        ev_payCustomAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ev_payCustomAmount.clearFocus();
                }
                return false;
            }
        });

        rb_payFullBalance.setOnCheckedChangeListener(this);
        rb_payMonthBill.setOnCheckedChangeListener(this);

        LinearLayout ll_customAmountLayout = view.findViewById(R.id.ll_customAmountLayout);
        // The custom option is wired and shown only when there is no site setting or it allows
        // partial or over payments; otherwise its layout is gone and its listeners are never set.
        if (incodeSiteSetting == null || incodeSiteSetting.isAllowPartialPayments() || incodeSiteSetting.isAllowOverPayments()) {
            rb_payCustomAmount.setOnCheckedChangeListener(this);
            tv_payCustomAmount.setOnClickListener(this);
            ll_customAmountLayout.setVisibility(View.VISIBLE);
        } else {
            ll_customAmountLayout.setVisibility(View.GONE);
        }

        //Set on click listener for the rest of the radio buttons text view
        tv_payFullBalance.setOnClickListener(this);
        tv_payMonthBill.setOnClickListener(this);

        //Set on click listener for the radio button labels
        view.findViewById(R.id.rb_payFullBalance_tv).setOnClickListener(this);
        view.findViewById(R.id.rb_statement_balance_tv).setOnClickListener(this);

        tv_paymentMethodSpinner = view.findViewById(R.id.tv_paymentMethodSpinner);
        tv_paymentMethodSpinner.setOnClickListener(this);
        // The method field looks like an input but only opens the method dialog through the click
        // listener.
        disableEditTextEditing(tv_paymentMethodSpinner);

        et_securityCode = view.findViewById(R.id.et_securityCode);
        til_securityCode = view.findViewById(R.id.til_securityCode);
        btn_pay = view.findViewById(R.id.btn_pay);
        ((GradientDrawable) btn_pay.getBackground()).setColor(Constants.topBar_Color);
        btn_pay.setTextColor(Constants.font_color);
        btn_pay.setOnClickListener(this);

        // Amount and fee read zero until the first calculation returns.
        tv_transactionFee.setText(Functions.formatAsCurrency(0.0));
        tv_paymentAmount.setText(Functions.formatAsCurrency(0.0));
        tv_maxAllowedPayment = view.findViewById(R.id.tv_maxAllowedPayment);

        LinearLayout ll_payMonthBill = view.findViewById(R.id.ll_payMonthBill);
        boolean hasMultipleAccounts = (accountList != null && accountList.size() > 1);
        boolean isSingleAmpAccount = (accountList != null && accountList.size() == 1 && accountList.get(0).isOnAmp());

        // The monthly bill option is hidden for more than one account, or for a single account
        // where isOnAmp is true; for example, two accounts hide it even when they have statement
        // balances.
        if (hasMultipleAccounts || isSingleAmpAccount) {
            ll_payMonthBill.setVisibility(View.GONE);
        } else {
            ll_payMonthBill.setVisibility(View.VISIBLE);
        }

        setupPendingActivityUI(view);
    }

    /**
     * Does nothing without a site setting, which also leaves tv_currentBalanceValue untouched in
     * that case.
     */
    private void setupPendingActivityUI(View view) {
        if (incodeSiteSetting != null) {
            LinearLayout ll_pendingActivity = view.findViewById(R.id.ll_pendingActivityInfo);
            if (incodeSiteSetting.isPendingActivityAffectsAccountBalance()) {
                ll_pendingActivity.setVisibility(View.VISIBLE);

                TextView tv_singleAccountPendingActivity = view.findViewById(R.id.tv_singleAccountPendingActivity);
                // For one account the section shows its pending activity only when that value is
                // negative; otherwise the whole section is hidden.
                if (accountList.size() == 1) {
                    AccountFinancial accountFinancial = accountList.get(0).getAccountFinancial();
                    if (accountFinancial != null && accountFinancial.getPendingActivity() < 0) {
                        tv_singleAccountPendingActivity.setText(Functions.formatAsCurrency(accountFinancial.getPendingActivity()));
                    } else {
                        ll_pendingActivity.setVisibility(View.GONE);
                    }
                } else {
                    // For several accounts the single value is made invisible and the list shows
                    // only accounts with negative pending activity.
                    tv_singleAccountPendingActivity.setVisibility(View.INVISIBLE);

                    RecyclerView recyclerView = view.findViewById(R.id.rv_pendingActivity);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                    List<Account> accounts = new ArrayList<>();
                    for (Account account : accountList) {
                        if (account.getAccountFinancial() != null && account.getAccountFinancial().getPendingActivity() < 0) {
                            accounts.add(account);
                        }
                    }
                    recyclerView.setAdapter(new UBPendingActivityRecyclerViewAdapter(getContext(), accounts));
                }
            } else {
                ll_pendingActivity.setVisibility(View.GONE);
            }

            // The displayed balance uses the itemized balance when pending activity affects it and
            // the plain balance otherwise, adding positives only; itemized balances of 120, 30 and
            // -5 show 150.
            double totalBalanceDue = 0;
            for (Account account : accountList) {
                AccountFinancial accountFinancial = account.getAccountFinancial();
                if (accountFinancial == null) {
                    continue;
                }
                double balanceDue;
                if (incodeSiteSetting.isPendingActivityAffectsAccountBalance()) {
                    balanceDue = accountFinancial.getItemizedBalance();
                } else {
                    balanceDue = accountFinancial.getBalance();
                }
                if (balanceDue > 0) {
                    totalBalanceDue += balanceDue;
                }
            }
            tv_currentBalanceValue.setText(Functions.formatAsCurrency(totalBalanceDue));
        }
    }

    /**
     * Without focus the field cannot be typed into, so a tap only reaches the click listener.
     */
    private void disableEditTextEditing(EditText editText) {
        editText.setOnKeyListener(null);
        editText.setCursorVisible(false);
        editText.setFocusable(false);
    }

    /**
     * Writes to views held statically by MainActivity, so it needs that activity to be set up; the
     * drawer ends up locked and the back arrow calls the activity's back press.
     */
    private void updateHeader() {
        try {
            MainActivity.actionbar_tv_title.setText(getString(R.string.payment));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.instance.unlockSlidingDrawer();
            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            MainActivity.instance.lockSlidingDrawer();
            MainActivity.instance.showActionBarShadow();
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void loadData() {
        // New controllers are created each time the view is created.
        paymentMethodsAPIController = GetPaymentMethodsAPIController.newInstance(getContext());
        calculatePaymentAPIController = CalculatePaymentAPIController.newInstance(getContext());

        // The list is fetched when it is empty or a refresh was flagged; otherwise only the
        // security code visibility is updated from the list already held.
        if (paymentMethods == null || (paymentMethods.size() == 0 || refreshPaymentMethods)) {
            getPaymentMethods();
        } else {
            checkPaymentMethodType();
        }
    }

    private void getPaymentMethods() {
        // postData prepares the request and must come before startWebService.
        paymentMethodsAPIController.postData();
        paymentMethodsAPIController.startWebService(new WebControllerCallback<List<UBPaymentMethod>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(final List<UBPaymentMethod> paymentMethods) {
                // The raw cast requires the controller to deliver an ArrayList.
                UtilityBillingPaymentFragment.this.paymentMethods = (ArrayList) paymentMethods;
                // The progress dialog is left open here; the amount calculation started from
                // updatePaymentMethodsUI closes it when both services are done.
                updatePaymentMethodsUI();
                // Cleared only on success, so a failed refresh is attempted again the next time
                // loadData runs.
                refreshPaymentMethods = false;
            }

            @Override
            public void postFail(APIController APIController, String errorMessage) {
                tryToDismissProgressDialog();
                showToast(errorMessage);
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
            }
        });
    }

    /**
     * Rebuilds the display list and selects the default method; if several are marked default, the
     * last one wins. Example: A, B (default), C selects position 1.
     */
    private void updatePaymentMethodsUI() {
        paymentMethodsSpinnerList.clear();

        for (int i = 0; i < paymentMethods.size(); i++) {
            UBPaymentMethod paymentMethod = paymentMethods.get(i);
            paymentMethodsSpinnerList.add(paymentMethod.toString());
            if (paymentMethod.isDefault()) {
                tv_paymentMethodSpinner.setText(paymentMethod.toString());
                selectedPaymentMethodPos = i;

                newPayment.setPaymentMethodDisplayName(paymentMethod.getDisplayName());
                newPayment.setPaymentMethodSourceId(paymentMethod.getSourceId());
                newPayment.setPaymentMethod(paymentMethod);
            }
        }

        // Falls back to the first method only when the payment still has no source id, for example
        // when no method is marked default.
        if ((newPayment.getPaymentMethodSourceId() == null ||
                newPayment.getPaymentMethodSourceId().equalsIgnoreCase("")) && paymentMethods.size() > 0) {

            UBPaymentMethod paymentMethod = paymentMethods.get(0);

            tv_paymentMethodSpinner.setText(paymentMethod.toString());
            selectedPaymentMethodPos = 0;

            newPayment.setPaymentMethodSourceId(paymentMethod.getSourceId());
            newPayment.setPaymentMethodDisplayName(paymentMethod.getDisplayName());
            newPayment.setPaymentMethod(paymentMethod);
        }

        // With methods present, the checked option's amount is recalculated, which is the full
        // balance on first load; with none, a toast is shown and the dialog closed.
        if (paymentMethods.size() > 0) {
            getInitialCheckOption();
        } else {
            showToast(getString(R.string.payment_method_required));
            tryToDismissProgressDialog();
        }

        checkPaymentMethodType();
    }

    /**
     * The security code field is shown only when the selected method's type is "Card", ignoring
     * case, and is hidden in every other case, including no selection.
     */
    private void checkPaymentMethodType() {
        if (paymentMethods != null && paymentMethods.size() > 0 && selectedPaymentMethodPos >= 0) {
            UBPaymentMethod paymentMethod = paymentMethods.get(selectedPaymentMethodPos);
            String type = paymentMethod.getType();
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("Card")) {
                til_securityCode.setVisibility(View.VISIBLE);
            } else {
                til_securityCode.setVisibility(View.GONE);
            }
        } else {
            til_securityCode.setVisibility(View.GONE);
        }
    }

    /**
     * Re-applies whichever option is checked, defaulting to full balance when none is, so the
     * amount is recalculated for the current method.
     */
    private void getInitialCheckOption() {
        if (rb_payCustomAmount.isChecked()) {
            checkCustomAmountOption();
        } else if (rb_payMonthBill.isChecked()) {
            checkThisMonthBillOption();
        } else {
            checkPayFullBalanceOption();
        }
    }

    /**
     * Checking a radio that was unchecked re-enters this method through onCheckedChanged; the
     * inner call finds it already checked, so the recursion stops after one level.
     */
    private void checkThisMonthBillOption() {
        rb_payFullBalance.setChecked(false);
        rb_payMonthBill.setChecked(true);
        rb_payCustomAmount.setChecked(false);

        // The custom field is editable only while the custom option is selected.
        ev_payCustomAmount.setEnabled(false);

        updatePaymentAmounts(newPayment.getStatementPaymentAmount());
    }

    private void checkCustomAmountOption() {
        rb_payFullBalance.setChecked(false);
        rb_payMonthBill.setChecked(false);
        rb_payCustomAmount.setChecked(true);

        ev_payCustomAmount.setEnabled(true);

        // Uses the last amount applied on focus loss, not whatever text is currently in the field.
        updatePaymentAmounts(customAmount);
    }

    private void openPaymentMethodDialog() {
        UBDialogFragment newFragment = new UBDialogFragment();
        newFragment.setCancelable(true);
        // The dialog's extra button ("Add new payment method") is wired below to open the
        // add-method page.
        newFragment.setData(paymentMethodsSpinnerList, "Payment Methods", true, "Add new payment method");
        newFragment.setTextViewRefAndLastPosition(tv_paymentMethodSpinner, selectedPaymentMethodPos);
        newFragment.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int which, Object selectedObject) {
                // Picking the method already selected does nothing, so no new calculation is sent.
                if (selectedPaymentMethodPos != which) {
                    selectedPaymentMethodPos = which;

                    UBPaymentMethod paymentMethod = paymentMethods.get(which);

                    newPayment.setPaymentMethodSourceId(paymentMethod.getSourceId());
                    newPayment.setPaymentMethodDisplayName(paymentMethod.getDisplayName());
                    newPayment.setPaymentMethod(paymentMethod);

                    checkPaymentMethodType();
                    // The fee depends on the method, so the amounts are calculated again.
                    getInitialCheckOption();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        newFragment.setOnLeftButtonClickListener(new UBDialogFragment.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                openAddPaymentMethodPage();
            }
        });
        newFragment.show(getFragmentManager(), "paymentMethodDialog");
    }

    private void checkPayFullBalanceOption() {
        rb_payFullBalance.setChecked(true);
        rb_payMonthBill.setChecked(false);
        rb_payCustomAmount.setChecked(false);

        ev_payCustomAmount.setEnabled(false);

        updatePaymentAmounts(totalBalanceOwed);
    }

    /**
     * The checks run in order: pending custom input, at least one method, a positive total, the
     * site maximum, then the security code.
     */
    private void processPayment() {
        if (ev_payCustomAmount.hasFocus()) {
            // Leaving the field applies the typed amount and starts a new calculation; the payment
            // continues on the next tap once the total is known.
            ev_payCustomAmount.clearFocus();
            return;
        }

        if (paymentMethods == null || paymentMethods.size() == 0) {
            showToast(getString(R.string.payment_method_required));
            return;
        }

        // The total is the figure returned by the calculation, fee included, so it must have come
        // back before paying.
        if (newPayment.getTotalPaymentAmount() <= 0) {
            showToast("The payment must be greater than $0.00");
            return;
        }

        if (incodeSiteSetting != null) {
            double maxAllowedPayment = incodeSiteSetting.getMaxAllowedPayment();
            // A maximum of zero means no limit here. Example: a maximum of 500 and a total of 520
            // stop the payment with a toast.
            if (maxAllowedPayment != 0 && newPayment.getTotalPaymentAmount() > maxAllowedPayment) {
                showToast(String.format("Max allowed payment is %s", Functions.formatAsCurrency(maxAllowedPayment)));
                return;
            }
        }

        // The code is copied only when the card field is visible, so non-card payments carry no
        // code from this screen.
        if (til_securityCode.getVisibility() == View.VISIBLE) {
            newPayment.setSecurityCode(et_securityCode.getText().toString());
        }

        UtilityBillingPaymentSummaryFragment fragment = new UtilityBillingPaymentSummaryFragment();
        Bundle bundle = new Bundle();
        // The summary screen gets the payment, accounts and methods; it replaces this screen on
        // the back stack, so back returns here.
        bundle.putSerializable("payment", newPayment);
        bundle.putSerializable("account", accountList);
        bundle.putSerializable("paymentMethods", paymentMethods);
        fragment.setArguments(bundle);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Stores the amount, updates the maximum warning, then either zeroes the figures locally or
     * asks the server for the total and fee.
     */
    private void updatePaymentAmounts(double paymentAmount) {
        newPayment.setPaymentAmount(paymentAmount);

        if (incodeSiteSetting != null) {
            double maxAllowedPayment = incodeSiteSetting.getMaxAllowedPayment();
            // The warning compares the amount before any fee is added.
            if (paymentAmount > maxAllowedPayment) {
                tv_maxAllowedPayment.setText(String.format("Max allowed payment is %s", Functions.formatAsCurrency(maxAllowedPayment)));
                tv_maxAllowedPayment.setVisibility(View.VISIBLE);
            } else {
                tv_maxAllowedPayment.setVisibility(View.GONE);
            }
        }

        if (newPayment.getPaymentAmount() <= 0) {
            // A non-positive amount skips the service and copies the figures of a fresh UBPayment;
            // the dialog is closed in case a method fetch opened it.
            processCalculatedPayment(new UBPayment());
            tryToDismissProgressDialog();
        } else if (paymentMethods != null && paymentMethods.size() > 0) {
            String paymentSourceId;
            // Uses the first method when none is selected yet.
            if (selectedPaymentMethodPos >= 0) {
                paymentSourceId = paymentMethods.get(selectedPaymentMethodPos).getSourceId();
            } else {
                paymentSourceId = paymentMethods.get(0).getSourceId();
            }

            if (rb_payCustomAmount.isChecked()) {
                // For a custom amount, the whole account list and one amount are sent, leaving the
                // split to the server.
                calculatePaymentAPIController.postData(accountList, paymentSourceId, customAmount);
            } else {
                Map<String, Double> accountsPaymentAmount = newPayment.getAccountsPaymentAmount();
                // The payment's own map is cleared and refilled; processCalculatedPayment later
                // replaces it with the server's split.
                accountsPaymentAmount.clear();
                for (Account account : accountList) {
                    if (account.getAccountFinancial() == null) {
                        continue;
                    }
                    String accountNumber = account.getAccountNumber();
                    double amount;
                    if (rb_payFullBalance.isChecked()) {
                        amount = account.getAccountFinancial().getBalance();
                    } else if (rb_payMonthBill.isChecked()) {
                        amount = account.getAccountFinancial().getStatementBalance();
                    } else {
                        amount = 0;
                    }
                    // Only positive amounts are sent. Example: full balance with A at 80 and B at
                    // -5 sends {A: 80}.
                    if (amount > 0) {
                        accountsPaymentAmount.put(accountNumber, amount);
                    }
                }

                calculatePaymentAPIController.postData(accountsPaymentAmount, paymentSourceId);
            }
            calculatePaymentAPIController.startWebService(new WebControllerCallback<UBPayment>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(final UBPayment incodePayment) {
                    tryToDismissProgressDialog();
                    // The dialog is closed before the figures are copied; it stays open if the
                    // method fetch is still running.
                    processCalculatedPayment(incodePayment);
                }

                @Override
                public void postFail(APIController APIController, String errorMessage) {
                    tryToDismissProgressDialog();
                    showToast(errorMessage);
                }

                @Override
                public void onNetworkError() {
                    tryToDismissProgressDialog();
                }

                @Override
                public void onTokenExp() {
                    tryToDismissProgressDialog();
                }
            });
        } else {
            Functions.showToast(getActivity(), getString(R.string.payment_method_required));
        }
    }

    /**
     * Only total, amount, fee and the per-account split come from the server; method, date and
     * security code stay as chosen.
     */
    private void processCalculatedPayment(UBPayment payment) {
        newPayment.setTotalPaymentAmount(payment.getTotalPaymentAmount());
        newPayment.setPaymentAmount(payment.getPaymentAmount());
        newPayment.setTransactionFee(payment.getTransactionFee());
        newPayment.setAccountsPaymentAmount(payment.getAccountsPaymentAmount());

        updateAmountAndFeeUI();
    }

    private void updateAmountAndFeeUI() {
        tv_paymentAmount.setText(Functions.formatAsCurrency(newPayment.getTotalPaymentAmount()));
        tv_transactionFee.setText(Functions.formatAsCurrency(newPayment.getTransactionFee()));
    }

    /**
     * On focus the plain number replaces the currency text so it can be edited; on leaving, empty
     * text resets to zero, and anything else is rounded to two decimals and shown as currency.
     * Example: 10.456 becomes 10.46.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        try {
            if (view.getId() == R.id.ev_payCustomAmount) {
                if (hasFocus && customAmount != 0) {
                    ev_payCustomAmount.setText(String.valueOf(customAmount));
                } else if (!hasFocus && ev_payCustomAmount.getText().toString().equalsIgnoreCase("")) {
                    customAmount = 0;
                    updatePaymentAmounts(0);
                } else if (!hasFocus) {
                    // Text that is not a number throws here; the catch below logs it and
                    // customAmount keeps its previous value.
                    double customAmountValue = Double.valueOf(ev_payCustomAmount.getText().toString());
                    customAmount = Double.valueOf(twoDecimalFormatter.format(customAmountValue));
                    String customAmountString = Functions.formatAsCurrency(customAmount);
                    ev_payCustomAmount.setText(customAmountString);
                    updatePaymentAmounts(customAmount);
                }
                // The keyboard is hidden whenever the field loses focus, whatever it contained.
                if (!hasFocus) {
                    Functions.hideKeyboard(getActivity(), ev_payCustomAmount);
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            int id = compoundButton.getId();
            // Only a radio becoming checked is handled; the unchecks made by the check methods are
            // ignored here.
            if (id == R.id.rb_payFullBalance && isChecked) {
                checkPayFullBalanceOption();
            } else if (id == R.id.rb_payMonthBill && isChecked) {
                checkThisMonthBillOption();
            } else if (id == R.id.rb_payCustomAmount && isChecked) {
                checkCustomAmountOption();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Either request may finish first, so the dialog stays open until neither controller reports a
     * running service.
     */
    private void tryToDismissProgressDialog() {
        if (!paymentMethodsAPIController.isWebServiceRunning() && !calculatePaymentAPIController.isWebServiceRunning()) {
            dismissProgressDialog();
        }
    }

    private void openAddPaymentMethodPage() {
        try {
            // Adding a payment method needs Android 8 or later; older devices only get an
            // explanatory dialog.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String title = "";
                Functions.showSimpleDialog(getContext(), title, getString(R.string.version_not_supported_below_android_8), getString(R.string.alert_close));
            } else {
                UBAddPaymentMethodFragment addPaymentMethodFragment = new UBAddPaymentMethodFragment();

                // The target and request code 864 let onActivityResult flag the method list for
                // refresh.
                addPaymentMethodFragment.setTargetFragment(this, 864);
                Bundle bundle = new Bundle();
                // Tells the add page which screen opened it.
                bundle.putString("fromCaller", "UtilityBillingPaymentFragment");
                addPaymentMethodFragment.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, addPaymentMethodFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
