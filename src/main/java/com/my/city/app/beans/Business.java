/*
 * Holds one business listing as plain text fields, with one getter and one setter for each field.
 * Nothing here parses, checks or derives a value, so any conversion is left to the caller. Each
 * field starts as "", so a getter returns "" rather than null until a setter stores something
 * else. A setter stores exactly what it is given, null included. Because every field is a String,
 * the whole object can go through Java serialization.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One business listing read from the business table. All values stay text as stored, including
 * the coordinates and the yes/no flags; the opening hours are split per weekday from the
 * business_openhours JSON.
 */
public class Business implements Serializable {

    /**
     * The address is a single free-text string. There are no separate street, city or postcode
     * fields to keep in step with it.
     */
    private String business_address = "";
    private String business_category_name = "";
    /**
     * The five business_custom_url fields describe one link but are set one by one. Nothing ties
     * them together, so the button title or navigation type can hold text while
     * business_custom_url is still "".
     */
    private String business_custom_url = "";
    private String business_custom_url_button_title = "";
    private String business_custom_url_device_id_needed = "";
    private String business_custom_url_navigation_type = "";
    private String business_custom_url_open_external = "";
    private String business_description = "";
    private String business_display_type = "";
    private String business_email = "";
    /**
     * The seven per-day fields are declared in alphabetical order, not weekday order, so mapping a
     * weekday to its field has to go by name. They are stored apart from business_open_hours, and
     * no setter here copies values between them.
     */
    private String business_hours_fri = "";
    private String business_hours_mon = "";
    private String business_hours_sat = "";
    private String business_hours_sun = "";
    private String business_hours_thu = "";
    private String business_hours_tue = "";
    private String business_hours_wed = "";
    /**
     * Both flags stay text and are never converted to boolean, so a test must compare the strings.
     * A flag that was never set reads as "", which matches neither a yes value nor a no value.
     */
    private String business_isFeatured = "";
    private String business_isNew = "";
    /**
     * The item, menu and parent ids are text, so two ids must be compared with equals and not with
     * ==.
     */
    private String business_item_id = "";
    /**
     * The coordinates are text. Turning one into a number needs Double.parseDouble, which gives
     * 45.5 for "45.5" but throws NumberFormatException for the default "", so a caller must check
     * for "" or catch the exception before parsing.
     */
    private String business_latitude = "";
    /**
     * The deal flag and its description are independent fields, so the description can be
     * non-empty while the flag is "".
     */
    private String business_local_deal = "";
    private String business_local_deal_description = "";
    private String business_longitude = "";
    private String business_menu_id = "";
    private String business_name = "";
    private String business_open_hours = "";
    private String business_parent_id = "";
    private String business_phone = "";
    private String business_sub_category = "";
    private String business_thumb = "";
    private String business_website = "";
    /**
     * The id and server_id fields are two separate ids, and neither is ever set from the other.
     */
    private String id = "";
    private String server_id = "";

    /**
     * Every getter in this class returns the stored reference as it is. There is no fallback, so a
     * field set to null comes back as null.
     */
    public String getBusiness_address() {
        return business_address;
    }

    /**
     * Every setter overwrites its field with no trimming, checking or copying. This and the
     * setters below all follow that pattern.
     */
    public void setBusiness_address(String business_address) {
        this.business_address = business_address;
    }

    public String getBusiness_category_name() {
        return business_category_name;
    }

    public void setBusiness_category_name(String business_category_name) {
        this.business_category_name = business_category_name;
    }

    public String getBusiness_custom_url() {
        return business_custom_url;
    }

    public void setBusiness_custom_url(String business_custom_url) {
        this.business_custom_url = business_custom_url;
    }

    public String getBusiness_custom_url_button_title() {
        return business_custom_url_button_title;
    }

    public void setBusiness_custom_url_button_title(String business_custom_url_button_title) {
        this.business_custom_url_button_title = business_custom_url_button_title;
    }

    public String getBusiness_custom_url_device_id_needed() {
        return business_custom_url_device_id_needed;
    }

    public void setBusiness_custom_url_device_id_needed(String business_custom_url_device_id_needed) {
        this.business_custom_url_device_id_needed = business_custom_url_device_id_needed;
    }

    public String getBusiness_custom_url_navigation_type() {
        return business_custom_url_navigation_type;
    }

    public void setBusiness_custom_url_navigation_type(String business_custom_url_navigation_type) {
        this.business_custom_url_navigation_type = business_custom_url_navigation_type;
    }

    public String getBusiness_custom_url_open_external() {
        return business_custom_url_open_external;
    }

    public void setBusiness_custom_url_open_external(String business_custom_url_open_external) {
        this.business_custom_url_open_external = business_custom_url_open_external;
    }

    public String getBusiness_description() {
        return business_description;
    }

