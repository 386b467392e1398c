package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Loads a page of the notes history of one request patrol request. The reply text goes to the
 * callback unparsed.
 */
public class RPNoteHistoryAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static RPNoteHistoryAPIController controller;

    public RPNoteHistoryAPIController(Context context) {
        super(context);
    }

    /**
     * Each page is a fresh request: parts from the previous page are cleared here, so the page
     * values must be added again.
     */
    public static RPNoteHistoryAPIController getController(Context context) {
        if (controller == null) {
            controller = new RPNoteHistoryAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        // The URL is read from APIConstant each time, so it follows the base URL now in force.
        return WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getRPNoteHistoryAPI(), createRequest());
    }
}
