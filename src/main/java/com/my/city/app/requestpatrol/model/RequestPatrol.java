/*
 * Holds one home patrol request: when the owner leaves and returns, who they are, and details on
 * the alarm, lights, weapons, pets, vehicles, key holders and emergency contact. It also converts
 * the request to and from JSON. The two static parsers build instances. parseListObject fills only
 * summary fields, while parseDetailObject fills almost every field and hands each nested array to
 * a private helper that appends to the instance's lists, using the array index as each item's id.
 * Callers then edit the object through setters and the add/remove methods, and
 * createRPSubmitRequest turns it into the nested submit payload. In that payload each list is
 * written only when its matching yes/no flag is set.
 */
package com.my.city.app.requestpatrol.model;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Serializable, so serializing a filled instance succeeds only if the item types kept
 * in its four lists are serializable too.
 */
public class RequestPatrol implements Serializable {
    /**
     * Filled from "ID" by parseListObject and from "id" by parseDetailObject; the submit payload
     * does not include it.
     */
    private String ID;
    private String cityHashID;
    /**
     * Built by createDateObject from a yyyy-MM-dd string, which falls back to the current moment
     * when the string does not parse.
     */
    private Calendar dateOfLeaving;
    /**
     * After parsing, this is the same Calendar instance as dateOfLeaving with the hour and minute
     * applied, or null when no time was given; changing one also changes the other.
     */
    private Calendar timeOfLeaving;
    /**
     * Parsed like dateOfLeaving, and it shares its instance with timeOfReturn in the same way.
     */
    private Calendar dateOfReturn;
    private Calendar timeOfReturn;

    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String emailAddress;
    /**
     * Written to the payload as RP_PASS.
     */
    private String password;
    /**
     * Sent as RP_SEQ_QUE.
     */
    private String securityQuestion;
    /**
     * Holds the answer to the security question: it is read from "security_answer" and sent as
     * RP_SEQ_ANS.
     */
    private String securityQuestion2;
    /**
     * The alarm company name is only put into the payload while this is true; otherwise an empty
     * string is sent.
     */
    private boolean isAlarmSystemEnable = false;
    private String alarmCompanyName;
    /**
     * Kept in step with lightChoiceText whenever setLightChoiceText is used. setLightChoice alone
     * leaves the text unchanged.
     */
    private int lightChoice;    //1 for Constant, 2 for Timed, 3 otherwise
    /**
     * Sent only when lightChoice is not 3; for choice 3 the payload carries an empty string.
     */
    private String lightLocation;
    private boolean isWeaponInHome;

    private String requestMadeBy;
    private boolean isKeyLeftInOtherHome;
    /**
     * Controls whether vehicles are serialized. Parsing sets it to true only when
     * "vehicle_details" has at least one element, because there is no separate yes/no key for
     * vehicles.
     */
    private boolean hasCarAtHome;
    private boolean hasPetAtHome;
    /**
     * Latitude and longitude are kept as strings and default to "0", both here and as the parse
     * fallback.
     */
    private String addressLat;
    private String addressLng;
    private String streetAddress;
    private String city;
    private String state;
    private String zip;
    private String menuId;
    /**
     * In list parsing this copies the street address; in detail parsing it comes from
     * "rp_full_address". The submit payload builds its own location string instead.
     */
    private String fullAddress;
    private String lightChoiceText;
    /**
     * Sent twice in the payload, under NOTES and under RP_ADDITIONAL_INFO.
     */
    private String addNote;
    /**
     * Defaults to "RP" and is sent as Local_CatType.
     */
    private String catType;

    public RequestPatrol() {
        // Choice 3 matches the default "None" text set below, so a new object has no light
        // schedule and sends an empty LIGHT_LOCATION.
        lightChoice = 3;
        addressLat = "0";
        addressLng = "0";
        // All four lists are created here, so the add, remove and JSON-list methods can use them
        // without a null check unless they are replaced.
        weaponsList = new ArrayList<>();
        keyLeftOnPerson = new ArrayList<>();
        vechileInfoArrayList = new ArrayList<>();
        petInfoArrayList = new ArrayList<>();
        isKeyLeftInOtherHome = false;
        streetAddress = "";
        city = "";
        state = "";
        zip = "";
        menuId = "";
        fullAddress = "";
        lightChoiceText = "None";
        addNote = "";
        catType = "RP";
    }

