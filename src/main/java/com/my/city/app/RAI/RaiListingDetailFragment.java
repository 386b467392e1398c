/*
 * Fills the card first from the argument row through RAIListingTabFragment.bindIssue, then asks
 * the server for the issue's detail by report id and lets showDetail overwrite status, address,
 * comment and photo. The issue field is shared by onCreateView, fetchDetail and onClick. Without
 * an argument row only a toast is shown: no title, no button listeners and no request.
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.FetchReportedIssueDetailAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.utils.Functions;

import java.util.Locale;

/**
 * Detail card of a publicly reported issue (argument reportedIssue): type, sub-type, status,
 * address, submitted date, comments and first photo, shown from the row at once and then from the
 * server's detail of the issue (reported_issue_detail), with its latest update. "Open" starts
 * directions to the issue and "Close" goes back.
 */
public class RaiListingDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null when the argument is missing; onClick checks it before starting directions.
     */
    private ReportedIssue issue;

    public RaiListingDetailFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rai_listing_info_window, container, false);
        issue = getArguments() != null ? (ReportedIssue) getArguments().getSerializable("reportedIssue") : null;
        if (issue == null) {
            showToast(getString(R.string.noDataAvailable));
            return v;
        }
        MainActivity.actionbar_tv_title.setText(issue.getIssue_name());
        // Shows the row's own data at once, so the card is filled before the network answers.
        RAIListingTabFragment.bindIssue(v, issue);
        v.findViewById(R.id.close).setOnClickListener(this);
        v.findViewById(R.id.open).setOnClickListener(this);
        // Listeners are set before the request, so Close works while the detail is still loading.
        fetchDetail(v);
        return v;
    }

    /**
     * The inflated view is captured so the callback updates that same card.
     */
    private void fetchDetail(final View v) {
        FetchReportedIssueDetailAPIController.getController(getActivity()).postData(issue.getReport_id())
                .startWebService(new WebControllerCallback<IssueBean>() {
                    @Override
                    public void pre() {
                    }

                    @Override
                    public void postSuccess(IssueBean detail) {
                        // The answer can arrive after the fragment has left the screen; then the
                        // card is not touched.
                        if (isAdded()) {
                            showDetail(v, detail);
                        }
                    }

                    @Override
                    public void postFail(APIController controller, String message) {
                        showToast(message);
                    }

                    @Override
                    public void onNetworkError() {
                        showToast(getString(R.string.no_internet));
                    }

                    @Override
                    public void onTokenExp() {
                    }
                });
    }

    /**
     * The server's status, address and photo, and the description followed by the latest update.
     */
    private void showDetail(View v, IssueBean detail) {
        TextView status = v.findViewById(R.id.txt_status);
        // Locale.US keeps the upper-casing independent of the device language.
        status.setText(detail.getReport_status().toUpperCase(Locale.US));
        status.setTextColor(Functions.getParseColor(detail.getReport_statusColor(), Color.TRANSPARENT));
        ((TextView) v.findViewById(R.id.txt_address)).setText(detail.getReport_address().trim());
        // An empty description is shown as "- No Comments -".
        String text = detail.getDescription().length() > 0 ? detail.getDescription() : "- No Comments -";
        if (detail.getHistoryObjects() != null && detail.getHistoryObjects().size() > 0) {
            // The last entry of the history list is taken as the latest; with three entries, index
            // 2 is used.
            HistoryObject latest = detail.getHistoryObjects().get(detail.getHistoryObjects().size() - 1);
            // The update is added on its own line as "date title: details".
            text += "\n" + latest.getDateOfUpdate() + " " + latest.getHistoryTitle() + ": " + latest.getHistoryDetails();
        }
        ((TextView) v.findViewById(R.id.txt_comment)).setText(text);
        // Only the first image is loaded, and the image view is made visible only when the list
        // has at least one.
        if (detail.getIssue_image() != null && detail.getIssue_image().size() > 0) {
            ImageView image = v.findViewById(R.id.imageView);
            image.setVisibility(View.VISIBLE);
            Glide.with(image).load(detail.getIssue_image().get(0)).into(image);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.open && issue != null) {
            // Coordinates count as missing only when both are 0; e.g. latitude 0 with longitude
            // 12.5 still uses coordinates, otherwise the address is used for directions.
            if (issue.getIssue_latitude() != 0 || issue.getIssue_longitude() != 0) {
                Functions.showDirection(getActivity(), new LatLng(issue.getIssue_latitude(), issue.getIssue_longitude()), issue.getIssue_name());
            } else {
                Functions.showDirection(getActivity(), issue.getIssue_address(), issue.getIssue_name());
            }
        }
    }
}
