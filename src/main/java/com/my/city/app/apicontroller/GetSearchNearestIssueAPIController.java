/*
 * Requests the issues near a city menu for a given issue type. Each entry of the response's
 * response_status.response_data array becomes a NearestIssue, and the list goes to the callback
 * inherited from APIController. One static instance is reused: the accessor rebinds its context
 * and resets the request on every call, and postData records the two ids so queryList can send the
 * same query again. Unknown-host failures go to onNetworkError, and every other failure or non-OK
 * response goes to postFail.
 */
package com.my.city.app.apicontroller;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.NearestIssue;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetSearchNearestIssueAPIController extends APIController<JsonObject> {
    private boolean hasMore;
    /**
     * Shared by all callers, so the context of whoever asked last is the one used for preferences
     * and asset loading.
     */
    private static GetSearchNearestIssueAPIController controller;
    /**
     * Kept by queryNearestIssue so that a later queryList repeats the last search; both stay null
     * until the first postData.
     */
    private String issue_type_id, ITEM_MENU_ID;


    public GetSearchNearestIssueAPIController(Context ctct) {
        super(ctct);
    }

    @Override
    public void queryList() {
        queryNearestIssue(issue_type_id, ITEM_MENU_ID);
    }

    /**
     * Creates the instance only on first use. Later calls reuse it, replace its context with the
     * caller's and call resetRequestObject, so state from the previous request does not carry
     * over.
     */
    public static GetSearchNearestIssueAPIController getSearchNearestIssueAPIController(Context context) {
        if (controller == null) {
            controller = new GetSearchNearestIssueAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public GetSearchNearestIssueAPIController postData(String issue_type_id, String ITEM_MENU_ID) {
        controller.queryNearestIssue(issue_type_id, ITEM_MENU_ID);
        return this;
    }

    /**
     * Stores the ids, drops any call that has not started, then builds the new call; issue_type_id
     * must be non-null because it is trimmed.
     */
    private void queryNearestIssue(String issue_type_id, String ITEM_MENU_ID) {
        this.issue_type_id = issue_type_id;
        this.ITEM_MENU_ID = ITEM_MENU_ID;
        cancelWebService();
        // Argument order matters here: ITEM_MENU_ID is passed as createRequest's id (menu_id), and
        // the trimmed issue_type_id is passed as its userType (issue_type_id).
        service = WebServiceController.getInstance(context).createRAIAPICaller().searchNearestIssue(APIConstant.getNearestIssueAPI(),
                createRequest(ITEM_MENU_ID, issue_type_id.trim()));
    }

    @Override
    public void cancelWebService() {
        // Cancels only a call that is neither executed nor already cancelled; a call already
        // running is left to finish.
        if (service != null && !service.isExecuted() && !service.isCanceled()) {
            service.cancel();
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    protected void postSuccess(JsonObject result) {
        try {
            // Success is decided by isOKEY. Any exception while reading the array or building a
            // NearestIssue produces the generic failure message rather than a partial list.
            if (isOKEY(result)) {
                ArrayList list = new ArrayList<>();
                JsonArray jsonArray = result.getAsJsonObject("response_status").getAsJsonArray("response_data");
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each element is serialized back to a JSON string for the NearestIssue
                    // constructor; an element that is not an object throws, and the whole response
                    // fails.
                    NearestIssue status = new NearestIssue(jsonArray.get(i).getAsJsonObject().toString());
                    list.add(status);
                }


                callback.postSuccess(list);
            } else {
                // The failure text is read from the top-level response_message, not from inside
                // response_status; if it is absent, the exception falls through to the generic
                // message.
                String msg = result.get("response_message").getAsString();
                callback.postFail(this, msg);
            }

        } catch (Exception e) {
            Print.log(e);
            callback.postFail(this, "Something went wrong.");
        }
    }

    public static boolean isOKEY(JsonObject result) {
        try {
            // OK means response_status.response_code equals 1, so
            // {"response_status":{"response_code":1}} gives true. A missing object, a missing code
            // or a non-numeric code throws and yields false.
            int response_code = result.getAsJsonObject("response_status").get("response_code").getAsInt();
            boolean status = response_code == 1;
            return status;
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }


    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (t instanceof UnknownHostException) {
            callback.onNetworkError();
        } else {
            callback.postFail(this, "Something went wrong.");
        }

    }

    /**
     * id is sent as menu_id and userType as issue_type_id. City and device ids come from static
     * fields, and api_version is a fixed literal.
     */
    public HashMap<String, RequestBody> createRequest(String id, String userType) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));

        map.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
        map.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), id));
        map.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"),
                "" + Constants.android_DeviceId));
        map.put("issue_type_id", RequestBody.create(MediaType.parse("multipart/form-data"), userType));

        // The web login session takes precedence over the ordinary session id. Both require
        // isUserLogin, and when neither applies no sessionkey part is sent.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
        }

        return map;
    }

    private void dummy() {
        ArrayList objectList = new ArrayList<>();
        ArrayList<NearestIssue> nearestIssues = parseResponsedummy();
        objectList.addAll(nearestIssues);

        callback.postSuccess(objectList);
    }

    private ArrayList<NearestIssue> parseResponsedummy() {
        ArrayList<NearestIssue> array = new ArrayList<>();
        try {
            // The context must be an Activity, or the cast throws ClassCastException, which the
            // JSONException catch does not handle.
            String json = Functions.loadJSONFromAsset((Activity) context, "near.json");
            Print.printMessage("Near", json);

            JSONObject object = new JSONObject(json);

            JSONObject jsonObj1 = object.optJSONObject("response_status");
            JSONArray jsonArray = jsonObj1.optJSONArray("response_data");
            Print.printMessage("Near", "Dummy Array " + jsonArray.length());

            /**
             * Only parse when the Json array has data; otherwise the empty list is returned.
             */

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    //Getting Nested JSONObject
                    JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                    NearestIssue issue = new NearestIssue(jsonObjectData.toString());
                    array.add(issue);
                }
            }
        } catch (JSONException e) {
            // A malformed asset is only logged; any issues parsed before the error are still
            // returned.
            Print.log(e);
        }
        return array;
    }
}
