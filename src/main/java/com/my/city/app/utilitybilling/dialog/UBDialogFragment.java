/*
 * Shows a titled single-choice list, built from strings given through setData, with an optional
 * neutral button. The setters must run before the dialog is created, because onCreateDialog reads
 * the items, title, button and checked position at that moment. Tapping an item records its
 * position, writes the item's text into the referenced field, tells the item listener and
 * dismisses the dialog. Cancelling instead reports that nothing was selected.
 */
package com.my.city.app.utilitybilling.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Single-choice picker used by the utility billing screens (states, payment methods, days,
 * service types). The picked text is written into the given field, the listener gets its
 * position, and an optional left button (e.g. "Add new payment method") reports its own click.
 */
public class UBDialogFragment extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, Object item);

        void onNothingSelected();
    }

    public interface OnLeftButtonClickListener {
        void onLeftButtonClick();
    }

    /**
     * Starts empty, so the dialog can be shown with no choices even if setData is never called.
     */
    private ArrayList<String> items = new ArrayList<>();
    private String title = "";
    private boolean showLeftButton;
    private String leftButtonText;
    private TextView textViewRef;
    /**
     * -1 means no row is checked; each pick overwrites it with the chosen position.
     */
    private int lastPosition = -1;
    private OnItemSelectedListener onItemSelectedListener;
    private OnLeftButtonClickListener onLeftButtonClickListener;

    public UBDialogFragment() {
    }

    public void setData(ArrayList<String> items, String title) {
        setData(items, title, false, null);
    }

    public void setData(ArrayList<String> items, String title, boolean showLeftButton, String leftButtonText) {
        // A null list becomes an empty one, so onCreateDialog can always call toArray on it.
        this.items = items != null ? items : new ArrayList<String>();
        this.title = title;
        this.showLeftButton = showLeftButton;
        this.leftButtonText = leftButtonText;
    }

    /**
     * The field receives the picked text; lastPosition (-1 for none) is shown as checked.
     */
    public void setTextViewRefAndLastPosition(TextView textView, int lastPosition) {
        this.textViewRef = textView;
        this.lastPosition = lastPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        this.onLeftButtonClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The click handler captures this array, so a later setData call doesn't change what an
        // open dialog shows or reports.
        final String[] choices = items.toArray(new String[0]);
        // An out-of-range position, such as 5 with three items, shows no row checked instead of
        // failing.
        int checked = (lastPosition >= 0 && lastPosition < choices.length) ? lastPosition : -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setSingleChoiceItems(choices, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lastPosition = which;
                        if (textViewRef != null) {
                            textViewRef.setText(choices[which]);
                        }
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(which, choices[which]);
                        }
                        dismiss();
                    }
                });
        // The button appears only when it is requested and also given text. AlertDialog closes
        // after the button is clicked, but as a dismiss rather than a cancel, so onNothingSelected
        // is not sent.
        if (showLeftButton && leftButtonText != null) {
            builder.setNeutralButton(leftButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onLeftButtonClickListener != null) {
                        onLeftButtonClickListener.onLeftButtonClick();
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel comes from back-press or an outside tap. A pick calls dismiss instead, so this
        // callback does not follow onItemSelected.
        super.onCancel(dialog);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onNothingSelected();
        }
    }
}
