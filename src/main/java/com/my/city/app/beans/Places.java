/*
 * Carries one place's details as text fields that callers fill through setters and read back
 * through getters. Every field starts as an empty string, so a value never set reads as "" instead
 * of null. The class stores and returns values exactly as given and parses no numbers, coordinates
 * or JSON itself. The per-weekday opening hours, the raw place_openhours value and the weekday and
 * weekend texts are therefore each filled independently by whoever builds the object. Only
 * web_view_type has a setter and no getter.
 */
package com.my.city.app.beans;

/**
 * One place read from the places table. Opening hours are kept per weekday, split from the
 * place_openhours JSON; all other values stay text as stored.
 */
public class Places {

    /**
     * Three separate ids are kept here: id, place_id and server_id. Nothing in this class links
     * them, so each has to be set on its own.
     */
    private String id = "";
    /**
     * The daily hours sit beside the seven per-day fields below, and setting one does not update
     * the others. A caller that changes the hours has to keep them in step itself.
     */
    private String placeDailyOpenHours = "";
    /**
     * There is one field per weekday, listed in alphabetical rather than calendar order. Each
     * holds whatever text the builder put in for that day.
     */
    private String placeOpenHoursFri = "";
    private String placeOpenHoursMon = "";
    private String placeOpenHoursSat = "";
    private String placeOpenHoursSun = "";
    private String placeOpenHoursThu = "";
    private String placeOpenHoursTue = "";
    private String placeOpenHoursWed = "";
    private String place_address = "";
    /**
     * The category id and category order are text, and comparing orders as strings puts "10"
     * before "9", so a numeric sort has to parse them first.
     */
    private String place_category_id = "";
    private String place_category_order = "";
    private String place_city = "";
    private String place_description = "";
    private String place_display_type = "";
    private String place_id = "";
    private String place_kml = "";
    /**
     * Latitude and longitude stay text, so a caller that places the point on a map has to turn
     * them into numbers and deal with the empty default of a place that has none.
     */
    private String place_latitude = "";
    private String place_longitude = "";
    private String place_menu_id = "";
    /**
     * This is the unsplit opening-hours value, kept apart from the per-day fields, which are not
     * refreshed when it changes.
     */
    private String place_openhours = "";
    private String place_phone = "";
    private String place_sort_order = "";
    private String place_state = "";
    private String place_thumb = "";
    private String place_title = "";
    private String place_website = "";
    /**
     * The weekday and weekend hour texts are separate from the per-day fields and are not derived
     * from them here.
     */
    private String place_weekDays = "";
    private String place_weekEnds = "";
    private String place_zip = "";
    private String server_id = "";
    /**
     * sort_order is distinct from place_sort_order above. Both are text, so the same
     * string-versus-number caution applies to either.
     */
    private String sort_order = "";
    /**
     * Write-only here: setWeb_view_type stores the value, but the class has no getter for it.
     */
    private String web_view_type = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlaceDailyOpenHours() {
        return placeDailyOpenHours;
    }

    public void setPlaceDailyOpenHours(String placeDailyOpenHours) {
        this.placeDailyOpenHours = placeDailyOpenHours;
    }

    public String getPlaceOpenHoursFri() {
        return placeOpenHoursFri;
    }

    public void setPlaceOpenHoursFri(String placeOpenHoursFri) {
        this.placeOpenHoursFri = placeOpenHoursFri;
    }

    public String getPlaceOpenHoursMon() {
        return placeOpenHoursMon;
    }

    public void setPlaceOpenHoursMon(String placeOpenHoursMon) {
        this.placeOpenHoursMon = placeOpenHoursMon;
    }

    public String getPlaceOpenHoursSat() {
        return placeOpenHoursSat;
    }

    public void setPlaceOpenHoursSat(String placeOpenHoursSat) {
        this.placeOpenHoursSat = placeOpenHoursSat;
    }

    public String getPlaceOpenHoursSun() {
        return placeOpenHoursSun;
    }

    public void setPlaceOpenHoursSun(String placeOpenHoursSun) {
        this.placeOpenHoursSun = placeOpenHoursSun;
    }

