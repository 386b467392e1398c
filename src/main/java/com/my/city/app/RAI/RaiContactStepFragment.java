package com.my.city.app.RAI;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.my.city.app.R;
import com.my.city.app.beans.ContactPerson;
import com.my.city.app.utils.Functions;

/**
 * Base of the report steps that ask for one person's first and last name, e-mail and phone on the
 * rai_contact_info form (crime people, commended officer).
 */
public abstract class RaiContactStepFragment extends RaiStepFragment {

    /**
     * These are null until inflateContactForm has run. Subclasses must call it before fill,
     * readInto, text or validEmailAndPhone.
     */
    protected EditText firstName, lastName, email, phone;
    protected Button nextButton, skipButton;

    /**
     * Inflates the contact form, keeps its fields, listens to Next and Skip, and gives the field
     * hints as person + " First Name" etc.; mark (e.g. " *" for required) ends the two name hints.
     */
    protected View inflateContactForm(LayoutInflater inflater, ViewGroup container, String person, String mark) {
        View v = inflater.inflate(R.layout.rai_contact_info, container, false);
        firstName = v.findViewById(R.id.edt_firstName);
        lastName = v.findViewById(R.id.edt_lastName);
        email = v.findViewById(R.id.edt_email);
        phone = v.findViewById(R.id.edt_phoneNumber);
        nextButton = v.findViewById(R.id.nextButton);
        skipButton = v.findViewById(R.id.skipButton);
        // Both buttons go to the subclass's onClick, which tells them apart by comparing with
        // nextButton and skipButton.
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        firstName.setHint(person + " First Name" + mark);
        lastName.setHint(person + " Last Name" + mark);
        email.setHint(person + " Email");
        phone.setHint(person + " Phone");
        return v;
    }

    /**
     * Fills the form from a saved person, for example when Back returns to this step.
     */
    protected void fill(ContactPerson person) {
        firstName.setText(person.getFname());
        lastName.setText(person.getLname());
        email.setText(person.getEmail());
        phone.setText(person.getPhone());
    }

    /**
     * Copies the form's trimmed values into person and returns it.
     */
    protected <T extends ContactPerson> T readInto(T person) {
        person.setFname(text(firstName));
        person.setLname(text(lastName));
        person.setEmail(text(email));
        person.setPhone(text(phone));
        return person;
    }

    /**
     * E-mail and phone are checked only when given; a wrong one is told in a toast.
     */
    protected boolean validEmailAndPhone() {
        // An empty e-mail or phone passes, while "abc" fails. The e-mail is checked first, so at
        // most one toast is shown.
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
}