    public void setBusiness_description(String business_description) {
        this.business_description = business_description;
    }

    public String getBusiness_display_type() {
        return business_display_type;
    }

    public void setBusiness_display_type(String business_display_type) {
        this.business_display_type = business_display_type;
    }

    public String getBusiness_email() {
        return business_email;
    }

    public void setBusiness_email(String business_email) {
        this.business_email = business_email;
    }

    public String getBusiness_hours_fri() {
        return business_hours_fri;
    }

    public void setBusiness_hours_fri(String business_hours_fri) {
        this.business_hours_fri = business_hours_fri;
    }

    public String getBusiness_hours_mon() {
        return business_hours_mon;
    }

    public void setBusiness_hours_mon(String business_hours_mon) {
        this.business_hours_mon = business_hours_mon;
    }

    public String getBusiness_hours_sat() {
        return business_hours_sat;
    }

    public void setBusiness_hours_sat(String business_hours_sat) {
        this.business_hours_sat = business_hours_sat;
    }

    public String getBusiness_hours_sun() {
        return business_hours_sun;
    }

    public void setBusiness_hours_sun(String business_hours_sun) {
        this.business_hours_sun = business_hours_sun;
    }

    public String getBusiness_hours_thu() {
        return business_hours_thu;
    }

    public void setBusiness_hours_thu(String business_hours_thu) {
        this.business_hours_thu = business_hours_thu;
    }

    public String getBusiness_hours_tue() {
        return business_hours_tue;
    }

    public void setBusiness_hours_tue(String business_hours_tue) {
        this.business_hours_tue = business_hours_tue;
    }

    public String getBusiness_hours_wed() {
        return business_hours_wed;
    }

    public void setBusiness_hours_wed(String business_hours_wed) {
        this.business_hours_wed = business_hours_wed;
    }

    public String getBusiness_isFeatured() {
        return business_isFeatured;
    }

    /**
     * Any text is accepted for the flag, so a value outside the expected pair is stored and only
     * matters where the flag is compared.
     */
    public void setBusiness_isFeatured(String business_isFeatured) {
        this.business_isFeatured = business_isFeatured;
    }

    public String getBusiness_isNew() {
        return business_isNew;
    }

    public void setBusiness_isNew(String business_isNew) {
        this.business_isNew = business_isNew;
    }

    public String getBusiness_item_id() {
        return business_item_id;
    }

    public void setBusiness_item_id(String business_item_id) {
        this.business_item_id = business_item_id;
    }

    public String getBusiness_latitude() {
        return business_latitude;
    }

    /**
     * Nothing here rejects text that is not a number. For example, "abc" is stored here and only
     * fails later, when something parses it.
     */
    public void setBusiness_latitude(String business_latitude) {
        this.business_latitude = business_latitude;
    }

    public String getBusiness_local_deal() {
        return business_local_deal;
    }

    public void setBusiness_local_deal(String business_local_deal) {
        this.business_local_deal = business_local_deal;
    }

    public String getBusiness_local_deal_description() {
        return business_local_deal_description;
    }

    public void setBusiness_local_deal_description(String business_local_deal_description) {
        this.business_local_deal_description = business_local_deal_description;
    }

    public String getBusiness_longitude() {
        return business_longitude;
    }

    public void setBusiness_longitude(String business_longitude) {
        this.business_longitude = business_longitude;
    }

    public String getBusiness_menu_id() {
        return business_menu_id;
    }

    public void setBusiness_menu_id(String business_menu_id) {
        this.business_menu_id = business_menu_id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getBusiness_open_hours() {
        return business_open_hours;
    }

    /**
     * This stores the opening-hours JSON text only. The seven day fields keep their old values
     * until their own setters run.
     */
    public void setBusiness_open_hours(String business_open_hours) {
        this.business_open_hours = business_open_hours;
    }

    public String getBusiness_parent_id() {
        return business_parent_id;
    }

    public void setBusiness_parent_id(String business_parent_id) {
        this.business_parent_id = business_parent_id;
    }

    public String getBusiness_phone() {
        return business_phone;
    }

    public void setBusiness_phone(String business_phone) {
        this.business_phone = business_phone;
    }

    public String getBusiness_sub_category() {
        return business_sub_category;
    }

    public void setBusiness_sub_category(String business_sub_category) {
        this.business_sub_category = business_sub_category;
    }

    public String getBusiness_thumb() {
        return business_thumb;
    }

    public void setBusiness_thumb(String business_thumb) {
        this.business_thumb = business_thumb;
    }

    public String getBusiness_website() {
        return business_website;
    }

    public void setBusiness_website(String business_website) {
        this.business_website = business_website;
    }

    public String getId() {
        return id;
    }

    /**
     * This sets the id alone; server_id is left unchanged.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }
}
