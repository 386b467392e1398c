package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Loads one page of issues reported in the city (all users), filtered by the caller's
 * "FilterOptions" part. The reply text goes to the callback unparsed; the screen parses and caches it.
 */
public class GetReportedIssueV2APIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static GetReportedIssueV2APIController controller;

    public GetReportedIssueV2APIController(Context context) {
        super(context);
    }

    public static GetReportedIssueV2APIController getController(Context context) {
        if (controller == null) {
            controller = new GetReportedIssueV2APIController(context);
        }
        controller.context = context;
        // Without this, the shared instance would send the previous page's FilterOptions part.
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createRAIAPICaller()
                .getReportedIssueList(APIConstant.getReportedIssueListAPI(), createRequest());
    }
}
