package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Tells the server that the user has seen an issue's history, so its update badge is cleared.
 * The caller adds the parts; the reply text goes to the callback unparsed.
 */
public class ReadHistoryTimelineAPIController extends TextReplyAPIController {

    /**
     * One shared instance; getController rebinds its context and clears the parts of the previous
     * request.
     */
    private static ReadHistoryTimelineAPIController controller;

    public ReadHistoryTimelineAPIController(Context context) {
        super(context);
    }

    /**
     * The reset means the issue parts must be added after this returns and before queryList, or
     * the call carries none.
     */
    public static ReadHistoryTimelineAPIController getController(Context context) {
        if (controller == null) {
            controller = new ReadHistoryTimelineAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    @Override
    protected Call<String> createCall() {
        // Typed String on RAIAPICaller, so the reply reaches the callback as text even when it is
        // not JSON.
        return WebServiceController.getInstance(context).createRAIAPICaller()
                .readHistoryTimeline(APIConstant.getRAIHistoryTimelineAPI(), createRequest());
    }
}
