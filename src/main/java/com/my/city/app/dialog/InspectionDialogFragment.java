package com.my.city.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Single-choice list of inspection codes for the inspection request form (PermitTypeDialogFragment lists
 * the permit types the same way). The chosen entry is written into the caller's TextView and reported to
 * the listener.
 */
public class InspectionDialogFragment extends DialogFragment {

    private static final String KEY_ITEMS = "items";

    /**
     * Empty by default, so a dialog without arguments shows an empty list rather than failing.
     */
    private String[] items = new String[0];
    /**
     * Only the items survive re-creation through the arguments. These three fields return to their
     * defaults then, which the null checks below allow.
     */
    private TextView textViewRef;
    private int lastPosition = -1;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * Receives the chosen position and its text, or a call to onNothingSelected on cancel.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position, Object item);

        void onNothingSelected();
    }

    public InspectionDialogFragment() {
        // Used by the framework when the dialog is recreated
    }

    /**
     * The items travel in the arguments so the framework can recreate the dialog with them.
     */
    public InspectionDialogFragment(String[] items) {
        Bundle args = new Bundle();
        args.putStringArray(KEY_ITEMS, items);
        setArguments(args);
    }

    /**
     * The TextView shows the chosen entry; lastPosition is the entry checked when the list opens
     * (-1 for none).
     */
    public void setTextViewRefAndLastPosition(TextView textView, int lastPosition) {
        this.textViewRef = textView;
        this.lastPosition = lastPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().getStringArray(KEY_ITEMS) != null) {
            items = getArguments().getStringArray(KEY_ITEMS);
        }
        // A position outside the list shows nothing checked.
        int checked = (lastPosition >= 0 && lastPosition < items.length) ? lastPosition : -1;
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (textViewRef != null) {
                            // which indexes items directly; the list has no header.
                            textViewRef.setText(items[which]);
                        }
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(which, items[which]);
                        }
                        // A pick closes the dialog at once; there is no OK button.
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Cancel button reports onNothingSelected. Closing the dialog by
                        // back press or an outside touch does not reach here.
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onNothingSelected();
                        }
                        dismiss();
                    }
                })
                .create();
    }
}
