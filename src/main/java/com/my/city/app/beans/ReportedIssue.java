/*
 * Holds the fields of one reported issue as the parser sets them, with the submitted and last
 * updated dates narrowed from double to long inside their setters. Strings start as "" and lists
 * as empty lists, so an issue built without some value reads as empty rather than null; a setter
 * given null stores null. Lists are stored and handed back by reference, so the caller and this
 * object share the same list.
 */
package com.my.city.app.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One issue of the public reported issue list or map (parse_ReportedIssue). Serializable so it
 * can be passed to the detail screen. Dates are epoch seconds and are kept as whole numbers.
 */
public class ReportedIssue implements Serializable {

    /**
     * Fixes the serialization stream id; changing it makes instances written with the old value
     * fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String issue_address = "";
    private String issue_description = "";
    /**
     * Because the class is Serializable, every element held in this and the other object lists
     * must itself be Serializable, or writing the issue throws NotSerializableException.
     */
    private ArrayList<String> issue_image = new ArrayList<>();
    /**
     * Latitude and longitude stay 0.0 until set, so an issue without a location reads as the point
     * 0,0.
     */
    private double issue_latitude;
    private double issue_longitude;
    private String issue_name = "";
    private String issue_status = "";
    private String issue_status_colorcode = "";
    private long issue_submitted_date;
    private String subtype = "";
    private ArrayList<CarDetail> carDetails = new ArrayList<>();
    private String color = "";
    private ArrayList<CommendInfo> commend_info = new ArrayList<>();
    private ArrayList<Comment> comment = new ArrayList<>();
    private ArrayList<CrimeInfo> crime_info = new ArrayList<>();
    private String cross_street = "";
    private ArrayList<FormData> form_data = new ArrayList<>();
    private String inspection_code = "";
    private String inspection_time = "";
    private long issue_lastupdated_date;
    private String issue_type = "";
    private String issue_type_id = "";
    private String light_pole_number = "";
    private String make = "";
    private String model = "";
    private String permit_no = "";
    private String permit_type = "";
    private String plate = "";
    private String rai_department_id = "";
    private String report_id = "";

    public String getIssue_address() {
        return issue_address;
    }

    public void setIssue_address(String issue_address) {
        this.issue_address = issue_address;
    }

    public String getIssue_description() {
        return issue_description;
    }

    public void setIssue_description(String issue_description) {
        this.issue_description = issue_description;
    }

    /**
     * Returns the stored list itself, so adding or removing images through it changes this issue.
     */
    public ArrayList<String> getIssue_image() {
        return issue_image;
    }

    /**
     * Stores the reference given, null included, in which case getIssue_image returns null.
     */
    public void setIssue_image(ArrayList<String> issue_image) {
        this.issue_image = issue_image;
    }

    public double getIssue_latitude() {
        return issue_latitude;
    }

    public void setIssue_latitude(double issue_latitude) {
        this.issue_latitude = issue_latitude;
    }

    public double getIssue_longitude() {
        return issue_longitude;
    }

    public void setIssue_longitude(double issue_longitude) {
        this.issue_longitude = issue_longitude;
    }

    public String getIssue_name() {
        return issue_name;
    }

    public void setIssue_name(String issue_name) {
        this.issue_name = issue_name;
    }

    public String getIssue_status() {
        return issue_status;
    }

    public void setIssue_status(String issue_status) {
        this.issue_status = issue_status;
    }

    public String getIssue_status_colorcode() {
        return issue_status_colorcode;
    }

    public void setIssue_status_colorcode(String issue_status_colorcode) {
        this.issue_status_colorcode = issue_status_colorcode;
    }

    public long getIssue_submitted_date() {
        return issue_submitted_date;
    }

    /**
     * The parser reads the date with optDouble; any fraction of a second is dropped.
     */
    public void setIssue_submitted_date(double issue_submitted_date) {
        // The cast truncates toward zero: 1700000000.9 becomes 1700000000 and -3.7 becomes -3; NaN
        // becomes 0 and values beyond the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        this.issue_submitted_date = (long) issue_submitted_date;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setCarDetails(ArrayList<CarDetail> carDetails) {
        this.carDetails = carDetails;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCommend_info(ArrayList<CommendInfo> commend_info) {
        this.commend_info = commend_info;
    }

    public void setComment(ArrayList<Comment> comment) {
        this.comment = comment;
    }

    public void setCrime_info(ArrayList<CrimeInfo> crime_info) {
        this.crime_info = crime_info;
    }

    public void setCross_street(String cross_street) {
        this.cross_street = cross_street;
    }

    public void setForm_data(ArrayList<FormData> form_data) {
        this.form_data = form_data;
    }

    public void setInspection_code(String inspection_code) {
        this.inspection_code = inspection_code;
    }

    public void setInspection_time(String inspection_time) {
        this.inspection_time = inspection_time;
    }

    public void setIssue_lastupdated_date(double issue_lastupdated_date) {
        // Narrowed the same way as the submitted date, so 1700000000.75 is stored as 1700000000.
        this.issue_lastupdated_date = (long) issue_lastupdated_date;
    }

    public void setIssue_type(String issue_type) {
        this.issue_type = issue_type;
    }

    public void setIssue_type_id(String issue_type_id) {
        this.issue_type_id = issue_type_id;
    }

    public void setLight_pole_number(String light_pole_number) {
        this.light_pole_number = light_pole_number;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPermit_no(String permit_no) {
        this.permit_no = permit_no;
    }

    public void setPermit_type(String permit_type) {
        this.permit_type = permit_type;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setRai_department_id(String rai_department_id) {
        this.rai_department_id = rai_department_id;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }
}
