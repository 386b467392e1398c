/*
 * Holds one news item as plain text fields behind getter and setter pairs, plus one numeric
 * timestamp. Every String field starts as the empty string, so an item whose setter was never
 * called reads back "" rather than null; a setter given null stores null as it is. Nothing here
 * checks, trims or converts a value, so each getter returns exactly what was last set.
 */
package com.my.city.app.beans;

/**
 * One news item of the news table. An item whose image columns hold several comma separated
 * images is shown as several grid cells, each a clone of the item with one image, so the class is
 * Cloneable.
 */
public class News implements Cloneable {

    private String id = "";
    private String news_category = "";
    /**
     * Held as text, so an order built from it must parse it first; compared as strings, "10" sorts
     * before "9".
     */
    private String news_category_order = "";
    private String news_date = "";
    private String news_description = "";
    private String news_display_type = "";
    private String news_id = "";
    private String news_image = "";
    private String news_menu_id = "";
    private String news_parent_id = "";
    /**
     * Text like the other order fields, with the same rule: a string comparison puts "10" ahead of
     * "9", so numeric sorting needs a parse.
     */
    private String news_sort_order = "";
    private String news_thumb_image = "";
    private String news_title = "";
    private String news_type = "";
    private String news_youtube_url = "";
    private String server_id = "";
    private String sort_order = "";
    /**
     * A primitive long, so it starts at 0 where the text fields start at "", and a clone gets its
     * own copy of the value.
     */
    private long newsDateTimestamp;
    private String news_showImage = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNews_category() {
        return news_category;
    }

    public void setNews_category(String news_category) {
        this.news_category = news_category;
    }

    public String getNews_category_order() {
        return news_category_order;
    }

    public void setNews_category_order(String news_category_order) {
        this.news_category_order = news_category_order;
    }

    public String getNews_date() {
        return news_date;
    }

    public void setNews_date(String news_date) {
        this.news_date = news_date;
    }

    public String getNews_description() {
        return news_description;
    }

    public void setNews_description(String news_description) {
        this.news_description = news_description;
    }

    public String getNews_display_type() {
        return news_display_type;
    }

    public void setNews_display_type(String news_display_type) {
        this.news_display_type = news_display_type;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getNews_image() {
        return news_image;
    }

    /**
     * Stores the string whole; a comma separated list of images stays one value here, so splitting
     * it into single images happens outside this class.
     */
    public void setNews_image(String news_image) {
        this.news_image = news_image;
    }

    public String getNews_menu_id() {
        return news_menu_id;
    }

    public void setNews_menu_id(String news_menu_id) {
        this.news_menu_id = news_menu_id;
    }

    public String getNews_parent_id() {
        return news_parent_id;
    }

    public void setNews_parent_id(String news_parent_id) {
        this.news_parent_id = news_parent_id;
    }

    public String getNews_sort_order() {
        return news_sort_order;
    }

    public void setNews_sort_order(String news_sort_order) {
        this.news_sort_order = news_sort_order;
    }

    public String getNews_thumb_image() {
        return news_thumb_image;
    }

    /**
     * Same rule as setNews_image: the value is kept as one string, whatever separators it holds.
     */
    public void setNews_thumb_image(String news_thumb_image) {
        this.news_thumb_image = news_thumb_image;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public String getNews_type() {
        return news_type;
    }

    public void setNews_type(String news_type) {
        this.news_type = news_type;
    }

    public String getNews_youtube_url() {
        return news_youtube_url;
    }

    public void setNews_youtube_url(String news_youtube_url) {
        this.news_youtube_url = news_youtube_url;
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

    public void setNewsDateTimestamp(long newsDateTimestamp) {
        this.newsDateTimestamp = newsDateTimestamp;
    }

    public void setNews_showImage(String news_showImage) {
        this.news_showImage = news_showImage;
    }

    /**
     * Shallow copy from Object.clone; every field is a String or a long, so the copy shares only
     * immutable values.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone throws CloneNotSupportedException only for classes that do not implement
        // Cloneable, and News does, so this returns a field-by-field copy. Calling a setter on the
        // copy replaces that field in the copy alone and leaves the original item unchanged.
        return super.clone();
    }
}
