package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Loads the reported issues around a map centre ("lat"/"lng" parts) for the map tab. The reply
 * text goes to the callback unparsed.
 */
public class GetReportedIssueMapAPIController extends APIController<String> {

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
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Builds the request from the parts added so far; startWebService sends it.
     */
    public GetReportedIssueMapAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // A request of this kind still on its way is dropped in favour of the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createRAIAPICaller()
                .getReportedIssueMap(APIConstant.getReportedIssueMapAPI(), createRequest());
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
