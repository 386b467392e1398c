/*
 * Holds one city phone contact, with a position as two doubles and its name, address, phone number
 * and website as text.
 */
package com.my.city.app.beans;

/**
 * One phone contact of the city (city_info.phones). Coordinates of 0 mean the contact has no
 * position and gets no map marker.
 */
public class CityPhoneDetails {

    /**
     * A coordinate that is never set keeps the double default 0.0. By the rule in the class
     * comment, that marks the contact as having no position.
     */
    private double latitude;
    private double longitude;
    private String name = "";
    private String address = "";
    private String phoneNumber = "";
    private String website = "";

    public double getLatitude() {
        return latitude;
    }

    /**
     * Any double is accepted with no range check, so 120.0 is stored as it is.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
