/*
 * Holds one city hall or department contact as plain text fields, each with a getter and a setter
 * except web_view_type, which has only a setter. Every field starts as "", so an unset value reads
 * as "" and not null. Nothing here parses, checks or derives a value, so ordering, link building
 * and number handling are left to the caller.
 */
package com.my.city.app.beans;

/**
 * One city hall / department contact read from the city_hall table. All values stay text as
 * stored.
 */
public class CityHall {

    /**
     * The display type is free text. Any value can be stored, and nothing here maps it to a
     * layout.
     */
    private String cityhall_category_display_type = "";
    /**
     * The cityhall_category_order, cityhall_sort_order and sort_order fields are three independent
     * order values, all text. Comparing them as strings puts "10" before "9", so parse with
     * Integer.parseInt for numeric order. That call throws NumberFormatException on the default
     * "".
     */
    private String cityhall_category_order = "";
    private String cityhall_description = "";
    private String cityhall_email = "";
    /**
     * The four social links (fb, insta, linkedin, twitter) are separate fields. Each stays "" when
     * not set, so test each one before showing its link.
     */
    private String cityhall_fb = "";
    /**
     * The cityhall_id, id and server_id fields are separate values, and setting one leaves the
     * others unchanged.
     */
    private String cityhall_id = "";
    private String cityhall_insta = "";
    private String cityhall_linkedin = "";
    private String cityhall_menu_id = "";
    private String cityhall_name = "";
    /**
     * The parent id is text; match it against other ids with equals, not ==.
     */
    private String cityhall_parent_id = "";
    /**
     * The phone number is stored exactly as given, with no formatting or stripping of spaces or
     * symbols.
     */
    private String cityhall_phone = "";
    private String cityhall_sort_order = "";
    private String cityhall_thumb = "";
    private String cityhall_title = "";
    private String cityhall_twitter = "";
    /**
     * The website is stored as given. Nothing adds a scheme or checks that the text is a valid
     * address.
     */
    private String cityhall_website = "";
    private String id = "";
    private String server_id = "";
    private String sort_order = "";
    private String web_view_type = "";

    public String getCityhall_category_display_type() {
        return cityhall_category_display_type;
    }

    public void setCityhall_category_display_type(String cityhall_category_display_type) {
        this.cityhall_category_display_type = cityhall_category_display_type;
    }

    public String getCityhall_category_order() {
        return cityhall_category_order;
    }

    public void setCityhall_category_order(String cityhall_category_order) {
        this.cityhall_category_order = cityhall_category_order;
    }

    public String getCityhall_description() {
        return cityhall_description;
    }

    public void setCityhall_description(String cityhall_description) {
        this.cityhall_description = cityhall_description;
    }

    public String getCityhall_email() {
        return cityhall_email;
    }

    public void setCityhall_email(String cityhall_email) {
        this.cityhall_email = cityhall_email;
    }

    public String getCityhall_fb() {
        return cityhall_fb;
    }

    public void setCityhall_fb(String cityhall_fb) {
        this.cityhall_fb = cityhall_fb;
    }

    public String getCityhall_id() {
        return cityhall_id;
    }

    public void setCityhall_id(String cityhall_id) {
        this.cityhall_id = cityhall_id;
    }

    public String getCityhall_insta() {
        return cityhall_insta;
    }

    public void setCityhall_insta(String cityhall_insta) {
        this.cityhall_insta = cityhall_insta;
    }

    public String getCityhall_linkedin() {
        return cityhall_linkedin;
    }

    public void setCityhall_linkedin(String cityhall_linkedin) {
        this.cityhall_linkedin = cityhall_linkedin;
    }

    public String getCityhall_menu_id() {
        return cityhall_menu_id;
    }

    public void setCityhall_menu_id(String cityhall_menu_id) {
        this.cityhall_menu_id = cityhall_menu_id;
    }

    public String getCityhall_name() {
        return cityhall_name;
    }

    public void setCityhall_name(String cityhall_name) {
        this.cityhall_name = cityhall_name;
    }

    public String getCityhall_parent_id() {
        return cityhall_parent_id;
    }

    public void setCityhall_parent_id(String cityhall_parent_id) {
        this.cityhall_parent_id = cityhall_parent_id;
    }

    public String getCityhall_phone() {
        return cityhall_phone;
    }

    public void setCityhall_phone(String cityhall_phone) {
        this.cityhall_phone = cityhall_phone;
    }

    public String getCityhall_sort_order() {
        return cityhall_sort_order;
    }

    public void setCityhall_sort_order(String cityhall_sort_order) {
        this.cityhall_sort_order = cityhall_sort_order;
    }

    public String getCityhall_thumb() {
        return cityhall_thumb;
    }

    public void setCityhall_thumb(String cityhall_thumb) {
        this.cityhall_thumb = cityhall_thumb;
    }

    public String getCityhall_title() {
        return cityhall_title;
    }

    public void setCityhall_title(String cityhall_title) {
        this.cityhall_title = cityhall_title;
    }

    public String getCityhall_twitter() {
        return cityhall_twitter;
    }

    public void setCityhall_twitter(String cityhall_twitter) {
        this.cityhall_twitter = cityhall_twitter;
    }

    public String getCityhall_website() {
        return cityhall_website;
    }

    public void setCityhall_website(String cityhall_website) {
        this.cityhall_website = cityhall_website;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * This is the only accessor for web_view_type. The value can be written but not read back
     * through this class.
     */
    public void setWeb_view_type(String web_view_type) {
        this.web_view_type = web_view_type;
    }
}
