/*
 * Holds one calendar's reply fields as strings, plus two values set on the client: the reminder
 * preference and a selected flag. Every string field starts as "", so a getter returns null only
 * if a setter was given null. frequency_options, is_recurring and start_date have setters but no
 * getters here, so they are stored but cannot be read back through this class.
 */
package com.my.city.app.wastercalendar.beans;

import com.my.city.app.beans.WasteNotificationInfo;

import java.io.Serializable;

/**
 * One waste calendar (zone) serving a waste address, with the user's reminder preference for it.
 * Serializable because Account holds its zones.
 */
public class WasteAddressZone implements Serializable {

    /**
     * Null until a caller sets it, because parseZone never fills it from the lookup reply.
     */
    private WasteNotificationInfo preference;
    /**
     * False by default; parseZone never sets it.
     */
    private boolean selected;
    private String waste_calendar_category_name = "";
    private String waste_calendar_id = "";
    private String frequency_options = "";
    /**
     * Stays "" when the reply has no is_recurring key, because parseZone sets it only when the key
     * exists.
     */
    private String is_recurring = "";
    private String next_recurring_timestamp = "";
    private String start_date = "";
    private String waste_calendar_description = "";
    private String waste_calendar_name = "";

    public WasteNotificationInfo getPreference() {
        return preference;
    }

    public void setPreference(WasteNotificationInfo preference) {
        this.preference = preference;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getWaste_calendar_category_name() {
        return waste_calendar_category_name;
    }

    public void setWaste_calendar_category_name(String waste_calendar_category_name) {
        this.waste_calendar_category_name = waste_calendar_category_name;
    }

    public String getWaste_calendar_id() {
        return waste_calendar_id;
    }

    public void setWaste_calendar_id(String waste_calendar_id) {
        this.waste_calendar_id = waste_calendar_id;
    }

    public void setFrequency_options(String frequency_options) {
        this.frequency_options = frequency_options;
    }

    public void setIs_recurring(String is_recurring) {
        this.is_recurring = is_recurring;
    }

    /**
     * WasteCalendarFragment shows this text unformatted after "Next pickup: ".
     */
    public String getNext_recurring_timestamp() {
        return next_recurring_timestamp;
    }

    public void setNext_recurring_timestamp(String next_recurring_timestamp) {
        this.next_recurring_timestamp = next_recurring_timestamp;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getWaste_calendar_description() {
        return waste_calendar_description;
    }

    public void setWaste_calendar_description(String waste_calendar_description) {
        this.waste_calendar_description = waste_calendar_description;
    }

    public String getWaste_calendar_name() {
        return waste_calendar_name;
    }

    public void setWaste_calendar_name(String waste_calendar_name) {
        this.waste_calendar_name = waste_calendar_name;
    }
}
