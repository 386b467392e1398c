/*
 * Holds one news feed menu entry as twelve text fields, each with a getter and a setter and each
 * starting as "". Nothing is checked or converted, so a getter returns exactly what was last set,
 * null included if a setter was given null.
 */
package com.my.city.app.beans;

/**
 * One row of the news_feed_menu table. The accessor names follow those of Menus.
 */
public class NewsFeedMenu {

    private String id = "";
    /**
     * The four fields from id to server_id have accessors with a capital letter after get and set;
     * every later field uses a lower-case letter there, as in getmenu_item_id.
     */
    private String menu_item_category_id = "";
    private String menu_item_url = "";
    private String server_id = "";
    /**
     * From here on the accessor names keep the field name unchanged after get or set, so a search
     * for getMenu_item_detail_id finds nothing; the method is getmenu_item_detail_id.
     */
    private String menu_item_detail_id = "";
    private String menu_item_details = "";
    private String menu_item_icon = "";
    private String menu_item_id = "";
    private String menu_item_name = "";
    private String menu_item_parent_id = "";
    /**
     * Text, so ordering entries by it as strings puts "10" before "2"; a numeric order needs a
     * parse first.
     */
    private String menu_item_sort_order = "";
    private String menu_item_type = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenu_item_category_id() {
        return menu_item_category_id;
    }

    public void setMenu_item_category_id(String menu_item_category_id) {
        this.menu_item_category_id = menu_item_category_id;
    }

    public String getMenu_item_url() {
        return menu_item_url;
    }

    public void setMenu_item_url(String menu_item_url) {
        this.menu_item_url = menu_item_url;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    /**
     * Lower-case after get, like every accessor below it, while the four pairs above use a capital
     * letter.
     */
    public String getmenu_item_detail_id() {
        return menu_item_detail_id;
    }

    public void setmenu_item_detail_id(String menu_item_detail_id) {
        this.menu_item_detail_id = menu_item_detail_id;
    }

    public String getmenu_item_details() {
        return menu_item_details;
    }

    public void setmenu_item_details(String menu_item_details) {
        this.menu_item_details = menu_item_details;
    }

    public String getmenu_item_icon() {
        return menu_item_icon;
    }

    public void setmenu_item_icon(String menu_item_icon) {
        this.menu_item_icon = menu_item_icon;
    }

    public String getmenu_item_id() {
        return menu_item_id;
    }

    public void setmenu_item_id(String menu_item_id) {
        this.menu_item_id = menu_item_id;
    }

    public String getmenu_item_name() {
        return menu_item_name;
    }

    public void setmenu_item_name(String menu_item_name) {
        this.menu_item_name = menu_item_name;
    }

    public String getmenu_item_parent_id() {
        return menu_item_parent_id;
    }

    public void setmenu_item_parent_id(String menu_item_parent_id) {
        this.menu_item_parent_id = menu_item_parent_id;
    }

    public String getmenu_item_sort_order() {
        return menu_item_sort_order;
    }

    public void setmenu_item_sort_order(String menu_item_sort_order) {
        this.menu_item_sort_order = menu_item_sort_order;
    }

    public String getmenu_item_type() {
        return menu_item_type;
    }

    public void setmenu_item_type(String menu_item_type) {
        this.menu_item_type = menu_item_type;
    }
}
