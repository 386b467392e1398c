package com.my.city.app.geocoder;

import java.io.Serializable;

/**
 * One address found by a geocoder: street, city, state and zip lines, coordinates and the full
 * display text. addressLine1/2, unit and magicKey are extras that only other address services
 * return; with the platform geocoder they stay null, and callers then leave them out.
 */
public class GeoResult implements Serializable {

    /**
     * Fixed so that serialized copies stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The lines and the display text start empty, not null, so they can be joined or shown without
     * null checks unless a setter is given null.
     */
    private String streetLine = "";
    private String cityLine = "";
    private String stateLine = "";
    private String postalCode = "";
    private String formattedAddress = "";
    /**
     * Both start at 0, which hasLocation reads as no coordinates; a real point at 0,0 therefore
     * also counts as unknown.
     */
    private double latitude;
    private double longitude;
    private String addressLine1;
    private String addressLine2;
    private String unit;
    private String magicKey;

    public String getStreetLine() {
        return streetLine;
    }

    public void setStreetLine(String streetLine) {
        this.streetLine = streetLine;
    }

    public String getCityLine() {
        return cityLine;
    }

    public void setCityLine(String cityLine) {
        this.cityLine = cityLine;
    }

    public String getStateLine() {
        return stateLine;
    }

    public void setStateLine(String stateLine) {
        this.stateLine = stateLine;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getUnit() {
        return unit;
    }

    public String getMagicKey() {
        return magicKey;
    }

    /**
     * Coordinates count as known unless both are 0 (the unset value).
     */
    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * True for a suggestion that has only a service id (magic key) and must be completed with
     * addressById before it has coordinates.
     */
    public boolean isAdditionalCallRequired() {
        // A blank or whitespace-only key does not count, so such a result is used as it is.
        return !hasLocation() && magicKey != null && magicKey.trim().length() > 0;
    }

    /**
     * The display text, so list adapters show the address.
     */
    @Override
    public String toString() {
        // Falls back to the street line when there is no display text; that is null only if
        // setStreetLine was given null.
        if (formattedAddress != null && formattedAddress.length() > 0) {
            return formattedAddress;
        }
        return streetLine;
    }
}
