/*
 * Shows a read-only summary of a utility billing payment passed in the launching intent, with a
 * done button that closes the screen. onCreate takes the serialized "payment" extra, falling back
 * to an empty UBPayment when the intent has no extras. initUI then tints the button and writes the
 * confirmation number, payment method, date, fee and total into the layout.
 */
package com.my.city.app.utilitybilling;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.my.city.app.BaseActivity;
import com.my.city.app.R;
import com.my.city.app.utilitybilling.model.UBPayment;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

@Deprecated
public class UBPaymentConfirmationActivity extends BaseActivity implements View.OnClickListener {
    Button btn_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ub_payment_confirmation);

        // This empty payment is kept only when the intent has no extras at all; its getters then
        // feed the text views in initUI.
        UBPayment paymentData = new UBPayment();

        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {
            paymentData = (UBPayment) intent.getExtras().getSerializable("payment");
        }

        initUI(paymentData);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_done) {
            finish();
        }
    }

    private void initUI(UBPayment payment) {
        btn_done = findViewById(R.id.btn_done);
        // The button background is cast to GradientDrawable, so the layout must give it a
        // shape-style background or the cast throws.
        GradientDrawable drawable = (GradientDrawable) btn_done.getBackground();
        {
            drawable.setColor(Constants.topBar_Color);
            btn_done.setTextColor(Constants.font_color);

        }

        btn_done.setOnClickListener(this);

        CustomTextView tv_accountNumber = findViewById(R.id.tv_accountNummber);
        CustomTextView tv_confirmationNumber = findViewById(R.id.tv_confirmationNumber);
        CustomTextView tv_paymentMethod = findViewById(R.id.tv_paymentMethod);
        CustomTextView tv_paymentDate = findViewById(R.id.tv_paymentDate);
        CustomTextView tv_currentBalance = findViewById(R.id.tv_previousAccountBalance);
        CustomTextView tv_remainingBalance = findViewById(R.id.tv_remainingBalance);
        CustomTextView tv_transactionFee = findViewById(R.id.tv_transactionFee);
        CustomTextView tv_paymentAmount = findViewById(R.id.tv_paymentAmount);

        // Amounts always use US currency formatting, so 12.5 shows as "$12.50" whatever the device
        // locale; the date pattern spells out the month name in the default locale.
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd, yyyy");

        tv_confirmationNumber.setText(payment.getConfirmationNumber());
        tv_paymentMethod.setText(payment.getPaymentMethodDisplayName());

        // Without a payment date the date view keeps its layout text; otherwise the value returned
        // by getTime() is formatted.
        if (payment.getPaymentDate() != null)
            tv_paymentDate.setText(dateFormatter.format(payment.getPaymentDate().getTime()));

        tv_transactionFee.setText(currencyFormatter.format(payment.getTransactionFee()));
        tv_paymentAmount.setText(currencyFormatter.format(payment.getTotalPaymentAmount()));
    }
}
