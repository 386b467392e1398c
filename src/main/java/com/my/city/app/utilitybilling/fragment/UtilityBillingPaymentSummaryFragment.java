package com.my.city.app.utilitybilling.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.IncodePaymentProcessAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.UBPaymentConfirmationActivity;
import com.my.city.app.utilitybilling.model.UBPayment;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Review step of a bill payment (arguments "payment", "account", "paymentMethods" from
 * UtilityBillingPaymentFragment): the accounts paid, the payment method and date, the amount,
 * the fee and the total. "Pay" sends it to inc_payment_process; on success the payment pages
 * are closed and the receipt (UBPaymentConfirmationActivity) is shown with the confirmation
 * number.
 */
public class UtilityBillingPaymentSummaryFragment extends BaseFragment implements View.OnClickListener {

    private UBPayment payment;
    private ArrayList<Account> accounts;
    private boolean isPaying = false;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            payment = (UBPayment) args.getSerializable("payment");
            accounts = (ArrayList<Account>) args.getSerializable("account");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_payment_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBackHeader(getString(R.string.payment));
        initUI(view);
    }

    private void initUI(View view) {
        try {
            TextView tv_accounts = view.findViewById(R.id.tv_accountNummber);
            TextView tv_paymentMethod = view.findViewById(R.id.tv_paymentMethod);
            TextView tv_paymentDate = view.findViewById(R.id.tv_paymentDate);
            TextView tv_subtotal = view.findViewById(R.id.tv_subtotal);
            TextView tv_transactionFee = view.findViewById(R.id.tv_transactionFee);
            TextView tv_paymentAmount = view.findViewById(R.id.tv_paymentAmount);

            ArrayList<String> numbers = new ArrayList<>();
            if (accounts != null) {
                for (Account account : accounts) {
                    // Only the accounts that receive money are listed, when the split is known.
                    if (payment.getAccountsPaymentAmount() == null || payment.getAccountsPaymentAmount().isEmpty()
                            || payment.getAccountsPaymentAmount().containsKey(account.getAccountNumber())) {
                        numbers.add(account.getAccountNumber());
                    }
                }
            }
            tv_accounts.setText(TextUtils.join("\n", numbers));
            tv_paymentMethod.setText(payment.getPaymentMethodDisplayName());
            if (payment.getPaymentDate() != null) {
                tv_paymentDate.setText(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(payment.getPaymentDate().getTime()));
            }
            tv_subtotal.setText(Functions.formatAsCurrency(payment.getPaymentAmount()));
            tv_transactionFee.setText(Functions.formatAsCurrency(payment.getTransactionFee()));
            tv_paymentAmount.setText(Functions.formatAsCurrency(payment.getTotalPaymentAmount()));

            Button btn_pay = view.findViewById(R.id.btn_pay);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            background.setColor(Constants.topBar_Color);
            btn_pay.setBackground(background);
            btn_pay.setTextColor(Constants.font_color);
            btn_pay.setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            processPayment();
        } else if (v.getId() == R.id.btn_cancel) {
            getActivity().onBackPressed();
        }
    }

    private void processPayment() {
        if (isPaying || payment == null) {
            return;
        }
        isPaying = true;
        IncodePaymentProcessAPIController controller = IncodePaymentProcessAPIController.newInstance(getContext());
        controller.postData(payment);
        controller.startWebService(new WebControllerCallback<String>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(String confirmationNumber) {
                isPaying = false;
                dismissProgressDialog();
                payment.setConfirmationNumber(confirmationNumber);
                showReceipt();
            }

            @Override
            public void postFail(APIController controller, String message) {
                isPaying = false;
                dismissProgressDialog();
                showToast(!TextUtils.isEmpty(message) ? message : getString(R.string.something_wrong_try_again_later));
            }

            @Override
            public void onNetworkError() {
                isPaying = false;
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                isPaying = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Closes the payment and summary pages, so back from the receipt returns to the accounts.
     */
    private void showReceipt() {
        try {
            Intent intent = new Intent(getActivity(), UBPaymentConfirmationActivity.class);
            intent.putExtra("payment", payment);
            startActivity(intent);
            getActivity().getSupportFragmentManager().popBackStack(UtilityBillingPaymentFragment.TAG,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
