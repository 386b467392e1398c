package com.my.city.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetMainAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.utils.UILApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Background job started by the splash screen: calls get_main through GetMainAPIController and
 * hands the reply to ResponseParser.parseNewBaseAPI, which downloads or updates the city database. The parser's result ("Success"/"Error") is the output "status"; an
 * HTTP or network error fails the job.
 */
public class GetMainWorker extends Worker {

    private static final String KEY_STATUS = "status";

    public GetMainWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        // Counted down once by whichever callback comes first. Only postSuccess fills reply[0], so
        // a failed call, a network error or an expired token all end with reply[0] still null, and
        // the job fails.
        final CountDownLatch replied = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand the reply back to this thread.
        final String[] reply = new String[1];
        try {
            GetMainAPIController controller = GetMainAPIController.getController(context);
            controller.setWebControllerCallback(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                }

                @Override
                public void postSuccess(String json) {
                    reply[0] = json;
                    replied.countDown();
                }

                @Override
                public void postFail(APIController controller, String message) {
                    replied.countDown();
                }

                @Override
                public void onNetworkError() {
                    replied.countDown();
                }

                @Override
                public void onTokenExp() {
                    replied.countDown();
                }
            });
            controller.postData();
            controller.startWebService();
            // The controller answers on the main thread; the job waits for it on its own thread.
            if (!replied.await(5, TimeUnit.MINUTES) || reply[0] == null) {
                // No reply within five minutes, or any reply other than success, fails the job.
                // MainActivity then shows its Retry screen.
                return Result.failure();
            }
            // Parsing runs here on the worker thread, once the wait is over. The parser is also
            // given a Handler on the main looper.
            String status = UILApplication.application.responseParser.parseNewBaseAPI(context,
                    reply[0], true, new Handler(Looper.getMainLooper()));
            // A null parser result is stored as "". MainActivity treats "", null and "error" alike
            // and offers Retry.
            Data output = new Data.Builder().putString(KEY_STATUS, status == null ? "" : status).build();
            return Result.success(output);
        } catch (Exception e) {
            // Any exception fails the job, including an interruption while waiting on the latch.
            Print.log(e);
            return Result.failure();
        }
    }
}
