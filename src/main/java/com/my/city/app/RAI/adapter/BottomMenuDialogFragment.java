/*
 * Shows a bottom-anchored dialog with one full-width button per string passed to newInstance, plus
 * a cancel button from the layout. The labels travel through the fragment arguments, are read back
 * in onCreate, and are turned into Buttons in onCreateDialog. Each click goes to the optional
 * OnButtonsClickListener with the button's zero-based index. If no listener is set, a click just
 * dismisses the dialog. The listener is held only in a field, so it must be set again after the
 * fragment is recreated; until then, clicks only dismiss.
 */
package com.my.city.app.RAI.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.my.city.app.R;

public class BottomMenuDialogFragment extends DialogFragment {

    private String[] otherButtons;
    private OnButtonsClickListener mOnButtonsClickListener;
    /**
     * Reference passed to listener callbacks from the anonymous and inner click handlers, so they
     * receive the fragment rather than the handler object.
     */
    private BottomMenuDialogFragment mDialogFragment = this;

    /**
     * Labels go into the arguments Bundle rather than a field, so the framework restores them when
     * it recreates the fragment.
     */
    public static BottomMenuDialogFragment newInstance(String[] otherButtons) {
        BottomMenuDialogFragment fragment = new BottomMenuDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("OTHER_BUTTONS", otherButtons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been built through newInstance. Without arguments,
        // getArguments() is null and this line throws.
        otherButtons = getArguments().getStringArray("OTHER_BUTTONS");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.setContentView(R.layout.layout_option_menu);
        // Turns off back-press and outside-touch dismissal, so the dialog closes only through a
        // button handler or an explicit dismiss.
        setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The transparent window background lets the sheet layout's own drawable show at the
            // screen bottom.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        LinearLayout mButtonLayout = dialog.findViewById(R.id.layout_buttons);
        View btn_cancel = dialog.findViewById(R.id.btn_cancel);
        if(otherButtons != null && otherButtons.length > 0) {
            int i=0;
            // The order of buttons follows the array, and i counts up from zero alongside it. For
            // {"Camera", "Gallery"}, Camera reports index 0 and Gallery reports index 1.
            for (String other : otherButtons) {
                Button btn = new Button(getContext());
                btn.setText(other);
                btn.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                btn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                btn.setAllCaps(true);
                //convert dp to pixel for padding
                int padding = DisplayHelper.convertDpToPx(getContext(), 12);
                btn.setPadding(padding, padding, padding, padding);
                //define width and height for your button
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //convert dp to pixel for leftMargin, topMargin, rightMargin, bottomMargin
                int margin = DisplayHelper.convertDpToPx(getContext(), 5);
                params.setMargins(margin, margin, margin, margin);
                btn.setLayoutParams(params);
                // Each handler captures its own index, because one shared counter would report the
                // final value for every button.
                btn.setOnClickListener(new ButtonClickListener(i));
                mButtonLayout.addView(btn);
                i++;
            }
        }
        //cancel button: close the dialog unless a listener handles it
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnButtonsClickListener == null) {
                    dialog.dismiss();
                }
                else {
                    // When a listener is present the dialog stays open, so the listener must
                    // dismiss the passed fragment itself.
                    mOnButtonsClickListener.onCancel(mDialogFragment);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public void setOnButtonsClickListener(OnButtonsClickListener mOnButtonsClickListener) {
        this.mOnButtonsClickListener = mOnButtonsClickListener;
    }

    /**
     * Non-static so it reads the outer listener field at click time, which means a listener set
     * after the dialog is built still receives clicks.
     */
    public class ButtonClickListener implements View.OnClickListener {

        int mIndex;

        ButtonClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            if(mOnButtonsClickListener == null) {
                dismiss();
            }
            else {
                mOnButtonsClickListener.onButtons(mDialogFragment, mIndex);
            }
        }
    }

    /**
     * Both callbacks receive the fragment so the receiver can dismiss it or tell several dialogs
     * apart.
     */
    public interface OnButtonsClickListener {
        void onButtons(DialogFragment fragment, int index);
        void onCancel(DialogFragment fragment);
    }
}
