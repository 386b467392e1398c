/*
 * Builds one wizard page in code from its step argument. On Next it validates the page, then moves
 * the host's pager through whichever of the two request activities hosts it. Values are kept on
 * the host intent rather than in fields, so they outlive page views and the static getters can
 * read them from any fragment of that activity. The date is stored as epoch milliseconds, with 0
 * meaning unset. The done page ends the activity with RESULT_OK instead of moving.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.UBConnectRequestActivity;
import com.my.city.app.utilitybilling.UBDisconnectRequestActivity;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The simple pages of the connect and disconnect request wizards, chosen by argument "step":
 * "address" (service address and start date of a new connection), "account" (the account to be
 * disconnected), "date" (the day the service should stop) and "done" (end of the connect
 * request). What a page collects is kept in the host activity's intent extras, where the review
 * pages read it back.
 */
public class UBRequestStepFragment extends UBWizardPageFragment {

    public static final String STEP_ADDRESS = "address";
    public static final String STEP_ACCOUNT = "account";
    public static final String STEP_DATE = "date";
    public static final String STEP_DONE = "done";

    /**
     * Each wizard has a single date extra in its own activity's intent: the address page writes
     * the start date, and the date page writes the stop date.
     */
    private static final String EXTRA_REQUESTED_DATE = "requested_date";
    private static final String EXTRA_SERVICE_ADDRESS = "service_address";

    /**
     * A missing or unknown step falls to the done page, both here and in the final else of
     * onCreateView.
     */
    private String step = STEP_DONE;
    private TextView dateView;
    private EditText street, city, state, zip;
    private Button backButton, nextButton;

