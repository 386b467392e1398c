/*
 * Gives callers one shared geocoding entry point that forwards every GeoCoder call to a
 * DefaultGeoCoder built for a chosen service type. getInstance keeps a single static instance and
 * rebuilds it only when the requested type differs from the cached one. On every call it also
 * pushes the given request config onto that instance. The class also offers a static connectivity
 * check.
 */
package com.my.city.app.geocoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class MapRequest implements GeoCoder {

    public static final String MAP_QUEST_SERVICE = "1";
    public static final String MAP_ESRI_SERVICE = "2";
    public static final String MAP_DEFAULT_SERVICE = "0";

    private Context context;
    private MapRequestCallback callback;
    private GeoServiceType mapType;

    private GeoCoder geoCoder;

    /**
     * Process-wide cached instance, replaced only when getInstance is asked for a different map
     * type, so a later call with another Context but the same type keeps the first Context.
     */
    private static MapRequest mapRequest;

    public MapRequest(Context context, GeoServiceType mapType, APIRequestConfig latestApiVersionExist) {
        this.mapType = mapType;
        this.context = context;

        // The delegate is created here, before any other call, because every GeoCoder method and
        // setAPIRequestConfig dereference it.
        geoCoder = initGeoCoder(latestApiVersionExist);
    }

    public static MapRequest getInstance(Context context, GeoServiceType mapType, APIRequestConfig latestApiVersionExist) {
        if (mapRequest == null || mapRequest.mapType != mapType) {
            mapRequest = new MapRequest(context, mapType, latestApiVersionExist);
        }
        // Runs for both new and reused instances, so a reused instance carries the config from the
        // latest call; for a new instance the constructor has already applied the same config.
        mapRequest.setAPIRequestConfig(latestApiVersionExist);
        return mapRequest;
    }

    public static void log(Exception e) {
    }

    public static void printMessage(String Tag, String message) {
    }

    public static boolean isOnline(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = connectivityManager.getActiveNetworkInfo();
            // True only if a Context is given, an active network exists, and it reports
            // connected-or-connecting, available and connected; a null Context or no active
            // network gives false.
            if (net != null && net.isConnectedOrConnecting() && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public APIRequestConfig getAPIRequestConfig() {
        return geoCoder.getAPIRequestConfig();
    }

    @Override
    public void setAPIRequestConfig(APIRequestConfig apiRequestConfig) {
        geoCoder.setAPIRequestConfig(apiRequestConfig);
    }

    /**
     * Init Map Service
     */
    private GeoCoder initGeoCoder(APIRequestConfig apiRequestConfig) {
        return new DefaultGeoCoder(context, mapType, apiRequestConfig);
    }


    @Override
    public void geocode(Double currentLatitude, Double currentLongitude, MapRequestCallback callback) {
        geoCoder.geocode(currentLatitude, currentLongitude, callback);
    }

    @Override
    public void getAddressSuggestion(String query, MapRequestCallback<ArrayList<GeoResult>> callback) {
        geoCoder.getAddressSuggestion(query, callback);
    }

    @Override
    public void reverseGeocode(String query, MapRequestCallback<GeoResult> callback) {
        geoCoder.reverseGeocode(query, callback);
    }

    @Override
    public void addressById(GeoResult geoResult, MapRequestCallback<GeoResult> callback) {
        geoCoder.addressById(geoResult, callback);
    }

    public static final String KEY_API_SESSION_KEY = "session_key";
    public static final String KEY_API_SESSION_ID = "sessionkey";
    public static final String MAP_TYPE_DEFAULT = "100";
    public static final String MAP_TYPE_EXTERNAL = "101";
    public static final String KEY_API_VERSION = "api_version";
    public static final String MAP_TYPE_WASTE = "MAP_TYPE_WASTE";

}
