package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Sends the user's rating of a resolved issue: a "rating_details" JSON part plus the optional
 * photo zip. The reply text goes to the callback unparsed.
 */
public class SubmitRAIRatingAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static SubmitRAIRatingAPIController controller;

    public SubmitRAIRatingAPIController(Context context) {
        super(context);
    }

    public static SubmitRAIRatingAPIController getController(Context context) {
        if (controller == null) {
            controller = new SubmitRAIRatingAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createRAIAPICaller()
                .submitRAIRating(APIConstant.getSubmitRAIRatingAPI(), createRequest());
    }
}
