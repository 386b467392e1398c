package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Loads a page of the user's request patrol (house watch) requests; the caller adds the request as
 * one "POST_JSON" part. The reply text goes to the callback unparsed.
 */
public class GetRPRequestListAPIController extends APIController<String> {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static GetRPRequestListAPIController controller;

    public GetRPRequestListAPIController(Context context) {
        super(context);
    }

    public static GetRPRequestListAPIController getController(Context context) {
        if (controller == null) {
            controller = new GetRPRequestListAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Builds the request from the parts added so far; startWebService sends it.
     */
    public GetRPRequestListAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // A request of this kind still on its way is dropped in favour of the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getRequestPatrolListAPI(), createRequest());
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
