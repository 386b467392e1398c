package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Sends the user's rating of a resolved issue: a "rating_details" JSON part plus the optional
 * photo zip. The reply text goes to the callback unparsed.
 */
public class SubmitRAIRatingAPIController extends APIController<String> {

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

    /**
     * Builds the request from the parts added so far; startWebService sends it.
     */
    public SubmitRAIRatingAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // A request of this kind still on its way is dropped in favour of the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createRAIAPICaller()
                .submitRAIRating(APIConstant.getSubmitRAIRatingAPI(), createRequest());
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
