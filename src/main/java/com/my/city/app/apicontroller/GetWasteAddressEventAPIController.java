/*
 * Fetches waste collection events and delivers them as a list of TrashInfo. postData triggers
 * queryList, whose overridden createRequest adds a POST_JSON part with city, device and session
 * fields. The reply is parsed directly in postSuccess with WasteCalendarParser, on the thread that
 * calls it, with no background task. Success depends only on whether any events were parsed, not
 * on response_code.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.parser.WasteCalendarParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetWasteAddressEventAPIController extends APIController<JsonObject>{

    public GetWasteAddressEventAPIController(Context context) {
        super(context);
    }

    /**
     * Assigns context again after construction and returns the controller; resetRequestObject is
     * not called here.
     */
    public static GetWasteAddressEventAPIController getController(Context context) {
        GetWasteAddressEventAPIController controller = new GetWasteAddressEventAPIController(context);
        controller.context = context;

        return controller;
    }

    public GetWasteAddressEventAPIController postData() {
        queryList();

        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        String url = APIConstant.getWasteEventAPI();
        HashMap<String, RequestBody> requestBodyHashMap = createRequest();

        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(url,requestBodyHashMap);
    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            ArrayList<TrashInfo> retArray = new ArrayList<>();
            String fullResponse = "";
            if (response != null) {
                JSONObject retCode = new JSONObject(response.toString());
                fullResponse = retCode.optString("response_message", "");
                // Parsing runs only when response_data is present and is a JSON array. The parser
                // is given the whole reply as a string, not just the array.
                if (retCode.has("response_data") && retCode.optJSONArray("response_data") != null) {
                    ArrayList<TrashInfo> trashInfo = WasteCalendarParser.parse(retCode.toString());
                    if (trashInfo != null) {
                        retArray.addAll(trashInfo);
                    }
                }
            }
            if(callback != null) {
                // An empty list goes to postFail with response_message, whether it comes from no
                // events, a missing array or a null parser result. If no callback is set, the
                // result is dropped.
                if (retArray.size() > 0) {
                    callback.postSuccess(retArray);
                } else {
                    callback.postFail(this, fullResponse);
                }
            }

        } catch (Exception e) {
            // Any exception, such as the reply failing to parse as JSON, is logged and reported
            // through postCallbackFail with an empty message.
            MapRequest.log(e);
            postCallbackFail("");
        }
    }

    @Override
    public HashMap<String, RequestBody> createRequest() {
        // The base fields come from super.createRequest; the JSON is added through addPart rather
        // than being put into map here.
        HashMap<String, RequestBody> map = super.createRequest();
        try {
            //create pure json request
            JSONObject post = new JSONObject();
            post.put("city_id", Utils.city_UDID);
            post.put("api_version", "6.0");
            post.put("device_id", Constants.android_DeviceId);
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                post.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                post.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
            addPart("POST_JSON", post.toString());
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return map;
    }

}
