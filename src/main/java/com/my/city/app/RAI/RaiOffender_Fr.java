package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Offender;
import com.my.city.app.beans.Victim;
import com.my.city.app.beans.Witness;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;

/**
 * Crime report steps: the offender, then the victim, then a witness, each with first and last
 * name, e-mail and phone, saved for the submit step. Argument "step" selects the person
 * (offender when absent); Skip leaves the person out. After the witness the report goes on to
 * the location step. Other arguments: RAI_CAT, RAI_SUB_CAT.
 */
public class RaiOffender_Fr extends RaiStepFragment {

    private static final String STEP_OFFENDER = "offender";
    private static final String STEP_VICTIM = "victim";
    private static final String STEP_WITNESS = "witness";

    private String step = STEP_OFFENDER;
    private EditText firstName, lastName, email, phone;
    private Button nextButton, skipButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            step = getArguments().getString("step", STEP_OFFENDER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rai_contact_info, container, false);
        firstName = v.findViewById(R.id.edt_firstName);
        lastName = v.findViewById(R.id.edt_lastName);
        email = v.findViewById(R.id.edt_email);
        phone = v.findViewById(R.id.edt_phoneNumber);
        nextButton = v.findViewById(R.id.nextButton);
        skipButton = v.findViewById(R.id.skipButton);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        String person = STEP_VICTIM.equals(step) ? "Victim" : STEP_WITNESS.equals(step) ? "Witness" : "Offender";
        firstName.setHint(person + " First Name");
        lastName.setHint(person + " Last Name");
        email.setHint(person + " Email");
        phone.setHint(person + " Phone");
        MainActivity.actionbar_tv_title.setText(person + " Information");
        reloadSavedData();
        return v;
    }

    private void reloadSavedData() {
        AppPreference preference = AppPreference.getInstance(getActivity());
        if (STEP_VICTIM.equals(step)) {
            ArrayList<Victim> victims = preference.getVictim();
            if (victims != null && !victims.isEmpty()) {
                fill(victims.get(0).getFname(), victims.get(0).getLname(), victims.get(0).getEmail(), victims.get(0).getPhone());
            }
        } else if (STEP_WITNESS.equals(step)) {
            ArrayList<Witness> witnesses = preference.getWitness();
            if (witnesses != null && !witnesses.isEmpty()) {
                fill(witnesses.get(0).getFname(), witnesses.get(0).getLname(), witnesses.get(0).getEmail(), witnesses.get(0).getPhone());
            }
        } else {
            ArrayList<Offender> offenders = preference.getOffender();
            if (offenders != null && !offenders.isEmpty()) {
                fill(offenders.get(0).getFname(), offenders.get(0).getLname(), offenders.get(0).getEmail(), offenders.get(0).getPhone());
            }
        }
    }

    private void fill(String first, String last, String mail, String phoneNumber) {
        firstName.setText(first);
        lastName.setText(last);
        email.setText(mail);
        phone.setText(phoneNumber);
    }

    @Override
    public void onClick(View v) {
        Functions.hideKeyboard(getActivity(), v);
        if (v == nextButton) {
            if (validate()) {
                save(false);
                openNextStep();
            }
        } else if (v == skipButton) {
            save(true);
            openNextStep();
        }
    }

    /**
     * A first or last name is needed; e-mail and phone are checked only when given.
     */
    private boolean validate() {
        if (text(firstName).length() == 0 && text(lastName).length() == 0) {
            Functions.showToast(getActivity(), getString(R.string.please_enter_first_name));
            return false;
        }
        if (text(email).length() > 0 && !Functions.validateEmail(text(email))) {
            Functions.showToast(getActivity(), getString(R.string.plz_enter_valid_email));
            return false;
        }
        if (text(phone).length() > 0 && !Functions.validatePhoneNumber(text(phone))) {
            Functions.showToast(getActivity(), getString(R.string.plz_enter_correct_phone));
            return false;
        }
        return true;
    }

    private void save(boolean skipped) {
        AppPreference preference = AppPreference.getInstance(getActivity());
        if (STEP_VICTIM.equals(step)) {
            ArrayList<Victim> victims = new ArrayList<>();
            if (!skipped) {
                Victim victim = new Victim();
                victim.setFname(text(firstName));
                victim.setLname(text(lastName));
                victim.setEmail(text(email));
                victim.setPhone(text(phone));
                victim.setWasVictim(true);
                victims.add(victim);
            }
            preference.setVictim(victims);
        } else if (STEP_WITNESS.equals(step)) {
            ArrayList<Witness> witnesses = new ArrayList<>();
            if (!skipped) {
                Witness witness = new Witness();
                witness.setFname(text(firstName));
                witness.setLname(text(lastName));
                witness.setEmail(text(email));
                witness.setPhone(text(phone));
                witnesses.add(witness);
            }
            preference.setWitness(witnesses);
        } else {
            ArrayList<Offender> offenders = new ArrayList<>();
            if (!skipped) {
                Offender offender = new Offender();
                offender.setFname(text(firstName));
                offender.setLname(text(lastName));
                offender.setEmail(text(email));
                offender.setPhone(text(phone));
                offenders.add(offender);
            }
            preference.setOffender(offenders);
        }
    }

    private void openNextStep() {
        if (!STEP_OFFENDER.equals(step) && !STEP_VICTIM.equals(step)) {
            openLocationStep();
            return;
        }
        Bundle bundle = nextStepArguments();
        if (STEP_OFFENDER.equals(step)) {
            Constants.goto_Victim = true;
            bundle.putString("step", STEP_VICTIM);
        } else {
            Constants.goto_Witness = true;
            bundle.putString("step", STEP_WITNESS);
        }
        openStep(new RaiOffender_Fr(), bundle);
    }
}
