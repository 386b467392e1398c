/*
 * Builds one row per FormData for a ListView: a vertical LinearLayout holding the caption, with an
 * asterisk when input is required, and an input view chosen by type. getView ignores convertView
 * and returns the row cached for that FormData object. Typed text, checked radios and picked
 * values therefore stay in their views while the list scrolls. Each input writes its value back
 * into the FormData as soon as it changes, and pickers go through setValue so the model and the
 * shown text change together. notifyDataSetChanged drops the cache, and rebuilt rows start from
 * the values already stored in the FormData.
 */
package com.my.city.app.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.beans.FormData;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows of a server-defined report form. Each FormData becomes a caption and an input chosen by
 * its type: 1 radio buttons, 2 text, 3 multi-line text, 4 drop-down, 5 date and time, 6 date,
 * 7 time. Input is written straight back into the FormData (captionvalue, or selectedRadio for
 * type 1), so the caller can validate and save the list as it is.
 */
public class RAI_FormDataAdapter extends BaseAdapter {

    /**
     * Date part of a date or date-and-time value. Locale.US keeps the digits the same whatever the
     * device language.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    /**
     * 12-hour time with an AM/PM marker. For example, hour 14 and minute 5 give 02:05 PM.
     */
    private static final String TIME_FORMAT = "hh:mm a";

    private final Context context;
    private final List<FormData> formDatas;
    /**
     * Rows are few and hold their own input state, so each field keeps its view instead of
     * recycling one.
     */
    private final Map<FormData, View> rows = new IdentityHashMap<>();

    public RAI_FormDataAdapter(Context context, List<FormData> formDatas) {
        this.context = context;
        this.formDatas = formDatas;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return formDatas == null ? 0 : formDatas.size();
    }

    @Override
    public FormData getItem(int position) {
        return formDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list may now hold other FormData objects, so the rows are built again
        rows.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormData formData = getItem(position);
        // IdentityHashMap compares by reference, so two FormData that are equal by equals() still
        // get separate rows.
        View row = rows.get(formData);
        if (row == null) {
            row = createRow(formData);
            rows.put(formData, row);
        }
        return row;
    }

    private View createRow(FormData formData) {
        int padding = DisplayHelper.convertDpToPx(context, 10f);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, 0);

        TextView caption = new TextView(context);
        caption.setText(formData.isInputRequired() ? formData.getCaption() + " *" : formData.getCaption());
        row.addView(caption);

