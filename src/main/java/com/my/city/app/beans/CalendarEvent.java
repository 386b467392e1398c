/*
 * Holds one calendar entry as plain text fields, each starting as "" so an unset value reads back
 * as "" and not null. Only some fields have getters. The rest, such as the ids, the recurrence
 * values and the coordinates, can be set but are not read back through this class. Unlike
 * Business, this class does not implement Serializable.
 */
package com.my.city.app.beans;

/**
 * One row of the CALENDAR table. Dates and times are kept as the stored text; rec_type and
 * event_length describe the recurrence of the event.
 */
public class CalendarEvent {

    /**
     * The creation and update stamps are plain text; nothing here parses or compares them.
     */
    private String addedon = "";
    private String address = "";
    private String calendar_type = "";
    private String cityhash_id = "";
    private String description = "";
    /**
     * Each end, like each start, is split into a date string and a time string. A full moment
     * needs both joined and parsed by the caller, and an unset "" in either part is not a valid
     * date or time.
     */
    private String enddate = "";
    private String endtime = "";
    private String event_id = "";
    private String event_length = "";
    private String event_pid = "";
    private String id = "";
    private String image = "";
    private String iteration_enddate = "";
    /**
     * The coordinates stay text. Double.parseDouble throws NumberFormatException on the default
     * "", so a caller must check for "" before parsing.
     */
    private String latitude = "";
    private String longitude = "";
    private String menu_id = "";
    /**
     * The rec_type, event_length and event_pid fields are stored independently, and none is
     * checked against the others.
     */
    private String rec_type = "";
    private String server_id = "";
    private String startdate = "";
    private String starttime = "";
    private String title = "";
    private String updatedon = "";
    private String venue = "";

    public void setAddedon(String addedon) {
        this.addedon = addedon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCalendar_type(String calendar_type) {
        this.calendar_type = calendar_type;
    }

    public void setCityhash_id(String cityhash_id) {
        this.cityhash_id = cityhash_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setEvent_length(String event_length) {
        this.event_length = event_length;
    }

    public void setEvent_pid(String event_pid) {
        this.event_pid = event_pid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIteration_enddate(String iteration_enddate) {
        this.iteration_enddate = iteration_enddate;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public void setRec_type(String rec_type) {
        this.rec_type = rec_type;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    /**
     * This returns the date text as stored. Sorting events by this string gives date order only
     * when every date shares one fixed-width, year-first format.
     */
    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedon(String updatedon) {
        this.updatedon = updatedon;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }
}
