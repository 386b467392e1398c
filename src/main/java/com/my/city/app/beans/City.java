package com.my.city.app.beans;

/**
 * One entry of the city list returned by the city picker call. city_id becomes the city hash
 * used by every later request.
 */
public class City {

    private String app_name = "";
    /**
     * city_id is returned exactly as set. No trimming or check happens here, so the hash used
     * later is the stored text itself.
     */
    private String city_id = "";
    private String app_identifier = "";
    private String whitelabel_id = "";

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public void setWhitelabel_id(String whitelabel_id) {
        this.whitelabel_id = whitelabel_id;
    }
}
