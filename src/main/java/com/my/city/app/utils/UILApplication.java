package com.my.city.app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.DeviceRegisterAPIController;
import com.my.city.app.apicontroller.RAIReportCommentAPIController;
import com.my.city.app.apicontroller.ReportAnIssueAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.PostSyncTable;
import com.my.city.app.circularlist.Global;
import com.my.city.app.beans.AppToken;
import com.my.city.app.database.DBHelper;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.parser.ResponseParser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The application object. At start it records the device id and the saved city, reads the screen
 * metrics, and sets up the image loader; WorkManager is set up on first use through
 * {@link Configuration.Provider}. It owns the shared city database helper and response parser,
 * the last known location, device registration for push, and the upload of reports and notes
 * that were saved while offline. Whenever the app comes back to the foreground (other than from a
 * camera or gallery screen it opened itself), queued uploads are retried.
 */
public class UILApplication extends Application implements Configuration.Provider {

    private static final String TAG = "UILApplication";
    /**
     * One minute: a fresh-fix request from updateLocation is dropped after this long, even if no
     * fix arrived.
     */
    private static final long LOCATION_TIMEOUT_MS = 60 * 1000;

    /** The running application; set first thing in onCreate. */
    public static UILApplication application;

    /**
     * Root of every API path (must end with "/"). Empty until get_baseurl hands the app its
     * address (restored from the stored token at start).
     */
    public static String BASE_URL = "";

    public ResponseParser responseParser;

    /** Whether the one-time location request of the business, place and report screens ran. */
    public boolean isShown_busi = false;
    public boolean isShown_place = false;
    public boolean isShown_rai = false;

    private DBHelper dbHelper;
    private Location lastLocation;
    /**
     * Set just before the app opens the camera or a gallery. The next return to the foreground
     * clears it, so only that one return skips the queue retry.
     */
    private boolean isOpenCameraGalleryApp = false;
    /**
     * Activities that are started and not yet stopped; a step from 0 to 1 means the app came to
     * the foreground.
     */
    private int startedActivities = 0;
    /**
     * Stays set for a whole queue run and is cleared only by finishSync, so overlapping calls to
     * postPendingRequest return at once.
     */
    private boolean isSyncing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the static location helpers reach the app's state through this field.
        application = this;
        responseParser = new ResponseParser();

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id is stored as "" so later string use needs no null check.
        Constants.android_DeviceId = androidId != null ? androidId : "";
        String cityId = AppPreference.getInstance(this).getCityId();
        Utils.city_UDID = cityId != null ? cityId : "";
        AppToken token = AppToken.getInstance(this);
        // Without a stored token the base URL stays empty until get_baseurl supplies one.
        BASE_URL = token != null && token.hasToken() ? token.getBaseURLForAPI() : "";

        // density is the scale from dp to pixels, e.g. 3.0 on a 480 dpi screen; dw and dh are the
        // raw pixel size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Global.density = metrics.density;
        Global.dp = metrics.density;
        Global.dw = metrics.widthPixels;
        Global.dh = metrics.heightPixels;

