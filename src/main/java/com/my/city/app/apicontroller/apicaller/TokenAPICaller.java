package com.my.city.app.apicontroller.apicaller;

import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * App token lookup. The URL is absolute on APIConstant.DOMAIN, so it works before any base URL is
 * known.
 */
public interface TokenAPICaller {

    /**
     * The interceptor sends this to serverDomain() and returns before adding the Authorization
     * header, since no token exists yet.
     */
    @Multipart
    @POST(APIConstant.GET_BASE_URL)
    Call<JsonObject> getBaseUrl(@PartMap HashMap<String, RequestBody> parts);
}
