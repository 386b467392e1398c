package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Adds a citizen note (and optionally zipped photos) to an issue. The caller adds one part per
 * key/value (issue_id, notes, city_id, ...); the reply text goes to the callback unparsed.
 */
public class RAIReportCommentAPIController extends APIController<String> {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static RAIReportCommentAPIController controller;

    public RAIReportCommentAPIController(Context context) {
        super(context);
    }

    public static RAIReportCommentAPIController getController(Context context) {
        if (controller == null) {
            controller = new RAIReportCommentAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Builds the request from the parts added so far; startWebService sends it.
     */
    public RAIReportCommentAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // A request of this kind still on its way is dropped in favour of the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createRAIAPICaller()
                .addRAIReportComment(APIConstant.getRAICommentAPIUrl(), createRequest());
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
