package com.my.city.app.geocoder;

/**
 * Settings a geocoder passes along with its own requests. The platform geocoder sends no requests
 * of its own, so it only keeps the object for getAPIRequestConfig.
 */
public class APIRequestConfig {
}
