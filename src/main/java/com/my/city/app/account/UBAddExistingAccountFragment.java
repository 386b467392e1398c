/*
 * Links an existing utility billing account. It fetches from the server the questions that
 * identify the account, builds one input field per question, and posts the answers. onViewCreated
 * sets pan mode, binds the static views, sets the toolbar and then requests the questions. On
 * success, generateQuestionRequirementsUI rebuilds the field container and questionEditTextList.
 * That list is shared by the builder, validation and answer collection. Register checks that no
 * field is empty, sends the answers keyed by lowercase field name, and opens AccountFoundFragment
 * with any non-null account returned. QR scanning and Skip are the other exits.
 */
package com.my.city.app.account;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetCityUBQuestionsAPIController;
import com.my.city.app.apicontroller.RegisterExistingUBAccountAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.model.UBRegistrationQuestionRequirement;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UBAddExistingAccountFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "UBAddExistingAccountFragment";
    private View v;
    /**
     * Stays null until the question request succeeds. validateUserInputs treats null or empty as a
     * failure.
     */
    private List<EditText> questionEditTextList;
    /**
     * Container for the generated fields. It is bound in initUI, which must run before any
     * questions arrive.
     */
    private LinearLayout registrationQuestionLayout;

    public UBAddExistingAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_add_existing_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.v = view;
        // Pan mode shifts the window so the focused field stays above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initUI();
        updateToolbarUI();
        // Called after initUI because the success path writes into registrationQuestionLayout.
        getQuestionRequirements();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.automaticallyChangeNavBarIcons = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_qrCode) {
            openQRScannerPage();
        } else if (id == R.id.btn_register) {
            registerExistingAccount();
        } else if (id == R.id.tv_skip) {
            skip();
        }
    }

    private void skip() {
        if (MainActivity.instance != null) {
            MainActivity.instance.moveToHome();
        }
    }

    private void getQuestionRequirements() {
        GetCityUBQuestionsAPIController apiController = GetCityUBQuestionsAPIController.newInstance(getContext());
        // postData prepares the request before startWebService runs it. pre shows progress, and
        // every outcome dismisses it.
        apiController.postData();
        apiController.startWebService(new WebControllerCallback<List<UBRegistrationQuestionRequirement>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(List<UBRegistrationQuestionRequirement> result) {
                dismissProgressDialog();
                generateQuestionRequirementsUI(result);
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgressDialog();
                showToast(message);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                // A network error shows the no-internet message, while token expiry shows the
                // generic error.
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    private void generateQuestionRequirementsUI(List<UBRegistrationQuestionRequirement> questionRequirementList) {
        // A new list and an emptied container mean a repeated response replaces the fields instead
        // of adding more.
        questionEditTextList = new ArrayList<>();
        registrationQuestionLayout.removeAllViews();
        for (int i = 0; i < questionRequirementList.size(); i++) {
            UBRegistrationQuestionRequirement questionRequirement = questionRequirementList.get(i);
            // The theme wrapper applies TextInputLayoutTheme to the layout created in code.
            TextInputLayout editTextLayout = new TextInputLayout(new ContextThemeWrapper(getContext(), R.style.TextInputLayoutTheme));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are converted from dp: 20dp above and 10dp on each side. Each field is 60dp
            // tall with 10dp padding.
            int topPadding = DisplayHelper.convertDpToPx(getContext(), 20f);
            int leftPadding = DisplayHelper.convertDpToPx(getContext(), 10f);
            layoutParams.setMargins(leftPadding, topPadding, leftPadding, 0);
            editTextLayout.setLayoutParams(layoutParams);

            EditText editText = new EditText(getContext());
            LinearLayout.LayoutParams etLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayHelper.convertDpToPx(getContext(), 60f));
            int padding = DisplayHelper.convertDpToPx(getContext(), 10f);
            editText.setPadding(padding, padding, padding, padding);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            editText.setSingleLine();
            // A date field is not typed into, so the field before it finishes input
            if (i == questionRequirementList.size() - 1 || (i < questionRequirementList.size() - 1 && questionRequirementList.get(i + 1).getDataType().equalsIgnoreCase("D"))) {
                // Example: with data types [T, N, D], field 0 gets NEXT, field 1 gets DONE because
                // the next field is a date, and field 2 gets DONE as the last field.
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            // Data type "N" gets a numeric keyboard that allows decimals, and "D" becomes a date
            // picker. Any other type keeps plain text input. Matching ignores case.
            if (questionRequirement.getDataType().equalsIgnoreCase("N")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if (questionRequirement.getDataType().equalsIgnoreCase("D")) {
                setEditTextAsDatePicker(editText);
            }
            editText.setHint(questionRequirement.getDisplayName());
            // The tag holds the server field name, which getAnswers uses as the answer key.
            editText.setTag(questionRequirement.getFieldName());
            // Index 0 places the EditText as the layout's first child, with the 60dp height
            // params.
            editTextLayout.addView(editText, 0, etLayoutParams);
            registrationQuestionLayout.addView(editTextLayout);
            questionEditTextList.add(editText);
        }
    }

    private void setEditTextAsDatePicker(final EditText editText) {
        // Not focusable, so no keyboard opens. A tap only opens the date dialog.
        editText.setClickable(true);
        editText.setFocusable(false);

        // Each date field has its own calendar. It starts at the current date and keeps the last
        // pick, so the dialog reopens on that date.
        final Calendar datePickerCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                datePickerCalendar.set(Calendar.YEAR, year);
                datePickerCalendar.set(Calendar.MONTH, monthOfYear);
                // DatePicker's month is zero-based, like Calendar.MONTH, so it is stored
                // unchanged.
                datePickerCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The US pattern pads month and day. Example: month index 2 and day 5 give
                // "03/05/" followed by the four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                editText.setText(sdf.format(datePickerCalendar.getTime()));
            }
        };

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), dateListener, datePickerCalendar
                        .get(Calendar.YEAR), datePickerCalendar.get(Calendar.MONTH),
                        datePickerCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void initUI() {
        Button btnRegister = v.findViewById(R.id.btn_register);
        // Assumes the button background is a GradientDrawable, as the cast requires.
        GradientDrawable bgShape = (GradientDrawable) btnRegister.getBackground();
        bgShape.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        btnRegister.setBackground(bgShape);

        TextView tvQRCode = v.findViewById(R.id.tv_qrCode);
        TextView tvSkip = v.findViewById(R.id.tv_skip);
        registrationQuestionLayout = v.findViewById(R.id.ll_registrationQuestions);

        btnRegister.setOnClickListener(this);
        tvQRCode.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
    }

    private void updateToolbarUI() {
        if (MainActivity.instance != null) {
            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            MainActivity.instance.lockSlidingDrawer();
            MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.ub_connect_utility_service));
            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            // Stops automatic nav bar icon changes until onDestroy sets the flag back.
            MainActivity.automaticallyChangeNavBarIcons = false;
        }
    }

    private void registerExistingAccount() {
        // Nothing is sent unless every generated field has text.
        if (!validateUserInputs()) return;
        try {
            Map<String, String> userAnswer = getAnswers();
            RegisterExistingUBAccountAPIController apiController = RegisterExistingUBAccountAPIController.newInstance(getContext());
            // The answer map becomes the request body for the registration call.
            apiController.postData(userAnswer);
            apiController.startWebService(new WebControllerCallback<Account>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(Account result) {
                    dismissProgressDialog();
                    // A null account only dismisses progress. No page opens and no event is
                    // logged.
                    if (result != null) {
                        openAccountFoundPage(result);
                        // The success event is logged after the navigation transaction is
                        // committed.
                        Analytics.logEvent(getActivity(), "LINK_UB_PAYMENT_SUCCESS", null);
                    }
                }

                @Override
                public void postFail(APIController controller, String message) {
                    dismissProgressDialog();
                    showToast(message);
                    Analytics.logEvent(getActivity(), "LINK_UB_PAYMENT_FAIL", null);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    // Here a network error shows the generic message, unlike the question fetch.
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

    private Map<String, String> getAnswers() {
        Map<String, String> answerMap = new HashMap<>();
        for (EditText questionInputEt : questionEditTextList) {
            // Keys are lowercased, so "AccountNumber" is sent as "accountnumber". Field names that
            // differ only in case collapse into one key, and the later field's answer wins.
            answerMap.put(questionInputEt.getTag().toString().toLowerCase(), questionInputEt.getText().toString());
        }
        return answerMap;
    }

    private boolean validateUserInputs() {
        // No fields means the questions never loaded, so the generic error is shown instead of the
        // required-fields message.
        if (questionEditTextList != null && questionEditTextList.size() > 0) {
            for (EditText questionInputEt : questionEditTextList) {
                // Stops at the first empty field and shows a single toast for the whole form.
                if (TextUtils.isEmpty(questionInputEt.getText().toString())) {
                    Functions.showToast(getContext(), getString(R.string.all_fields_required));
                    return false;
                }
            }
        } else {
            showToast(getString(R.string.something_wrong_try_again_later));
            return false;
        }
        return true;
    }

    private void openQRScannerPage() {
        try {
            UBScanQRCodeFragment scanQRCodeFragment = new UBScanQRCodeFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, scanQRCodeFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openAccountFoundPage(Account account) {
        try {
            AccountFoundFragment accountFoundFragment = new AccountFoundFragment();
            Bundle bundle = new Bundle();
            // The returned account is passed whole as a Serializable under "account".
            bundle.putSerializable("account", account);
            accountFoundFragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, accountFoundFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
