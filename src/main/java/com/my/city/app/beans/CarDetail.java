package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One vehicle of an issue's car_details array: colour, make and model as sent.
 */
public class CarDetail implements Serializable {

    /**
     * Fields start as "", so an unset value reads as an empty string rather than null.
     */
    private String colors = "";
    private String make = "";
    private String models = "";

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModels() {
        return models;
    }

    public void setModels(String models) {
        this.models = models;
    }
}
