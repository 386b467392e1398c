package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Commender;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;

/**
 * "Commend an officer" step of a report: the officer's first and last name, e-mail and phone,
 * saved for the submit step. Next goes on to the location step. Arguments: RAI_CAT, RAI_SUB_CAT.
 */
public class RaiCommendOfficer_Fr extends RaiContactStepFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The " *" marks both name hints as required. Skip is hidden because a commended officer
        // cannot be left out.
        View v = inflateContactForm(inflater, container, "Officer", " *");
        skipButton.setVisibility(View.GONE);
        MainActivity.actionbar_tv_title.setText("Commend Officer");

        // An officer saved earlier refills the form when this step is shown again.
        Commender saved = AppPreference.getInstance(getActivity()).getCommander();
        if (saved != null) {
            fill(saved);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v != nextButton) {
            return;
        }
        Functions.hideKeyboard(getActivity(), v);
        // The checks run first name, then last name, then e-mail and phone. Only one toast is
        // shown, and nothing is saved until all of them pass.
        if (text(firstName).length() == 0) {
            Functions.showToast(getActivity(), getString(R.string.please_enter_first_name));
        } else if (text(lastName).length() == 0) {
            Functions.showToast(getActivity(), getString(R.string.please_enter_last_name));
        } else if (validEmailAndPhone()) {
            AppPreference.getInstance(getActivity()).setCommander(readInto(new Commender()));
            openLocationStep();
        }
    }
}
