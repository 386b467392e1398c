/*
 * Holds one category as plain text fields, each with a getter and a setter. Every field starts as
 * "", so a getter returns null only after null has been set. Nothing here parses or checks a
 * value.
 */
package com.my.city.app.beans;

/**
 * One row of the category table. Ids and the sort order stay text; the display type tells the
 * list screens which layout to use.
 */
public class Category {

    private String category_display_type = "";
    private String category_id = "";
    private String category_image_url = "";
    private String category_name = "";
    /**
     * The sort order is text, so sorting with String.compareTo puts "10" before "9". For numeric
     * order, parse it with Integer.parseInt first, which throws NumberFormatException on the
     * default "".
     */
    private String category_sort_order = "";
    /**
     * The id, category_id and server_id fields are three separate values, and none is derived from
     * another.
     */
    private String id = "";
    /**
     * The parent id is kept as text, so it must be matched against other ids with equals.
     */
    private String main_parent_id = "";
    private String server_id = "";

    public String getCategory_display_type() {
        return category_display_type;
    }

    public void setCategory_display_type(String category_display_type) {
        this.category_display_type = category_display_type;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_image_url() {
        return category_image_url;
    }

    public void setCategory_image_url(String category_image_url) {
        this.category_image_url = category_image_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_sort_order() {
        return category_sort_order;
    }

    public void setCategory_sort_order(String category_sort_order) {
        this.category_sort_order = category_sort_order;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMain_parent_id() {
        return main_parent_id;
    }

    public void setMain_parent_id(String main_parent_id) {
        this.main_parent_id = main_parent_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }
}
