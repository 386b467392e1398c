package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Submits a new issue report: the caller adds the "issue_details" JSON part and, when photos were
 * taken, the zipped images with postZipFile. The reply text goes to the callback unparsed; the
 * screen reads response_status itself.
 */
public class ReportAnIssueAPIController extends APIController<String> {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static ReportAnIssueAPIController controller;

    public ReportAnIssueAPIController(Context context) {
        super(context);
    }

    public static ReportAnIssueAPIController getController(Context context) {
        if (controller == null) {
            controller = new ReportAnIssueAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Builds the request from the parts added so far; startWebService sends it.
     */
    public ReportAnIssueAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // A request of this kind still on its way is dropped in favour of the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createRAIAPICaller()
                .reportAnIssue(APIConstant.getReportAndIssueAPI(), createRequest());
    }

    @Override
    protected void postSuccess(String response) {
        try {
            if (callback != null) callback.postSuccess(response);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }
}
