package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.city.app.Print;
import com.my.city.app.utils.UILApplication;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of every server request. A subclass builds {@link #service} in queryList(), usually from the
 * parts collected with addPart(); startWebService() sends it and the reply comes back through
 * postSuccess() (HTTP 2xx with a body), onTokenExp() (HTTP 401), onNetworkError() or postFail().
 * Retrofit delivers replies on the main thread.
 */
public abstract class APIController<T> implements Callback<T> {

    /**
     * How many times a request that timed out is sent again on its own before the failure is
     * reported; the count is kept until resetCallAttempt() or the next delivered reply.
     */
    private static final int MAX_CALL_ATTEMPT = 1;

    protected Context context;
    /**
     * A Retrofit Call can be enqueued only once, so every resend goes out on a clone of it;
     * replies that arrive for any other Call object are ignored.
     */
    protected Call<T> service;
    protected WebControllerCallback callback;
    protected Handler handler;

    /**
     * The parts sent with the request: addPart() and postZipFile() fill it, createRequest()
     * returns it and resetRequestObject() empties it.
     */
    private final HashMap<String, RequestBody> requestObject = new HashMap<>();

    private int responseCode;
    private int callAttempt;
    /**
     * True from enqueue until a reply, a failure or cancelWebService, and also while the base
     * address is being fetched.
     */
    private boolean running;

    public APIController(Context context) {
        this.context = context;
        // Bound to the main looper, so postCallbackSuccess and postCallbackFail reach the callback
        // on the main thread whatever thread calls them.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds {@link #service} for the current request without sending it.
     */
    public abstract void queryList();

    /**
     * Handles a successful reply body; runs on the main thread.
     */
    protected abstract void postSuccess(T response);

    /**
     * The persistent request map (the same object on every call until resetRequestObject()).
     */
    public HashMap<String, RequestBody> createRequest() {
        return requestObject;
    }

    public void resetRequestObject() {
        requestObject.clear();
    }

    /**
     * Adds a text part; a null value is sent as an empty string.
     */
    public void addPart(String name, String value) {
        requestObject.put(name, RequestBody.create(MediaType.parse("multipart/form-data"), value == null ? "" : value));
    }

    /**
     * Adds a zip archive as a file part named partName ("file_zip" when null). A null or missing
     * file adds nothing, so the request goes out with its text parts only.
     */
    public void postZipFile(File zipFile, String partName) {
        if (zipFile == null || !zipFile.exists()) {
            return;
        }
        String name = (partName == null || partName.trim().length() == 0) ? "file_zip" : partName;
        // Retrofit writes the key into Content-Disposition as name="<key>", so the filename
        // attribute rides along in the key.
        requestObject.put(name + "\"; filename=\"" + zipFile.getName(),
                RequestBody.create(MediaType.parse("application/zip"), zipFile));
    }

    /**
     * Builds the request from the parts added so far.
     */
    public APIController<T> postData() {
        queryList();
        return this;
    }

    public APIController<T> setWebControllerCallback(WebControllerCallback callback) {
        this.callback = callback;
        return this;
    }

    public APIController<T> startWebService(WebControllerCallback callback) {
        setWebControllerCallback(callback);
        return startWebService();
    }

    /**
     * Calls pre() and sends the request built by queryList() (building it first when postData was
     * not called). A request still on its way is not sent twice; a finished one is sent again.
     */
    public APIController<T> startWebService() {
        try {
            if (service == null) {
                queryList();
            }
            // queryList may leave service null; the failure is then posted without pre() having
            // been called.
            if (service == null) {
                postCallbackFail("Something went wrong.");
                return this;
            }
            // pre() runs before the duplicate check, so starting again while a request is in
            // flight calls pre() again without resending.
            if (callback != null) {
                callback.pre();
            }
            if (running && service.isExecuted() && !service.isCanceled()) {
                return this;
            }
            // The base-address controller is left out so that it never waits on a base-address
            // fetch itself.
            if (!(this instanceof GetBaseUrlAPIController)
                    && (UILApplication.BASE_URL == null || UILApplication.BASE_URL.length() == 0)) {
                // No address for the city's server yet: get it first, then send this request.
                fetchBaseUrlThenSend();
                return this;
            }
            // Retrofit throws on a second enqueue of the same Call, so a sent or cancelled one is
            // cloned first.
            if (service.isExecuted() || service.isCanceled()) {
                service = service.clone();
            }
            // getResponseCode reads 0 until this request's reply arrives.
            responseCode = 0;
            running = true;
            service.enqueue(this);
        } catch (Exception e) {
            Print.log(e);
            running = false;
            postCallbackFail("Something went wrong.");
        }
        return this;
    }

    private void fetchBaseUrlThenSend() {
        // Set before the fetch, so isWebServiceRunning reports true, and cancelWebService, which
        // clears it, stops the send in onSuccess.
        running = true;
        GetBaseUrlAPIController.TokenCallback tokenCallback = new GetBaseUrlAPIController.TokenCallback() {
            @Override
            public void onSuccess() {
                if (!running) {
                    return;
                }
                responseCode = 0;
                service = service.clone();
                service.enqueue(APIController.this);
            }

            @Override
            public void onFail() {
                running = false;
                postCallbackFail("Something went wrong.");
            }

            @Override
            public void onNetworkError() {
                running = false;
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        };
        GetBaseUrlAPIController tokenController = GetBaseUrlAPIController.getController(context);
        // Joins a fetch already in flight instead of starting a second one.
        if (tokenController.isWebServiceRunning()) {
            tokenController.registerCallback(tokenCallback);
        } else {
            tokenController.postData();
            tokenController.startWebService(tokenCallback);
        }
    }

    public boolean isWebServiceRunning() {
        return running && service != null && !service.isCanceled();
    }

    /**
     * Cancels the current request; a cancelled request reports nothing to the callback.
     */
    public void cancelWebService() {
        if (service != null && !service.isCanceled()) {
            service.cancel();
        }
        running = false;
    }

    /**
     * HTTP status of the last reply, 0 while none has come.
     */
    public int getResponseCode() {
        return responseCode;
    }

    public void resetCallAttempt() {
        callAttempt = 0;
    }

    public Context getContext() {
        return context;
    }

    protected void postCallbackSuccess(final Object result) {
        // The callback is read when the runnable runs, so a callback set in between receives the
        // result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.postSuccess(result);
                }
            }
        });
    }

    protected void postCallbackFail(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.postFail(APIController.this, message);
                }
            }
        });
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A reply to a request that a newer one replaced is dropped.
        if (call != service) {
            return;
        }
        running = false;
        responseCode = response.code();
        callAttempt = 0;
        if (responseCode == 401) {
            // The next request reads the stored token again, in case it was renewed meanwhile.
            WebServiceController.jwtPayload = "";
            if (callback != null) {
                callback.onTokenExp();
            }
            return;
        }
        T body = response.body();
        // Any other non-2xx status, or a 2xx reply without a body, is reported as a failure.
        if (!response.isSuccessful() || body == null) {
            postCallbackFail("Something went wrong.");
            return;
        }
        try {
            // A subclass that throws while handling the body ends in postFail instead of an
            // uncaught exception.
            postSuccess(body);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (call != service) {
            return;
        }
        running = false;
        // Cancelled calls end here without a report; running is already cleared.
        if (call.isCanceled()) {
            return;
        }
        // Only timeouts are resent. With MAX_CALL_ATTEMPT at 1, a request goes out at most twice
        // before the timeout is reported.
        if (t instanceof SocketTimeoutException && callAttempt < MAX_CALL_ATTEMPT) {
            callAttempt++;
            service = call.clone();
            running = true;
            service.enqueue(this);
            return;
        }
        // Without a callback the failure is dropped.
        if (callback == null) {
            return;
        }
        // An unresolvable host or a refused connection counts as offline; every other error is a
        // generic failure.
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            callback.onNetworkError();
        } else {
            callback.postFail(this, "Something went wrong.");
        }
    }
}
