/*
 * Holds one person entry as thirteen text fields that start as "". The descriptive fields from age
 * to race have getters and setters; city_id, id, menu_id, server_id, show_argb and sort_order are
 * set only.
 */
package com.my.city.app.beans;

/**
 * One person entry (for example a most-wanted list) with its description fields.
 */
public class PeopleObject {

    /**
     * Age is text, so "" means unset and any numeric use needs a parse first.
     */
    private String age = "";
    private String body = "";
    private String gender = "";
    /**
     * A single image value kept as text, "" when none was set.
     */
    private String image = "";
    private String name = "";
    private String people_id = "";
    private String race = "";
    private String city_id = "";
    private String id = "";
    private String menu_id = "";
    private String server_id = "";
    /**
     * Kept as text exactly as set; the class does not parse it into a colour or a number.
     */
    private String show_argb = "";
    /**
     * Text, so a string sort puts "10" before "9".
     */
    private String sort_order = "";

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPeople_id() {
        return people_id;
    }

    public void setPeople_id(String people_id) {
        this.people_id = people_id;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setShow_argb(String show_argb) {
        this.show_argb = show_argb;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
