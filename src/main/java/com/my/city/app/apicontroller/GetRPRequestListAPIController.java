package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Loads a page of the user's request patrol (house watch) requests; the caller adds the request as
 * one "POST_JSON" part. The reply text goes to the callback unparsed.
 */
public class GetRPRequestListAPIController extends TextReplyAPIController {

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
        // Without this, the shared instance would send the previous page's POST_JSON part.
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getRequestPatrolListAPI(), createRequest());
    }
}
