/*
 * Fills the review page from the connect request held by the host activity and from the values the
 * earlier pages stored in the activity's intent. The views are filled once the view exists and
 * again on each reload call. Both buttons step the activity's pager: Back by -1, and any other
 * button by +1.
 */
package com.my.city.app.utilitybilling.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.city.app.Print;
import com.my.city.app.utilitybilling.UBConnectRequestActivity;
import com.my.city.app.utilitybilling.model.UBConnectRequestData;

/**
 * Review page (third page) of the new service connection wizard: the applicant and phone number
 * from the first page, the service address and start date from the second. The activity calls
 * reloadAddressInformation each time the page is shown; Submit moves on to the last page.
 */
public class UBConnectRequestThirdPageFragment extends UBWizardPageFragment {

    private TextView applicant, phone, address, startDate;
    private Button backButton, submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = newReviewPage(context);
        applicant = line(context, root, "Applicant");
        phone = line(context, root, "Phone number");
        address = line(context, root, "Service address");
        startDate = line(context, root, "Start date");

        backButton = button(context, "Back", false);
        submitButton = button(context, "Submit", true);
        addButtons(context, root, backButton, submitButton);
        // root is fresh, so its parent can only be the container newReviewPage placed it in; that
        // container is the page's view.
        return (View) root.getParent();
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
            // applicant is set in onCreateView, so null means the page has no view yet. The type
            // check keeps the page inert in any other host.
            if (applicant == null || !(getActivity() instanceof UBConnectRequestActivity)) {
                return;
            }
            UBConnectRequestActivity activity = (UBConnectRequestActivity) getActivity();
            UBConnectRequestData request = activity.getConnectRequestModel();
            // A business applicant shows the business name; anyone else shows first and last name
            // joined, with missing parts left out.
            if (request.isBusiness()) {
                applicant.setText(request.getBusinessName());
            } else {
                applicant.setText(join(request.getFirstName(), request.getLastName()));
            }
            phone.setText(request.getPhoneNumber());
            String serviceAddress = UBRequestStepFragment.getServiceAddress(activity);
            // When nothing was typed on the address page, the current account's full address is
            // shown instead.
            if (serviceAddress.length() == 0 && activity.getCurrentAccount() != null) {
                serviceAddress = activity.getCurrentAccount().getFullAddress();
            }
            address.setText(serviceAddress);
            startDate.setText(UBRequestStepFragment.getRequestedDate(activity));
        } catch (Exception e) {
            // Any failure while reading the request is logged, and the fields keep their previous
            // text.
            Print.printMessage(e);
        }
    }

    private static String join(String first, String last) {
        // Nulls count as empty, and trim drops the separating space. For example, a null first
        // name and "Lee" give "Lee", and two nulls give "".
        return ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
    }

    @Override
    public void onClick(View v) {
        // Any click other than Back, including Submit, moves forward one page.
        if (getActivity() instanceof UBConnectRequestActivity) {
            ((UBConnectRequestActivity) getActivity()).changeViewPagerPage(v == backButton ? -1 : 1);
        }
    }
}
