package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Loads a page of comments on one opinion (ref_id). The reply text goes to the callback unparsed.
 */
public class GetCommentOpinionAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static GetCommentOpinionAPIController controller;

    public GetCommentOpinionAPIController(Context context) {
        super(context);
    }

    public static GetCommentOpinionAPIController getController(Context context) {
        if (controller == null) {
            controller = new GetCommentOpinionAPIController(context);
        }
        controller.context = context;
        // Without this, the shared instance would send the previous page's or opinion's parts.
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getCommentOpinionAPI(), createRequest());
    }
}
