package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Loads a page of opinion polls. The caller adds the parts (index, count, menu_id, ...); the reply
 * text goes to the callback, which parses it and stores the opinions.
 */
public class GetOpinionAPIController extends APIController<String> {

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
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Builds the request from the parts added so far; startWebService sends it.
     */
    public GetOpinionAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // A request of this kind still on its way is dropped in favour of the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURLForString(APIConstant.getOpinionListAPI(), createRequest());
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
