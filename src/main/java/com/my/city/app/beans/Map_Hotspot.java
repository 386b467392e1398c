/*
 * Stores one tappable point of a place map as text values, with no logic of its own. Every field
 * starts as an empty string, and each setter keeps whatever it is given. The pixel box (xpos,
 * ypos, width, height) and the coordinates are all kept as strings, so any code that draws the
 * hotspot must parse them to numbers first.
 */
package com.my.city.app.beans;

/**
 * A hotspot placed on a place map: position in pixels (xpos/ypos, width/height) or in
 * coordinates, with the title, image and description shown when it is tapped.
 */
public class Map_Hotspot {

    private String description = "";
    private String id = "";
    private String image = "";
    private String title = "";
    /**
     * city_id, map_id and server_id have setters only, so they are stored but cannot be read back
     * through this class.
     */
    private String city_id = "";
    private String height = "";
    private String hotspot_reference = "";
    /**
     * latitude and longitude have setters only, so a hotspot's coordinates go into the object but
     * cannot be read back through it, while the pixel box can.
     */
    private String latitude = "";
    private String longitude = "";
    private String map_id = "";
    private String pin_icon = "";
    private String server_id = "";
    /**
     * width, height, xpos and ypos are text: "120" and "120.5" are both stored unchanged, and ""
     * is what a field that was never set holds.
     */
    private String width = "";
    private String xpos = "";
    private String ypos = "";

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHotspot_reference(String hotspot_reference) {
        this.hotspot_reference = hotspot_reference;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMap_id(String map_id) {
        this.map_id = map_id;
    }

    public void setPin_icon(String pin_icon) {
        this.pin_icon = pin_icon;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setXpos(String xpos) {
        this.xpos = xpos;
    }

    public void setYpos(String ypos) {
        this.ypos = ypos;
    }

    public String getHeight() {
        return height;
    }

    public String getHotspot_reference() {
        return hotspot_reference;
    }

    public String getPin_icon() {
        return pin_icon;
    }

    public String getWidth() {
        return width;
    }

    public String getXpos() {
        return xpos;
    }

    public String getYpos() {
        return ypos;
    }
}
