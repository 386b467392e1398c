/*
 * Saves a waste collection address and reads back its pickup schedule. postData stores the
 * GeoResult and an optional waste address id; the private queryList then cancels an unfinished
 * call and posts a form with city, API version, device, an address_info JSON part and an optional
 * session key. postSuccess turns response_data into a list of TrashInfo with their recurrence
 * options for callback.postSuccess. It also turns any waste_address object into an Account, which
 * getWasteAccount returns. The address and wasteAddressID fields are shared by postData,
 * createRequest and addGeoResultExtraInput.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.FrequencyOption;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.beans.WasteNotificationInfo;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveWasteAddressAPIController extends APIController<JsonObject> {
    /**
     * The last address posted; the no-argument queryList resends it, and addGeoResultExtraInput
     * reads its extra lines from it.
     */
    private GeoResult address;
    /**
     * Sent as waste_address_id only when it is non-null.
     */
    private String wasteAddressID;

    /**
     * Null until a response carrying a waste_address object has been parsed, and reset to null at
     * the start of every postSuccess.
     */
    public Account getWasteAccount() {
        return wasteAccount;
    }

    private Account wasteAccount;


    public SaveWasteAddressAPIController(Context context) {
        super(context);
    }

    public static SaveWasteAddressAPIController getController(Context context) {
        SaveWasteAddressAPIController controller = new SaveWasteAddressAPIController(context);
        controller.context = context;
        return controller;
    }

    @Override
    public void queryList() {
        queryList(this.address);

    }

    public SaveWasteAddressAPIController postData(GeoResult wasteAddress, String wasteAddressID) {
        this.address = wasteAddress;
        this.wasteAddressID = wasteAddressID;
        queryList(this.address);
        return this;
    }

    private void queryList(GeoResult wasteAddress) {
        this.address = wasteAddress;

        if (service != null) {
            // Cancels only a call that has neither run nor been cancelled already.
            if (!service.isExecuted() && !service.isCanceled()) {
                service.cancel();
            }
        }
        // createRequest(wasteAddress) builds its own map from scratch; it does not use the shared
        // request object.
        service = WebServiceController.getInstance(context).createGetMainAPICaller().
                callURL(APIConstant.getSaveWasteAddressAPI(), createRequest(wasteAddress));
    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            // Cleared first so a stale account from an earlier reply is never returned.
            wasteAccount = null;
            String message = "";
            // The default is 1, so a null response or a missing response_code counts as success
            // with an empty list.
            int responseCode = 1;
            ArrayList<TrashInfo> trashInfoList = new ArrayList<>();
            if (null != response) {
                JSONObject body = new JSONObject(response.toString());
                message = body.optString("response_message", "");
                responseCode = body.optInt("response_code", 1);
                if (body.has("response_data")) {
                    // A response_data value that is not an array gives null here, which leaves the
                    // list empty.
                    JSONArray trashArray = body.optJSONArray("response_data");
                    if (null != trashArray) {
                        for (int i = 0; i < trashArray.length(); i++) {
                            JSONObject body_trash_info = trashArray.optJSONObject(i);
                            if (null != body_trash_info) {
                                TrashInfo trashInfo = new TrashInfo();
                                trashInfo.setCategory(body_trash_info.optString("category", ""));
                                trashInfo.setCategoryId(body_trash_info.optString("category_id", ""));
                                trashInfo.setStartDate(body_trash_info.optString("start_date", ""));
                                trashInfo.setWasteAddressID(body_trash_info.optString("waste_address_id", ""));
                                // A missing is_recurring defaults to "no", and missing text fields
                                // default to "".
                                trashInfo.setIsRecurring(body_trash_info.optString("is_recurring", "no"));

                                // Items without frequency_options keep no FrequencyOption.
                                JSONObject frequncy_object = body_trash_info.optJSONObject("frequency_options");

                                if (null != frequncy_object) {
                                    FrequencyOption freq = new FrequencyOption();
                                    freq.setRecurringFreq(frequncy_object.optString("reccuring_frequency", ""));
                                    freq.setNumberOfWeeks(frequncy_object.optString("number_of_weeks", ""));

                                    JSONArray monthDates = frequncy_object.optJSONArray("month_dates");
                                    if (monthDates != null) {
                                        for (int j = 0; j < monthDates.length(); j++) {
                                            String date = monthDates.getString(j);
                                            freq.getMonthDates().add(date);
                                        }
                                    }
                                    JSONArray daysweeks = frequncy_object.optJSONArray("days_of_week");
                                    if (daysweeks != null) {
                                        for (int j = 0; j < daysweeks.length(); j++) {
                                            String date = daysweeks.getString(j);
                                            // Days of the week and year dates are upper-cased, for
                                            // example "mon" becomes "MON". Month dates are kept
                                            // exactly as sent.
                                            freq.getDayOfWeek().add(date.toUpperCase());
                                        }
                                    }
                                    JSONArray yearDates = frequncy_object.optJSONArray("year_dates");
                                    if (yearDates != null) {
                                        for (int j = 0; j < yearDates.length(); j++) {
                                            String date = yearDates.getString(j);
                                            freq.getYearDate().add(date.toUpperCase());
                                        }
                                    }
                                    trashInfo.setFrequencyOption(freq);
                                }

                                trashInfoList.add(trashInfo);
                            }
                        }
                    }
                }
                // The address is parsed whatever the response code, so wasteAccount can be set
                // even when postFail is called.
                if (body.has("waste_address")) {
                    JSONObject address = body.optJSONObject("waste_address");
                    parseWasteAddressJSON(address);
                }
            }
            if (callback != null) {
                // Only code 1 passes the parsed list on; any other code sends the server message
                // to postFail.
                if (responseCode == 1) {
                    callback.postSuccess(trashInfoList);
                } else {
                    callback.postFail(this, message);
                }
            }
        } catch (Exception e) {
            MapRequest.log(e);
            // Any parse error ends with postCallbackFail("") and no list, even if part of it was
            // built.
            postCallbackFail("");
        }
    }

    /**
     * Builds an Account of type "WA" whose account number and identifier are both
     * waste_address_id. A null object leaves wasteAccount null.
     */
    private void parseWasteAddressJSON(JSONObject address) {
        if (address != null) {
            try {
                wasteAccount = new Account();
                wasteAccount.setAccountType("WA");
                wasteAccount.setAccountNumber(address.optString("waste_address_id", ""));
                wasteAccount.setAccountIdentifier(address.optString("waste_address_id", ""));
                wasteAccount.setServiceAddress(address.optString("street_address", ""));
                wasteAccount.setServiceAddressCity(address.optString("city", ""));
                wasteAccount.setServiceAddressState(address.optString("state", ""));
                wasteAccount.setServiceAddressZip(address.optString("zip", ""));
                try {
                    // A missing coordinate gives "", and parseDouble then throws. The catch then
                    // sets both values to 0.0, so a valid latitude is also lost when only the
                    // longitude is bad.
                    wasteAccount.setLatitude(Double.parseDouble(address.optString("latitude", "")));
                    wasteAccount.setLongitude(Double.parseDouble(address.optString("longitude", "")));
                } catch (NumberFormatException e) {
                    wasteAccount.setLatitude(0.0);
                    wasteAccount.setLongitude(0.0);
                }
                // Notification preferences are optional and are attached only when the key holds
                // an object.
                if (address.has("preferances")) {
                    JSONObject preferance = address.optJSONObject("preferances");
                    if (preferance != null) {
                        WasteNotificationInfo notificationInfo = new WasteNotificationInfo();
                        notificationInfo.setWasteNotificationId(preferance.optString("waste_notification_id", ""));
                        notificationInfo.setWasteReminderType(preferance.optString("waste_reminder_type", ""));
                        notificationInfo.setDayType(preferance.optString("day_type", ""));
                        notificationInfo.setEmail(preferance.optString("email", ""));
                        notificationInfo.setPhone(preferance.optString("phone", ""));
                        notificationInfo.setTime(preferance.optString("time", ""));
                        wasteAccount.setWasteNotificationInfo(notificationInfo);
                    }
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }

    /**
     * Each field is sent as its own form part rather than inside one POST_JSON. If the address is
     * null, the first getter throws inside the try and address_info is sent as "{}".
     */
    private HashMap<String, RequestBody> createRequest(GeoResult address) {
        HashMap<String, RequestBody> postData = new HashMap<>();

        postData.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
        postData.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
        postData.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("street_address", address.getStreetLine());
            jsonObject.put("city", address.getCityLine());
            jsonObject.put("state", address.getStateLine());
            jsonObject.put("zip", address.getPostalCode());
            jsonObject.put("latitude", address.getLatitude());
            jsonObject.put("longitude", address.getLongitude());
            // A null id is left out, so the server receives no waste_address_id.
            if (wasteAddressID != null) {
                jsonObject.put("waste_address_id", wasteAddressID);
            }
            // Reads from this.address, which queryList set to this same object just before
            // calling.
            addGeoResultExtraInput(jsonObject);
        } catch (Exception e) {
            Print.log(e);
        }
        postData.put("address_info", RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
        // Sends the web login session in preference to the stored session id, and only while the
        // user is logged in.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
            postData.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
            postData.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
        }
        return postData;
    }

    /**
     * Null lines are skipped. magic_key is sent only when it is not blank, so "  " is left out.
     */
    private void addGeoResultExtraInput(JSONObject addressInfo) {
        try {
            if (this.address != null) {
                String addressLine1 = this.address.getAddressLine1();
                String addressLine2 = this.address.getAddressLine2();
                String unit = this.address.getUnit();
                String magickey = this.address.getMagicKey();
                if (addressLine1 != null) {
                    addressInfo.put("addressline1", addressLine1);
                }
                if (addressLine2 != null) {
                    addressInfo.put("addressline2", addressLine2);
                }
                if (unit != null) {
                    addressInfo.put("unit", unit);
                }
                if (magickey != null && magickey.trim().length() > 0) {
                    addressInfo.put("magic_key", magickey);
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
