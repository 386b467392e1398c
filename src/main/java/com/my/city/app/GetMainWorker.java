package com.my.city.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.GetMainAPIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.UILApplication;

import retrofit2.Response;

/**
 * Background job started by the splash screen: calls get_main with the same parts as
 * GetMainAPIController and hands the reply to ResponseParser.parseNewBaseAPI, which downloads or
 * updates the city database. The parser's result ("Success"/"Error") is the output "status"; an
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
        Context context = getApplicationContext();
        try {
            // A worker runs on its own thread, so the call is made synchronously.
            Response<JsonObject> response = WebServiceController.getInstance(context)
                    .createGetMainAPICaller()
                    .getMain(APIConstant.getDatabaseCacheUrl(), GetMainAPIController.createRequestObject(context))
                    .execute();
            if (!response.isSuccessful() || response.body() == null) {
                Print.printMessage("GetMainWorker", "get_main failed with HTTP " + response.code());
                return Result.failure();
            }
            String status = UILApplication.application.responseParser.parseNewBaseAPI(context,
                    response.body().toString(), true, new Handler(Looper.getMainLooper()));
            Data output = new Data.Builder().putString(KEY_STATUS, status == null ? "" : status).build();
            return Result.success(output);
        } catch (Exception e) {
            Print.log(e);
            return Result.failure();
        }
    }
}
