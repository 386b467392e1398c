/*
 * Builds the first step of a patrol request in a RequestPatrol created in onCreate. That request
 * is prefilled from the signed-in user only while it has no first name yet. Tapping the leaving or
 * returning label opens a date dialog and then a time dialog, and one Calendar is kept for both
 * the date and the time. Next copies every field back, runs the checks in a fixed order, and opens
 * the location step on success. Cancel hides the keyboard and goes back through the activity.
 */
package com.my.city.app.requestpatrol;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * First step of a new patrol (house watch) request: when the resident leaves and returns, who
 * they are and how to reach them, an optional password and security question for the officers,
 * and who made the request. The request (argument "menu_id" tells the module) then goes to
 * RPLocation_Fr under "data" to place the house on the map.
 */
public class RequestPatrolBasicInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used for both labels: month/day/year and a 12-hour clock with an AM/PM marker; Locale.US
     * keeps digits and the marker in English whatever the device language.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

    /**
     * Created once per fragment instance, not per view, so coming Back from the location step
     * re-runs onViewCreated and refills the fields from this request instead of from the user
     * profile.
     */
    private RequestPatrol requestPatrol;
    private TextView dt_tm_leaving, dt_tm_returning;
    private EditText edt_firstName, edt_lastName, edt_phoneNumber, edt_email, edt_password,
            edt_securityQuestion, edt_securityAnswer, edt_requestMadeBy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "menu_id" argument leaves the menu id unset; a missing key in a present bundle
        // gives an empty string.
        requestPatrol = new RequestPatrol();
        if (getArguments() != null) {
            requestPatrol.setMenuId(getArguments().getString("menu_id", ""));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reqpat_part1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must come first because updateUI writes into the views it looks up.
        initUI(view);
        updateUI();
    }

    private void initUI(View view) {
        dt_tm_leaving = view.findViewById(R.id.dt_tm_leaving);
        dt_tm_returning = view.findViewById(R.id.dt_tm_returning);
        edt_firstName = view.findViewById(R.id.edt_firstName);
        edt_lastName = view.findViewById(R.id.edt_lastName);
        edt_phoneNumber = view.findViewById(R.id.edt_phoneNumber);
        edt_email = view.findViewById(R.id.edt_email);
        edt_password = view.findViewById(R.id.edt_password);
        edt_securityQuestion = view.findViewById(R.id.edt_securityQuestion);
        edt_securityAnswer = view.findViewById(R.id.edt_securityAnswer);
        edt_requestMadeBy = view.findViewById(R.id.edt_requestMadeBy);

        dt_tm_leaving.setOnClickListener(this);
        dt_tm_returning.setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Attached before updateUI runs, so a prefilled phone number also passes through this
        // watcher when setText is called.
        edt_phoneNumber.addTextChangedListener(new UsPhoneNumberFormatter(new WeakReference<EditText>(edt_phoneNumber)));
    }

    /**
     * Shows what the request already holds; a new request is prefilled from the signed-in user.
     */
    private void updateUI() {
        try {
            // saveAndValidate always sets a non-null (possibly empty) first name, so the prefill
            // happens only before the first Next; after that even blank fields are kept as typed.
            if (requestPatrol.getFirstName() == null) {
                UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();
                // Needs both stored user data and a logged-in flag; otherwise the fields show
                // whatever the request holds, and null values show as empty text.
                if (userInfo != null && AppPreference.getInstance(getContext()).isUserLogin()) {
                    requestPatrol.setFirstName(userInfo.getFirstName());
                    requestPatrol.setLastName(userInfo.getLastName());
                    requestPatrol.setPhoneNumber(userInfo.getPhoneNumber());
                    requestPatrol.setEmailAddress(userInfo.getEmail());
                }
            }
            edt_firstName.setText(requestPatrol.getFirstName());
            edt_lastName.setText(requestPatrol.getLastName());
            edt_phoneNumber.setText(requestPatrol.getPhoneNumber());
            edt_email.setText(requestPatrol.getEmailAddress());
            edt_password.setText(requestPatrol.getPassword());
            edt_securityQuestion.setText(requestPatrol.getSecurityQuestion());
            // The security answer lives in the request's SecurityQuestion2 slot, and
            // saveAndValidate writes it back to the same slot.
            edt_securityAnswer.setText(requestPatrol.getSecurityQuestion2());
            edt_requestMadeBy.setText(requestPatrol.getRequestMadeBy());
            // Labels change only for dates that are set, so an unpicked date keeps the layout's
            // own text.
            updateDateFields();
        } catch (Exception e) {
            // Any failure is only logged, which can leave some fields filled and others not.
            Print.log(e);
        }
    }

    private void updateDateFields() {
        if (requestPatrol.getDateOfLeaving() != null) {
            dt_tm_leaving.setText(dateTimeFormat.format(requestPatrol.getDateOfLeaving().getTime()));
        }
        if (requestPatrol.getDateOfReturn() != null) {
            dt_tm_returning.setText(dateTimeFormat.format(requestPatrol.getDateOfReturn().getTime()));
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.dt_tm_leaving) {
                pickDateTime(true);
            } else if (id == R.id.dt_tm_returning) {
                pickDateTime(false);
            } else if (id == R.id.btn_next) {
                Functions.hideKeyboard(getActivity());
                // On failure saveAndValidate has already shown a toast for the first problem, and
                // the user stays on this page with the typed values kept in the request.
                if (saveAndValidate()) {
                    openLocationPage();
                }
            } else if (id == R.id.btn_cancel) {
                Functions.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * A date dialog followed by a time dialog; the one Calendar is stored as both the date and the
     * time of the request, as parseListObject does.
     */
    private void pickDateTime(final boolean isLeaving) {
        // The dialogs open on the stored value, or on the current date and time when none is
        // stored yet.
        Calendar current = isLeaving ? requestPatrol.getDateOfLeaving() : requestPatrol.getDateOfReturn();
        // A separate Calendar is edited, so cancelling either dialog leaves the stored value
        // untouched; it is stored only in onTimeSet.
        final Calendar picked = Calendar.getInstance();
        if (current != null) {
            picked.setTime(current.getTime());
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Changes only the date; hour and minute keep their earlier values and seed the
                // time dialog that follows.
                picked.set(year, month, dayOfMonth);
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        picked.set(Calendar.MINUTE, minute);
                        // Clearing seconds and milliseconds makes the later after() check depend
                        // on the minute alone. For example, leaving 10:00 and returning 10:00 on
                        // the same day compare equal and are rejected.
                        picked.set(Calendar.SECOND, 0);
                        picked.set(Calendar.MILLISECOND, 0);
                        if (isLeaving) {
                            // The same instance is stored in both slots, so a later change to one
                            // also changes the other.
                            requestPatrol.setDateOfLeaving(picked);
                            requestPatrol.setTimeOfLeaving(picked);
                        } else {
                            requestPatrol.setDateOfReturn(picked);
                            requestPatrol.setTimeOfReturn(picked);
                        }
                        updateDateFields();
                    }
                }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), false).show();
            }
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Copies the fields into the request and reports only the first problem found.
     */
    private boolean saveAndValidate() {
        // Every field is copied before any check, so even a rejected Next keeps what was typed.
        requestPatrol.setFirstName(edt_firstName.getText().toString().trim());
        requestPatrol.setLastName(edt_lastName.getText().toString().trim());
        requestPatrol.setPhoneNumber(edt_phoneNumber.getText().toString().trim());
        requestPatrol.setEmailAddress(edt_email.getText().toString().trim());
        requestPatrol.setPassword(edt_password.getText().toString().trim());
        requestPatrol.setSecurityQuestion(edt_securityQuestion.getText().toString().trim());
        requestPatrol.setSecurityQuestion2(edt_securityAnswer.getText().toString().trim());
        requestPatrol.setRequestMadeBy(edt_requestMadeBy.getText().toString().trim());

        // Checks run in order: dates, names, phone, email, then security question. Only the first
        // failure is shown.
        if (requestPatrol.getDateOfLeaving() == null) {
            showToast("Please select Leaving date.");
        } else if (requestPatrol.getDateOfReturn() == null) {
            showToast("Please select Returning date.");
        } else if (!requestPatrol.getDateOfReturn().after(requestPatrol.getDateOfLeaving())) {
            showToast("Please select date after Leaving date.");
        } else if (requestPatrol.getFirstName().length() == 0) {
            showToast(getString(R.string.please_enter_first_name));
        } else if (requestPatrol.getLastName().length() == 0) {
            showToast(getString(R.string.please_enter_last_name));
        } else if (requestPatrol.getPhoneNumber().length() == 0) {
            showToast(getString(R.string.please_enter_phone_number));
        } else if (!Functions.chkPhoneNumber(requestPatrol.getPhoneNumber())) {
            showToast(getString(R.string.plz_enter_correct_phone));
        } else if (requestPatrol.getEmailAddress().length() == 0) {
            showToast(getString(R.string.please_enter_email_address));
        } else if (!Functions.validateEmail(requestPatrol.getEmailAddress())) {
            showToast(getString(R.string.plz_enter_valid_email));
        } else if (requestPatrol.getSecurityQuestion().length() > 0 && requestPatrol.getSecurityQuestion2().length() == 0) {
            showToast("Please enter the answer to your security question.");
        } else {
            return true;
        }
        return false;
    }

    private void openLocationPage() {
        Fragment fragment = new RPLocation_Fr();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", requestPatrol);
        fragment.setArguments(bundle);
        // addToBackStack makes Back return to this fragment and its request.
        // commitAllowingStateLoss commits even after the activity saved its state, though such a
        // transaction can be lost if the activity is later restored.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
