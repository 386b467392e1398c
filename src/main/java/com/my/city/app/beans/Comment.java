package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One staff comment of a reported issue (the comment array).
 */
public class Comment implements Serializable {

    private String action = "";
    private String custom_action = "";
    private String custom_resolution = "";
    private String details = "";
    private String report_id = "";
    private String show_on_app = "";
    private String staff_name = "";
    private String staff_upload = "";

    public void setAction(String action) {
        this.action = action;
    }

    public void setCustom_action(String custom_action) {
        this.custom_action = custom_action;
    }

    public void setCustom_resolution(String custom_resolution) {
        this.custom_resolution = custom_resolution;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public void setShow_on_app(String show_on_app) {
        this.show_on_app = show_on_app;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }

    public void setStaff_upload(String staff_upload) {
        this.staff_upload = staff_upload;
    }
}
