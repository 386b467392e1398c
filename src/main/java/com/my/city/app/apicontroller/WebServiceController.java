package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.apicontroller.apicaller.GetMainAPICaller;
import com.my.city.app.apicontroller.apicaller.MaterialAPICaller;
import com.my.city.app.apicontroller.apicaller.ONPAPICaller;
import com.my.city.app.apicontroller.apicaller.RAIAPICaller;
import com.my.city.app.apicontroller.apicaller.TokenAPICaller;
import com.my.city.app.beans.AppToken;
import com.my.city.app.utils.UILApplication;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit callers for the city server. One instance is shared until reset(), which
 * is called when the base URL or the app token changes.
 */
public class WebServiceController {

    /**
     * The app token sent with requests to the city server, read from the stored token on first
     * use. Cleared (and so re-read) when the city changes or the token is fetched again.
     */
    public static String jwtPayload = "";

    private static WebServiceController instance;

    private final Context context;
    private final Retrofit retrofit;

    /**
     * Each caller is made once per instance on first use and dropped with the instance on reset().
     */
    private GetMainAPICaller getMainAPICaller;
    private TokenAPICaller tokenAPICaller;
    private RAIAPICaller raiAPICaller;
    private MaterialAPICaller materialAPICaller;
    private ONPAPICaller onpAPICaller;

