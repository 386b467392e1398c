/*
 * Collects and sends one opinion. onViewCreated finds the fields, prefills the name and e-mail for
 * a signed-in user, and loads the background choices into a pager once the pager has a width. Date
 * taps open DatePickerFragment; its callback keeps the picked days in startDate and endDate, and
 * the dialog writes the text. submit runs validate, adds every field as a request part and starts
 * SubmitOpinionAPIController, and isSubmitting blocks a second send until finishSubmit runs from
 * one of the callback paths. A success clears the form and sets Constants.canGetOpinions.
 */
package com.my.city.app.opinion;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.OpinionBackground;
import com.my.city.app.database.DBParser;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Form to submit one's own opinion for the city to list: title, description, reason for listing,
 * start and end date, a background and the author's name and e-mail. It is sent to
 * submit_opinion; parse_submitOpinion tells whether it was accepted. BackgroundPagerAdapter
 * keeps the picked background in selectedBackground and calls backgroundSelected().
 */
public class OpinionSubmission_view extends Fragment implements View.OnClickListener {

    /**
     * Date dialog shared with other screens: it opens on the given year, month (1-12) and day,
     * writes the picked date as MM/dd/yyyy into the target field when there is one, and reports
     * it to OnDateSet.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Receives the picked date after the target field is filled, with the month 0-based as
         * DatePickerDialog gives it.
         */
        public interface OnDateSet {
            void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
        }

        private TextView target;
        private int year, month, day;
        private OnDateSet onDateSet;

