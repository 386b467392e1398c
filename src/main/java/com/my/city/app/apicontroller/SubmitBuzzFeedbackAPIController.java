package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Sends a message to a business manager: the same "rating_details" JSON part as an issue rating,
 * carrying business_id, plus the optional photo zip. The reply text goes to the callback unparsed.
 */
public class SubmitBuzzFeedbackAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static SubmitBuzzFeedbackAPIController controller;

    public SubmitBuzzFeedbackAPIController(Context context) {
        super(context);
    }

    /**
     * The reset drops the previous message's parts, so a photo zip from an earlier rating or
     * message is never sent with this one.
     */
    public static SubmitBuzzFeedbackAPIController getController(Context context) {
        if (controller == null) {
            controller = new SubmitBuzzFeedbackAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        // Sent through the general String caller rather than RAIAPICaller, though its parts match
        // the rating call.
        return WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getSubmitBuzzFeedbackUrl(), createRequest());
    }
}