    public String getPlaceOpenHoursThu() {
        return placeOpenHoursThu;
    }

    public void setPlaceOpenHoursThu(String placeOpenHoursThu) {
        this.placeOpenHoursThu = placeOpenHoursThu;
    }

    public String getPlaceOpenHoursTue() {
        return placeOpenHoursTue;
    }

    public void setPlaceOpenHoursTue(String placeOpenHoursTue) {
        this.placeOpenHoursTue = placeOpenHoursTue;
    }

    public String getPlaceOpenHoursWed() {
        return placeOpenHoursWed;
    }

    public void setPlaceOpenHoursWed(String placeOpenHoursWed) {
        this.placeOpenHoursWed = placeOpenHoursWed;
    }

    public String getPlace_address() {
        return place_address;
    }

    public void setPlace_address(String place_address) {
        this.place_address = place_address;
    }

    public String getPlace_category_id() {
        return place_category_id;
    }

    public void setPlace_category_id(String place_category_id) {
        this.place_category_id = place_category_id;
    }

    public String getPlace_category_order() {
        return place_category_order;
    }

    public void setPlace_category_order(String place_category_order) {
        this.place_category_order = place_category_order;
    }

    public String getPlace_city() {
        return place_city;
    }

    public void setPlace_city(String place_city) {
        this.place_city = place_city;
    }

    public String getPlace_description() {
        return place_description;
    }

    public void setPlace_description(String place_description) {
        this.place_description = place_description;
    }

    public String getPlace_display_type() {
        return place_display_type;
    }

    public void setPlace_display_type(String place_display_type) {
        this.place_display_type = place_display_type;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getPlace_kml() {
        return place_kml;
    }

    public void setPlace_kml(String place_kml) {
        this.place_kml = place_kml;
    }

    public String getPlace_latitude() {
        return place_latitude;
    }

    public void setPlace_latitude(String place_latitude) {
        this.place_latitude = place_latitude;
    }

    public String getPlace_longitude() {
        return place_longitude;
    }

    public void setPlace_longitude(String place_longitude) {
        this.place_longitude = place_longitude;
    }

    public String getPlace_menu_id() {
        return place_menu_id;
    }

    public void setPlace_menu_id(String place_menu_id) {
        this.place_menu_id = place_menu_id;
    }

    public String getPlace_openhours() {
        return place_openhours;
    }

    /**
     * Stores only the raw value; the per-day fields keep their old values until their own setters
     * run.
     */
    public void setPlace_openhours(String place_openhours) {
        this.place_openhours = place_openhours;
    }

    public String getPlace_phone() {
        return place_phone;
    }

    public void setPlace_phone(String place_phone) {
        this.place_phone = place_phone;
    }

    public String getPlace_sort_order() {
        return place_sort_order;
    }

    public void setPlace_sort_order(String place_sort_order) {
        this.place_sort_order = place_sort_order;
    }

    public String getPlace_state() {
        return place_state;
    }

    public void setPlace_state(String place_state) {
        this.place_state = place_state;
    }

    public String getPlace_thumb() {
        return place_thumb;
    }

    public void setPlace_thumb(String place_thumb) {
        this.place_thumb = place_thumb;
    }

    public String getPlace_title() {
        return place_title;
    }

    public void setPlace_title(String place_title) {
        this.place_title = place_title;
    }

    public String getPlace_website() {
        return place_website;
    }

    public void setPlace_website(String place_website) {
        this.place_website = place_website;
    }

    public String getPlace_weekDays() {
        return place_weekDays;
    }

    public void setPlace_weekDays(String place_weekDays) {
        this.place_weekDays = place_weekDays;
    }

    public String getPlace_weekEnds() {
        return place_weekEnds;
    }

    public void setPlace_weekEnds(String place_weekEnds) {
        this.place_weekEnds = place_weekEnds;
    }

    public String getPlace_zip() {
        return place_zip;
    }

    public void setPlace_zip(String place_zip) {
        this.place_zip = place_zip;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public void setWeb_view_type(String web_view_type) {
        this.web_view_type = web_view_type;
    }
}
