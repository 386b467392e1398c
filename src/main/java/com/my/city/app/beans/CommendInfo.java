package com.my.city.app.beans;

/**
 * One entry of an issue's commend_info array: the person being commended.
 */
public class CommendInfo extends ContactPerson {

    /**
     * report_id is added on top of the inherited name, e-mail and phone fields.
     */
    private String report_id = "";

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }
}
