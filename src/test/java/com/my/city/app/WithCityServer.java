package com.my.city.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.stubserver.CityServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Runs the app against the replacement city server: one server for the test class, a fresh app process per test. */
@RunWith(RobolectricTestRunner.class)
abstract class WithCityServer {

    static final String MAPLE_FALLS = "3f9c2a71d5e84b06";
    static final String RIVERTON = "8b1e47c0a9d2f563";
    static CityServer server;
    static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CityServer().start(0);
        port = server.getPort();
        Host.trustCityServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        System.setProperty("city.api.domain", "http://127.0.0.1:" + port);
        // The start downloads the content, so the app's timed content refresh is not due during a test (it is kept
        // from one test to the next, where Android would start a new process).
        java.lang.reflect.Field lastSync = com.my.city.app.utils.Constants.class.getDeclaredField("lastContentSync");
        lastSync.setAccessible(true);
        lastSync.setLong(null, System.currentTimeMillis());
    }

    @After
    public void endProcess() throws Exception {
        Host.newProcess();
    }

    /** What the launcher starts the app with. */
    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Launcher -> splash -> city picker, once the city list has loaded or failed. */
    static Activity launchToPicker() throws Exception {
        Intent launch = launchIntent();
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Host.start(launch);
        Intent next = Host.nextStarted(20000);
        assertEquals(Preview_Class_Act.class.getName(), next.getComponent().getClassName());
        Activity picker = Host.start(next);
        ListView list = picker.findViewById(R.id.cityID_listView);
        View tryAgain = picker.findViewById(R.id.tryAgain_bt);
        Host.waitFor(() -> list.getCount() > 0 || tryAgain.getVisibility() == View.VISIBLE, 20000);
        return picker;
    }

    /** Launcher -> picker -> the named city -> its main screen, skipping the onboarding a city may show first. */
    static MainActivity openCity(String name) throws Exception {
        Host.pickCity(launchToPicker(), name);
        Host.settle(2000);
        while (!(Host.top() instanceof MainActivity)) {
            Host.act("tap:Skip");
        }
        return (MainActivity) Host.top();
    }

    /** The city's licence covers the waste calendar module (city_info.modules), as the app and the server read it. */
    static void licenseWasteCalendar(String cityId) {
        licenseModule(cityId, "waste_calendar", "yes");
    }

    /** The city's licence covers the utility billing module, as the app and the server read it. */
    static void licenseUtilityBilling(String cityId) {
        licenseModule(cityId, "mobile_utility_billing", "yes");
    }

    /** The city's licence of the module of that menu type (city_info.modules) "yes" or "no", in the city data the app downloads. */
    static void licenseModule(String cityId, String menuType, String licensed) {
        JsonObject info = server.city(cityId).cityInfo();
        for (JsonElement module : info.getAsJsonArray("modules")) {
            if (module.getAsJsonObject().get("menu_type").getAsString().equals(menuType)) {
                module.getAsJsonObject().addProperty("licensed", licensed);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("server_id", "1");
        row.add("city_info", info);
        server.city(cityId).put("config_city", row);
    }

    /** Sends a request the app has built and waits for its answer: the result, or "failed: " and the message. */
    static Object send(APIController<?> request) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.startWebService(new WebControllerCallback<Object>() {
            public void pre() {
            }

            public void postSuccess(Object result) {
                answer.set(result == null ? "" : result);
            }

            public void postFail(APIController controller, String message) {
                answer.set("failed: " + message);
            }

            public void onNetworkError() {
                answer.set("failed: network");
            }

            public void onTokenExp() {
                answer.set("failed: token");
            }
        });
        Host.waitFor(() -> answer.get() != null, 10000);
        return answer.get();
    }
}
