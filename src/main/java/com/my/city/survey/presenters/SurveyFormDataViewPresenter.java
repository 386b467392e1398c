/*
 * Each open method builds a picker seeded from the field's stored value. When the user picks, it
 * writes the formatted answer into the SurveyFormData and, if the clicked view is a TextView, into
 * that view too. Dates are stored as MM/dd/yyyy and times as hh:mm a in the US locale, through
 * parse and format, so a stored value reads back with the same pattern. Drop-down choices come
 * from the DropDownOptions given to the constructor, and the chosen one is stored as textValue.
 * Any failure while building a dialog is logged, and no dialog opens.
 */
package com.my.city.survey.presenters;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.my.city.app.Print;
import com.my.city.survey.data.SurveyFormData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Click handler of the survey form rows bound by the data-binding layouts: opens a date, time or
 * drop-down picker for one form field and writes the answer back into its SurveyFormData (and
 * into the clicked field, when it is a text field).
 */
public class SurveyFormDataViewPresenter {

    /**
     * Supplies the choices of a drop-down field.
     */
    public interface DropDownOptions {
        List<String> getOptions(SurveyFormData formData);
    }

    private static final String DATE_FORMAT = "MM/dd/yyyy";
    private static final String TIME_FORMAT = "hh:mm a";

    private final DropDownOptions dropDownOptions;

    public SurveyFormDataViewPresenter(DropDownOptions dropDownOptions) {
        this.dropDownOptions = dropDownOptions;
    }

    public void openDatePicker(final View view, final SurveyFormData formData) {
        try {
            // A blank or unparsable stored date leaves the calendar at the current moment, so the
            // picker opens on today.
            final Calendar calendar = parse(formData != null ? formData.getDateValue() : null, DATE_FORMAT);
            new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                    // The picker's month is zero-based like Calendar's and is passed straight
                    // through. For example, 3 March 2024 arrives as month 2 and is stored as
                    // 03/03/2024.
                    calendar.set(year, month, dayOfMonth);
                    String value = format(calendar, DATE_FORMAT);
                    if (formData != null) {
                        formData.setDateValue(value);
                    }
                    showIn(view, value);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public void openTimePicker(final View view, final SurveyFormData formData) {
        try {
            // A stored time alone parses onto a date in 1970. Only its hour and minute seed the
            // picker.
            final Calendar calendar = parse(formData != null ? formData.getTimeValue() : null, TIME_FORMAT);
            // The final false argument opens the picker in 12-hour mode, matching the AM/PM marker
            // in TIME_FORMAT.
            new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                    // The picker reports a 24-hour value. For example, 14 and 5 are stored as
                    // 02:05 PM.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    String value = format(calendar, TIME_FORMAT);
                    if (formData != null) {
                        formData.setTimeValue(value);
                    }
                    showIn(view, value);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public void openDropDownAlert(final View view, final SurveyFormData formData) {
        try {
            List<String> options = dropDownOptions != null ? dropDownOptions.getOptions(formData) : null;
            // With no provider, or no options, no dialog opens.
            if (options == null || options.isEmpty()) {
                return;
            }
            final String[] choices = options.toArray(new String[0]);
            int checked = -1;
            String current = formData != null ? formData.getTextValue() : null;
            // A stored value that matches no choice leaves checked at -1, so nothing is
            // pre-selected. With duplicate choices, the last match wins.
            for (int i = 0; i < choices.length; i++) {
                if (choices[i].equals(current)) {
                    checked = i;
                }
            }
            Context context = view.getContext();
            new AlertDialog.Builder(context)
                    .setTitle(formData != null ? formData.getCaption() : null)
                    .setSingleChoiceItems(choices, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (formData != null) {
                                formData.setTextValue(choices[which]);
                            }
                            showIn(view, choices[which]);
                            // The dialog closes on the first tap, so one tap both picks and
                            // confirms.
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private static void showIn(View view, String value) {
        // A view that is not a TextView is left unchanged; the answer is still kept in the form
        // data.
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
    }

    private static Calendar parse(String value, String pattern) {
        Calendar calendar = Calendar.getInstance();
        if (value != null && value.trim().length() > 0) {
            try {
                // Locale.US keeps the digits and the AM/PM marker fixed whatever the device
                // language. A parse failure is logged and the current moment is kept.
                calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(value.trim()));
            } catch (Exception e) {
                Print.log(e);
            }
        }
        return calendar;
    }

    private static String format(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }
}
