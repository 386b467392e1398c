package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Records the user's like or dislike of an opinion. The reply text, holding the updated opinion,
 * goes to the callback unparsed.
 */
public class LikeOpinionAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static LikeOpinionAPIController controller;

    public LikeOpinionAPIController(Context context) {
        super(context);
    }

    public static LikeOpinionAPIController getController(Context context) {
        if (controller == null) {
            controller = new LikeOpinionAPIController(context);
        }
        controller.context = context;
        // Without this, the shared instance would resend the previous opinion's parts.
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getOpinionLikeAPI(), createRequest());
    }
}
