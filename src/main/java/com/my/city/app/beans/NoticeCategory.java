/*
 * Holds one notice category as eight text fields that start as "". Only menu_id, name,
 * notice_cat_id and server_id have getters; the others are set only.
 */
package com.my.city.app.beans;

/**
 * One category of a notice board menu.
 */
public class NoticeCategory {

    private String menu_id = "";
    private String name = "";
    private String notice_cat_id = "";
    private String server_id = "";
    private String city_id = "";
    private String id = "";
    /**
     * A flag kept as text rather than a boolean, so testing it means comparing strings.
     */
    private String show_categories_in_segment = "";
    /**
     * Text, so a string sort puts "10" before "9".
     */
    private String sort_order = "";

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotice_cat_id() {
        return notice_cat_id;
    }

    public void setNotice_cat_id(String notice_cat_id) {
        this.notice_cat_id = notice_cat_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShow_categories_in_segment(String show_categories_in_segment) {
        this.show_categories_in_segment = show_categories_in_segment;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
