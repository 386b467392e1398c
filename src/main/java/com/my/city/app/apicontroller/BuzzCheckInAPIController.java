package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Checks the user in at a business; the caller adds the whole request as one "POST_JSON" part. The
 * reply text goes to the callback unparsed.
 */
public class BuzzCheckInAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static BuzzCheckInAPIController controller;

    public BuzzCheckInAPIController(Context context) {
        super(context);
    }

    public static BuzzCheckInAPIController getController(Context context) {
        if (controller == null) {
            controller = new BuzzCheckInAPIController(context);
        }
        controller.context = context;
        // Without this, the shared instance would send the previous check-in's parts along with
        // the new ones.
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getBuzzCheckInURL(), createRequest());
    }
}
