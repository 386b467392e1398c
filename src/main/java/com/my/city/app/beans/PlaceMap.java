/*
 * Holds one place map record as plain text values, each starting as an empty string so a field
 * never set reads back as "" rather than null. Values go in through setters, and only the image,
 * server id, map type, open-as mode, pdf url and hotspot pin flag can be read back out. Nothing is
 * parsed or checked here, so choosing between image and pdf, or reading the pin flag as yes or no,
 * is left to the code that reads these values.
 */
package com.my.city.app.beans;

/**
 * The map of a place: an image or a pdf, how it is opened and whether its hotspot pins show.
 */
public class PlaceMap {

    private String city_id = "";
    private String id = "";
    private String image = "";
    private String map_in_bg = "";
    private String map_type = "";
    private String openAs = "";
    private String openDirectly = "";
    private String pdf_url = "";
    private String placeId = "";
    private String server_id = "";
    /**
     * Kept as text rather than a boolean, so getShow_hotspot_pin returns whatever was stored,
     * unchanged.
     */
    private String show_hotspot_pin = "";

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMap_in_bg(String map_in_bg) {
        this.map_in_bg = map_in_bg;
    }

    public void setMap_type(String map_type) {
        this.map_type = map_type;
    }

    public void setOpenAs(String openAs) {
        this.openAs = openAs;
    }

    public void setOpenDirectly(String openDirectly) {
        this.openDirectly = openDirectly;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setShow_hotspot_pin(String show_hotspot_pin) {
        this.show_hotspot_pin = show_hotspot_pin;
    }

    public String getMap_type() {
        return map_type;
    }

    public String getOpenAs() {
        return openAs;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public String getShow_hotspot_pin() {
        return show_hotspot_pin;
    }
}
