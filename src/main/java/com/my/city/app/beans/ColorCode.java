package com.my.city.app.beans;

/**
 * Side menu colours from city_info.color_codes, kept as the "r,g,b" or "a,r,g,b" text sent.
 */
public class ColorCode {

    /**
     * Both values default to "". The reader must split the text on commas and parse each part; for
     * example, "255,0,0" is r=255, g=0, b=0.
     */
    private String sideMenuBgColor = "";
    private String sideMenuFontColor = "";

    public String getSideMenuBgColor() {
        return sideMenuBgColor;
    }

    public void setSideMenuBgColor(String sideMenuBgColor) {
        this.sideMenuBgColor = sideMenuBgColor;
    }

    public String getSideMenuFontColor() {
        return sideMenuFontColor;
    }

    public void setSideMenuFontColor(String sideMenuFontColor) {
        this.sideMenuFontColor = sideMenuFontColor;
    }
}
