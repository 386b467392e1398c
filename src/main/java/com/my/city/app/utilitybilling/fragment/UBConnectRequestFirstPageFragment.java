/*
 * Collects identity details on the first page of a connect-request pager hosted by
 * UBConnectRequestActivity. A checkbox switches between individual mode (name, SSN, driver's
 * license number and state) and business mode (business name and tax ID), and a phone number is
 * needed in both. Pressing next validates the current mode and shows all problems in one dialog.
 * On success it writes the fields into the model from parentActivity.getConnectRequestModel() and
 * moves the pager to index 1. The license state is picked from a UBDialogFragment list, and the
 * chosen index is kept in selectedStatePos.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.AccessibilityDelegate;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.city.app.R;
import com.my.city.app.utilitybilling.UBConnectRequestActivity;
import com.my.city.app.utilitybilling.custom.SSNTextWatcher;
import com.my.city.app.utilitybilling.custom.TaxIdTextWatcher;
import com.my.city.app.utilitybilling.dialog.UBDialogFragment;
import com.my.city.app.utilitybilling.model.UBConnectRequestData;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomEditView;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UBConnectRequestFirstPageFragment extends Fragment implements View.OnClickListener {

    private View v;
    private UBConnectRequestActivity parentActivity;
    private UBConnectRequestData connectRequestModel;
    /**
     * statesSpinnerList holds the map's values in the map's iteration order; the picker shows this
     * list and selectedStatePos indexes into it.
     */
    private Map<String, String> states;
    private ArrayList<String> statesSpinnerList;
    /**
     * Stays -1 until the picker reports a choice; validate turns -1 into an empty state and
     * reports it as missing.
     */
    private int selectedStatePos;
    /**
     * Mirrors the checkbox; it decides which fields validate checks and which ones it copies into
     * the model.
     */
    private boolean isBusiness;
    private CustomEditView ev_firstName, ev_lastName, ev_SSN, ev_driverLicenseNumber, ev_businessName, ev_taxIdNumber, ev_phoneNumber;
    private CustomTextView tv_driverLicenseStateSpinner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.fragment_ub_connect_first_page, container, false);
        // The cast requires this fragment to be hosted by UBConnectRequestActivity. initData reads
        // the model from it, so it must be assigned first.
        parentActivity = (UBConnectRequestActivity) getActivity();
        initData();
        initUI();
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // The pager advances only when validation passes; otherwise the error dialog stays
                // on this page.
                if (validate())
                    parentActivity.changeViewPagerPage(1);
                break;
            // The state field is not typed into; tapping it opens the picker dialog.
            case R.id.tv_driverLicenseStateSpinner:
                openStatesDialogFragment();
                break;
        }
    }

    /**
     * Runs on every onCreateView, so a recreated view starts again in individual mode with no
     * state chosen.
     */
    private void initData() {
        connectRequestModel = parentActivity.getConnectRequestModel();
        isBusiness = false;
        states = Constants.getStates();
        selectedStatePos = -1;
        statesSpinnerList = new ArrayList<>();
        // Only the map values are kept; the keys are not used on this page.
        for (String key : states.keySet()) {
            statesSpinnerList.add(states.get(key));
        }
    }

    private void initUI() {
        Button btn_next = (Button) v.findViewById(R.id.btn_next);
        btn_next.setTextColor(Color.WHITE);
        // The button background must be a GradientDrawable for this cast to work; its fill takes
        // the same color as the top bar.
        GradientDrawable drawable = (GradientDrawable) btn_next.getBackground();
        drawable.setColor(Constants.topBar_Color);
        btn_next.setOnClickListener(this);

        CheckBox cb_isBusiness = (CheckBox) v.findViewById(R.id.cb_isBusiness);
        // Toggling only swaps which section is visible; text already typed in the hidden section
        // stays but is ignored by validate.
        cb_isBusiness.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setIsBusinessFields(isChecked);
            }
        });
        tv_driverLicenseStateSpinner = (CustomTextView) v.findViewById(R.id.tv_driverLicenseStateSpinner);
        tv_driverLicenseStateSpinner.setOnClickListener(this);

        ev_firstName = (CustomEditView) v.findViewById(R.id.ev_firstName);
        ev_lastName = (CustomEditView) v.findViewById(R.id.ev_lastName);
        ev_SSN = (CustomEditView) v.findViewById(R.id.ev_SSN);
        ev_driverLicenseNumber = (CustomEditView) v.findViewById(R.id.ev_driverLicenseNumber);
        ev_businessName = (CustomEditView) v.findViewById(R.id.ev_businessName);
        ev_taxIdNumber = (CustomEditView) v.findViewById(R.id.ev_taxIdNumber);
        ev_phoneNumber = (CustomEditView) v.findViewById(R.id.ev_phoneNumber);
        AccessibilityDelegate accessibilityDelegate = new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Inserting a space at every position and then trimming spaces the characters
                // apart, so "AB12" becomes "A B 1 2" in the accessibility text.
                String s = ev_driverLicenseNumber.getText().toString().replace("", " ").trim();
                String description = s.replace(".", "$0" + " ");
                info.setText(description);
            }
        };
        ev_driverLicenseNumber.setAccessibilityDelegate(accessibilityDelegate);
        // These watchers reformat the text as it is typed, so the length checks in validate apply
        // to the formatted text.
        ev_phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        ev_SSN.addTextChangedListener(new SSNTextWatcher(ev_SSN));
        ev_taxIdNumber.addTextChangedListener(new TaxIdTextWatcher(ev_taxIdNumber));

        // With accessibility on, the hint text is copied into the field's text and the hint is
        // cleared.
        if (Functions.isAccessibleOn(getContext())) {
            tv_driverLicenseStateSpinner.setText(tv_driverLicenseStateSpinner.getHint());
            tv_driverLicenseStateSpinner.setHint(null);
        }
    }

    /**
     * Looks up both sections on every call rather than caching them; afterwards exactly one of
     * them is visible.
     */
    private void setIsBusinessFields(boolean isChecked) {
        isBusiness = isChecked;

        LinearLayout ll_individualInformation = (LinearLayout) v.findViewById(R.id.ll_individualInformation);
        LinearLayout ll_businessInformation = (LinearLayout) v.findViewById(R.id.ll_businessInformation);

        if (isChecked) {
            ll_individualInformation.setVisibility(View.GONE);
            ll_businessInformation.setVisibility(View.VISIBLE);
        } else {
            ll_individualInformation.setVisibility(View.VISIBLE);
            ll_businessInformation.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every field whatever the mode, then checks only the current mode's fields and the
     * phone number. Only emptiness is tested, except that the tax ID text must be exactly 10
     * characters and the SSN text exactly 11, counted after formatting.
     */
    private boolean validate() {

        String firstName, lastName, SSN, driverLicenseState, driverLicenseNumber, businessName, TaxIdNumber, phoneNum;
        List<String> list = new ArrayList<>();

        firstName = ev_firstName.getText().toString();
        lastName = ev_lastName.getText().toString();
        SSN = ev_SSN.getText().toString();
        driverLicenseNumber = ev_driverLicenseNumber.getText().toString();
        phoneNum = ev_phoneNumber.getText().toString();
        businessName = ev_businessName.getText().toString();
        TaxIdNumber = ev_taxIdNumber.getText().toString();
        driverLicenseState = "";
        // A negative index means no state was chosen, leaving an empty string that fails the
        // required check below.
        if (selectedStatePos >= 0) {
            driverLicenseState = statesSpinnerList.get(selectedStatePos);
        }

        if (isBusiness) {
            if (businessName == null || businessName.equalsIgnoreCase(""))
                list.add("Business name is required");
            if (TaxIdNumber == null || TaxIdNumber.equalsIgnoreCase(""))
                list.add("Tax ID number is required");
            else if (TaxIdNumber.length() != 10) {
                list.add("Invalid tax ID number");
            }
        } else {
            if (firstName == null || firstName.equalsIgnoreCase(""))
                list.add("First name is required");
            if (lastName == null || lastName.equalsIgnoreCase(""))
                list.add("Last name is required");
            if (SSN == null || SSN.equalsIgnoreCase(""))
                list.add("SSN is required");
            else if (SSN.length() != 11) {
                list.add("Invalid SSN");
            }
            if (driverLicenseNumber == null || driverLicenseNumber.equalsIgnoreCase(""))
                list.add("Driver's license number is required");
            if (driverLicenseState == null || driverLicenseState.equalsIgnoreCase(""))
                list.add("Driver's license state is required");
        }
        if (phoneNum == null || phoneNum.equalsIgnoreCase(""))
            list.add("Phone number is required");

        // All messages are joined with newlines and nothing is written to the model. For example,
        // a missing first name and phone give "First name is required\nPhone number is required".
        if (list.size() > 0) {
            String error = list.get(0);
            for (int i = 1; i < list.size(); i++) {
                error += "\n" + list.get(i);
            }
            new AlertDialog.Builder(getContext())
                    .setTitle("Error")
                    .setMessage(error)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return false;
        } else {
            // Only the current mode's fields are written. Values stored earlier for the other mode
            // stay in the model unchanged, and the isBusiness flag tells which set applies.
            connectRequestModel.setBusiness(isBusiness);
            connectRequestModel.setPhoneNumber(phoneNum);
            if (isBusiness) {
                connectRequestModel.setBusinessName(businessName);
                connectRequestModel.setTaxIdNumber(TaxIdNumber);
            } else {
                connectRequestModel.setFirstName(firstName);
                connectRequestModel.setLastName(lastName);
                connectRequestModel.setSSN(SSN);
                connectRequestModel.setDriverLicenseNumber(driverLicenseNumber);
                connectRequestModel.setDriverLicenseState(driverLicenseState);
            }
            return true;
        }
    }

    private void openStatesDialogFragment() {
        // The dialog gets the state list, the text view and the current index. The listener only
        // records the new index, which validate later maps back to a state name.
        UBDialogFragment df = new UBDialogFragment();
        df.setCancelable(true);
        df.setData(statesSpinnerList, "States");
        df.setTextViewRefAndLastPosition(tv_driverLicenseStateSpinner, selectedStatePos);
        df.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int lastPos, Object selectedItem) {
                selectedStatePos = lastPos;
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Shown through getFragmentManager() under the tag "stateDialog"; a cancel calls
        // onNothingSelected, which leaves the previous choice in place.
        df.show(getFragmentManager(), "stateDialog");
    }

}
