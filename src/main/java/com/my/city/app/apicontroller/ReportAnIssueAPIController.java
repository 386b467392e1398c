package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Submits a new issue report: the caller adds the "issue_details" JSON part and, when photos were
 * taken, the zipped images with postZipFile. The reply text goes to the callback unparsed; the
 * screen reads response_status itself.
 */
public class ReportAnIssueAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static ReportAnIssueAPIController controller;

    public ReportAnIssueAPIController(Context context) {
        super(context);
    }

    /**
     * Parts from an earlier report, photo zip included, are cleared here, so a retry must add
     * issue_details and the zip again.
     */
    public static ReportAnIssueAPIController getController(Context context) {
        if (controller == null) {
            controller = new ReportAnIssueAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        // WebServiceController.getInstance is asked on every call, so after reset() the report
        // goes out on the new Retrofit client and token.
        return WebServiceController.getInstance(context).createRAIAPICaller()
                .reportAnIssue(APIConstant.getReportAndIssueAPI(), createRequest());
    }
}
