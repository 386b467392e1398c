package com.my.city.app.geocoder;

import java.util.ArrayList;

/**
 * Address lookups used by the location screens. geocode goes from coordinates to an address,
 * reverseGeocode from address text to a located result.
 */
public interface GeoCoder {

    APIRequestConfig getAPIRequestConfig();

    void setAPIRequestConfig(APIRequestConfig apiRequestConfig);

    /**
     * Coordinates to address, the reverse of how the two names are often used.
     */
    void geocode(Double latitude, Double longitude, MapRequestCallback<GeoResult> callback);

    /**
     * Suggestions may come without coordinates; check isAdditionalCallRequired and complete those
     * with addressById.
     */
    void getAddressSuggestion(String query, MapRequestCallback<ArrayList<GeoResult>> callback);

    void reverseGeocode(String query, MapRequestCallback<GeoResult> callback);

    /**
     * Completes a suggestion that has no coordinates yet (see GeoResult.isAdditionalCallRequired).
     */
    void addressById(GeoResult geoResult, MapRequestCallback<GeoResult> callback);
}
