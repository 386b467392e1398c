/*
 * Fetches the detail of a reported issue by id and passes the first parsed IssueBean to the
 * registered callback, caching the issue's raw JSON when offline storing is enabled. getController
 * returns a single shared instance with the context rebound and the request reset; postData sends
 * the request, and queryList keeps the id so the no-argument queryList can repeat it. The request
 * goes to the reported-issue detail URL, but through the same RAI caller method and with the same
 * multipart fields as the RAI detail request. Results are delivered by posting Runnables to
 * handler, from postSuccess or from onFailure.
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

public class FetchReportedIssueDetailAPIController extends APIController<JsonObject> {

    /**
     * Shared by all callers of getController, so only one issue id and one tracked call exist at a
     * time.
     */
    private static FetchReportedIssueDetailAPIController controller;
    /**
     * Last requested issue id; queryList() resends with it, and it is null until postData has been
     * called.
     */
    private String issue_id;

    public FetchReportedIssueDetailAPIController(Context context) {
        super(context);
    }

    @Override
    public void queryList() {
        queryList(issue_id);
    }

    /**
     * Builds the instance on first use. Each later call swaps in the caller's context and resets
     * the request object before returning it.
     */
    public static FetchReportedIssueDetailAPIController getController(Context context) {
        if (controller == null)
            controller = new FetchReportedIssueDetailAPIController(context);
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public FetchReportedIssueDetailAPIController postData(String issue_id) {
        controller.queryList(issue_id);
        return this;
    }

    private void queryList(String issue_id) {
        this.issue_id = issue_id;
        // The earlier call is cancelled through cancelWebService before service is replaced with
        // the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createRAIAPICaller().fetchRAIReportDetail(APIConstant.getReportedIssueDetailAPI(), createRequest(issue_id));
    }


    /**
     * Converts the Gson reply to org.json by serialising it to a string, then parses
     * response_data.issues and uses only the first issue. If that issue has report details, the
     * callback gets it and the raw issue is cached; if the issue list is empty, the callback gets
     * the permission-denied text. If response_data is absent or empty, or the issue lacks report
     * details, no callback is posted. A failed isOKEY check or any exception goes to
     * sendPostFailCallback, and the generic text is the last resort.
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
                            // Queues the success before caching. The cached string is issues[0]
                            // from the raw response, matching issueList.get(0), keyed by
                            // getReport_id.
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
     * Does nothing unless AppPreference reports offline storing as enabled. run() executes on the
     * current thread, so the database write completes before this method returns. A report
     * timestamp that Long.parseLong cannot read throws into the catch here, which only logs it.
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
                callback.postFail(FetchReportedIssueDetailAPIController.this, message);
            }
        });
    }

    /**
     * Sends response_message from the reply as the failure text when the key exists, and the
     * generic text otherwise or on an exception. The message itself is read when handler runs the
     * Runnable.
     */
    private void sendPostFailCallback(final JsonObject jsonObject) {
        try {
            if (jsonObject.has("response_message"))
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchReportedIssueDetailAPIController.this, jsonObject.get("response_message").getAsString());
                    }
                });
            else
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.postFail(FetchReportedIssueDetailAPIController.this, "Something went wrong.");
                    }
                });
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.postFail(FetchReportedIssueDetailAPIController.this, "Something went wrong.");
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
     * A host that could not be resolved (UnknownHostException) triggers onNetworkError; any other
     * throwable gets the generic failure text.
     */
    @Override
    public void onFailure(Call<JsonObject> call, final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (t instanceof UnknownHostException) {
                    callback.onNetworkError();
                } else {
                    callback.postFail(FetchReportedIssueDetailAPIController.this, "Something went wrong.");
                }
            }
        });
    }

    /**
     * Sends each value as a separate multipart/form-data part, with the device id under both
     * device_id and deviceuid. The empty-string prefix turns the id into text, so a null id is
     * sent as "null". For a logged-in user, sessionkey is the web login session if present, else
     * the stored session id; otherwise it is omitted.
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
