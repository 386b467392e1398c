/*
 * Requests one page of recycling materials for a menu and a search text, parses the JSON reply
 * into Recycle objects, and keeps the paging flag and account block of the last good reply on the
 * shared controller. postData stores the index, search text and menu id, then queryList cancels
 * any request in flight and builds a new call whose flat parts are rebuilt from those fields.
 * startWebService in the base class sends it, and postSuccess either saves and delivers the list
 * or reports the server's message as a failure. The two static parsers read only their argument
 * and need no controller state.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Recycle;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Pages through the recycling materials of a menu, optionally filtered by search text. Reply:
 * response_data[] materials, has_more, and an account_information object for the next-pickup
 * header. The unfiltered first page is cached for offline use.
 */
public class GetMaterialAPIController extends APIController<JsonObject> {

    /**
     * All callers of getMaterialList share this instance. The index, search text, menu and the
     * last reply's results live on it, so a second screen that uses it replaces the first screen's
     * state.
     */
    private static GetMaterialAPIController controller;

    /**
     * Sent as the index part. Index 0 together with an empty search text marks the page that is
     * saved to the database.
     */
    private int index;
    private String searchText = "";
    private String menuId = "";
    /**
     * Only postSuccess updates it: set from has_more on a list reply, false on a reply without
     * response_data. A transport failure leaves the previous value.
     */
    private boolean hasMore;
    private JSONObject accountInformation;

    public GetMaterialAPIController(Context context) {
        super(context);
    }

    /**
     * Returns the shared instance, rebound to the given context.
     */
    public static GetMaterialAPIController getMaterialList(Context context) {
        if (controller == null) {
            controller = new GetMaterialAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Materials of response_data[]; an absent or malformed array gives an empty list.
     */
    public static ArrayList<Recycle> pareGetMaterialAPIResponse(JsonObject response) {
        ArrayList<Recycle> recycles = new ArrayList<>();
        try {
            // The has check guards against a missing key, and isJsonArray against a null or object
            // value; either would make getAsJsonArray throw.
            if (response != null && response.has("response_data") && response.get("response_data").isJsonArray()) {
                JsonArray array = response.getAsJsonArray("response_data");
                for (JsonElement element : array) {
                    // Non-object elements such as nulls or numbers are skipped instead of failing
                    // the whole page.
                    if (element.isJsonObject()) {
                        Recycle recycle = new Recycle();
                        recycle.setData(element.getAsJsonObject());
                        recycles.add(recycle);
                    }
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return recycles;
    }

    /**
     * has_more means more pages unless it is missing, empty, "0", "no" or "false".
     */
    public static boolean hasMore(JsonObject response) {
        try {
            if (response != null && response.has("has_more") && !response.get("has_more").isJsonNull()) {
                // getAsString turns a JSON true into "true" and 1 into "1", so true, 1 and "yes"
                // mean more pages, while false, 0, "No" and "" do not. An object value throws and
                // ends as false.
                String value = response.get("has_more").getAsString().trim();
                return value.length() > 0 && !value.equals("0")
                        && !value.equalsIgnoreCase("no") && !value.equalsIgnoreCase("false");
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * The account_information object of the last reply (null before one arrives or when absent).
     */
    public JSONObject getAccountInformation() {
        return accountInformation;
    }

    public GetMaterialAPIController postData(int index, String searchText, String menuId) {
        this.index = index;
        this.searchText = searchText == null ? "" : searchText;
        this.menuId = menuId == null ? "" : menuId;
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // Cancelling first lets a quick new search replace the old one; a cancelled call reports
        // nothing, and a late reply to a replaced call is dropped by the base class.
        cancelWebService();
        service = WebServiceController.getInstance(context).createMaterialAPICaller()
                .getMaterialList(APIConstant.getMaterialListAPI(), createRequest(index, searchText, menuId));
    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            // A reply without a response_data array counts as an error even with HTTP 200, and it
            // clears hasMore so that paging stops.
            if (response.has("response_data") && response.get("response_data").isJsonArray()) {
                hasMore = hasMore(response);
                // Reset first so that a reply without the block does not keep the previous page's
                // header data. The block is re-parsed through its text into org.json form.
                accountInformation = null;
                if (response.has("account_information") && response.get("account_information").isJsonObject()) {
                    accountInformation = new JSONObject(response.get("account_information").toString());
                }
                // Only the unfiltered first page stands for the list when offline.
                if (index == 0 && searchText.length() == 0) {
                    SyncDBHelper.getInstance(context).saveMaterialAPIResponse(response.toString());
                }
                ArrayList<Recycle> recycles = pareGetMaterialAPIResponse(response);
                // The callback is called directly, on the thread the reply arrived on. An
                // exception thrown inside it is caught below and reported as a generic failure.
                if (callback != null) callback.postSuccess(recycles);
            } else {
                hasMore = false;
                String message = "Something went wrong.";
                if (response.has("response_message")) {
                    // A null or non-text message makes getAsString throw; the catch then reports
                    // the generic text.
                    message = response.get("response_message").getAsString();
                }
                if (callback != null) callback.postFail(this, message);
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }

    /**
     * Flat parts, rebuilt on each page, since the fragment keeps this controller between pages.
     */
    private HashMap<String, RequestBody> createRequest(int index, String searchText, String menuId) {
        resetRequestObject();
        addPart("city_id", Utils.city_UDID);
        addPart("api_version", "6.0");
        addPart("menu_id", menuId);
        addPart("device_id", Constants.android_DeviceId);
        addPart("index", String.valueOf(index));
        addPart("searchText", searchText);
        // A web login session takes precedence over the app session id. When the user is not
        // logged in, the sessionkey part is left out.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
            addPart("sessionkey", AppPreference.getInstance(context).getWebLoginSession());
        } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
            addPart("sessionkey", AppPreference.getInstance(context).getSessionId());
        }
        return createRequest();
    }
}
