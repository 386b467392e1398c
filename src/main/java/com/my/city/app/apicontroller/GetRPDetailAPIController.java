package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Loads one request patrol request (rp_id inside the caller's "POST_JSON" part). The reply text goes
 * to the callback unparsed.
 */
public class GetRPDetailAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static GetRPDetailAPIController controller;

    public GetRPDetailAPIController(Context context) {
        super(context);
    }

    public static GetRPDetailAPIController getController(Context context) {
        if (controller == null) {
            controller = new GetRPDetailAPIController(context);
        }
        controller.context = context;
        // Without this, the shared instance would send the previous request's rp_id.
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getRPDetailAPI(), createRequest());
    }
}
