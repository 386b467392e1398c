/*
 * Holds one parking request as 27 text fields, each starting as "" and each with a setter. Only
 * the request date, location, plate number and state, status, and vehicle colour, make and model
 * have getters, so those eight are all a reader of this class can get back. Values are stored as
 * given with no parsing, so a date, a coordinate or a status stays in the form the caller set.
 */
package com.my.city.app.beans;

/**
 * One overnight parking request of the user (onp_get_requests).
 */
public class OnpReport {

    private String addedon = "";
    private String cityhash_id = "";
    /**
     * Kept as text, so showing it in another format means parsing it first; an unset request gives
     * "".
     */
    private String date_of_request = "";
    private String deviceuid = "";
    private String email = "";
    private String exemption_type = "";
    /**
     * ext_from and ext_till are text like every other field here; comparing them as dates needs a
     * parse, and "" means no value was set.
     */
    private String ext_from = "";
    private String ext_till = "";
    private String extended_by = "";
    private String id = "";
    /**
     * Coordinates are text, so "" stands for a missing value and use on a map needs a parse to
     * double first; Double.parseDouble("") throws NumberFormatException, so an unset coordinate
     * must be checked before parsing.
     */
    private String latitude = "";
    private String location = "";
    private String longitude = "";
    private String menu_id = "";
    private String name = "";
    private String notes = "";
    private String phone = "";
    private String plate_number = "";
    private String plate_state = "";
    private String record_timestamp = "";
    private String request_source = "";
    /**
     * Status text as set; any test on it is a string comparison, and an unset request reads "".
     */
    private String status = "";
    private String updatedon = "";
    private String vehicle_color = "";
    private String vehicle_make = "";
    private String vehicle_model = "";
    private String vin = "";

    public void setAddedon(String addedon) {
        this.addedon = addedon;
    }

    public void setCityhash_id(String cityhash_id) {
        this.cityhash_id = cityhash_id;
    }

    public void setDate_of_request(String date_of_request) {
        this.date_of_request = date_of_request;
    }

    public void setDeviceuid(String deviceuid) {
        this.deviceuid = deviceuid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExemption_type(String exemption_type) {
        this.exemption_type = exemption_type;
    }

    public void setExt_from(String ext_from) {
        this.ext_from = ext_from;
    }

    public void setExt_till(String ext_till) {
        this.ext_till = ext_till;
    }

    public void setExtended_by(String extended_by) {
        this.extended_by = extended_by;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public void setPlate_state(String plate_state) {
        this.plate_state = plate_state;
    }

    public void setRecord_timestamp(String record_timestamp) {
        this.record_timestamp = record_timestamp;
    }

    public void setRequest_source(String request_source) {
        this.request_source = request_source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdatedon(String updatedon) {
        this.updatedon = updatedon;
    }

    public void setVehicle_color(String vehicle_color) {
        this.vehicle_color = vehicle_color;
    }

    public void setVehicle_make(String vehicle_make) {
        this.vehicle_make = vehicle_make;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Returns the date text exactly as set; no formatting happens here.
     */
    public String getDate_of_request() {
        return date_of_request;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Plate number and plate state are separate fields, so showing a full plate means joining the
     * two getters' results.
     */
    public String getPlate_number() {
        return plate_number;
    }

    public String getPlate_state() {
        return plate_state;
    }

    /**
     * Returns the status text unchanged, "" when no status was set.
     */
    public String getStatus() {
        return status;
    }

    public String getVehicle_color() {
        return vehicle_color;
    }

    public String getVehicle_make() {
        return vehicle_make;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }
}
