/*
 * Holds one notice as fourteen text fields, each starting as "", with a setter for every field and
 * getters only for the date, ids, descriptions, subtitle and title. Values are stored as given, so
 * a getter returns what was last set, null included.
 */
package com.my.city.app.beans;

/**
 * One notice of a notice board. The server id setter keeps its historic spelling
 * (setServre_id).
 */
public class NoticeBulletin {

    /**
     * A timestamp kept as text; any comparison or date arithmetic has to parse it first, and
     * parsing "" fails.
     */
    private String date_timestamp = "";
    private String id = "";
    private String category_id = "";
    private String city_id = "";
    /**
     * Markup kept as plain text; turning it into displayed content is left to whoever reads it.
     */
    private String html_description = "";
    private String html_short_description = "";
    private String menu_id = "";
    private String notice_id = "";
    private String server_id = "";
    /**
     * Text, so a string comparison would order "10" before "9".
     */
    private String sort_order = "";
    private String subtitle = "";
    private String subtitle_placeholder = "";
    private String title = "";
    private String title_placeholder = "";

    public String getDate_timestamp() {
        return date_timestamp;
    }

    public void setDate_timestamp(String date_timestamp) {
        this.date_timestamp = date_timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getHtml_description() {
        return html_description;
    }

    public void setHtml_description(String html_description) {
        this.html_description = html_description;
    }

    public String getHtml_short_description() {
        return html_short_description;
    }

    public void setHtml_short_description(String html_short_description) {
        this.html_short_description = html_short_description;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    /**
     * Writes the server_id field despite its spelling; a search for setServer_id will not find
     * this method.
     */
    public void setServre_id(String server_id) {
        this.server_id = server_id;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubtitle_placeholder(String subtitle_placeholder) {
        this.subtitle_placeholder = subtitle_placeholder;
    }

    /**
     * Returns the title exactly as set; title_placeholder is a separate field and is never used in
     * place of an empty title here.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_placeholder(String title_placeholder) {
        this.title_placeholder = title_placeholder;
    }
}
