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
import com.my.city.app.utilitybilling.UBConnectRequestActivity;
import com.my.city.app.utilitybilling.model.UBConnectRequestData;
import com.my.city.app.utils.Constants;

/**
 * Review page (third page) of the new service connection wizard: the applicant and phone number
 * from the first page, the service address and start date from the second. The activity calls
 * reloadAddressInformation each time the page is shown; Submit moves on to the last page.
 */
public class UBConnectRequestThirdPageFragment extends Fragment implements View.OnClickListener {

    private TextView applicant, phone, address, startDate;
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
        applicant = line(context, root, "Applicant");
        phone = line(context, root, "Phone number");
        address = line(context, root, "Service address");
        startDate = line(context, root, "Start date");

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
        reloadAddressInformation();
    }

    /**
     * Reads the request again from the activity; does nothing before the page has a view.
     */
    public void reloadAddressInformation() {
        try {
            if (applicant == null || !(getActivity() instanceof UBConnectRequestActivity)) {
                return;
            }
            UBConnectRequestActivity activity = (UBConnectRequestActivity) getActivity();
            UBConnectRequestData request = activity.getConnectRequestModel();
            if (request.isBusiness()) {
                applicant.setText(request.getBusinessName());
            } else {
                applicant.setText(join(request.getFirstName(), request.getLastName()));
            }
            phone.setText(request.getPhoneNumber());
            String serviceAddress = UBRequestStepFragment.getServiceAddress(activity);
            if (serviceAddress.length() == 0 && activity.getCurrentAccount() != null) {
                serviceAddress = activity.getCurrentAccount().getFullAddress();
            }
            address.setText(serviceAddress);
            startDate.setText(UBRequestStepFragment.getRequestedDate(activity));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private static String join(String first, String last) {
        return ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
    }

    @Override
    public void onClick(View v) {
        if (getActivity() instanceof UBConnectRequestActivity) {
            ((UBConnectRequestActivity) getActivity()).changeViewPagerPage(v == backButton ? -1 : 1);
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
