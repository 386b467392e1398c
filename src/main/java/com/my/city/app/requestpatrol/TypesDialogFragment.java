/*
 * Single-choice dialog over TYPES. Before showing it, the caller gives the label field, the last
 * position and a listener. A tap stores the position, writes the label, notifies the listener and
 * closes the dialog. Cancel reports onNothingSelected and leaves the field unchanged.
 */
package com.my.city.app.requestpatrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Picker for the request type filter of the patrol request list. The position is what the list
 * sends as the filter's TYPE (0 = all); the chosen label is written into the given field.
 */
public class TypesDialogFragment extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, Object item);

        void onNothingSelected();
    }

    /**
     * Filter choices in TYPE order.
     */
    public static final String[] TYPES = {"All", "Upcoming", "Active", "Completed"};

    private TextView textViewRef;
    /**
     * -1 means nothing chosen yet.
     */
    private int lastPosition = -1;
    private OnItemSelectedListener onItemSelectedListener;

    public TypesDialogFragment() {
    }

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
        // Positions outside TYPES show with no row checked. For example, 4 or -1 both become -1.
        int checked = (lastPosition >= 0 && lastPosition < TYPES.length) ? lastPosition : -1;
        return new AlertDialog.Builder(requireContext())
                .setTitle("Type")
                .setSingleChoiceItems(TYPES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept so that showing this same instance again checks the last choice.
                        lastPosition = which;
                        if (textViewRef != null) {
                            textViewRef.setText(TYPES[which]);
                        }
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(which, TYPES[which]);
                        }
                        // There is no OK button; a tap both selects and closes.
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so only the listener is
                        // told.
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onNothingSelected();
                        }
                    }
                })
                .create();
    }
}