        /**
         * Opens on today's date. This no-argument form is also the one Android uses to recreate a
         * fragment.
         */
        public DatePickerFragment() {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Values that are not numbers fall back to today.
         */
        public DatePickerFragment(TextView target, String year, String month, String day, OnDateSet onDateSet) {
            this();
            this.target = target;
            this.onDateSet = onDateSet;
            // Parsing stops at the first value that fails. That value and the ones after it keep
            // today's value, and earlier ones keep their parsed number; a null string fails the
            // same way.
            try {
                this.year = Integer.parseInt(year.trim());
                // Turns the 1-12 month into the 0-11 month that Calendar and DatePickerDialog use:
                // "3" becomes 2, which the dialog shows as March.
                this.month = Integer.parseInt(month.trim()) - 1;
                this.day = Integer.parseInt(day.trim());
            } catch (Exception e) {
                Print.log(e);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(requireContext(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            if (target != null) {
                // Adds 1 back to the 0-based month, so picking day 5 of March writes 03/05/
                // followed by the four-digit year.
                target.setText(String.format(Locale.US, "%02d/%02d/%04d", month + 1, dayOfMonth, year));
            }
            if (onDateSet != null) {
                onDateSet.onDateSet(view, year, month, dayOfMonth);
            }
        }
    }

    /**
     * The background image the user picked, or null; set by BackgroundPagerAdapter.
     */
    public View selectedBackground;

    private EditText edt_title, edt_description, edt_reason, edt_userName, edt_email;
    private TextView tv_startDate, tv_endDate;
    private ViewPager backgroundPager;
    /**
     * Null until a date is picked, and null again after clearForm; validate requires both.
     */
    private Calendar startDate, endDate;
    private List<OpinionBackground> backgrounds;
    /**
     * Index into backgrounds of the picked background, or -1 for none, which sends an empty
     * background_url.
     */
    private int selectedBackgroundIndex = -1;
    /**
     * True from the start of a send until finishSubmit runs.
     */
    private boolean isSubmitting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_opinion_submission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // Runs after initUI because it writes into the name and e-mail fields found there.
        setUserData();
        setBackgrounds();
    }

    private void initUI(View view) {
        edt_title = view.findViewById(R.id.edt_opinionTitle);
        edt_description = view.findViewById(R.id.edt_opinionDescription);
        edt_reason = view.findViewById(R.id.edt_opinionReason);
        edt_userName = view.findViewById(R.id.edt_userName);
        edt_email = view.findViewById(R.id.edt_email);
        tv_startDate = view.findViewById(R.id.tv_startDate);
        tv_endDate = view.findViewById(R.id.tv_endDate);
        backgroundPager = view.findViewById(R.id.viewPager);
        tv_startDate.setOnClickListener(this);
        tv_endDate.setOnClickListener(this);

        Button btn_submit = view.findViewById(R.id.btn_submit);
        try {
            GradientDrawable background = new GradientDrawable();
            // Corner radius of 8 dp, converted to pixels with the screen density.
            background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            background.setColor(Constants.topBar_Color);
            btn_submit.setBackground(background);
            btn_submit.setTextColor(Constants.font_color);
        } catch (Exception e) {
            Print.log(e);
        }
        btn_submit.setOnClickListener(this);
    }

    private void setUserData() {
        try {
            // Only a signed-in user with saved data gets the prefill, and the fields stay
            // editable.
            if (AppPreference.getInstance(getContext()).isUserLogin()) {
                UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();
                if (userInfo != null) {
                    edt_userName.setText(userInfo.getFullName());
                    edt_email.setText(userInfo.getEmail());
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Offers the menu's backgrounds from the content database (opinion_settings); a city that has
     * none gets the three plain colours the pager adapter draws for an empty url.
     */
    private void setBackgrounds() {
        backgrounds = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                .getOpinionBackgrounds(Constants.ITEM_MENU_ID);
        if (backgrounds.isEmpty()) {
            // Each placeholder has an empty url and starts unselected.
            for (int i = 0; i < 3; i++) {
                backgrounds.add(new OpinionBackground("", false));
            }
        }
        // Posted so that it runs after layout, when getWidth is no longer 0; a third of the pager
        // width is handed to the adapter.
        backgroundPager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int width = backgroundPager.getWidth() / 3;
                    // Cleared before the new adapter is set, because the old selected view belongs
                    // to the adapter being replaced.
                    selectedBackground = null;
                    backgroundPager.setAdapter(new BackgroundPagerAdapter(OpinionSubmission_view.this, backgrounds, width));
                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
    }

    /**
     * Called by BackgroundPagerAdapter after every selection change, including a deselect.
     */
    public void backgroundSelected() {
        // Reset first, so that a deselect leaves -1. If more than one background is selected, the
        // last one in the list wins.
        selectedBackgroundIndex = -1;
        for (int i = 0; backgrounds != null && i < backgrounds.size(); i++) {
            if (backgrounds.get(i).isSelected()) {
                selectedBackgroundIndex = i;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_startDate) {
            openDatePicker(true);
        } else if (id == R.id.tv_endDate) {
            openDatePicker(false);
        } else if (id == R.id.btn_submit) {
            Functions.hideKeyboard(getActivity());
            submit();
        }
    }

    private void openDatePicker(final boolean isStart) {
        // The dialog reopens on the date picked before, or on today if none was picked.
        Calendar current = isStart ? startDate : endDate;
        if (current == null) {
            current = Calendar.getInstance();
        }
        // The month is passed as 1-12 because the constructor subtracts 1.
        DatePickerFragment picker = new DatePickerFragment(isStart ? tv_startDate : tv_endDate,
                "" + current.get(Calendar.YEAR), "" + (current.get(Calendar.MONTH) + 1),
                "" + current.get(Calendar.DAY_OF_MONTH), new DatePickerFragment.OnDateSet() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Only the year, month and day are set, so picked keeps the time of day at which
                // the date was chosen.
                picked.set(year, monthOfYear, dayOfMonth);
                if (isStart) {
                    startDate = picked;
                } else {
                    endDate = picked;
                }
            }
        });
        picker.show(getChildFragmentManager(), "opinionDate");
    }

    private boolean validate() {
        String email = edt_email.getText().toString().trim();
        // The checks run in this order and stop at the first failure, which shows one toast. The
        // reason is optional, and the e-mail is checked only when one is typed.
        if (edt_title.getText().toString().trim().length() == 0) {
            Functions.showToast(getContext(), "Please enter a title");
        } else if (edt_description.getText().toString().trim().length() == 0) {
            Functions.showToast(getContext(), "Please enter a description");
        } else if (startDate == null || endDate == null) {
            Functions.showToast(getContext(), "Please select the start and end date");
        } else if (endDate.before(startDate)) {
            Functions.showToast(getContext(), "The end date must be after the start date");
        } else if (edt_userName.getText().toString().trim().length() == 0) {
            Functions.showToast(getContext(), "Please enter your name");
        } else if (email.length() > 0 && !Functions.validateEmail(email)) {
            Functions.showToast(getContext(), getString(R.string.plz_enter_valid_email));
        } else {
            return true;
        }
        return false;
    }

    private void submit() {
        // validate runs only when no send is in progress, so a double tap neither sends twice nor
        // shows a toast.
        if (isSubmitting || !validate()) {
            return;
        }
        if (!Constants.isOnline(getContext())) {
            Functions.showToast(getContext(), getString(R.string.no_internet));
            return;
        }
        // The server gets dates as yyyy-MM-dd; Locale.US keeps the digits ASCII whatever the
        // device language is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SubmitOpinionAPIController controller = new SubmitOpinionAPIController(getContext());
        controller.addPart("title", edt_title.getText().toString().trim());
        controller.addPart("description", edt_description.getText().toString().trim());
        controller.addPart("reason_for_listing", edt_reason.getText().toString().trim());
        controller.addPart("date_start", format.format(startDate.getTime()));
        controller.addPart("date_end", format.format(endDate.getTime()));
        controller.addPart("user_name", edt_userName.getText().toString().trim());
        controller.addPart("user_email", edt_email.getText().toString().trim());
        // With no background picked, the part is sent as an empty string.
        controller.addPart("background_url", selectedBackgroundIndex >= 0 ? backgrounds.get(selectedBackgroundIndex).getUrl() : "");
        controller.addPart("app", "mycity");
        controller.addPart("device_id", Constants.android_DeviceId);
        controller.addPart("city_id", AppPreference.getInstance(getContext()).getCityId());
        controller.addPart("menu_id", Constants.ITEM_MENU_ID);
        controller.addPart("api_version", "6.0");
        AppPreference preference = AppPreference.getInstance(getContext());
        // A web login session takes precedence over the app session, and neither is sent unless
        // the user is signed in.
        if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
            controller.addPart("sessionkey", preference.getWebLoginSession());
        } else if (preference.hasSessionData() && preference.isUserLogin()) {
            controller.addPart("sessionkey", preference.getSessionId());
        }
        // Set only after every check has passed, so an early return never leaves the form locked.
        isSubmitting = true;
        controller.startWebService(new WebControllerCallback<String>() {
            @Override
            public void pre() {
                MainActivity.showProgressDialog();
            }

            @Override
            public void postSuccess(String result) {
                // Runs before parsing, so the progress dialog closes and sending is unlocked
                // whether or not the server accepted the opinion.
                finishSubmit();
                if (UILApplication.application.responseParser.parse_submitOpinion(result)) {
                    Functions.showToast(getContext(), "Thank you, your opinion has been submitted.");
                    // Clears the opinion fields, dates and background but keeps the name and
                    // e-mail for a next submission.
                    clearForm();
                    // The list reloads from the server the next time it finds its cache empty.
                    Constants.canGetOpinions = true;
                } else {
                    Functions.showToast(getContext(), getString(R.string.something_wrong_try_again_later));
                }
            }

            @Override
            public void postFail(APIController controller, String message) {
                finishSubmit();
                Functions.showToast(getContext(), getString(R.string.something_wrong_try_again_later));
            }

            @Override
            public void onNetworkError() {
                finishSubmit();
                Functions.showToast(getContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                // Unlocks the form and closes the progress dialog without a toast.
                finishSubmit();
            }
        });
    }

    private void finishSubmit() {
        isSubmitting = false;
        MainActivity.dismissProgressDialog();
    }

    private void clearForm() {
        edt_title.setText("");
        edt_description.setText("");
        edt_reason.setText("");
        tv_startDate.setText("");
        tv_endDate.setText("");
        // Nulled so that validate asks for new dates, because clearing the text alone would leave
        // the picked values in place.
        startDate = null;
        endDate = null;
        // Unselects the current objects before setBackgrounds reloads the list from the database
        // and gives the pager a new adapter.
        for (OpinionBackground background : backgrounds) {
            background.setSelected(false);
        }
        setBackgrounds();
        // No background counts as selected after the reset.
        selectedBackgroundIndex = -1;
    }

    /**
     * Sends the parts added by the form to submit_opinion; the reply text goes to the callback.
     */
    private static class SubmitOpinionAPIController extends APIController<String> {

        SubmitOpinionAPIController(Context context) {
            super(context);
        }

        @Override
        public void queryList() {
            // Cancels any request still running on this controller before sending a new one to the
            // submit opinion URL.
            cancelWebService();
            service = WebServiceController.getInstance(context).createGetMainAPICaller()
                    .callURLForString(APIConstant.getSubmitOpinionAPI(), createRequest());
        }

        @Override
        protected void postSuccess(String response) {
            // The raw reply text is passed on; a controller started without a callback drops it.
            if (callback != null) {
                callback.postSuccess(response);
            }
        }
    }
}
