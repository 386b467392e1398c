package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Adds a citizen note (and optionally zipped photos) to an issue. The caller adds one part per
 * key/value (issue_id, notes, city_id, ...); the reply text goes to the callback unparsed.
 */
public class RAIReportCommentAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static RAIReportCommentAPIController controller;

    public RAIReportCommentAPIController(Context context) {
        super(context);
    }

    /**
     * Rebinding the context on every call ties later calls to the newest screen. The reset runs
     * before the caller adds parts, so no part of the last comment is sent again.
     */
    public static RAIReportCommentAPIController getController(Context context) {
        if (controller == null) {
            controller = new RAIReportCommentAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        // Built when queryList runs, from the parts present at that moment, so every part, the
        // photo zip included, must be added before it.
        return WebServiceController.getInstance(context).createRAIAPICaller()
                .addRAIReportComment(APIConstant.getRAICommentAPIUrl(), createRequest());
    }
}
