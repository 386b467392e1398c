package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.my.city.stubserver.CityServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher -> splash -> city picker, with the city list from the server, and its failure path. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static CityServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CityServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void endProcess() throws Exception {
        Host.newProcess();
    }

    private static Activity launchToPicker() throws Exception {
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

    @Test
    public void failedCityListShowsTryAgain() throws Exception {
        System.setProperty("city.api.domain", "http://127.0.0.1:1");
        Activity picker = launchToPicker();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tryAgain_bt).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.cityID_listView).getVisibility());
    }

    @Test
    public void launcherReachesCityPickerWithTheCities() throws Exception {
        System.setProperty("city.api.domain", "http://127.0.0.1:" + server.getPort());
        Activity picker = launchToPicker();
        ListView list = picker.findViewById(R.id.cityID_listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getCount() >= 2);
        assertEquals(View.GONE, picker.findViewById(R.id.tryAgain_bt).getVisibility());
    }

    @Test
    public void theTypedNameMustBeACityNameIgnoringCase() throws Exception {
        System.setProperty("city.api.domain", "http://127.0.0.1:" + server.getPort());
        Activity picker = launchToPicker();
        EditText name = picker.findViewById(R.id.edittext);
        View next = picker.findViewById(R.id.nextButton);

        name.setText("  ");
        next.performClick();
        assertEquals(picker.getString(R.string.enter_valid_city_name), ShadowToast.getTextOfLatestToast());

        name.setText("Maple");
        next.performClick();
        assertEquals(picker.getString(R.string.no_city_found), ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted(500));

        name.setText("maple falls");
        next.performClick();
        assertEquals(SplashMainActivity.class.getName(), Host.nextStarted(2000).getComponent().getClassName());
    }
}