        // The image loader must be initialised before any screen asks it for an image.
        initImageLoader(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    /** WorkManager is created on demand with this configuration (no start-up provider is merged). */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Work runs in the main process, which is named after the package.
        return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO)
                .setDefaultProcessName(getPackageName()).build();
    }

    private static void initImageLoader(Context context) {
        // Priority NORM_PRIORITY - 2 (3) lets decoding yield to the UI thread. LIFO loads the most
        // recently requested image (the one just scrolled to) first. The disk cache is 50 * 1024 *
        // 1024 = 52,428,800 bytes, and its files are named by an MD5 of the URL.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    // ------------------------------------------------------------------ city database

    /** The city content database; reopened after it was cleared with setDbHelper(null). */
    public DBHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    public void setDbHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Payment site settings of the city's utility billing. With several sites the one with the
     * lowest id is used; null when none are stored.
     */
    public IncodeSiteSetting getIncodeUtilitySiteSetting() {
        HashMap<String, IncodeSiteSetting> settings = AppPreference.getInstance(this).getIncodeSiteSettingMap();
        if (settings == null || settings.isEmpty()) {
            return null;
        }
        // TreeMap sorts the String keys as text, so "lowest id" is lexical: "10" comes before "9".
        return new TreeMap<>(settings).firstEntry().getValue();
    }

    /** The app opened the camera or a gallery; the coming back from it is not a new visit. */
    public void setIsOpenCameraGalleryApp(boolean isOpenCameraGalleryApp) {
        this.isOpenCameraGalleryApp = isOpenCameraGalleryApp;
    }

    // ------------------------------------------------------------------ push registration

    /**
     * Registers this device (push token, city, model, location) with the server. The push token
     * comes from the push service's registration, a blocking call made off the main thread once.
     */
    public void registerDevice() {
        // The push-service registration blocks, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Constants.device_Token == null || Constants.device_Token.length() == 0) {
                        // The token is fetched only when none is held yet.
                        Constants.device_Token = GoogleCloudMessaging.getInstance(UILApplication.this).register(getPackageName());
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
                // The server registration is posted to the main thread whether or not the token
                // fetch succeeded.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendDeviceRegistration();
                    }
                });
            }
        }).start();
    }

    private void sendDeviceRegistration() {
        try {
            // The outcome is only logged; nothing here retries a failed registration.
            DeviceRegisterAPIController.getController(this).postData().startWebService(new WebControllerCallback<Boolean>() {
                @Override
                public void pre() {
                }

                @Override
                public void postSuccess(Boolean result) {
                    Print.printMessage(TAG, "device registered");
                }

                @Override
                public void postFail(APIController controller, String message) {
                    Print.printMessage(TAG, "device registration failed: " + message);
                }

                @Override
                public void onNetworkError() {
                    Print.printMessage(TAG, "device registration: no network");
                }

                @Override
                public void onTokenExp() {
                    Print.printMessage(TAG, "device registration: token expired");
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    // ------------------------------------------------------------------ location

    /** True for a fix that is not the 0,0 "unknown" point and lies within valid ranges. */
    public static boolean isValid(Location location) {
        // The 0,0 point counts as "no fix", but a point like 0,5 is valid.
        return location != null
                && !(location.getLatitude() == 0 && location.getLongitude() == 0)
                && Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLongitude()) <= 180;
    }

    private static boolean hasLocationPermission(Context context) {
        // Either fine or coarse permission is enough.
        return context != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The newest known position: the last fix this app received, or else the newest last-known
     * fix of the device's location providers. Null without location permission or any fix.
     */
    @SuppressWarnings("MissingPermission")
    public static Location getCurrentLocation(Context context) {
        // The app's own last fix is the starting point; a provider fix replaces it only when it is
        // newer.
        Location best = application != null ? application.lastLocation : null;
        if (!hasLocationPermission(context)) {
            // Without permission the providers are not asked, and only the cached fix can be
            // returned.
            return best;
        }
        try {
            LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                // getProviders(true) lists only the enabled providers.
                for (String provider : manager.getProviders(true)) {
                    Location candidate = manager.getLastKnownLocation(provider);
                    if (isValid(candidate) && (best == null || candidate.getTime() > best.getTime())) {
                        best = candidate;
                    }
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // Saves only when a provider fix replaced the cached one, so repeated calls do not rewrite
        // the preference.
        if (best != null && application != null && best != application.lastLocation) {
            keep(context, best);
        }
        return best;
    }

    /**
     * Keeps a fix for getCurrentLocation and saves it as the user's last location, which the
     * list screens read for distances and the nearest-first sort.
     */
    private static void keep(Context context, Location location) {
        // Callers make sure application is non-null before calling this.
        application.lastLocation = location;
        AppPreference.getInstance(context).setUserLastLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public double getLatitude() {
        Location location = getCurrentLocation(this);
        // With no fix this returns 0.0, the same value that isValid treats as unknown.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        Location location = getCurrentLocation(this);
        return location != null ? location.getLongitude() : 0.0;
    }

    /**
     * Asks the enabled location providers for one fresh fix (kept for getCurrentLocation; the
     * request is dropped after a minute without an answer). Needs location permission. When no
     * provider is on and askToEnable is set, an activity context shows a prompt that opens the
     * location settings.
     */
    @SuppressWarnings("MissingPermission")
    public static void updateLocation(boolean askToEnable, final Context context) {
        // Without permission this returns quietly, with no prompt.
        if (application == null || !hasLocationPermission(context)) {
            return;
        }
        try {
            final LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            ArrayList<String> providers = new ArrayList<>();
            // Only GPS and network are asked; the passive provider is not.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            }
            if (providers.isEmpty()) {
                // The dialog needs a live activity window, so a plain or finishing context gets no
                // prompt.
                if (askToEnable && context instanceof Activity && !((Activity) context).isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setMessage("Location services are turned off. Turn them on to use your current location.")
                            .setPositiveButton("Settings", (dialog, which) ->
                                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
                return;
            }
            // The same listener is registered on every provider. The first valid fix from any of
            // them stops the updates for all.
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (isValid(location)) {
                        keep(context, location);
                        manager.removeUpdates(this);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : providers) {
                // Zero time and distance deliver a fix as soon as one is available. Callbacks
                // arrive on the main thread.
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
            // After the timeout the listener is removed; this does nothing if a fix already
            // removed it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> manager.removeUpdates(listener), LOCATION_TIMEOUT_MS);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    // ------------------------------------------------------------------ offline queue

    /**
     * Uploads the reports and notes saved while offline (SyncDBHelper's PostSyncTable rows for
     * the current city), one after another. Each row is sent with its stored parts and zip file;
     * a row the server accepts is removed with its zip, and the screens are told through local
     * broadcasts: "ACTION_START_SYNC" / "ACTION_STOP_SYNC" around the run, "ACTION_RAI_&lt;sync
     * id&gt;" (extra "id": the new issue id when the reply gives one) and "ACTION_RAI" for a
     * report, "ACTION_RAI_COMMENT_&lt;issue id&gt;" (extra "data": the updated issue) and
     * "ACTION_RAI_COMMENT" for a note. A rejected row stays queued; the run stops at a network
     * error. Does nothing while a run is going on.
     *
     * @param showStatus the user asked for it: say so when there is no connection
     */
    public void postPendingRequest(Context context, boolean showStatus) {
        if (isSyncing) {
            return;
        }
        // With no connection nothing is sent and every row stays queued.
        if (!Tools.isNetworkConnectionAvailable(this)) {
            if (showStatus && context != null) {
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The rows are read once at the start; rows queued during a run wait for the next run.
        ArrayList<PostSyncTable> rows = SyncDBHelper.getInstance(this).getPendingRequest();
        if (rows == null || rows.isEmpty()) {
            return;
        }
        isSyncing = true;
        broadcast(new Intent("ACTION_START_SYNC"));
        // Rows are sent one at a time; each reply starts the next row.
        sendPendingRow(rows, 0);
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void finishSync() {
        isSyncing = false;
        broadcast(new Intent("ACTION_STOP_SYNC"));
    }

    private void sendPendingRow(final ArrayList<PostSyncTable> rows, final int index) {
        if (index >= rows.size()) {
            finishSync();
            return;
        }
        final PostSyncTable row = rows.get(index);
        final boolean isReport = "report_an_issue".equalsIgnoreCase(row.getApiName());
        final boolean isComment = "add_comments_citizen".equalsIgnoreCase(row.getApiName());
        // Rows of any other API name are passed over and left in the table.
        if (!isReport && !isComment) {
            sendPendingRow(rows, index + 1);
            return;
        }
        try {
            APIController<String> controller = isReport ? new ReportAnIssueAPIController(this) : new RAIReportCommentAPIController(this);
            // key_values holds a JSON array of {"key","value"} objects. A missing field becomes
            // "", and a null column sends no parts.
            JSONArray parts = new JSONArray(row.getKeyValues() != null ? row.getKeyValues() : "[]");
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.getJSONObject(i);
                controller.addPart(part.optString("key"), part.optString("value"));
            }
            // An empty or null zip path sends no file.
            final File zipFile = row.getZipPath() != null && row.getZipPath().length() > 0 ? new File(row.getZipPath()) : null;
            controller.postZipFile(zipFile, row.getZipKey());
            controller.postData().startWebService(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                }

                @Override
                public void postSuccess(String response) {
                    try {
                        // Only an accepted row is recorded as sent and has its zip deleted.
                        if (isReport ? onReportSent(row, response) : onCommentSent(row, response)) {
                            SyncDBHelper.getInstance(UILApplication.this).updateRecord(row);
                            if (zipFile != null && zipFile.exists()) {
                                zipFile.delete();
                            }
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    // The run moves on even when handling the reply throws.
                    sendPendingRow(rows, index + 1);
                }

                @Override
                public void postFail(APIController controller, String message) {
                    Print.printMessage(TAG, "pending " + row.getApiName() + " " + row.getId() + " not accepted: " + message);
                    // A rejected row stays queued and the run continues with the next one.
                    sendPendingRow(rows, index + 1);
                }

                @Override
                public void onNetworkError() {
                    // A network error or an expired token ends the run. This row and the rest are
                    // retried on the next run.
                    finishSync();
                }

                @Override
                public void onTokenExp() {
                    finishSync();
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
            // A row that cannot be built, for example because of bad stored JSON, is passed over
            // and left queued.
            sendPendingRow(rows, index + 1);
        }
    }

    /** A report is accepted when response_status.response_code is 1. */
    private boolean onReportSent(PostSyncTable row, String response) throws Exception {
        JSONObject json = new JSONObject(response);
        JSONObject status = json.optJSONObject("response_status");
        // A missing response_status or a code other than 1 leaves the row queued.
        if (status == null || status.optInt("response_code", 0) != 1) {
            return false;
        }
        // The issue id comes from response_status, or else response_data.id; it may be "".
        String issueId = status.optString("issue_id", "");
        JSONObject data = json.optJSONObject("response_data");
        if (issueId.length() == 0 && data != null) {
            issueId = data.optString("id", "");
        }
        // Keyed by the sync row id, so the screen waiting on that row can pick up the new issue
        // id.
        Intent reportIntent = new Intent("ACTION_RAI_" + row.getId());
        reportIntent.putExtra("id", issueId);
        broadcast(reportIntent);
        broadcast(new Intent("ACTION_RAI"));
        return true;
    }

    /** A note is accepted when response_message contains "success"; the reply holds the issue. */
    private boolean onCommentSent(PostSyncTable row, String response) throws Exception {
        if (!ResponseParser.parseRegister_device(this, response, false)) {
            return false;
        }
        // Keyed by the issue id, so that issue's screen can refresh.
        Intent commentIntent = new Intent("ACTION_RAI_COMMENT_" + row.getIssueId());
        JSONArray data = new JSONObject(response).optJSONArray("response_data");
        // "data" is added only when response_data's first item is an object; listeners must handle
        // it being absent.
        if (data != null && data.length() > 0 && data.optJSONObject(0) != null) {
            IssueBean issue = ResponseParser.parseIssues_Object(data.getJSONObject(0));
            commentIntent.putExtra("data", issue);
        }
        broadcast(commentIntent);
        broadcast(new Intent("ACTION_RAI_COMMENT"));
        return true;
    }

    // ------------------------------------------------------------------ foreground tracking

    /** Retries the offline queue when the app returns to the foreground. */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            // The first started activity after none means a return to the foreground. A return
            // from the camera or gallery only clears the flag.
            if (startedActivities == 1) {
                if (isOpenCameraGalleryApp) {
                    isOpenCameraGalleryApp = false;
                } else {
                    postPendingRequest(activity, false);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The count never goes below zero.
            if (startedActivities > 0) {
                startedActivities--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
