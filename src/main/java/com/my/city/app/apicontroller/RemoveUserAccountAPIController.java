/*
 * Removes a linked account on the server by its identifier. postData stores the id and sends
 * POST_JSON with accountIdentifier and an optional session key; the no-argument queryList resends
 * using the stored id. postSuccess reads the reply directly: response_code "1" goes to
 * callback.postSuccess with the server message, and anything else goes to postFail.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utils.AppPreference;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class RemoveUserAccountAPIController extends APIController<JsonObject> {
    /**
     * Holds the last identifier sent, so the no-argument queryList can repeat the same removal.
     */
    private String accountId = "";

    public RemoveUserAccountAPIController(Context context) {
        super(context);
    }

    public static RemoveUserAccountAPIController getController(Context context) {
        RemoveUserAccountAPIController controller = new RemoveUserAccountAPIController(context);
        controller.context = context;
        return controller;
    }



    @Override
    public void queryList() {
        queryList(this.accountId);
    }

    public RemoveUserAccountAPIController postData(String accountId) {
        queryList(accountId);
        return this;
    }

    private void queryList(String accountId) {
        this.accountId = accountId;

        // Drops any unfinished call before the new request replaces it.
        cancelWebService();

        service = WebServiceController.getInstance(context).createGetMainAPICaller().
                callURL(APIConstant.getRemoveUserAccountAPI(), createRequest(accountId));
    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            String message = "";
            String responseCode = "";
            if (null != response) {
                JSONObject body = new JSONObject(response.toString());
                message = body.optString("response_message", "");
                // optString turns a numeric 1 into "1", so the code matches whether the server
                // sends a number or a string. A missing code becomes "-1", and a null response
                // leaves "", so both fail.
                responseCode = body.optString("response_code", "-1");
            }
            // With no callback the result is dropped.
            if (callback != null) {
                if (responseCode.equalsIgnoreCase("1")) {
                    callback.postSuccess(message);
                } else {
                    callback.postFail(this, message);
                }
            }
        } catch (Exception e) {
            MapRequest.log(e);
            // A reply that cannot be re-parsed as JSON is reported as failure with an empty
            // message.
            postCallbackFail("");
        }
    }

    private HashMap<String, RequestBody> createRequest(String accountId) {
        HashMap<String, RequestBody> postData = createRequest();
        JSONObject body = new JSONObject();

        try {
            body.put("accountIdentifier", accountId);
            // Sends the web login session in preference to the stored session id, and only while
            // the user is logged in.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                body.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                body.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

        addPart("POST_JSON", body.toString());

        return postData;
    }
}
