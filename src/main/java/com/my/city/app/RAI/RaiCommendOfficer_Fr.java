package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Commender;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;

/**
 * "Commend an officer" step of a report: the officer's first and last name, e-mail and phone,
 * saved for the submit step. Next goes on to the location step. Arguments: RAI_CAT, RAI_SUB_CAT.
 */
public class RaiCommendOfficer_Fr extends RaiStepFragment {

    private EditText firstName, lastName, email, phone;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rai_contact_info, container, false);
        firstName = v.findViewById(R.id.edt_firstName);
        lastName = v.findViewById(R.id.edt_lastName);
        email = v.findViewById(R.id.edt_email);
        phone = v.findViewById(R.id.edt_phoneNumber);
        nextButton = v.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        v.findViewById(R.id.skipButton).setVisibility(View.GONE);

        firstName.setHint("Officer First Name *");
        lastName.setHint("Officer Last Name *");
        email.setHint("Officer Email");
        phone.setHint("Officer Phone");
        MainActivity.actionbar_tv_title.setText("Commend Officer");

        Commender saved = AppPreference.getInstance(getActivity()).getCommander();
        if (saved != null) {
            firstName.setText(saved.getFname());
            lastName.setText(saved.getLname());
            email.setText(saved.getEmail());
            phone.setText(saved.getPhone());
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v != nextButton) {
            return;
        }
        Functions.hideKeyboard(getActivity(), v);
        if (text(firstName).length() == 0) {
            Functions.showToast(getActivity(), getString(R.string.please_enter_first_name));
        } else if (text(lastName).length() == 0) {
            Functions.showToast(getActivity(), getString(R.string.please_enter_last_name));
        } else if (text(email).length() > 0 && !Functions.validateEmail(text(email))) {
            Functions.showToast(getActivity(), getString(R.string.plz_enter_valid_email));
        } else if (text(phone).length() > 0 && !Functions.validatePhoneNumber(text(phone))) {
            Functions.showToast(getActivity(), getString(R.string.plz_enter_correct_phone));
        } else {
            Commender commender = new Commender();
            commender.setFname(text(firstName));
            commender.setLname(text(lastName));
            commender.setEmail(text(email));
            commender.setPhone(text(phone));
            AppPreference.getInstance(getActivity()).setCommander(commender);
            openLocationStep();
        }
    }
}
