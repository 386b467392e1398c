package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.apicontroller.apicaller.APIConstant;

import retrofit2.Call;

/**
 * Submits an overnight parking request. The request JSON is sent as one "onp_request" part, the
 * part name the ONP list call also uses; the reply text goes to the callback unparsed.
 */
public class SubmitONPRequestAPIController extends TextReplyAPIController {

    /**
     * Part name the server expects for the request JSON.
     */
    private static final String KEY_ONP_REQUEST = "onp_request";

    /**
     * One shared instance; getController rebinds its context and clears the previous request.
     */
    private static SubmitONPRequestAPIController controller;

    /**
     * Private to this class, so the reset in getController leaves it alone; postData always
     * replaces it before a call is built.
     */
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
        // Stored before queryList because createCall, run from queryList, reads it to add the
        // part.
        this.requestJson = requestJson;
        queryList();
        return this;
    }

    @Override
    protected Call<String> createCall() {
        // Added here rather than in postData, so the part is put in after the reset that
        // getController does.
        addPart(KEY_ONP_REQUEST, requestJson);
        return WebServiceController.getInstance(context).createONPAPICaller()
                .submitONPRequest(APIConstant.getOnpSubmitAPI(), createRequest());
    }
}
