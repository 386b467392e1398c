package com.my.city.app.apicontroller;

/**
 * Receives the outcome of one APIController request, on the main thread.
 */
public interface WebControllerCallback<T> {

    /**
     * Called just before the request is sent.
     */
    void pre();

    /**
     * For text-reply controllers this is the raw body, which the screen must check itself.
     */
    void postSuccess(T result);

    /**
     * The controller is passed back so one callback serving several requests can tell them apart.
     */
    void postFail(APIController controller, String message);

    /**
     * The server could not be reached (unknown host or refused connection).
     */
    void onNetworkError();

    /**
     * The server answered HTTP 401: the app token or session is no longer accepted.
     */
    void onTokenExp();
}
