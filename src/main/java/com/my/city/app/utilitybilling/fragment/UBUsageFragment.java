package com.my.city.app.utilitybilling.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.city.app.Print;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.IncodeTSMInfoAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.dialog.UBDialogFragment;
import com.my.city.app.utilitybilling.model.UBAccountService;
import com.my.city.app.utilitybilling.model.UBNonTSMConsumptionData;
import com.my.city.app.utilitybilling.model.UBTSMInfo;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * "Usage" tab of utility billing: the monthly consumption of the last twelve months of one account
 * (inc_normal_consumption_info), with a picker when the user has several accounts.
 */
public class UBUsageFragment extends Fragment implements View.OnClickListener {

    private TextView accountPicker, message;
    private LinearLayout usageList;
    private int selectedAccount = 0;
    private List<Account> accounts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        root.setPadding(padding, padding, padding, padding);

        accountPicker = new TextView(inflater.getContext());
        accountPicker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        accountPicker.setPadding(0, 0, 0, dp(12));
        accountPicker.setOnClickListener(this);
        root.addView(accountPicker);

        message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        root.addView(message);

        ScrollView scrollView = new ScrollView(inflater.getContext());
        usageList = new LinearLayout(inflater.getContext());
        usageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(usageList);
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof UtilityBillingMainFragment) {
            List<Account> list = ((UtilityBillingMainFragment) getParentFragment()).getAccounts();
            if (list != null) {
                accounts = list;
            }
        }
        loadUsage();
    }

    @Override
    public void onClick(View v) {
        if (v == accountPicker && accounts.size() > 1) {
            ArrayList<String> names = new ArrayList<>();
            for (Account account : accounts) {
                names.add(account.getAccountNumber());
            }
            UBDialogFragment dialog = new UBDialogFragment();
            dialog.setCancelable(true);
            dialog.setData(names, "Accounts");
            dialog.setTextViewRefAndLastPosition(null, selectedAccount);
            dialog.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, Object item) {
                    if (position != selectedAccount) {
                        selectedAccount = position;
                        loadUsage();
                    }
                }

                @Override
                public void onNothingSelected() {
                }
            });
            dialog.show(getChildFragmentManager(), "usageAccountDialog");
        }
    }

    private void loadUsage() {
        usageList.removeAllViews();
        if (accounts.isEmpty()) {
            accountPicker.setText("");
            message.setText("No account found.");
            return;
        }
        if (selectedAccount >= accounts.size()) {
            selectedAccount = 0;
        }
        Account account = accounts.get(selectedAccount);
        accountPicker.setText("Account " + account.getAccountNumber() + (accounts.size() > 1 ? "  \u25BE" : ""));
        message.setText("Loading...");

        String serviceId = "";
        ArrayList<UBAccountService> services = account.getUBAccountServices();
        if (services != null && services.size() > 0 && services.get(0).getServiceId() != null) {
            serviceId = services.get(0).getServiceId();
        }
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -12);

        try {
            IncodeTSMInfoAPIController controller = IncodeTSMInfoAPIController.newInstance(getContext());
            // The monthly series comes from the plain (non smart meter) consumption endpoint.
            controller.setTSMError(true);
            controller.postData(account.getAccountNumber(), serviceId, start.getTime(), end.getTime());
            controller.startWebService(new WebControllerCallback<UBTSMInfo>() {
                @Override
                public void pre() {
                }

                @Override
                public void postSuccess(UBTSMInfo result) {
                    showUsage(result);
                }

                @Override
                public void postFail(APIController controller, String errorMessage) {
                    showMessage(errorMessage != null && errorMessage.length() > 0
                            ? errorMessage : "Usage is not available.");
                }

                @Override
                public void onNetworkError() {
                    showMessage("Usage is not available offline.");
                }

                @Override
                public void onTokenExp() {
                    showMessage("Usage is not available.");
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void showMessage(String text) {
        if (message != null) {
            message.setText(text);
        }
    }

    private void showUsage(UBTSMInfo info) {
        if (usageList == null || getContext() == null) {
            return;
        }
        usageList.removeAllViews();
        List<UBNonTSMConsumptionData> data = info != null ? info.getUbNonTSMConsumptionDataList() : null;
        if (data == null || data.isEmpty()) {
            showMessage("No usage data available.");
            return;
        }
        showMessage("");
        String[] months = new DateFormatSymbols(Locale.US).getShortMonths();
        for (UBNonTSMConsumptionData item : data) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dp(8), 0, dp(8));
            TextView period = new TextView(getContext());
            String month = item.getMonth() >= 1 && item.getMonth() <= 12 ? months[item.getMonth() - 1] : "" + item.getMonth();
            period.setText(month + " " + item.getYear());
            row.addView(period, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView amount = new TextView(getContext());
            amount.setText(String.valueOf(item.getAmount()));
            amount.setGravity(Gravity.END);
            row.addView(amount, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            usageList.addView(row);
        }
    }

    private int dp(int value) {
        return DisplayHelper.convertDpToPx(getContext(), value);
    }
}
