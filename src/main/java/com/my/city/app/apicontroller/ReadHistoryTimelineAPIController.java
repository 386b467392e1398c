package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Tells the server that the user has seen an issue's history, so its update badge is cleared.
 * The caller adds the parts; the reply text goes to the callback unparsed.
 */
public class ReadHistoryTimelineAPIController extends APIController<String> {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static ReadHistoryTimelineAPIController controller;

    public ReadHistoryTimelineAPIController(Context context) {
        super(context);
    }

    public static ReadHistoryTimelineAPIController getController(Context context) {
        if (controller == null) {
            controller = new ReadHistoryTimelineAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Builds the request from the parts added so far; startWebService sends it.
     */
    public ReadHistoryTimelineAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // A request of this kind still on its way is dropped in favour of the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createRAIAPICaller()
                .readHistoryTimeline(APIConstant.getRAIHistoryTimelineAPI(), createRequest());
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
