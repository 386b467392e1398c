package com.my.city.app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.RegisterExistingUBAccountAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * Links an existing utility account from the code printed as a QR code on the bill. The app has
 * no barcode decoder, so the code's text (as read by any scanner, or typed from the bill) is
 * entered here. The text holds the registration answers as "field=value" pairs separated by "&",
 * ";" or new lines; they are sent like the answers of the question form, and a found account
 * opens AccountFoundFragment.
 */
public class UBScanQRCodeFragment extends BaseFragment implements View.OnClickListener {

    private EditText codeText;

    public UBScanQRCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_add_existing_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_qrCode).setVisibility(View.GONE);
        view.findViewById(R.id.tv_skip).setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);

        LinearLayout container = view.findViewById(R.id.ll_registrationQuestions);
        codeText = new EditText(getContext());
        int margin = DisplayHelper.convertDpToPx(getContext(), 10f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin * 2, margin, 0);
        codeText.setLayoutParams(params);
        codeText.setMinLines(3);
        codeText.setHint("Code from the QR code on your bill");
        container.removeAllViews();
        container.addView(codeText);
        MainActivity.actionbar_tv_title.setText("Scan QR Code");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_skip) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (v.getId() == R.id.btn_register) {
            Map<String, String> answers = parseCode(codeText.getText().toString());
            if (answers.isEmpty()) {
                showToast("This code does not hold account details.");
            } else {
                registerAccount(answers);
            }
        }
    }

    /**
     * "field=value" pairs; field names are lower-cased like the question form's answers.
     */
    private static Map<String, String> parseCode(String code) {
        Map<String, String> answers = new HashMap<>();
        for (String pair : code.split("[&;\\n]")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                String key = pair.substring(0, index).trim().toLowerCase();
                String value = pair.substring(index + 1).trim();
                if (key.length() > 0 && value.length() > 0) {
                    answers.put(key, value);
                }
            }
        }
        return answers;
    }

    private void registerAccount(Map<String, String> answers) {
        try {
            RegisterExistingUBAccountAPIController controller = RegisterExistingUBAccountAPIController.newInstance(getContext());
            controller.postData(answers);
            controller.startWebService(new WebControllerCallback<Account>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(Account result) {
                    dismissProgressDialog();
                    if (result != null) {
                        openAccountFoundPage(result);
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
                    showToast(getString(R.string.something_wrong_try_again_later));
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

    private void openAccountFoundPage(Account account) {
        AccountFoundFragment fragment = new AccountFoundFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("account", account);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
