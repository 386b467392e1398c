/*
 * Holds one tab of an HTML menu page as plain text values copied in through setters, with no logic
 * of its own. Every field starts as an empty string, so a key that was never set reads back as ""
 * rather than null, while each setter stores its argument as given, null included. The class never
 * chooses between the html text and a url, and never reads its own flags; it only stores them.
 */
package com.my.city.app.beans;

/**
 * One tab of an HTML menu page: either inline html or a url, plus how the url is opened.
 */
public class HtmlTab {

    /**
     * The Android-specific links are kept beside the generic url, and no fallback from one to the
     * other happens here.
     */
    private String android_app_url = "";
    private String android_url = "";
    private String device_id_needed = "";
    private String html = "";
    private String icon = "";
    private String id = "";
    /**
     * Settings such as is_cache, device_id_needed and open_external_browser are kept as the
     * received text rather than parsed to booleans, so any test of them compares strings.
     */
    private String is_cache = "";
    private String menu_id = "";
    private String navigation_type = "";
    private String open_external_browser = "";
    private String title = "";
    private String url = "";
    /**
     * The fields from city_id to status have setters but no getters in this class, so their values
     * are stored without being readable through it.
     */
    private String city_id = "";
    private String form_url = "";
    private String ios_app_url = "";
    private String ios_url = "";
    private String server_id = "";
    private String show_alert = "";
    /**
     * sort_order is text as well, so ordering tabs by it needs a parse first; compared as strings,
     * "10" sorts before "9".
     */
    private String sort_order = "";
    private String status = "";

    public String getAndroid_app_url() {
        return android_app_url;
    }

    public void setAndroid_app_url(String android_app_url) {
        this.android_app_url = android_app_url;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public void setAndroid_url(String android_url) {
        this.android_url = android_url;
    }

    public String getDevice_id_needed() {
        return device_id_needed;
    }

    public void setDevice_id_needed(String device_id_needed) {
        this.device_id_needed = device_id_needed;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_cache() {
        return is_cache;
    }

    public void setIs_cache(String is_cache) {
        this.is_cache = is_cache;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public String getNavigation_type() {
        return navigation_type;
    }

    public void setNavigation_type(String navigation_type) {
        this.navigation_type = navigation_type;
    }

    public String getOpen_external_browser() {
        return open_external_browser;
    }

    public void setOpen_external_browser(String open_external_browser) {
        this.open_external_browser = open_external_browser;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setForm_url(String form_url) {
        this.form_url = form_url;
    }

    public void setIos_app_url(String ios_app_url) {
        this.ios_app_url = ios_app_url;
    }

    public void setIos_url(String ios_url) {
        this.ios_url = ios_url;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setShow_alert(String show_alert) {
        this.show_alert = show_alert;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
