package com.my.city.app.beans;

import java.io.Serializable;

/**
 * Staff member assigned to an issue, one entry of the assingedWorker or
 * assingedSupportWorker array. Every value is kept as the text the server sent.
 */
public class AssignWorker implements Serializable {

    private String assigned_count = "";
    private String department_ids = "";
    private String display_name = "";
    private String email = "";
    private String firstname = "";
    private String id = "";
    private String is_staff = "";
    private String last_seen = "";
    private String lastname = "";
    private String member_since = "";
    private String picture = "";
    private String role = "";
    private String user_id = "";

    public void setAssigned_count(String assigned_count) {
        this.assigned_count = assigned_count;
    }

    public void setDepartment_ids(String department_ids) {
        this.department_ids = department_ids;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_staff(String is_staff) {
        this.is_staff = is_staff;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMember_since(String member_since) {
        this.member_since = member_since;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
