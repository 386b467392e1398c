package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Posts a comment (with the user's like or dislike) on an opinion. The reply text, holding the
 * updated opinion, goes to the callback unparsed.
 */
public class CommentOpinionAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static CommentOpinionAPIController controller;

    public CommentOpinionAPIController(Context context) {
        super(context);
    }

    public static CommentOpinionAPIController getController(Context context) {
        if (controller == null) {
            controller = new CommentOpinionAPIController(context);
        }
        controller.context = context;
        // Without this, the shared instance would resend the previous comment's parts.
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getCommentONPAPI(), createRequest());
    }
}
