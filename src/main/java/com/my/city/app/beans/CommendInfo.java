package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One entry of an issue's commend_info array: the person being commended.
 */
public class CommendInfo implements Serializable {

    private String email = "";
    private String fname = "";
    private String lname = "";
    private String phone = "";
    private String report_id = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }
}
