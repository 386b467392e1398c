package com.my.city.app.utils;

/**
 * A one-method result callback: the work hands back its value (possibly null) through reply.
 *
 * @param <T> type of the value handed back
 */
public interface Callback<T> {

    /**
     * Constants.isOnline calls this on the main thread; other callers choose their own thread.
     */
    void reply(T data);
}
