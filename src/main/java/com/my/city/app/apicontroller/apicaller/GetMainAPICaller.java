package com.my.city.app.apicontroller.apicaller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * General calls on the city server: every request is a multipart POST of the given parts to a full
 * URL built by APIConstant. The database download is the one plain GET.
 */
public interface GetMainAPICaller {

    @Multipart
    @POST
    Call<JsonObject> getMain(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> callURL(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonArray> callURLForJSONArray(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    /**
     * The body is handed back as raw text, for callers that parse the reply themselves.
     */
    @Multipart
    @POST
    Call<String> callURLForString(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    /**
     * Streamed, so the zipped database is not held in memory; the caller runs it synchronously.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
