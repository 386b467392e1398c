package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.ContactPerson;
import com.my.city.app.beans.Offender;
import com.my.city.app.beans.Victim;
import com.my.city.app.beans.Witness;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Crime report steps: the offender, then the victim, then a witness, each with first and last
 * name, e-mail and phone, saved for the submit step. Argument "step" selects the person
 * (offender when absent); Skip leaves the person out. After the witness the report goes on to
 * the location step. Other arguments: RAI_CAT, RAI_SUB_CAT.
 */
public class RaiOffender_Fr extends RaiContactStepFragment {

    private static final String STEP_OFFENDER = "offender";
    private static final String STEP_VICTIM = "victim";
    private static final String STEP_WITNESS = "witness";

    /**
     * Offender is used when there are no arguments at all.
     */
    private String step = STEP_OFFENDER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Offender is also used when the "step" key is absent.
            step = getArguments().getString("step", STEP_OFFENDER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any step value other than victim or witness is handled as the offender, here and in
        // reloadSavedData, save and openNextStep.
        String person = STEP_VICTIM.equals(step) ? "Victim" : STEP_WITNESS.equals(step) ? "Witness" : "Offender";
        View v = inflateContactForm(inflater, container, person, "");
        MainActivity.actionbar_tv_title.setText(person + " Information");
        reloadSavedData();
        return v;
    }

    private void reloadSavedData() {
        AppPreference preference = AppPreference.getInstance(getActivity());
        List<? extends ContactPerson> saved = STEP_VICTIM.equals(step) ? preference.getVictim()
                : STEP_WITNESS.equals(step) ? preference.getWitness() : preference.getOffender();
        if (saved != null && !saved.isEmpty()) {
            // Only the first saved person refills the form; this screen saves at most one.
            fill(saved.get(0));
        }
    }

    @Override
    public void onClick(View v) {
        Functions.hideKeyboard(getActivity(), v);
        // Skip bypasses validation.
        if (v == nextButton) {
            if (validate()) {
                save(false);
                openNextStep();
            }
        } else if (v == skipButton) {
            // Skip saves an empty list, which replaces any person entered for this step before.
            save(true);
            openNextStep();
        }
    }

    /**
     * A first or last name is needed; e-mail and phone are checked only when given.
     */
    private boolean validate() {
        // The form is rejected only when both names are empty; either one alone is enough.
        if (text(firstName).length() == 0 && text(lastName).length() == 0) {
            Functions.showToast(getActivity(), getString(R.string.please_enter_first_name));
            return false;
        }
        return validEmailAndPhone();
    }

    private void save(boolean skipped) {
        AppPreference preference = AppPreference.getInstance(getActivity());
        if (STEP_VICTIM.equals(step)) {
            Victim victim = new Victim();
            // wasVictim is set before the skip check, but a skipped victim is not added, so the
            // saved list is then empty.
            victim.setWasVictim(true);
            preference.setVictim(entered(victim, skipped));
        } else if (STEP_WITNESS.equals(step)) {
            preference.setWitness(entered(new Witness(), skipped));
        } else {
            preference.setOffender(entered(new Offender(), skipped));
        }
    }

    /**
     * The list saved for the step: person with the form's values, or nothing when skipped.
     */
    private <T extends ContactPerson> ArrayList<T> entered(T person, boolean skipped) {
        // A skipped step yields an empty list, never null.
        ArrayList<T> people = new ArrayList<>();
        if (!skipped) {
            people.add(readInto(person));
        }
        return people;
    }

    private void openNextStep() {
        // The chain is offender, then victim, then witness, then location. Only the witness step,
        // or an unknown step, goes straight to location.
        if (!STEP_OFFENDER.equals(step) && !STEP_VICTIM.equals(step)) {
            openLocationStep();
            return;
        }
        Bundle bundle = nextStepArguments();
        if (STEP_OFFENDER.equals(step)) {
            // The flag is set before the victim step opens, like goto_Location in
            // openLocationStep.
            Constants.goto_Victim = true;
            bundle.putString("step", STEP_VICTIM);
        } else {
            Constants.goto_Witness = true;
            bundle.putString("step", STEP_WITNESS);
        }
        openStep(new RaiOffender_Fr(), bundle);
    }
}