    public static UBRequestStepFragment newInstance(String step) {
        UBRequestStepFragment fragment = new UBRequestStepFragment();
        Bundle args = new Bundle();
        args.putString("step", step);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The date picked on a date or address page, as "MMMM dd, yyyy", or "".
     */
    public static String getRequestedDate(Activity activity) {
        long millis = activity.getIntent().getLongExtra(EXTRA_REQUESTED_DATE, 0);
        // 0 means "not picked", so an unset date gives "". The formatter uses Locale.US, so month
        // names are in English.
        return millis == 0 ? "" : new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(millis);
    }

    /**
     * The service address typed on the address page, or "".
     */
    public static String getServiceAddress(Activity activity) {
        String address = activity.getIntent().getStringExtra(EXTRA_SERVICE_ADDRESS);
        return address != null ? address : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments survive when the system recreates the fragment, so the page keeps its
            // step.
            step = getArguments().getString("step", STEP_DONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = newPage(context);

        if (STEP_ADDRESS.equals(step)) {
            root.addView(heading(context, "Where and when should the service start?"));
            street = field(context, root, "Street address");
            city = field(context, root, "City");
            state = field(context, root, "State");
            zip = field(context, root, "Zip code");
            dateView = dateField(context, root, "Start date");
        } else if (STEP_ACCOUNT.equals(step)) {
            root.addView(heading(context, "Service to disconnect"));
            root.addView(text(context, describeAccount()));
        } else if (STEP_DATE.equals(step)) {
            root.addView(heading(context, "When should the service stop?"));
            dateView = dateField(context, root, "Stop date");
        } else {
            root.addView(heading(context, "Thank you"));
            root.addView(text(context, "Your request for a new service connection is complete."));
        }

        // Only the address and date pages get Back; the account page is first in the disconnect
        // wizard. When backButton stays null, the v == backButton check in onClick never matches.
        if (!STEP_DONE.equals(step) && !STEP_ACCOUNT.equals(step)) {
            backButton = button(context, "Back", false);
        }
        // On the done page the single button says Done and closes the activity; the other pages
        // say Next.
        nextButton = button(context, STEP_DONE.equals(step) ? "Done" : "Next", true);
        addButtons(context, root, backButton, nextButton);
        return (View) root.getParent();
    }

    private String describeAccount() {
        FragmentActivity activity = getActivity();
        Account account = activity instanceof UBDisconnectRequestActivity
                ? ((UBDisconnectRequestActivity) activity).getCurrentAccount() : null;
        // Outside the disconnect activity, or with no current account, the heading is followed by
        // empty text.
        if (account == null) {
            return "";
        }
        return "Account " + account.getAccountNumber() + "\n" + account.getFullAddress();
    }

    @Override
    public void onClick(View v) {
        // Runs before any branch, so the keyboard from the address fields closes before the pager
        // moves or the date picker opens.
        Functions.hideKeyboard(getActivity());
        if (v == backButton) {
            changePage(-1);
        } else if (v == nextButton) {
            if (STEP_DONE.equals(step)) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (save()) {
                changePage(1);
            }
        } else if (v == dateView) {
            pickDate();
        }
    }

    /**
     * Stores what the page collected in the host's intent; false (with a message) when something
     * required is missing.
     */
    private boolean save() {
        Intent intent = getActivity().getIntent();
        if (STEP_ADDRESS.equals(step)) {
            // Each field is trimmed and must not be empty; the first empty field stops the save
            // with a single message.
            String[] parts = {value(street), value(city), value(state), value(zip)};
            for (String part : parts) {
                if (part.length() == 0) {
                    Functions.showToast(getContext(), "Please enter the full service address");
                    return false;
                }
            }
            // Stored as "street, city, state zip", the one string the connect review page shows.
            intent.putExtra(EXTRA_SERVICE_ADDRESS, parts[0] + ", " + parts[1] + ", " + parts[2] + " " + parts[3]);
        }
        // This check runs after the address is stored, so a page missing only its date still keeps
        // the saved address. Picking a date writes the extra immediately, so the check reads the
        // picker's result rather than a field.
        if ((STEP_ADDRESS.equals(step) || STEP_DATE.equals(step))
                && intent.getLongExtra(EXTRA_REQUESTED_DATE, 0) == 0) {
            Functions.showToast(getContext(), "Please select a date");
            return false;
        }
        return true;
    }

    private void pickDate() {
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on the stored date if there is one, otherwise on today.
        long millis = getActivity().getIntent().getLongExtra(EXTRA_REQUESTED_DATE, 0);
        if (millis != 0) {
            calendar.setTimeInMillis(millis);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only year, month and day change; the time of day from now, or from the stored
                // value, carries into the saved milliseconds.
                calendar.set(year, month, dayOfMonth);
                // Saved as soon as a date is set, before Next, so going Back and returning keeps
                // the pick.
                getActivity().getIntent().putExtra(EXTRA_REQUESTED_DATE, calendar.getTimeInMillis());
                dateView.setText(getRequestedDate(getActivity()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // A minimum of one second before now disables past days but keeps today selectable.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    private void changePage(int offset) {
        FragmentActivity activity = getActivity();
        if (activity instanceof UBConnectRequestActivity) {
            ((UBConnectRequestActivity) activity).changeViewPagerPage(offset);
        } else if (activity instanceof UBDisconnectRequestActivity) {
            ((UBDisconnectRequestActivity) activity).changeViewPagerPage(offset);
        }
    }

    private static String value(EditText editText) {
        // Trimmed, so a field holding only spaces counts as empty in save.
        return editText.getText().toString().trim();
    }

    private TextView heading(Context context, String text) {
        TextView view = text(context, text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setPadding(0, 0, 0, dp(16));
        return view;
    }

    private TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    private EditText field(Context context, LinearLayout root, String hint) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine(true);
        root.addView(editText);
        return editText;
    }

    private TextView dateField(Context context, LinearLayout root, String hint) {
        // Starts with any stored date, so a recreated page shows the earlier pick; the hint shows
        // while it is empty.
        TextView view = text(context, getRequestedDate(getActivity()));
        view.setHint(hint);
        view.setPadding(0, dp(16), 0, dp(16));
        view.setContentDescription(hint);
        // Clicks go to onClick, where a match with dateView opens the picker.
        view.setOnClickListener(this);
        root.addView(view);
        return view;
    }
}
