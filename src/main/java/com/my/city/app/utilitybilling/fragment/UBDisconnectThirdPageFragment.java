package com.my.city.app.utilitybilling.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.city.app.Print;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.UBDisconnectRequestActivity;
import com.my.city.app.utilitybilling.model.UserInfo;

/**
 * Review page (last page) of the disconnect service wizard: the account and its service address,
 * the requester and the stop date picked on the page before. The activity calls
 * reloadReviewInformation each time the page is shown; Submit shows the request confirmation.
 */
public class UBDisconnectThirdPageFragment extends UBWizardPageFragment {

    private TextView account, address, requester, stopDate;
    private Button backButton, submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = newReviewPage(context);
        account = line(context, root, "Account");
        address = line(context, root, "Service address");
        requester = line(context, root, "Requested by");
        stopDate = line(context, root, "Stop date");

        backButton = button(context, "Back", false);
        submitButton = button(context, "Submit", true);
        addButtons(context, root, backButton, submitButton);
        return (View) root.getParent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page fills itself here too, because a reload from the activity before the view
        // exists returns without doing anything.
        reloadReviewInformation();
    }

    /**
     * Reads the request again from the activity; does nothing before the page has a view.
     */
    public void reloadReviewInformation() {
        try {
            // A null account view means the view is not built yet. The activity check avoids a
            // cast error in any other host.
            if (account == null || !(getActivity() instanceof UBDisconnectRequestActivity)) {
                return;
            }
            UBDisconnectRequestActivity activity = (UBDisconnectRequestActivity) getActivity();
            Account current = activity.getCurrentAccount();
            // With no current account, the account and address lines keep their previous text.
            if (current != null) {
                account.setText(current.getAccountNumber());
                address.setText(current.getFullAddress());
            }
            UserInfo user = activity.getCurrentUser();
            // With no user, the requester line is empty.
            requester.setText(user != null ? user.getFullName() : "");
            stopDate.setText(UBRequestStepFragment.getRequestedDate(activity));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (!(getActivity() instanceof UBDisconnectRequestActivity)) {
            return;
        }
        // Clicks from views other than the two buttons are ignored.
        if (v == backButton) {
            ((UBDisconnectRequestActivity) getActivity()).changeViewPagerPage(-1);
        } else if (v == submitButton) {
            // The confirmation covers the whole wizard; its Done button closes the activity.
            UBServiceRequestConfirmationFragment confirmation = new UBServiceRequestConfirmationFragment();
            // Committed synchronously, so getView below already returns the confirmation's view.
            // Allowing state loss keeps a late click from throwing after the state is saved.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, confirmation)
                    .commitNowAllowingStateLoss();
            View confirmationView = confirmation.getView();
            if (confirmationView != null) {
                // A background the confirmation set itself is kept. White is used only when it has
                // none, so the wizard does not show through.
                if (confirmationView.getBackground() == null) {
                    confirmationView.setBackgroundColor(Color.WHITE);
                }
                // Keeps taps from reaching the wizard underneath.
                confirmationView.setClickable(true);
            }
        }
    }
}
