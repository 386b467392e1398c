/*
 * Submits a user-suggested material name for a menu and passes the server's response_message to
 * the callback. One shared instance is reused, and it keeps the last search text and menu id so
 * that queryList() can resend them. The request is sent as separate multipart fields, not as a
 * single JSON part.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SubmitMaterialSuggestedNameAPIController extends APIController<JsonObject> {
    private static SubmitMaterialSuggestedNameAPIController controller;
    private boolean hasMore;
    /**
     * The last search text and menu id sent; queryList() replays them.
     */
    private String searchText, ITEM_MENU_ID;


    public SubmitMaterialSuggestedNameAPIController(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void queryList() {
        queryMaterialList(searchText, ITEM_MENU_ID);
    }

    // To instantiate the shared controller
    public static SubmitMaterialSuggestedNameAPIController getController(Context context) {

        if (controller == null) {
            controller = new SubmitMaterialSuggestedNameAPIController(context);
        }
        // The shared instance takes the newest caller's context, and its request object is reset
        // before each use.
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /**
     * The first argument becomes the search text and the second the menu id. For example,
     * postData("Glass", "42") sends menu_id 42 and searchText Glass.
     */
    public SubmitMaterialSuggestedNameAPIController postData(String id, String zone) {
        controller.queryMaterialList(id, zone);
        return this;
    }

    /**
     * searchText must not be null, because it is trimmed before the request is built. The stored
     * copy keeps its untrimmed form.
     */
    private void queryMaterialList(String searchText, String menuId) {
        this.searchText = searchText;
        this.ITEM_MENU_ID = menuId;
        cancelWebService();
        service = WebServiceController.getInstance(context).createMaterialAPICaller()
                .submitSuggestedMaterial(APIConstant.getSubmitMaterialSuggestedNameAPI(), createRequest(menuId, searchText.trim()));
    }

    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    protected void postSuccess(JsonObject result) {
        try {
            // Success is whatever WebServiceController.isOKEY reports. Both branches read
            // response_message as a string, so a reply without it throws and ends with the fixed
            // "Something went wrong." message.
            if (WebServiceController.isOKEY(result)) {
                callback.postSuccess(result.get("response_message").getAsString());
            } else {
                callback.postFail(this, result.get("response_message").getAsString());
            }
        } catch (Exception e) {
            Print.log(e);
            callback.postFail(this, "Something went wrong.");

        }
    }

    /**
     * id is sent as menu_id and zone as searchText. Each value becomes its own multipart/form-data
     * part on a new map, separate from the base request.
     */
    public HashMap<String, RequestBody> createRequest(String id, String zone) {
        HashMap<String, RequestBody> requestBodyMap = new HashMap<>();
        requestBodyMap.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
        requestBodyMap.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
        requestBodyMap.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), id));
        requestBodyMap.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId + ""));
        requestBodyMap.put("searchText", RequestBody.create(MediaType.parse("multipart/form-data"), zone));
        // Same session rule as the other controllers: the web-login session first, then the stored
        // session id, each only for a logged-in user.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
            requestBodyMap.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
            requestBodyMap.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
        }
        return requestBodyMap;
    }

}
