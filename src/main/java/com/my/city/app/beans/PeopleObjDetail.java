/*
 * Holds one name and description pair as seven text fields that start as "". Only description and
 * name have getters; the other five fields are set only.
 */
package com.my.city.app.beans;

/**
 * One name/description line of a person entry.
 */
public class PeopleObjDetail {

    private String description = "";
    private String name = "";
    private String city_id = "";
    private String id = "";
    /**
     * Kept as text like every other field here; the class does not check it against any other
     * object.
     */
    private String po_id = "";
    private String server_id = "";
    private String sort_order = "";

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPo_id(String po_id) {
        this.po_id = po_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
