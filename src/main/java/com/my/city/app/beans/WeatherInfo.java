/*
 * Holds the five weather values as text, each "" until set, with no unit or format conversion.
 */
package com.my.city.app.beans;

/**
 * Weather line of the dashboard (config_city.weather_info).
 */
public class WeatherInfo {

    private String date = "";
    private String day = "";
    /**
     * temp and humidity stay Strings, so any number formatting or units come from whatever set
     * them.
     */
    private String temp = "";
    private String temp_icon = "";
    private String humidity = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getTemp_icon() {
        return temp_icon;
    }

    public void setTemp_icon(String temp_icon) {
        this.temp_icon = temp_icon;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }
}