    /**
     * Item ids in these lists are the only key the remove methods match on. Parsed items get ids
     * equal to their array index, starting at 0.
     */
    private ArrayList<Weapon> weaponsList;
    private ArrayList<RPPersonInfo> keyLeftOnPerson;
    private ArrayList<VechileInfo> vechileInfoArrayList;
    private ArrayList<PetInfo> petInfoArrayList;

    public void setDateOfLeaving(Calendar dateOfLeaving) {
        this.dateOfLeaving = dateOfLeaving;
    }

    public Calendar getDateOfLeaving() {
        return dateOfLeaving;
    }

    public void setTimeOfLeaving(Calendar timeOfLeaving) {
        this.timeOfLeaving = timeOfLeaving;
    }

    public Calendar getTimeOfLeaving() {
        return timeOfLeaving;
    }

    public void setDateOfReturn(Calendar dateOfReturn) {
        this.dateOfReturn = dateOfReturn;
    }

    public Calendar getDateOfReturn() {
        return dateOfReturn;
    }

    public void setTimeOfReturn(Calendar timeOfReturn) {
        this.timeOfReturn = timeOfReturn;
    }

    public Calendar getTimeOfReturn() {
        return timeOfReturn;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setRequestMadeBy(String requestMadeBy) {
        this.requestMadeBy = requestMadeBy;
    }

    public String getRequestMadeBy() {
        return requestMadeBy;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setSecurityQuestion(String securityQuestion) {
        this.securityQuestion = securityQuestion;
    }

    public String getSecurityQuestion() {
        return securityQuestion;
    }

    public void setSecurityQuestion2(String securityQuestion2) {
        this.securityQuestion2 = securityQuestion2;
    }

    public String getSecurityQuestion2() {
        return securityQuestion2;
    }

    /**
     * Writes the same flag as setAlarmSystemEnable; the two setters are interchangeable.
     */
    public void setIsAlarmSystemEnable(boolean b) {
        isAlarmSystemEnable = b;
    }

    public boolean isAlarmSystemEnable() {
        return isAlarmSystemEnable;
    }

    public void setAlarmSystemEnable(boolean alarmSystemEnable) {
        isAlarmSystemEnable = alarmSystemEnable;
    }

    public void setAlarmCompanyName(String alarmCompanyName) {
        this.alarmCompanyName = alarmCompanyName;
    }

    public String getAlarmCompanyName() {
        return alarmCompanyName;
    }

    public void setLightChoice(int lightChoice) {
        this.lightChoice = lightChoice;
    }

    public int getLightChoice() {
        return lightChoice;
    }

    public void setLightLocation(String lightLocation) {
        this.lightLocation = lightLocation;
    }

    public String getLightLocation() {
        return lightLocation;
    }

    private String emergencyContactName;
    private String emergencyPhoneNumber;

    private boolean emergencyContactEnable;

    /**
     * When false, the payload sends empty emergency name and phone, whatever those fields hold.
     */
    public void setEmergencyContactEnable(boolean emergencyContactEnable) {
        this.emergencyContactEnable = emergencyContactEnable;
    }

    public boolean isEmergencyContactEnable() {
        return emergencyContactEnable;
    }

    public void setEmergencyPhoneNumber(String emergencyPhoneNumber) {
        this.emergencyPhoneNumber = emergencyPhoneNumber;
    }

    public String getEmergencyPhoneNumber() {
        return emergencyPhoneNumber;
    }

    public void setEmergencyContactName(String emergencyContactName) {
        this.emergencyContactName = emergencyContactName;
    }

    public String getEmergencyContactName() {
        return emergencyContactName;
    }

    /**
     * Writes the same flag as setWeaponInHome.
     */
    public void setIsWeaponInHome(boolean isWeaponInHome) {
        this.isWeaponInHome = isWeaponInHome;
    }

    public boolean isWeaponInHome() {
        return isWeaponInHome;
    }

    public void setWeaponInHome(boolean weaponInHome) {
        isWeaponInHome = weaponInHome;
    }

    /**
     * Appends without checking for an existing id, so duplicate ids are possible; the remove
     * methods then drop only the first match.
     */
    public void addWeapons(Weapon weapon) {
        weaponsList.add(weapon);
    }

    public void addPersonInfoWhoHasKey(RPPersonInfo rpPersonInfo) {
        keyLeftOnPerson.add(rpPersonInfo);
    }

    public void addVechileInfo(VechileInfo vechileInfo) {
        vechileInfoArrayList.add(vechileInfo);
    }

    public void addPetInfo(PetInfo petInfo) {
        petInfoArrayList.add(petInfo);
    }

    /**
     * Returns the live list, so changes made by the caller alter this request directly.
     */
    public ArrayList<Weapon> getWeaponsList() {
        return weaponsList;
    }

    public ArrayList<VechileInfo> getVechileInfoList() {
        return vechileInfoArrayList;
    }

    public ArrayList<PetInfo> getPetInfoList() {
        return petInfoArrayList;
    }

    public ArrayList<RPPersonInfo> getPersonListWhoHasKey() {
        return keyLeftOnPerson;
    }

    /**
     * Does a linear scan comparing getId() with ==, records the first index that matches, and
     * removes only that element. If nothing matches, the list is left as it was.
     */
    public void removeWeapon(Weapon weapon) {
        try {
            int index = -1;
            for (int i = 0; i < weaponsList.size(); i++) {
                // A null argument throws here once the list is non-empty. The catch below only
                // logs it, and no element is removed.
                if (weaponsList.get(i).getId() == weapon.getId()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                weaponsList.remove(index);
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }


    /**
     * Same first-match-by-id removal as removeWeapon, applied to the vehicle list.
     */
    public void removeVechileInfo(VechileInfo vechileInfo) {
        try {
            int index = -1;
            for (int i = 0; i < vechileInfoArrayList.size(); i++) {
                if (vechileInfoArrayList.get(i).getId() == vechileInfo.getId()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                vechileInfoArrayList.remove(index);
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Same first-match-by-id removal, applied to the pet list.
     */
    public void removePetInfo(PetInfo petInfo) {
        try {
            int index = -1;
            for (int i = 0; i < petInfoArrayList.size(); i++) {
                if (petInfoArrayList.get(i).getId() == petInfo.getId()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                petInfoArrayList.remove(index);
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Same first-match-by-id removal, applied to the key-holder list.
     */
    public void removePersonWhoHasKey(RPPersonInfo rpPersonInfo) {
        try {
            int index = -1;
            for (int i = 0; i < keyLeftOnPerson.size(); i++) {
                if (keyLeftOnPerson.get(i).getId() == rpPersonInfo.getId()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                keyLeftOnPerson.remove(index);
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Writes the same flag as setKeyLeftInOtherHome. While it is false the key-holder list is not
     * sent.
     */
    public void setIsKeyLeftInOtherHome(boolean isKeyLeftInOtherHome) {
        this.isKeyLeftInOtherHome = isKeyLeftInOtherHome;
    }

    public boolean isKeyLeftInOtherHome() {
        return isKeyLeftInOtherHome;
    }

    public void setKeyLeftInOtherHome(boolean keyLeftInOtherHome) {
        this.isKeyLeftInOtherHome = keyLeftInOtherHome;
    }

    /**
     * Takes a boolean despite the "Is" prefix; it is the only setter for hasCarAtHome.
     */
    public void setIsHasCarAtHome(boolean isHasCarAtHome) {
        this.hasCarAtHome = isHasCarAtHome;
    }

    public boolean isHasCarAtHome() {
        return hasCarAtHome;
    }

    /**
     * While this flag is false, getPetInfoJSONList returns an empty array even if pets were added.
     */
    public void setIsHasPetAtHome(boolean isHasPetAtHome) {
        this.hasPetAtHome = isHasPetAtHome;
    }

    public boolean isPetAtHome() {
        return hasPetAtHome;
    }


    /**
     * Method returns Address Latitude
     *
     * @return Latitude
     */
    public String getAddressLat() {
        return addressLat;
    }

    /**
     * Method Set Address Latitude
     *
     * @param addressLat Latitude
     */
    public void setAddressLat(String addressLat) {
        this.addressLat = addressLat;
    }

    /**
     * Method returns Address Longitude
     *
     * @return Longitude
     */
    public String getAddressLng() {
        return addressLng;
    }

    /**
     * Method Set Address Longitude
     *
     * @param addressLng Longitude
     */
    public void setAddressLng(String addressLng) {
        this.addressLng = addressLng;
    }


    /**
     * Method returns Location
     *
     * @return Location
     */
    public String getStreetAddress() {
        return streetAddress;
    }

    /**
     * Method Set Location
     *
     * @param location Given Location
     */
    public void setStreetAddress(String location) {
        this.streetAddress = location;
    }


    /**
     * @return String value
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city String value
     */

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return String value
     */
    public String getState() {
        return state;
    }

    /**
     * @param state String value
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return String value
     */
    public String getZip() {
        return zip;
    }

    /**
     * @param zip String value
     */

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Method used to extract time from String and add it to the given date
     */
    private static Calendar addTimeInDate(Calendar date, String strTime) {
        // Modifies and returns the Calendar that was passed in rather than a copy, which is why
        // each time field ends up as the same instance as its date.
        try {
            // An empty string skips parsing, leaves the date untouched and falls through to return
            // null.
            if (strTime.length() > 0) {
                // Uses a US locale so English AM/PM markers parse whatever the device language is.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                Date dt = sdf.parse(strTime);
                // Example: "07:45 AM" applied to a date at midnight gives hour 7 and minute 45, so
                // the result is 07:45 on that date. Seconds and milliseconds keep the date's
                // values.
                date.set(Calendar.HOUR, dt.getHours());
                date.set(Calendar.MINUTE, dt.getMinutes());
                return date;
            }
        } catch (ParseException ex) {
        }
        // Reached for empty or unparseable input. The caller stores null as the time, and
        // convertReadTimeFormat later turns that into an empty string.
        return null;
    }

    private static Calendar createDateObject(String strDate) {
        // Starts at the current moment. That value is returned unchanged when the string is empty
        // or does not match yyyy-MM-dd.
        Calendar c = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = sdf.parse(strDate);
            // A successful parse leaves the time of day at midnight, which addTimeInDate relies on
            // when it sets only hour and minute.
            c.setTime(dt);
        } catch (ParseException e) {
            Print.log(e);
        }
        return c;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }

    /**
     * Stored as the raw string from "RP_ISCHECKIN", defaulting to "No"; it is not converted to a
     * boolean.
     */
    public void setIsCheckIn(String isCheckIn) {
        this.isCheckIn = isCheckIn;
    }

    public String getIsCheckIn() {
        return isCheckIn;
    }

    private String isCheckIn;

    /**
     * Writes the same flag as setVerify.
     */
    public void setIsVerify(boolean isVerify) {
        this.isVerify = isVerify;
    }

    public boolean isVerify() {
        return isVerify;
    }

    private boolean isVerify;

    public void setVerify(boolean verify) {
        isVerify = verify;
    }

    /**
     * Method used to parse json object and get required value
     */
    public static RequestPatrol parseListObject(JSONObject obj) {
        RequestPatrol object = new RequestPatrol();
        // List entries use different key names from detail objects, such as "RP_DateLeaving"
        // instead of "date_leaving", so each parser reads only its own format.
        object.setID(obj.optString("ID"));
        object.setDateOfLeaving(createDateObject(obj.optString("RP_DateLeaving")));
        // Must run after the date is set, because it mutates getDateOfLeaving() in place.
        object.setTimeOfLeaving(addTimeInDate(object.getDateOfLeaving(), obj.optString("RP_TimeLeaving")));
        object.setDateOfReturn(createDateObject(obj.optString("RP_DateReturning")));
        object.setTimeOfReturn(addTimeInDate(object.getDateOfReturn(), obj.optString("RP_TimeReturning")));
        object.setIsCheckIn(obj.optString("RP_ISCHECKIN", "No"));
        object.setStreetAddress(obj.optString("RP_address", ""));
        // List entries carry no separate full address, so the street address is copied into it.
        object.setFullAddress(object.getStreetAddress());
        // Only a value equal to "no", ignoring case, gives false. A missing key defaults to "No"
        // and so also gives false, while any other value, including an empty string, gives true.
        object.setIsVerify(!obj.optString("RP_varify", "No").equalsIgnoreCase("NO") ? true : false);
        return object;
    }

    /**
     * Method used to parse json object and get required value
     */
    public static RequestPatrol parseDetailObject(JSONObject mainObject) {
        RequestPatrol object = new RequestPatrol();
        // A single try covers all of parsing. If any step throws, the error is logged and the
        // partly filled object is still returned.
        try {
            object.setID(mainObject.optString("id", ""));
            object.setCityHashID(mainObject.optString("cityhash_id", ""));
            object.setMenuId(mainObject.optString("menu_id", ""));

            object.setDateOfLeaving(createDateObject(mainObject.optString("date_leaving")));
            // Each time must be applied after its date, because it is written into that same
            // Calendar.
            object.setTimeOfLeaving(addTimeInDate(object.getDateOfLeaving(), mainObject.optString("time_leaving")));
            object.setDateOfReturn(createDateObject(mainObject.optString("date_returning")));
            // The return time is read from "time_arriving", not "time_returning".
            object.setTimeOfReturn(addTimeInDate(object.getDateOfReturn(), mainObject.optString("time_arriving")));

            object.setFirstName(mainObject.optString("first_name"));
            object.setLastName(mainObject.optString("last_name"));
            object.setEmailAddress(mainObject.optString("email"));
            object.setPassword(mainObject.optString("user_password"));
            object.setSecurityQuestion(mainObject.optString("security_questions"));
            // The answer is stored through the second question setter.
            object.setSecurityQuestion2(mainObject.optString("security_answer"));
            object.setPhoneNumber(mainObject.optString("phone_number"));
            object.setStreetAddress(mainObject.optString("rp_locations"));
            object.setFullAddress(mainObject.optString("rp_full_address"));
            object.setCity(mainObject.optString("city"));
            object.setZip(mainObject.optString("zip"));
            object.setRequestMadeBy(mainObject.optString("request_made_by"));
            // A missing coordinate keeps the "0" fallback, the same as the constructor default.
            object.setAddressLat(mainObject.optString("latitude", "0"));
            object.setAddressLng(mainObject.optString("longitude", "0"));
            // A missing key gives an empty string, so the flag becomes false; only "yes" in any
            // case sets it.
            object.setAlarmSystemEnable(mainObject.optString("alarm_system").equalsIgnoreCase("yes"));
            object.setAlarmCompanyName(mainObject.optString("alarm_company"));

            // Goes through setLightChoiceText so the numeric lightChoice is derived from the text,
            // as in setLightChoiceText.
            object.setLightChoiceText(mainObject.optString("chk_lights"));
            object.setLightLocation(mainObject.optString("lights_locations"));
            // Flags and lists are filled on their own. A helper adds items even when the flag says
            // "no", but serialization then leaves them out.
            object.setIsWeaponInHome(mainObject.optString("chk_weapons").equalsIgnoreCase("yes"));

            //for weapon info
            object = addWeaponInformation(object, mainObject.optJSONArray("weapon_details"));

            object.setIsHasPetAtHome(mainObject.optString("chk_pets").equalsIgnoreCase("yes"));
            //for pets
            object = addPetsInformation(object, mainObject.optJSONArray("pets_details"));

            object.setIsKeyLeftInOtherHome(mainObject.optString("chk_keys").equalsIgnoreCase("yes"));
            //for key details
            object = addKeyDetails(object, mainObject.optJSONArray("keys_details"));
            // Defaults to "no" when the key is absent, so emergency details are not sent unless
            // the server says "yes".
            object.setEmergencyContactEnable(mainObject.optString("chk_emergency_contact", "no").equalsIgnoreCase("yes"));
            //for emergency contact information
            object = addEmergencyContactInfo(object, mainObject.optJSONArray("emergency_contact_details"));
            //for vehicle object
            object = addCarInfo(object, mainObject.optJSONArray("vehicle_details"));

            object.setAddNote(mainObject.optString("additional_information"));
        } catch (Exception e) {
            Print.log(e);
        }

        return object;
    }

    // vehicle Making info
    private static RequestPatrol addCarInfo(RequestPatrol object, JSONArray emgDetailArray) {
        try {
            // There is no null check here. A missing array throws, the catch only logs it, and
            // hasCarAtHome stays false with no vehicles added.
            if (emgDetailArray.length() > 0) {
                object.setIsHasCarAtHome(true);
                for (int i = 0; i < emgDetailArray.length(); i++) {
                    JSONObject innerObject = emgDetailArray.getJSONObject(i);
                    VechileInfo vechileInfo = new VechileInfo();
                    // The index becomes the id that removeVechileInfo later matches against.
                    vechileInfo.setId(i);
                    vechileInfo.setVMake(innerObject.optString("vehicle_make"));
                    vechileInfo.setVModel(innerObject.optString("vehicle_model"));
                    vechileInfo.setVColor(innerObject.optString("vehicle_color"));
                    vechileInfo.setVVIN(innerObject.optString("vehicle_plateNumber"));
                    object.addVechileInfo(vechileInfo);
                }
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
        return object;
    }

    // Emergency contact info
    private static RequestPatrol addEmergencyContactInfo(RequestPatrol object, JSONArray emgDetailArray) {
        try {
            // Ignores any entries after the first one; a null or empty array leaves the contact
            // fields unchanged.
            if (emgDetailArray != null && emgDetailArray.length() > 0) {
                JSONObject jObj = emgDetailArray.optJSONObject(0);
                object.setEmergencyContactName(jObj.optString("name"));
                object.setEmergencyPhoneNumber(jObj.optString("phone"));
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
        return object;
    }

    //Key Left with details
    private static RequestPatrol addKeyDetails(RequestPatrol object, JSONArray keyDetailArray) {
        if (keyDetailArray != null) {
            try {
                for (int i = 0; i < keyDetailArray.length(); i++) {
                    // optJSONObject gives null for a non-object element. The next line then
                    // throws, the catch ends the loop, and entries added earlier are kept.
                    JSONObject innerObject = keyDetailArray.optJSONObject(i);
                    RPPersonInfo rpPersonInfo = new RPPersonInfo();
                    rpPersonInfo.setId(i);
                    rpPersonInfo.setPersonName(innerObject.optString("name"));
                    rpPersonInfo.setPersonPhoneNumber(innerObject.optString("phone"));
                    object.addPersonInfoWhoHasKey(rpPersonInfo);
                }
            } catch (Exception ex) {
                Print.log(ex);
            }
        }
        return object;
    }

    //Pet informations
    private static RequestPatrol addPetsInformation(RequestPatrol object, JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    PetInfo petInfo = new PetInfo();
                    // As with key details, a non-object element stops the loop at that point and
                    // keeps the pets already added.
                    JSONObject innerObject = jsonArray.optJSONObject(i);
                    petInfo.setId(i);
                    // The pet name field holds the "indicate_type" value.
                    petInfo.setPetName(innerObject.optString("indicate_type"));
                    object.addPetInfo(petInfo);
                }
            } catch (Exception ex) {
                Print.log(ex);
            }
        }
        return object;
    }

    // Weapos information
    private static RequestPatrol addWeaponInformation(RequestPatrol object, JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element stops the loop, but earlier weapons stay in the list.
                    JSONObject innerObject = jsonArray.optJSONObject(i);
                    Weapon weapon = new Weapon();
                    // The index is the id matched by removeWeapon.
                    weapon.setId(i);
                    weapon.setWeaponMake(innerObject.optString("weapon_make"));
                    weapon.setWeaponType(innerObject.optString("weapon_type"));
                    weapon.setWeaponModel(innerObject.optString("weapon_model"));
                    weapon.setWeaponSerial(innerObject.optString("weapon_serial"));
                    object.addWeapons(weapon);
                }
            } catch (Exception ex) {
                Print.log(ex);
            }
        }
        return object;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuId() {
        return menuId;
    }


    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setLightChoiceText(String lightChoiceText) {
        // Sets the text first, then derives the numeric choice, so the two fields always change
        // together through this setter.
        this.lightChoiceText = lightChoiceText;
        // Example: "timed" gives 2, "CONSTANT" gives 1, and "None" or "" gives 3. A null argument
        // throws here after the text has already been stored.
        if (lightChoiceText.equalsIgnoreCase("Timed")) {
            lightChoice = 2;
        } else if (lightChoiceText.equalsIgnoreCase("Constant")) {
            lightChoice = 1;
        } else {
            lightChoice = 3;
        }
    }

    public String getLightChoiceText() {
        return lightChoiceText;
    }

    public void setAddNote(String addNote) {
        this.addNote = addNote;
    }

    public String getAddNote() {
        return addNote;
    }

    public void setCityHashID(String cityHashID) {
        this.cityHashID = cityHashID;
    }

    public String getCityHashID() {
        return cityHashID;
    }


    /**
     * Builds the submit payload from current state, writing top-level fields plus the nested
     * STEP2, VEHICAL_INFO, KEY_INFO and WeponInfo objects. If any put fails, the error is logged
     * and whatever was built so far is returned.
     */
    public JSONObject createRPSubmitRequest(Context mContext) {
        JSONObject obj = new JSONObject();
        try {
            // Device and city identifiers come from static fields elsewhere, not from this
            // request.
            obj.put("device_id", Constants.android_DeviceId);
            obj.put("city_id", Utils.city_UDID);
            obj.put("menu_id", getMenuId());
            obj.put("RAI_ZIP", getZip()); //postal code
            obj.put("RAI_STATE", getState()); // state
            // Joins street, city, state and zip with single spaces, so empty parts leave extra
            // spaces. For example, "A", "B", "" and "Z" give "A B  Z".
            obj.put("location", getStreetAddress() + " " + getCity() + " " + getState() + " " + getZip());
            obj.put("RP_EMAIL", getEmailAddress());
            obj.put("RP_LNAME", getLastName());
            obj.put("Local_CatType", getCatType());
            // A null date or time Calendar is sent as an empty string, because the converters
            // catch the exception.
            obj.put("RP_DATE_LEVING", convertReadDateFormat(getDateOfLeaving()));
            obj.put("RP_TIME_LEVING", convertReadTimeFormat(getTimeOfLeaving()));
            obj.put("RP_FNAME", getFirstName());
            obj.put("RP_SEQ_QUE", getSecurityQuestion());
            obj.put("RP_SEQ_ANS", getSecurityQuestion2());
            obj.put("RP_REQ_BY", getRequestMadeBy());
            obj.put("RP_DATE_RETURNING", convertReadDateFormat(getDateOfReturn()));

            JSONObject objStepTwo = new JSONObject();
            // Yes/no flags are sent as the uppercase strings "YES" or "NO".
            objStepTwo.put("PET_INFO_SELECTED", isPetAtHome() ? "YES" : "NO");
            objStepTwo.put("HAVE_ALR_SYS_SELECTED", isAlarmSystemEnable() ? "YES" : "NO");
            if (isAlarmSystemEnable()) {
                objStepTwo.put("ALR_COMPANY_NAME", getAlarmCompanyName());
            } else {
                objStepTwo.put("ALR_COMPANY_NAME", "");
            }
            // The numeric choice is sent as text, for example "2" for Timed.
            objStepTwo.put("LIGHT_LOCATION_SELECTED", getLightChoice() + "");
            if (getLightChoice() != 3) {
                objStepTwo.put("LIGHT_LOCATION", getLightLocation());
            } else {
                objStepTwo.put("LIGHT_LOCATION", "");
            }
            objStepTwo.put("HAVE_EMG_CONTCT_SELECTED", isEmergencyContactEnable() ? "YES" : "NO");
            // Both the name and the phone are blanked when the emergency flag is off, even if
            // values are stored.
            objStepTwo.put("EMG_CONTCT_NAME", isEmergencyContactEnable() ? getEmergencyContactName() : "");
            objStepTwo.put("EMG_CONTCT_PHONE", isEmergencyContactEnable() ? getEmergencyPhoneNumber() : "");
            // Pets live inside STEP2, while vehicles, keys and weapons each get their own
            // top-level object.
            objStepTwo.put("PET_DATA", getPetInfoJSONList());
            obj.put("STEP2", objStepTwo);

            JSONObject objVehicle = new JSONObject();
            // This array is empty unless hasCarAtHome is true.
            objVehicle.put("VEHICAL_DATA", getVehicalJSONList());
            objVehicle.put("HAVE_VEHICAL_PARK", isHasCarAtHome() ? "YES" : "NO");
            obj.put("VEHICAL_INFO", objVehicle);

            obj.put("RAI_CITY", getCity());
            obj.put("RP_PHONE", getPhoneNumber());

            JSONObject objKeyInfo = new JSONObject();
            objKeyInfo.put("KEY_DATA", getLeftKeyInfoJSONList());
            // Reads the field directly; this is the same value isKeyLeftInOtherHome() returns.
            objKeyInfo.put("IS_KEY_SHARED", isKeyLeftInOtherHome ? "YES" : "NO");
            obj.put("KEY_INFO", objKeyInfo);

            obj.put("RP_PASS", getPassword());
            obj.put("RAI_LONG", getAddressLng());
            obj.put("RP_TIME_RETURNING", convertReadTimeFormat(getTimeOfReturn()));

            obj.put("RAI_STREET", getStreetAddress());
            obj.put("RAI_LAT", getAddressLat());

            obj.put("NOTES", getAddNote());

            JSONObject objWeaponObject = new JSONObject();
            objWeaponObject.put("WeponData", getWeaponsJSONList());
            objWeaponObject.put("HAVE_WP_AT_HOME", isWeaponInHome ? "YES" : "NO");
            obj.put("WeponInfo", objWeaponObject);

            obj.put("RP_ADDITIONAL_INFO", getAddNote());
            // A fixed API version string is sent with every request.
            obj.put("api_version", "6.0");

            // A web login session takes priority over the stored session id. Either one is sent
            // only while the user is logged in; otherwise no sessionkey is added.
            if (AppPreference.getInstance(mContext).isHasWebLoginSession() && AppPreference.getInstance(mContext).isUserLogin()) {
                obj.put("sessionkey", AppPreference.getInstance(mContext).getWebLoginSession());
            } else if (AppPreference.getInstance(mContext).hasSessionData() && AppPreference.getInstance(mContext).isUserLogin()) {
                obj.put("sessionkey", AppPreference.getInstance(mContext).getSessionId());
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
        return obj;
    }

    /**
     * Returns an empty array when the weapon flag is off, so items added earlier are left out of
     * the payload. An exception partway through keeps the objects added before it.
     */
    private JSONArray getWeaponsJSONList() {
        JSONArray maArray = new JSONArray();
        try {
            if (isWeaponInHome()) {
                for (int i = 0; i < weaponsList.size(); i++) {
                    Weapon weapon = weaponsList.get(i);
                    JSONObject wObject = new JSONObject();
                    wObject.put("Serial", weapon.getWeaponSerial());
                    wObject.put("Type", weapon.getWeaponType());
                    wObject.put("Model", weapon.getWeaponModel());
                    wObject.put("Make", weapon.getWeaponMake());
                    maArray.put(wObject);
                }
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
        return maArray;
    }

    /**
     * Key holders are included only when the key-shared flag is true; each one becomes a
     * Name/Phone object.
     */
    private JSONArray getLeftKeyInfoJSONList() {
        JSONArray maArray = new JSONArray();
        try {
            if (isKeyLeftInOtherHome()) {
                for (int i = 0; i < keyLeftOnPerson.size(); i++) {
                    RPPersonInfo rpPersonInfo = keyLeftOnPerson.get(i);
                    JSONObject rpObject = new JSONObject();
                    rpObject.put("Name", rpPersonInfo.getPersonName());
                    rpObject.put("Phone", rpPersonInfo.getPersonPhoneNumber());
                    maArray.put(rpObject);
                }
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
        return maArray;
    }


    /**
     * Vehicles are included only when hasCarAtHome is true; the stored VIN value is sent under
     * "Vin".
     */
    private JSONArray getVehicalJSONList() {
        JSONArray maArray = new JSONArray();
        try {
            if (isHasCarAtHome()) {
                for (int i = 0; i < vechileInfoArrayList.size(); i++) {
                    VechileInfo vInfo = vechileInfoArrayList.get(i);
                    JSONObject vObject = new JSONObject();
                    vObject.put("Color", vInfo.getVColor());
                    vObject.put("Model", vInfo.getVModel());
                    vObject.put("Make", vInfo.getVMake());
                    vObject.put("Vin", vInfo.getVVIN());
                    maArray.put(vObject);
                }
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
        return maArray;
    }

    /**
     * Formats as 12-hour time with a US AM/PM marker, matching the format addTimeInDate parses.
     * For example, 19:05 becomes "07:05 PM", and a null Calendar gives "".
     */
    private String convertReadTimeFormat(Calendar time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            return sdf.format(time.getTime());
        } catch (Exception ex) {
            Print.log(ex);
        }
        return "";
    }

    /**
     * Uses the same yyyy-MM-dd pattern as createDateObject, so a parsed date goes back out in the
     * same form; a null Calendar gives "".
     */
    private String convertReadDateFormat(Calendar date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(date.getTime());
        } catch (Exception ex) {
            Print.log(ex);
        }
        return "";
    }

    public String getCatType() {
        return catType;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }

    /**
     * Unlike the other list builders this one is public, and it likewise returns an empty array
     * whenever the pet flag is off.
     */
    public JSONArray getPetInfoJSONList() {
        JSONArray maArray = new JSONArray();
        try {
            if (isPetAtHome()) {
                for (int i = 0; i < petInfoArrayList.size(); i++) {
                    PetInfo vInfo = petInfoArrayList.get(i);
                    JSONObject vObject = new JSONObject();
                    vObject.put("PatInformation", vInfo.getPetName());
                    maArray.put(vObject);
                }
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
        return maArray;
    }

    /**
     * Stored and returned only through its getter and setter; nothing else in this class reads it.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
