package com.my.city.app.beans;

import java.io.Serializable;

/**
 * Name, e-mail and phone of a person named in a report (offender, witness, victim, commender or the
 * person commended). The field names are the keys Gson uses when these are kept in preferences.
 */
public class ContactPerson implements Serializable {

    /**
     * Renaming a field changes its Gson key. Entries already kept in preferences would then no
     * longer fill it, and the field would read back as the "" default.
     */
    private String email = "";
    private String fname = "";
    private String lname = "";
    private String phone = "";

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
}
