package com.my.city.app.utilitybilling.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.city.app.Print;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.UBDisconnectRequestActivity;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.Constants;

/**
 * Review page (last page) of the disconnect service wizard: the account and its service address,
 * the requester and the stop date picked on the page before. The activity calls
 * reloadReviewInformation each time the page is shown; Submit shows the request confirmation.
 */
public class UBDisconnectThirdPageFragment extends Fragment implements View.OnClickListener {

    private TextView account, address, requester, stopDate;
    private Button backButton, submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.WHITE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(20);
        root.setPadding(padding, padding, padding, padding);
        scrollView.addView(root);

        TextView heading = new TextView(context);
        heading.setText("Please review your request");
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(heading);
        account = line(context, root, "Account");
        address = line(context, root, "Service address");
        requester = line(context, root, "Requested by");
        stopDate = line(context, root, "Stop date");

        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, dp(24), 0, 0);
        backButton = button(context, "Back", false);
        submitButton = button(context, "Submit", true);
        buttons.addView(backButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(submitButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadReviewInformation();
    }

    /**
     * Reads the request again from the activity; does nothing before the page has a view.
     */
    public void reloadReviewInformation() {
        try {
            if (account == null || !(getActivity() instanceof UBDisconnectRequestActivity)) {
                return;
            }
            UBDisconnectRequestActivity activity = (UBDisconnectRequestActivity) getActivity();
            Account current = activity.getCurrentAccount();
            if (current != null) {
                account.setText(current.getAccountNumber());
                address.setText(current.getFullAddress());
            }
            UserInfo user = activity.getCurrentUser();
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
        if (v == backButton) {
            ((UBDisconnectRequestActivity) getActivity()).changeViewPagerPage(-1);
        } else if (v == submitButton) {
            // The confirmation covers the whole wizard; its Done button closes the activity.
            UBServiceRequestConfirmationFragment confirmation = new UBServiceRequestConfirmationFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, confirmation)
                    .commitNowAllowingStateLoss();
            View confirmationView = confirmation.getView();
            if (confirmationView != null) {
                if (confirmationView.getBackground() == null) {
                    confirmationView.setBackgroundColor(Color.WHITE);
                }
                // Keeps taps from reaching the wizard underneath.
                confirmationView.setClickable(true);
            }
        }
    }

    private TextView line(Context context, LinearLayout root, String label) {
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setPadding(0, dp(16), 0, 0);
        root.addView(labelView);
        TextView value = new TextView(context);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        value.setTextColor(Color.DKGRAY);
        root.addView(value);
        return value;
    }

    private Button button(Context context, String label, boolean primary) {
        Button button = new Button(context);
        button.setText(label);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(6));
        if (primary) {
            background.setColor(Constants.topBar_Color);
            button.setTextColor(Constants.font_color);
        } else {
            background.setColor(Color.WHITE);
            background.setStroke(dp(1), Constants.topBar_Color);
            button.setTextColor(Constants.topBar_Color);
        }
        button.setBackground(background);
        button.setOnClickListener(this);
        return button;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
