package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Posts a comment (with the user's like or dislike) on an opinion. The reply text, holding the
 * updated opinion, goes to the callback unparsed.
 */
public class CommentOpinionAPIController extends APIController<String> {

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
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Builds the request from the parts added so far; startWebService sends it.
     */
    public CommentOpinionAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // A request of this kind still on its way is dropped in favour of the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getCommentONPAPI(), createRequest());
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
