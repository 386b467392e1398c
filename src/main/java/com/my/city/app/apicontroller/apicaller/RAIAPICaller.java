/*
 * Declares the report-an-issue requests for Retrofit, built once per WebServiceController instance
 * by createRAIAPICaller. Each posts its part map as multipart to the full URL passed in url, so
 * the interface holds no paths. JsonObject replies go through Gson, and String replies go through
 * the String converter registered ahead of it.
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
 * Report-an-issue calls. The ones typed String give the reply text unparsed to screens that parse
 * it themselves.
 */
public interface RAIAPICaller {

    @Multipart
    @POST
    Call<JsonObject> getRAIReportList(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> deleteRAIReport(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> searchNearestIssue(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> fetchRAIReportDetail(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    /**
     * Called by ReportAnIssueAPIController with the parts its caller added.
     */
    @Multipart
    @POST
    Call<String> reportAnIssue(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    /**
     * Called by RAIReportCommentAPIController.
     */
    @Multipart
    @POST
    Call<String> addRAIReportComment(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    /**
     * Called by ReadHistoryTimelineAPIController.
     */
    @Multipart
    @POST
    Call<String> readHistoryTimeline(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    /**
     * Called by SubmitRAIRatingAPIController.
     */
    @Multipart
    @POST
    Call<String> submitRAIRating(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<String> getReportedIssueList(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<String> getReportedIssueMap(@Url String url, @PartMap HashMap<String, RequestBody> parts);
}
