package com.my.city.app.dialog;

/**
 * Single-choice list of permit types for the inspection request form. Works as the inspection
 * code list does: the chosen entry is written into the caller's TextView and reported to the listener.
 */
public class PermitTypeDialogFragment extends InspectionDialogFragment {

    /**
     * Needed for re-creation; the items come back from the arguments that super(items) stored.
     */
    public PermitTypeDialogFragment() {
        // Used by the framework when the dialog is recreated
    }

    public PermitTypeDialogFragment(String[] items) {
        super(items);
    }
}