        switch (formData.getType()) {
            case 1:
                row.addView(createRadioGroup(formData));
                break;
            case 2:
            case 3:
                row.addView(createTextInput(formData, formData.getType() == 3));
                break;
            case 4:
                row.addView(createPicker(formData, PickerKind.OPTIONS));
                break;
            case 5:
                row.addView(createPicker(formData, PickerKind.DATE_TIME));
                break;
            case 6:
                row.addView(createPicker(formData, PickerKind.DATE));
                break;
            case 7:
                row.addView(createPicker(formData, PickerKind.TIME));
                break;
            // Any other type gets only the caption, with no input.
            default:
                break;
        }
        return row;
    }

    private View createRadioGroup(final FormData formData) {
        RadioGroup group = new RadioGroup(context);
        String[] options = getOptions(formData);
        for (int i = 0; i < options.length; i++) {
            RadioButton button = new RadioButton(context);
            // Each button needs its own id so the group can track the checked one and the listener
            // can find it with findViewById.
            button.setId(View.generateViewId());
            button.setText(options[i]);
            // The tag holds the option index, which is the value selectedRadio stores.
            button.setTag(i);
            group.addView(button);
            // This runs before the listener is attached, so restoring the stored choice does not
            // write it back. A selectedRadio that matches no index leaves every button unchecked.
            if (i == formData.getSelectedRadio()) {
                button.setChecked(true);
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // When the group is cleared, checkedId is -1 and findViewById returns null, so the
                // stored index is left as it was.
                View checked = radioGroup.findViewById(checkedId);
                if (checked != null) {
                    formData.setSelectedRadio((Integer) checked.getTag());
                }
            }
        });
        return group;
    }

    private View createTextInput(final FormData formData, boolean multiLine) {
        EditText editText = new EditText(context);
        editText.setHint(formData.getPlaceholder());
        // The text is set before the watcher is added, so filling in the stored value does not
        // fire it.
        editText.setText(formData.getCaptionvalue());
        if (multiLine) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setMinLines(3);
        }
        // afterTextChanged writes the whole current text on every edit, so captionvalue always
        // matches the field.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                formData.setCaptionvalue(s.toString());
            }
        });
        return editText;
    }

    private enum PickerKind {OPTIONS, DATE, TIME, DATE_TIME}

    private View createPicker(final FormData formData, final PickerKind kind) {
        final TextView value = new TextView(context);
        int padding = DisplayHelper.convertDpToPx(context, 8f);
        value.setPadding(0, padding, 0, padding);
        // A missing or empty placeholder falls back to the hint Select.
        value.setHint(formData.getPlaceholder() != null && formData.getPlaceholder().length() > 0
                ? formData.getPlaceholder() : "Select");
        value.setText(formData.getCaptionvalue());
        // The value view has no label of its own, so the caption serves as its accessibility
        // description.
        value.setContentDescription(formData.getCaption());
        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kind == PickerKind.OPTIONS) {
                    pickOption(formData, value);
                } else if (kind == PickerKind.TIME) {
                    // A time-only field has no date to put in front, so the prefix is empty.
                    pickTime(formData, value, "");
                } else {
                    // DATE and DATE_TIME both open the date dialog first. Only DATE_TIME then goes
                    // on to the time dialog.
                    pickDate(formData, value, kind == PickerKind.DATE_TIME);
                }
            }
        });
        return value;
    }

    private void pickOption(final FormData formData, final TextView value) {
        final String[] options = getOptions(formData);
        new AlertDialog.Builder(context)
                .setTitle(formData.getCaption())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index into the same options array the dialog shows.
                        setValue(formData, value, options[which]);
                    }
                })
                .show();
    }

    private void pickDate(final FormData formData, final TextView value, final boolean thenTime) {
        // The dialog opens on today's date, and the picked date is set into this calendar.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based like Calendar's, so it passes straight through.
                calendar.set(year, month, dayOfMonth);
                String date = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
                if (thenTime) {
                    // For date-and-time, the date plus a space becomes the time's prefix, giving
                    // the date followed by, for example, 02:05 PM. Nothing is stored until the
                    // time is picked, so cancelling the time dialog keeps the old value.
                    pickTime(formData, value, date + " ");
                } else {
                    setValue(formData, value, date);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * prefix is the date already picked for a date-and-time field, or "".
     */
    private void pickTime(final FormData formData, final TextView value, final String prefix) {
        // Starts at the current time. Only the hour and minute are replaced, and only the time
        // part is formatted.
        final Calendar calendar = Calendar.getInstance();
        // The false passed below selects the 12-hour clock, which matches TIME_FORMAT.
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                setValue(formData, value, prefix + new SimpleDateFormat(TIME_FORMAT, Locale.US).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * Every picker result goes through here, keeping the stored value and the shown text in step.
     */
    private static void setValue(FormData formData, TextView value, String text) {
        formData.setCaptionvalue(text);
        value.setText(text);
    }

    private static String[] getOptions(FormData formData) {
        JSONArray array = formData.getDropdownOptions();
        // With no options array the list is empty, so a radio field gets no buttons and a
        // drop-down dialog shows no items.
        if (array == null) {
            return new String[0];
        }
        String[] options = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // optString turns each entry into its text, whatever its JSON type.
            options[i] = array.optString(i);
        }
        return options;
    }
}
