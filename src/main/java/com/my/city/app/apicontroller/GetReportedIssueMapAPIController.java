package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Loads the reported issues around a map centre ("lat"/"lng" parts) for the map tab. The reply
 * text goes to the callback unparsed.
 */
public class GetReportedIssueMapAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static GetReportedIssueMapAPIController controller;

    public GetReportedIssueMapAPIController(Context context) {
        super(context);
    }

    public static GetReportedIssueMapAPIController getController(Context context) {
        if (controller == null) {
            controller = new GetReportedIssueMapAPIController(context);
        }
        controller.context = context;
        // Without this, the shared instance would send the previous map centre's lat and lng
        // parts.
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createRAIAPICaller()
                .getReportedIssueMap(APIConstant.getReportedIssueMapAPI(), createRequest());
    }
}
