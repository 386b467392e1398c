/*
 * Declares recycling material requests for Retrofit, built once per instance by
 * WebServiceController.createMaterialAPICaller. Each posts its part map as multipart to the full
 * URL passed in, and Gson parses the reply into a JsonObject.
 */
package com.my.city.app.apicontroller.apicaller;

import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * Recycling material calls.
 */
public interface MaterialAPICaller {

    @Multipart
    @POST
    Call<JsonObject> getMaterialList(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> getMaterialDetail(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> submitSuggestedMaterial(@Url String url, @PartMap HashMap<String, RequestBody> parts);
}