    private WebServiceController(Context context) {
        // The application context is kept so the shared instance does not hold on to the Activity
        // that first asked for it; the given context is the fallback when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                // Uploads carry zipped photos, so reads and writes get more time than the connect.
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(new AppTokenInterceptor())
                .build();
        // Retrofit rejects a base URL without a trailing "/", which getRetrofitBaseUrl guarantees.
        retrofit = new Retrofit.Builder()
                .baseUrl(getRetrofitBaseUrl())
                .client(client)
                // Replies are handed to the controllers on the main thread on every platform.
                .callbackExecutor(new Executor() {
                    private final Handler mainHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                // The String converter must come first: Gson would try to read a String reply as a
                // JSON string literal.
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Synchronized so two threads asking at once cannot build two clients. The context is used
     * only on the first call.
     */
    public static synchronized WebServiceController getInstance(Context context) {
        if (instance == null) {
            instance = new WebServiceController(context);
        }
        return instance;
    }

    /**
     * Drops the shared instance and the cached token, so the next caller is built on the current
     * base URL and token.
     */
    public static synchronized void reset() {
        // The cached callers go with the instance, and clearing jwtPayload makes getAppToken read
        // the stored token again on the next request.
        instance = null;
        jwtPayload = "";
    }

    /**
     * True when the top-level response_code is 1, sent either as a number or as a string.
     */
    public static boolean isOKEY(JsonObject json) {
        // Examples: 1, 1.0 and " 1 " give true; "1.0", true, 0, a JSON null, a missing key or a
        // null json give false. An exception while reading counts as false.
        try {
            if (json != null && json.has("response_code")) {
                JsonElement code = json.get("response_code");
                if (code != null && code.isJsonPrimitive()) {
                    String value = code.getAsString().trim();
                    if (value.equals("1")) {
                        return true;
                    }
                    // Reached only when the trimmed text is not "1": numbers such as 1.0 or 1e0
                    // still pass, strings do not.
                    return code.getAsJsonPrimitive().isNumber() && code.getAsDouble() == 1d;
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    /**
     * Synchronized, like the other create methods, so concurrent first calls share one caller.
     */
    public synchronized GetMainAPICaller createGetMainAPICaller() {
        if (getMainAPICaller == null) getMainAPICaller = retrofit.create(GetMainAPICaller.class);
        return getMainAPICaller;
    }

    public synchronized TokenAPICaller createTokenAPICaller() {
        if (tokenAPICaller == null) tokenAPICaller = retrofit.create(TokenAPICaller.class);
        return tokenAPICaller;
    }

    public synchronized RAIAPICaller createRAIAPICaller() {
        if (raiAPICaller == null) raiAPICaller = retrofit.create(RAIAPICaller.class);
        return raiAPICaller;
    }

    public synchronized MaterialAPICaller createMaterialAPICaller() {
        if (materialAPICaller == null) materialAPICaller = retrofit.create(MaterialAPICaller.class);
        return materialAPICaller;
    }

    public synchronized ONPAPICaller createONPAPICaller() {
        if (onpAPICaller == null) onpAPICaller = retrofit.create(ONPAPICaller.class);
        return onpAPICaller;
    }

    /**
     * Every call passes a full URL, so the Retrofit base only resolves a relative one (an unset
     * BASE_URL). It is the current BASE_URL when that is a valid http(s) URL ending in "/", else the
     * DOMAIN root.
     */
    private static String getRetrofitBaseUrl() {
        // Read only when the instance is built, so a BASE_URL set later takes effect after
        // reset().
        String baseUrl = UILApplication.BASE_URL;
        if (baseUrl != null && baseUrl.endsWith("/") && HttpUrl.parse(baseUrl) != null) {
            return baseUrl;
        }
        return APIConstant.DOMAIN + "/";
    }

    /**
     * A found token is cached in jwtPayload. While none is stored it stays "" and each request
     * reads preferences again; a token stored without a base URL counts as none.
     */
    private String getAppToken() {
        if (jwtPayload == null || jwtPayload.length() == 0) {
            try {
                AppToken appToken = AppToken.getInstance(context);
                jwtPayload = appToken.hasToken() ? appToken.getToken() : "";
            } catch (Exception e) {
                Print.log(e);
                jwtPayload = "";
            }
        }
        return jwtPayload;
    }

    /**
     * The host of the token service: APIConstant.DOMAIN unless the setting city.api.domain (a Java
     * system property) points it elsewhere, such as a server on this machine.
     */
    public static String serverDomain() {
        // An empty property value counts as unset.
        String domain = System.getProperty("city.api.domain", "");
        return domain.length() > 0 ? domain : APIConstant.DOMAIN;
    }

    /**
     * Adds "Authorization: Bearer <app token>" to requests under the current BASE_URL only; the
     * token lookup itself and files fetched from other hosts (database zip) go without it.
     */
    private class AppTokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            String baseUrl = UILApplication.BASE_URL;
            String domainRoot = APIConstant.DOMAIN + "/";
            // Checked before the BASE_URL test so the token lookup works before any base URL is
            // known. Only the part up to DOMAIN is swapped; the path is kept.
            if (url.startsWith(APIConstant.GET_BASE_URL) || url.startsWith(APIConstant.API_GET_TOKEN)) {
                // The token service answers on the configured domain (see serverDomain), without the token.
                return chain.proceed(request.newBuilder().url(serverDomain() + url.substring(APIConstant.DOMAIN.length())).build());
            }
            // With no BASE_URL nothing can be matched or rewritten, so the request goes out as
            // built and without the token.
            if (baseUrl == null || baseUrl.length() == 0) {
                return chain.proceed(request);
            }
            if (url.startsWith(domainRoot)) {
                // Built before the base URL was known: send it to the base URL now in force.
                url = baseUrl + url.substring(domainRoot.length());
                request = request.newBuilder().url(url).build();
            }
            // Tested after the rewrite, so rewritten URLs get the token too. An Authorization
            // header the caller already set is kept.
            if (url.startsWith(baseUrl) && request.header("Authorization") == null) {
                String token = getAppToken();
                // An empty token never goes out as a bare "Bearer ".
                if (token != null && token.length() > 0) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
            }
            return chain.proceed(request);
        }
    }

    /**
     * Hands back the reply text as is for callers typed String.
     */
    private static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Exact match on String.class. Returning null for other types lets Retrofit pass them
            // on to the Gson factory.
            if (type == String.class) {
                return new Converter<ResponseBody, String>() {
                    @Override
                    public String convert(ResponseBody value) throws IOException {
                        try {
                            // string() reads the whole body into memory. Closing in finally frees
                            // the connection even when the read fails.
                            return value.string();
                        } finally {
                            value.close();
                        }
                    }
                };
            }
            return null;
        }
    }
}
