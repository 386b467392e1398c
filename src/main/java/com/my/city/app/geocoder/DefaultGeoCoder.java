/*
 * Turns coordinates into an address and place names into an address or a suggestion list, and
 * fills in a chosen result's location, all through android.location.Geocoder. Each public lookup
 * checks its input on the calling thread and queues the blocking work on one shared background
 * thread. There each Address becomes a GeoResult through toGeoResult, and the outcome goes to
 * deliverResult or deliverError, which post it to the main thread. Because of that post, even
 * input rejected at once reaches the callback later, never during the call. The request config is
 * only stored and returned.
 */
package com.my.city.app.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.my.city.app.Print;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Address lookups through the platform's android.location.Geocoder, whatever service type the
 * city names. Lookups block, so they run one at a time on a background thread; results come back
 * on the main thread. "Nothing found" is reported as onError(null).
 */
public class DefaultGeoCoder implements GeoCoder {

    /**
     * Caps the getAddressSuggestion list; the single lookups ask for one address.
     */
    private static final int MAX_SUGGESTIONS = 5;

    /**
     * Static, so every instance shares one queue: lookups run strictly in order, and one that
     * waits on a slow service delays all later ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private APIRequestConfig apiRequestConfig;

    /**
     * The service type is accepted for MapRequest's sake; the platform geocoder serves every type.
     */
    public DefaultGeoCoder(Context context, GeoServiceType serviceType, APIRequestConfig apiRequestConfig) {
        // The application context is kept when there is one, so queued lookups hold no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiRequestConfig = apiRequestConfig;
    }

    @Override
    public APIRequestConfig getAPIRequestConfig() {
        return apiRequestConfig;
    }

    @Override
    public void setAPIRequestConfig(APIRequestConfig apiRequestConfig) {
        this.apiRequestConfig = apiRequestConfig;
    }

