/*
 * Requests the detail of one issue from the server, parses the first issue in the reply and hands
 * it to the registered callback, and caches that issue's raw JSON when offline storing is enabled.
 * Callers get the shared instance from getController, which rebinds the context and resets the
 * request, then call postData with an issue id. queryList stores that id so the no-argument
 * queryList can resend the same request. Replies arrive through postSuccess or onFailure, and each
 * callback invocation is posted to handler as a Runnable rather than called directly.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class FetchRAIReportDetailAPIController extends APIController<JsonObject> {

    /**
     * One static instance is handed out by getController, so every caller shares a single issue_id
     * and a single tracked service.
     */
    private static FetchRAIReportDetailAPIController controller;
    /**
     * Issue id of the latest request, kept so that queryList() can resend it.
     */
    private String issue_id;

    public FetchRAIReportDetailAPIController(Context context) {
        super(context);
    }

    /**
     * Resends the request for the last id given to postData; before any postData call, issue_id is
     * still null.
     */
    @Override
    public void queryList() {
        queryList(issue_id);
    }

    /**
     * Creates the shared controller lazily. On every call it replaces the context with the
     * caller's and resets the request object, so a reused instance works from the current context.
     */
    public static FetchRAIReportDetailAPIController getController(Context context) {
        if (controller == null)
            controller = new FetchRAIReportDetailAPIController(context);
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public FetchRAIReportDetailAPIController postData(String issue_id) {
        controller.queryList(issue_id);
        return this;
    }

    private void queryList(String issue_id) {
        this.issue_id = issue_id;
        // cancelWebService runs before service is overwritten, while the earlier call is still
        // reachable through that field.
        cancelWebService();
        service = WebServiceController.getInstance(context).createRAIAPICaller().fetchRAIReportDetail(APIConstant.getGetIssueDetailAPIUrl(), createRequest(issue_id));
    }


    /**
     * Checks the reply with WebServiceController.isOKEY, then re-serialises the Gson object into
     * an org.json JSONObject so ResponseParser can read response_data.issues. A non-empty list
     * whose first entry has report details gives postSuccess with that IssueBean, and an empty
     * list gives the permission-denied text. A missing or empty response_data, or a first issue
     * without report details, posts nothing. Any exception falls back to sendPostFailCallback, and
     * to the generic text if that throws as well.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void postSuccess(final JsonObject jsonObject) {
        try {
            if (WebServiceController.isOKEY(jsonObject)) {

                JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
                JSONObject response_data = jsonObject1.optJSONObject("response_data");

                if (response_data != null && response_data.length() > 0) {
                    ArrayList<IssueBean> issueList = ResponseParser.parseIssues_array(response_data.optJSONArray("issues"));

                    if (issueList.size() > 0) {

                        IssueBean issueBean = issueList.get(0);

                        if (issueBean != null && issueBean.getReport_details() != null) {
                            // Success is queued first; the cache call below stores the first
                            // element of the raw issues array, the same object parsed into
                            // issueBean, under its report id.
                            callSuccess(issueBean);

                            //caching issue detail response data
                            cacheIssueDetailAPIResponse(response_data.optJSONArray("issues").optJSONObject(0).toString(), issueBean.getReport_id(), issueBean, true);
                        }
                    } else {
                        sendPostFailMessage("You have been denied permission to access this issue.");
                    }
                }
            } else {
                sendPostFailCallback(jsonObject);
            }
        } catch (Exception e) {

            try {
                sendPostFailCallback(jsonObject);
            } catch (Exception e1) {
                Print.log(e1);
                sendPostFailMessage("Something went wrong.");
            }
        }
    }

    /**
     * Writes through SyncDBHelper only when offline storing is enabled in AppPreference. Calling
     * run() rather than start() executes the Runnable synchronously on the current thread. A
     * non-numeric report timestamp therefore makes Long.parseLong throw into the catch below: the
     * cache write is skipped and the callback that is already posted is not affected.
     */
    private void cacheIssueDetailAPIResponse(final String result, final String issueID, final IssueBean issueBean, final boolean saveOnlyWhenExist) {
        try {
            final boolean enable = AppPreference.getInstance(context).isOfflineStoringEnable();

            if (enable) {
                Thread threadClass = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SyncDBHelper.cacheIssueDetailAPIResponse(context, result, issueID, Long.parseLong(issueBean.getReport_timeStamp()), saveOnlyWhenExist);
                    }
                });
                threadClass.run();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void callSuccess(final IssueBean issueBean) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.postSuccess(issueBean);
            }
        });
    }

    public void sendPostFailMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.postFail(FetchRAIReportDetailAPIController.this, message);
            }
        });
    }

    /**
     * Uses the server's response_message as the failure text when present; otherwise, or if the
     * check throws, it sends the generic text. The message is read inside the posted Runnable, at
     * the time handler runs it.
     */
    private void sendPostFailCallback(final JsonObject jsonObject) {
        try {
            if (jsonObject.has("response_message"))
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchRAIReportDetailAPIController.this, jsonObject.get("response_message").getAsString());
                    }
                });
            else
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchRAIReportDetailAPIController.this, "Something went wrong.");
                    }
                });
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.postFail(FetchRAIReportDetailAPIController.this, "Something went wrong.");
                }
            });
        }
    }

    private boolean isOKEY(JsonObject jsonObject) {
        try {
            if (jsonObject.has("my_issues") && jsonObject.getAsJsonArray("my_issues") != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Print.log(e);
            return false;
        }

    }


    /**
     * An UnknownHostException, meaning the host name could not be resolved, is reported as a
     * network error; any other throwable gets the generic failure text.
     */
    @Override
    public void onFailure(Call<JsonObject> call, final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (t instanceof UnknownHostException) {
                    callback.onNetworkError();
                } else {
                    callback.postFail(FetchRAIReportDetailAPIController.this, "Something went wrong.");
                }
            }
        });
    }


    /**
     * Each field is its own multipart/form-data part. The device id goes under both device_id and
     * deviceuid, and is concatenated with an empty string so it is sent as text (a null id becomes
     * "null"). sessionkey is added only for a logged-in user, with the web login session taking
     * priority over the stored session id; with neither, no key is sent.
     */
    private HashMap<String, RequestBody> createRequest(String issue_id) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
        map.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
        map.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), "" + Constants.android_DeviceId));
        map.put("deviceuid", RequestBody.create(MediaType.parse("multipart/form-data"), "" + Constants.android_DeviceId));
        map.put("issue_id", RequestBody.create(MediaType.parse("multipart/form-data"), issue_id));

        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin())
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));


        return map;
    }
}
