package com.my.city.app;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.login.LoginActivity;
import com.my.city.app.utils.AppPreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What the account tests share: a city opened from the launcher, a sign-in through the app's screens, and a question to the city's server. */
final class AppSteps {

    private AppSteps() {
    }

    /** Launcher -> picker -> the city, followed until the app is quiet; returns the screen in front. */
    static Activity openCity(String name) throws Exception {
        Host.pickCity(WithCityServer.launchToPicker(), name);
        // Waits past the preview and splash screens that picking a city passes through.
        until(() -> !(Host.top() instanceof Preview_Class_Act || Host.top() instanceof SplashMainActivity));
        return Host.top();
    }

    /** Riverton from the launcher, through onboarding and its sign-in screen as this user; returns the screen in front. */
    static Activity signIn(String email, String password) throws Exception {
        openCity("Riverton");
        Host.act("tap:Next");
        Host.act("tap:Sign in");
        return signInHere(email, password);
    }

    /** Signs in on the sign-in screen in front; returns the screen in front after. */
    static Activity signInHere(String email, String password) throws Exception {
        Host.act("type:Username=" + email);
        Host.act("type:Password=" + password);
        // The toast is noted before Login so the wait ends on either leaving the login screen or a
        // new toast.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        Host.act("tap:Login");
        until(() -> !(Host.top() instanceof LoginActivity) || ShadowToast.getTextOfLatestToast() != toast);
        return Host.top();
    }

    /** Lets the app run, following the screens it opens, until the condition holds. */
    static void until(BooleanSupplier condition) throws Exception {
        // Host.follow runs before each check, so screens the app opens are followed while waiting.
        Host.waitFor(() -> {
            try {
                Host.follow();
            } catch (ClassNotFoundException e) {
                // BooleanSupplier cannot throw checked exceptions, so this one is wrapped.
                throw new IllegalStateException(e);
            }
            return condition.getAsBoolean();
        }, 20000);
        // After the condition holds, the app gets a further 500 to settle.
        Host.settle(500);
    }

    /**
     * Riverton from the launcher with its utility billing module licensed (the licence check stays: the test licenses
     * it in the server's city data before the app downloads it), signed in as this user on LoginActivity, past the
     * account linking page of a first sign-in.
     */
    static MainActivity signInWithUtilityBilling(String email, String password) throws Exception {
        // Must come before openCity so the city data the app downloads already has the licence.
        WithCityServer.licenseUtilityBilling(WithCityServer.RIVERTON);
        openCity("Riverton");
        Host.act("tap:Next");
        Host.act("tap:Sign in");
        signInHere(email, password);
        until(() -> Host.top() instanceof MainActivity);
        // Skips the account linking page shown on a first sign-in.
        Host.act("tap:Skip");
        return (MainActivity) Host.top();
    }

    /** The session key of the signed-in user of the app. */
    static String session() {
        return AppPreference.getInstance(RuntimeEnvironment.getApplication()).getSessionId();
    }

    /** Asks the city's server at api/ENDPOINT with these fields (NAME, VALUE, ...) in one JSON body; returns its answer. */
    static JsonObject ask(String endpoint, String... fields) throws Exception {
        JsonObject body = new JsonObject();
        // Fields go in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < fields.length; i += 2) {
            body.addProperty(fields[i], fields[i + 1]);
        }
        return ask(endpoint, body);
    }

    /** Asks the city's server at api/ENDPOINT with this JSON body; returns its answer. */
    static JsonObject ask(String endpoint, JsonObject body) throws Exception {
        // setDoOutput with a body sent makes HttpURLConnection POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(WithCityServer.server.baseUrl() + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error HTTP status, so a failed call fails the test rather
        // than being parsed.
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }
}
