package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Loads one page of issues reported in the city (all users), filtered by the caller's
 * "FilterOptions" part. The reply text goes to the callback unparsed; the screen parses and caches it.
 */
public class GetReportedIssueV2APIController extends APIController<String> {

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
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Builds the request from the parts added so far; startWebService sends it.
     */
    public GetReportedIssueV2APIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // A request of this kind still on its way is dropped in favour of the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createRAIAPICaller()
                .getReportedIssueList(APIConstant.getReportedIssueListAPI(), createRequest());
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
