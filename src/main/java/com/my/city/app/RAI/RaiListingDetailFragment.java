package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.utils.Functions;

/**
 * Detail card of a publicly reported issue (argument reportedIssue): type, sub-type, status,
 * address, submitted date, comments and first photo. "Open" starts directions to the issue and
 * "Close" goes back.
 */
public class RaiListingDetailFragment extends BaseFragment implements View.OnClickListener {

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
        RAIListingTabFragment.bindIssue(v, issue);
        v.findViewById(R.id.close).setOnClickListener(this);
        v.findViewById(R.id.open).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.open && issue != null) {
            if (issue.getIssue_latitude() != 0 || issue.getIssue_longitude() != 0) {
                Functions.showDirection(getActivity(), new LatLng(issue.getIssue_latitude(), issue.getIssue_longitude()), issue.getIssue_name());
            } else {
                Functions.showDirection(getActivity(), issue.getIssue_address(), issue.getIssue_name());
            }
        }
    }
}
