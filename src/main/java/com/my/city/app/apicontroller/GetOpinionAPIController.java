package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Loads a page of opinion polls. The caller adds the parts (index, count, menu_id, ...); the reply
 * text goes to the callback, which parses it and stores the opinions.
 */
public class GetOpinionAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static GetOpinionAPIController controller;

    public GetOpinionAPIController(Context context) {
        super(context);
    }

    public static GetOpinionAPIController getController(Context context) {
        if (controller == null) {
            controller = new GetOpinionAPIController(context);
        }
        controller.context = context;
        // Without this, the shared instance would resend the previous page's index and filters.
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Uses the parts added after getController; parts added before that call are already cleared.
     */
    @Override
    protected Call<String> createCall() {
        return WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getOpinionListAPI(), createRequest());
    }
}