    @Override
    public void geocode(final Double latitude, final Double longitude, final MapRequestCallback<GeoResult> callback) {
        // Missing coordinates are reported as an error, posted like any other outcome.
        if (latitude == null || longitude == null) {
            deliverError(callback, null);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // At most one address is asked for.
                    List<Address> addresses = newGeocoder().getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        GeoResult result = toGeoResult(addresses.get(0));
                        // The point asked about is kept, not the one the address snaps to.
                        result.setLatitude(latitude);
                        result.setLongitude(longitude);
                        deliverResult(callback, result);
                    } else {
                        deliverError(callback, null);
                    }
                } catch (Exception e) {
                    Print.log(e);
                    deliverError(callback, null);
                }
            }
        });
    }

    @Override
    public void getAddressSuggestion(final String query, final MapRequestCallback<ArrayList<GeoResult>> callback) {
        // An empty query yields an empty list, not an error, unlike reverseGeocode.
        if (query == null || query.trim().length() == 0) {
            deliverResult(callback, new ArrayList<GeoResult>());
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = fromLocationName(query.trim(), MAX_SUGGESTIONS);
                    ArrayList<GeoResult> results = new ArrayList<>();
                    // Null, which fromLocationName returns from API 33 on when the service errs or
                    // times out, also gives an empty list.
                    if (addresses != null) {
                        for (Address address : addresses) {
                            results.add(toGeoResult(address));
                        }
                    }
                    deliverResult(callback, results);
                } catch (Exception e) {
                    Print.log(e);
                    deliverError(callback, null);
                }
            }
        });
    }

    @Override
    public void reverseGeocode(final String query, final MapRequestCallback<GeoResult> callback) {
        if (query == null || query.trim().length() == 0) {
            deliverError(callback, null);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = fromLocationName(query.trim(), 1);
                    // A first match without a latitude counts as nothing found.
                    if (addresses != null && addresses.size() > 0 && addresses.get(0).hasLatitude()) {
                        deliverResult(callback, toGeoResult(addresses.get(0)));
                    } else {
                        deliverError(callback, null);
                    }
                } catch (Exception e) {
                    Print.log(e);
                    deliverError(callback, null);
                }
            }
        });
    }

    /**
     * Platform results already carry coordinates; one without them is looked up again by its text.
     */
    @Override
    public void addressById(GeoResult geoResult, MapRequestCallback<GeoResult> callback) {
        if (geoResult == null) {
            deliverError(callback, null);
        } else if (geoResult.hasLocation()) {
            deliverResult(callback, geoResult);
        } else {
            // The result's string form is searched as a place name, queued behind any lookups
            // already waiting.
            reverseGeocode(geoResult.toString(), callback);
        }
    }

    /**
     * Addresses for a place name; from Android 13 on through the listener form, which answers as
     * soon as the service does (the blocking form waits up to a minute for a service that is not
     * there). Null when nothing answers in time.
     */
    private List<Address> fromLocationName(String query, int max) throws IOException, InterruptedException {
        // Below API 33 the listener form does not exist, so the blocking call runs on the executor
        // thread.
        if (Build.VERSION.SDK_INT < 33) {
            return newGeocoder().getFromLocationName(query, max);
        }
        // The list is a holder the anonymous listener can write into; it stays empty on onError.
        final List<List<Address>> found = new ArrayList<>();
        final CountDownLatch answered = new CountDownLatch(1);
        newGeocoder().getFromLocationName(query, max, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.add(addresses);
                answered.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                answered.countDown();
            }
        });
        // Waits at most 20 seconds; whether the latch was released or timed out, an empty holder
        // yields null.
        answered.await(20, TimeUnit.SECONDS);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A fresh Geocoder per lookup picks up the device locale current at that moment.
     */
    private Geocoder newGeocoder() {
        return new Geocoder(context, Locale.getDefault());
    }

    private static GeoResult toGeoResult(Address address) {
        GeoResult result = new GeoResult();
        // Example: house number "12" and street "Main St" give "12 Main St"; either part alone is
        // used as it is.
        String street = join(" ", address.getSubThoroughfare(), address.getThoroughfare());
        // getMaxAddressLineIndex is -1 when there are no lines, so this check covers that case
        // too; for a line "Town Hall, Springfield" the street becomes "Town Hall".
        if (street.length() == 0 && address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            // No street parts: the first segment of the first address line stands in.
            street = address.getAddressLine(0).split(",")[0].trim();
        }
        result.setStreetLine(street);
        // City falls back from locality to sub-admin area, then to an empty string; state and
        // postal code also use empty strings, so none of these lines is null.
        result.setCityLine(address.getLocality() != null ? address.getLocality()
                : (address.getSubAdminArea() != null ? address.getSubAdminArea() : ""));
        result.setStateLine(address.getAdminArea() != null ? address.getAdminArea() : "");
        result.setPostalCode(address.getPostalCode() != null ? address.getPostalCode() : "");
        // Coordinates are set only when both are present; otherwise the result carries none.
        if (address.hasLatitude() && address.hasLongitude()) {
            result.setLatitude(address.getLatitude());
            result.setLongitude(address.getLongitude());
        }
        StringBuilder formatted = new StringBuilder();
        // Non-blank address lines are joined with commas; with no lines the index is -1 and the
        // loop is skipped.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line != null && line.trim().length() > 0) {
                if (formatted.length() > 0) formatted.append(", ");
                formatted.append(line.trim());
            }
        }
        // Fallback example: street "12 Main St", city "Springfield", state "IL" and postal code
        // "62701" give "12 Main St, Springfield, IL 62701".
        if (formatted.length() == 0) {
            formatted.append(join(", ", street, result.getCityLine(),
                    join(" ", result.getStateLine(), result.getPostalCode())));
        }
        result.setFormattedAddress(formatted.toString());
        return result;
    }

    /**
     * Null and blank parts are skipped, so no separator is doubled or left at an end: join(", ",
     * "a", "", "b") gives "a, b".
     */
    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.trim().length() > 0) {
                if (builder.length() > 0) builder.append(separator);
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    private <T> void deliverResult(final MapRequestCallback<T> callback, final T result) {
        // A null callback drops the outcome; the background lookup has still run.
        if (callback == null) return;
        // Callbacks always run on the main thread, after the current call has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    private void deliverError(final MapRequestCallback<?> callback, final String message) {
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }
}
