/*
 * Sends one address to the zones lookup and hands the parsed calendars to the callback. postData
 * stores the address in a field and then calls queryList. queryList builds the multipart request
 * through createRequest, which reads that field, so the address must be set before the request is
 * built. postSuccess turns the reply into WasteAddressZone objects through parseZone and reports
 * either a list or a failure message.
 */
package com.my.city.app.wastercalendar.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the waste collection calendars (zones) that serve an address. The address goes out as
 * an "address_info" JSON part, as for save_waste_address; a reply with response_code 1 gives the
 * zones of response_data[] (possibly none).
 */
public class GetWasteAddressZonesAPIController extends APIController<JsonObject> {

    /**
     * Written by postData and read by createRequest each time queryList runs; when it is null,
     * address_info goes out as an empty object "{}".
     */
    private GeoResult address;

    public GetWasteAddressZonesAPIController(Context context) {
        super(context);
    }

    /**
     * A new instance per lookup, so lookups for different addresses never cancel each other.
     */
    public static GetWasteAddressZonesAPIController getController(Context context) {
        return new GetWasteAddressZonesAPIController(context);
    }

    public GetWasteAddressZonesAPIController postData(GeoResult address) {
        // This must be assigned before queryList, because createRequest reads the field rather
        // than taking the argument from the caller.
        this.address = address;
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // Called before service is reassigned, so calling queryList again on the same instance
        // replaces the earlier call with a new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURL(APIConstant.geteWasteAddressZonesAPI(), createRequest(address));
    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            // The Gson tree is parsed again as org.json so that the opt* getters with defaults can
            // be used; a parse error goes to the catch below.
            JSONObject body = new JSONObject(response.toString());
            if (WebServiceController.isOKEY(response)) {
                ArrayList<WasteAddressZone> zones = new ArrayList<>();
                JSONArray zoneArray = body.optJSONArray("response_data");
                // A missing response_data still counts as success with an empty list, and entries
                // that are not objects are skipped: ["x", {...}] gives one zone.
                if (zoneArray != null) {
                    for (int i = 0; i < zoneArray.length(); i++) {
                        JSONObject zoneJson = zoneArray.optJSONObject(i);
                        if (zoneJson != null) {
                            zones.add(parseZone(zoneJson));
                        }
                    }
                }
                if (callback != null) callback.postSuccess(zones);
            } else {
                // Any other response code reports response_message, or "" when the reply has none.
                if (callback != null) callback.postFail(this, body.optString("response_message", ""));
            }
        } catch (Exception e) {
            Print.log(e);
            // This also catches exceptions thrown by the callback's own postSuccess, which then
            // get a failure call as well.
            postCallbackFail("");
        }
    }

    /**
     * Same keys as the zones[] of a waste account; the category name falls back to the calendar
     * name.
     */
    private static WasteAddressZone parseZone(JSONObject json) {
        WasteAddressZone zone = new WasteAddressZone();
        zone.setWaste_calendar_id(json.optString("waste_calendar_id", ""));
        zone.setWaste_calendar_name(json.optString("waste_calendar_name", ""));
        zone.setWaste_calendar_category_name(json.optString("waste_calendar_category_name",
                json.optString("waste_calendar_name", "")));
        zone.setWaste_calendar_description(json.optString("waste_calendar_description", ""));
        zone.setFrequency_options(json.optString("frequency_options", ""));
        zone.setStart_date(json.optString("start_date", ""));
        zone.setNext_recurring_timestamp(json.optString("next_recurring_timestamp", ""));
        // The key is read only when present, so a missing key leaves the bean's "" default; a
        // present value becomes its string form, so true gives "true" and 1 gives "1".
        if (json.has("is_recurring")) {
            zone.setIs_recurring(json.optString("is_recurring", ""));
        }
        return zone;
    }

    private HashMap<String, RequestBody> createRequest(GeoResult address) {
        resetRequestObject();
        addPart("city_id", Utils.city_UDID);
        addPart("api_version", "6.0");
        addPart("device_id", Constants.android_DeviceId);
        try {
            JSONObject addressInfo = new JSONObject();
            if (address != null) {
                addressInfo.put("street_address", address.getStreetLine());
                addressInfo.put("city", address.getCityLine());
                addressInfo.put("state", address.getStateLine());
                addressInfo.put("zip", address.getPostalCode());
                addressInfo.put("latitude", address.getLatitude());
                addressInfo.put("longitude", address.getLongitude());
                if (address.getAddressLine1() != null) addressInfo.put("addressline1", address.getAddressLine1());
                if (address.getAddressLine2() != null) addressInfo.put("addressline2", address.getAddressLine2());
                if (address.getUnit() != null) addressInfo.put("unit", address.getUnit());
                // A magic key that is blank after trimming, such as "  ", is left out entirely.
                if (address.getMagicKey() != null && address.getMagicKey().trim().length() > 0) {
                    addressInfo.put("magic_key", address.getMagicKey());
                }
            }
            // If any put above throws, the catch skips this line, so the request goes out with no
            // address_info part at all.
            addPart("address_info", addressInfo.toString());
        } catch (Exception e) {
            Print.log(e);
        }
        // Both branches need isUserLogin. The web login session wins over the regular session id,
        // and a user who is not logged in sends no session_key.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
            addPart("session_key", AppPreference.getInstance(context).getWebLoginSession());
        } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
            addPart("session_key", AppPreference.getInstance(context).getSessionId());
        }
        return createRequest();
    }
}
