package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Submits an overnight parking request. The request JSON is sent as one "onp_request" part, the
 * part name the ONP list call also uses; the reply text goes to the callback unparsed.
 */
public class SubmitONPRequestAPIController extends APIController<String> {

    private static final String KEY_ONP_REQUEST = "onp_request";

    /**
     * One shared instance; getController rebinds its context and clears the previous request.
     */
    private static SubmitONPRequestAPIController controller;

    private String requestJson;

    public SubmitONPRequestAPIController(Context context) {
        super(context);
    }

    public static SubmitONPRequestAPIController getController(Context context) {
        if (controller == null) {
            controller = new SubmitONPRequestAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Builds the request from the given JSON text; startWebService sends it.
     */
    public SubmitONPRequestAPIController postData(String requestJson) {
        this.requestJson = requestJson;
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        addPart(KEY_ONP_REQUEST, requestJson);
        service = WebServiceController.getInstance(context).createONPAPICaller()
                .submitONPRequest(APIConstant.getOnpSubmitAPI(), createRequest());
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
