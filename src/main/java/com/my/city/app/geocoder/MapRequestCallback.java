package com.my.city.app.geocoder;

/**
 * Result of one geocoder lookup, delivered on the main thread.
 */
public interface MapRequestCallback<T> {

    /**
     * The successful result; for getAddressSuggestion it is a list.
     */
    void onResult(T result);

    /**
     * The lookup failed; a null message means no specific reason (callers show their own text).
     */
    void onError(String errorMsg);
}
