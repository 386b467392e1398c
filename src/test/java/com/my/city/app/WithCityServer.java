package com.my.city.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.my.city.stubserver.CityServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        System.setProperty("city.api.domain", "http://127.0.0.1:" + port);
    }

    @After
    public void endProcess() throws Exception {
        Host.newProcess();
    }

    /** Launcher -> splash -> city picker, once the city list has loaded or failed. */
    static Activity launchToPicker() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Host.start(launch);
        Intent next = Host.nextStarted(5000);
        assertEquals(Preview_Class_Act.class.getName(), next.getComponent().getClassName());
        Activity picker = Host.start(next);
        ListView list = picker.findViewById(R.id.cityID_listView);
        View tryAgain = picker.findViewById(R.id.tryAgain_bt);
        Host.waitFor(() -> list.getCount() > 0 || tryAgain.getVisibility() == View.VISIBLE, 20000);
        return picker;
    }
}
