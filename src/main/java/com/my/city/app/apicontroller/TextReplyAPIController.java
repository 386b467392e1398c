package com.my.city.app.apicontroller;

import android.content.Context;

import retrofit2.Call;

/**
 * Base of the requests whose reply text goes to the callback unparsed (the screens parse it
 * themselves). queryList() drops a request of the same kind still on its way in favour of the new
 * one and builds the call named by createCall().
 */
public abstract class TextReplyAPIController extends APIController<String> {

    protected TextReplyAPIController(Context context) {
        super(context);
    }

    /**
     * The call for the parts added so far (createRequest()).
     */
    protected abstract Call<String> createCall();

    @Override
    public void queryList() {
        // Cancelling first leaves only the newest request of this controller able to reach the
        // callback.
        cancelWebService();
        // Only builds the call and keeps it in service; nothing is sent until startWebService.
        service = createCall();
    }

    @Override
    protected void postSuccess(String response) {
        // With no callback set, the reply is dropped without error.
        if (callback != null) callback.postSuccess(response);
    }
}
