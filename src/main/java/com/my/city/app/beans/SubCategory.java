/*
 * Plain holder for one subcategory record, with every value, ids and sort order included, kept as
 * a String that defaults to "" so unset fields read as empty rather than null. Getters and setters
 * pair one to one with the fields and do no checking or conversion.
 */
package com.my.city.app.beans;

/**
 * One row of the subcategory table.
 */
public class SubCategory {

    /**
     * Three separate ids are held (id, server_id, subCategory_id) along with the parent links
     * menu_parent_id and subCategory_cat_id; none is derived from another here, so each must be
     * set on its own.
     */
    private String id = "";
    private String media_type = "";
    private String menu_parent_id = "";
    private String server_id = "";
    private String social_media_news = "";
    private String subCategory_cat_id = "";
    private String subCategory_display_type = "";
    private String subCategory_id = "";
    private String subCategory_name = "";
    /**
     * Kept as text, so ordering by it needs a numeric conversion first: compared as strings, "10"
     * comes before "2".
     */
    private String subCategory_sort_order = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getMenu_parent_id() {
        return menu_parent_id;
    }

    public void setMenu_parent_id(String menu_parent_id) {
        this.menu_parent_id = menu_parent_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getSocial_media_news() {
        return social_media_news;
    }

    public void setSocial_media_news(String social_media_news) {
        this.social_media_news = social_media_news;
    }

    public String getSubCategory_cat_id() {
        return subCategory_cat_id;
    }

    public void setSubCategory_cat_id(String subCategory_cat_id) {
        this.subCategory_cat_id = subCategory_cat_id;
    }

    public String getSubCategory_display_type() {
        return subCategory_display_type;
    }

    public void setSubCategory_display_type(String subCategory_display_type) {
        this.subCategory_display_type = subCategory_display_type;
    }

    public String getSubCategory_id() {
        return subCategory_id;
    }

    public void setSubCategory_id(String subCategory_id) {
        this.subCategory_id = subCategory_id;
    }

    public String getSubCategory_name() {
        return subCategory_name;
    }

    public void setSubCategory_name(String subCategory_name) {
        this.subCategory_name = subCategory_name;
    }

    public String getSubCategory_sort_order() {
        return subCategory_sort_order;
    }

    public void setSubCategory_sort_order(String subCategory_sort_order) {
        this.subCategory_sort_order = subCategory_sort_order;
    }
}
