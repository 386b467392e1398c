/*
 * Screen where a utility-billing customer picks a service type, adds instructions and, for
 * Munis-connected sites, a request date, then submits a service request for the account passed in
 * the launching intent under "account". onCreate reads the site's connection type before building
 * views, sets up the toolbar and form, then fetches service types only when an account arrived.
 * The fetched codes fill serviceRequestSpinnerList, and the selection dialog keeps the chosen
 * index in selectedServicePos. submitRequest maps that index back to a code and posts it, and
 * success swaps in a confirmation fragment. Failure to load types, or an empty list, shows a toast
 * and leaves the screen.
 */
package com.my.city.app.utilitybilling;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.BaseActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetServiceRequestTypesAPIController;
import com.my.city.app.apicontroller.SubmitServiceRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.dialog.UBDialogFragment;
import com.my.city.app.utilitybilling.fragment.UBServiceRequestConfirmationFragment;
import com.my.city.app.utilitybilling.model.UBServiceLevelRequestData;
import com.my.city.app.utilitybilling.model.UBServiceRequestCode;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UBServiceLevelRequestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent's "account" extra; stays null when the extra is absent, in which case
     * no types are fetched.
     */
    private Account currentAccount;
    /**
     * Holds the codes from the types request; replaced wholesale by the non-empty list returned on
     * success.
     */
    private List<UBServiceRequestCode> serviceRequestCodes;
    /**
     * Display strings built from serviceRequestCodes in the same order, so an index here matches
     * an index there; this is the list the selection dialog shows.
     */
    private ArrayList<String> serviceRequestSpinnerList;
    private EditText et_instruction;
    private EditText et_typeOfServiceSpinner;
    private EditText et_requestDate;
    private View et_requestDateLayout;
    /**
     * Index into serviceRequestSpinnerList; -1 means nothing chosen, which validate rejects.
     */
    private int selectedServicePos;
    /**
     * Decides both whether the date row is shown and whether a date is sent with the request.
     */
    private boolean isMunisConnectionType = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ub_service_level_request);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            currentAccount = (Account) intent.getExtras().getSerializable("account");
        }
        serviceRequestCodes = new ArrayList<>();
        serviceRequestSpinnerList = new ArrayList<>();
        selectedServicePos = -1;

        // Has to run before initUI, which reads isMunisConnectionType to show or hide the date
        // row.
        readIncodeSiteSettings();

        initToolbar();
        // initUI must precede the fetch because updateUI writes into et_typeOfServiceSpinner,
        // which initUI looks up.
        initUI();

        if (currentAccount != null) {
            getServiceRequestCodes();
        }
    }

    /**
     * Sets the Munis flag from the application-wide site setting with a case-insensitive match; a
     * null setting or null connection type leaves the flag false, and any exception is only
     * logged, keeping the earlier value.
     */
    private void readIncodeSiteSettings() {
        try {
            IncodeSiteSetting mSiteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
            if (mSiteSetting != null &&
                    mSiteSetting.getSiteConnectionType() != null &&
                    mSiteSetting.getSiteConnectionType().equalsIgnoreCase("Munis")) {
                isMunisConnectionType = true;
            } else {
                isMunisConnectionType = false;
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // One listener serves the submit button, the type field and the date field; dispatch is by
        // view id.
        if (id == R.id.btn_submit) {
            submitRequest();
        } else if (id == R.id.et_typeOfServiceSpinner) {
            openServiceDialogFragment();
        } else if (id == R.id.et_requestDateSpinner) {
            openRequestDateDialog();
        }
    }

    private void openRequestDateDialog() {
        try {
            /**
             * 1) Calendar: to get current date used as default for date picker
             * 2) SimpleDateFormat: to have widget show date to user in correct format
             * 3) DatePickerDialog listener: update calendar set by date picker and update editText with dateFormat
             * 4) DatePickerDialog: Show Dialog
             * 5) Set MinimumDate (current date + 1 Day (today is not available))
             */
            // Use the current date as the default date in picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date; month is passed zero-based, as Calendar returns it
            // and DatePickerDialog expects it.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy ");
            final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                // when a date is set in the dialog, below method will be called.
                @Override
                public void onDateSet(DatePicker view, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    // The same Calendar is reused for every pick, so the field always shows the
                    // last date chosen.
                    c.set(Calendar.YEAR, selectedYear);
                    c.set(Calendar.MONTH, selectedMonth);
                    c.set(Calendar.DAY_OF_MONTH, selectedDay);
                    // Set Date in EditText
                    et_requestDate.setText(dateFormat.format(c.getTime()));

                }
            };
            DatePickerDialog dateDialog = new DatePickerDialog(this,
                    datePickerListener, year, month, day);

            // Set min date for date picker as current date + 1 day (today date is non available)
            Calendar min_date_c = Calendar.getInstance();
            // The bound is this moment tomorrow; subtracting 1000 ms moves it one second earlier.
            min_date_c.add(Calendar.DATE, 1);
            dateDialog.getDatePicker().setMinDate(min_date_c.getTime().getTime() - 1000);
            dateDialog.show();
        } catch (Exception ex) {
            // Failures while building or showing the picker are only logged; the date field keeps
            // its previous text.
            Print.printMessage(ex);
        }
    }

    /**
     * Fetches service types asynchronously; the progress indicator shown in pre is dismissed in
     * every outcome. A non-empty list fills the form via updateUI, while an empty or null list, or
     * a server failure, toasts and leaves through dismissPage. Network and token errors only
     * toast, so the screen stays open with no types and selectedServicePos at -1.
     */
    private void getServiceRequestCodes() {
        GetServiceRequestTypesAPIController cntl = GetServiceRequestTypesAPIController.newInstance(getApplicationContext());
        cntl.postData();
        cntl.startWebService(new WebControllerCallback<List<UBServiceRequestCode>>() {
            @Override
            public void pre() {
                showProgress();
            }

            @Override
            public void postSuccess(List<UBServiceRequestCode> requestCodeList) {
                dismissProgress();
                if (requestCodeList != null && requestCodeList.size() > 0) {
                    serviceRequestCodes = requestCodeList;
                    updateUI();
                } else {
                    dismissPage(getString(R.string.service_request_unavailable));
                }
            }

            @Override
            public void postFail(APIController controller, String errorMsg) {
                dismissProgress();
                dismissPage(errorMsg);
            }

            @Override
            public void onNetworkError() {
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Appends one display string per code, relying on serviceRequestSpinnerList starting empty as
     * onCreate leaves it; the first entry becomes the default. Example: codes [A, B] give the list
     * [A.toString(), B.toString()], the field shows the first string and selectedServicePos
     * becomes 0.
     */
    private void updateUI() {
        for (UBServiceRequestCode requestCode : serviceRequestCodes) {
            serviceRequestSpinnerList.add(requestCode.toString());
        }

        if (serviceRequestCodes.size() > 0) {
            et_typeOfServiceSpinner.setText(serviceRequestSpinnerList.get(0));
            selectedServicePos = 0;
        }

    }

    /**
     * Colors the title bar from Constants, hides it in full-screen navigation and wires the back
     * arrow to onBackPressed. Any exception is swallowed and skips the rest of this setup.
     */
    private void initToolbar() {
        try {
            CustomTextView titleView = (CustomTextView) findViewById(R.id.actionbar_tv_title);
            titleView.setTextColor(Constants.font_color);
            titleView.setText(getString(R.string.ub_service_request));
            RelativeLayout toolbarBgLayout = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
            AppBarLayout actionBarLayout = (AppBarLayout) findViewById(R.id.appBar);
            toolbarBgLayout.setBackgroundColor(Constants.topBar_Color);
            actionBarLayout.setBackgroundColor(Constants.topBar_Color);

            // navigationType is an int, so it is compared against the enum's ordinal.
            if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
                toolbarBgLayout.setVisibility(View.GONE);
                actionBarLayout.setVisibility(View.GONE);
            }
            findViewById(R.id.actionbar_left_phone).setVisibility(View.INVISIBLE);
            FrameLayout layout = (FrameLayout) findViewById(R.id.linear);
            layout.setVisibility(View.INVISIBLE);
            ImageView btn_back = (ImageView) findViewById(R.id.actionbar_left_back);
            btn_back.setVisibility(View.VISIBLE);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception ex) {

        }
    }

    private void initUI() {
        // init views
        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setTextColor(Color.WHITE);
        GradientDrawable gradientDrawable = (GradientDrawable) btn_submit.getBackground();
        gradientDrawable.mutate(); // mutate for not giving your background color to others view

        // mutate has already run, so this tint applies only to this button's background.
        gradientDrawable.setColor(Constants.topBar_Color);
        btn_submit.setOnClickListener(this);

        CustomTextView tv_serviceAddressLine = (CustomTextView) findViewById(R.id.tv_serviceAddressLine);
        CustomTextView tv_serviceAddressCity = (CustomTextView) findViewById(R.id.tv_serviceAddressCity);

        //set text
        if (currentAccount != null) {
            // The address lines keep their layout text when no account was passed.
            tv_serviceAddressLine.setText(currentAccount.getServiceAddress());
            tv_serviceAddressCity.setText(currentAccount.getServiceAddressCity());

        }

        et_typeOfServiceSpinner = (EditText) findViewById(R.id.et_typeOfServiceSpinner);
        et_typeOfServiceSpinner.setOnClickListener(this);
        // Both picker fields are made non-editable; they open dialogs on click instead of taking
        // typed text.
        Functions.disableEditTextEditing(et_typeOfServiceSpinner);

        et_instruction = (EditText) findViewById(R.id.et_instructions);

        et_requestDate = (EditText) findViewById(R.id.et_requestDateSpinner);
        et_requestDate.setOnClickListener(this);
        Functions.disableEditTextEditing(et_requestDate);
        et_requestDateLayout = findViewById(R.id.et_requestDateSpinnerLayout);
        // The date row is visible only for Munis sites; elsewhere it is GONE so it takes no space.
        if (isMunisConnectionType) {
            et_requestDateLayout.setVisibility(View.VISIBLE);
        } else {
            et_requestDateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the request from the account number, the instructions, the date text (Munis only) and
     * the chosen code, then posts it; nothing is sent when validate fails.
     */
    private void submitRequest() {
        if (!validate()) {
            return;
        }
        UBServiceLevelRequestData data = new UBServiceLevelRequestData();
        data.setAccountNumber(currentAccount.getAccountNumber());
        data.setSpecialInstruction(et_instruction.getText().toString());
        if (isMunisConnectionType) {
            data.setRequestDate(et_requestDate.getText().toString());
        }
        // Maps the chosen index back to a code by matching the displayed text against each code's
        // description, case-insensitively; the first match wins, and if none matches no code is
        // set on the request.
        String serviceRequestDescSelected = serviceRequestSpinnerList.get(selectedServicePos);
        for (UBServiceRequestCode ubServiceRequestCode : serviceRequestCodes) {
            if (ubServiceRequestCode.getCodeDescription().equalsIgnoreCase(serviceRequestDescSelected)) {
                data.setServiceRequestCode(ubServiceRequestCode.getCode());
                break;
            }
        }

        SubmitServiceRequestAPIController cntl = SubmitServiceRequestAPIController.newInstance(getApplicationContext());
        cntl.postData(data);
        cntl.startWebService(new WebControllerCallback<Boolean>() {
            @Override
            public void pre() {
                showProgress();
            }

            @Override
            public void postSuccess(Boolean result) {
                dismissProgress();
                // true opens the confirmation; false toasts and keeps the form filled so the user
                // can submit again.
                if (result) {
                    openConfirmationPage();
                } else {
                    Functions.showToast(getApplicationContext(), getString(R.string.unable_to_submit_service_request));
                }
            }

            @Override
            public void postFail(APIController controller, String errorMsg) {
                dismissProgress();
                Functions.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onNetworkError() {
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    private void openConfirmationPage() {
        //inflate confirmation page:
        UBServiceRequestConfirmationFragment fr = new UBServiceRequestConfirmationFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps whatever is in content_frame for the confirmation; the transaction is not
        // added to the back stack.
        fragmentTransaction.replace(R.id.content_frame, fr);
        fragmentTransaction.commit();
    }

    /**
     * Collects messages and shows them together in one dialog, returning true only when there are
     * none; the only rule checked is that a type is chosen. Example: with selectedServicePos at -1
     * the list holds one message, the join loop starting at index 1 adds nothing, and the dialog
     * shows "Type of service is required".
     */
    private boolean validate() {
        int index = 1;
        List<String> errors = new ArrayList<>();
        //validate Type of Service
        if (this.selectedServicePos < 0) {
            errors.add("Type of service is required");
        }

        if (errors.size() > 0) {
            String mess = errors.get(0);
            for (; index < errors.size(); index++) {
                mess += "\n" + errors.get(index);
            }
            AlertDialog alertMsgDialog = new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(mess)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    private void openServiceDialogFragment() {

        // Passes the current field and position so the dialog can mark the last choice; only
        // onItemSelected changes selectedServicePos, so closing without a choice keeps the
        // previous one.
        UBDialogFragment dialogFragment = new UBDialogFragment();
        dialogFragment.setCancelable(true);
        dialogFragment.setData(serviceRequestSpinnerList, "Type of Service");
        dialogFragment.setTextViewRefAndLastPosition(et_typeOfServiceSpinner, selectedServicePos);
        dialogFragment.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object data) {
                selectedServicePos = position;
            }

            @Override
            public void onNothingSelected() {

            }
        });
        dialogFragment.show(getSupportFragmentManager(), "typeOfServiceDialog");
    }

    /**
     * Used when no service types can be offered: shows the message, then leaves the screen through
     * back.
     */
    private void dismissPage(String message) {
        Functions.showToast(getApplicationContext(), message);
        onBackPressed();
    }
}
