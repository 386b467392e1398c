/*
 * Covers the way from launcher to city picker and the picker's name box against the stub server.
 * The cases are an unreachable server, the loaded list, back pressed during the splash, a rotation
 * while the list loads, and matching a typed city name. Every test relies on WithCityServer's
 * per-test setup, which the first test overrides with an address that refuses connections.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher -> splash -> city picker, with the city list from the server, and its failure path. */
public class StartTest extends WithCityServer {

    @Test
    public void failedCityListShowsTryAgain() throws Exception {
        // Port 1 on the loopback address refuses the connection, so the picker shows its try-again
        // button and hides the list; the base class sets the property again before the next test.
        System.setProperty("city.api.domain", "http://127.0.0.1:1");
        Activity picker = launchToPicker();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tryAgain_bt).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.cityID_listView).getVisibility());
    }

    @Test
    public void launcherReachesCityPickerWithTheCities() throws Exception {
        Activity picker = launchToPicker();
        ListView list = picker.findViewById(R.id.cityID_listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // At least two cities, as many as the city ids the base class declares.
        assertTrue(list.getCount() >= 2);
        assertEquals(View.GONE, picker.findViewById(R.id.tryAgain_bt).getVisibility());
    }

    @Test
    public void backDuringTheSplashStartsNothing() throws Exception {
        Activity splash = Host.start(launchIntent());
        splash.onBackPressed();
        // Back is pressed on the splash, and no activity start may be recorded within 3 s.
        assertNull(Host.nextStarted(3000));
    }

    @Test
    public void aPickerTurnedWhileTheListLoadsShowsTheList() throws Exception {
        Host.start(launchIntent());
        Intent next = Host.nextStarted(20000);
        // The picker is built straight from the intent the splash started, and recreate replays a
        // configuration change while its list may still be loading.
        ActivityController<Preview_Class_Act> picker = Robolectric.buildActivity(Preview_Class_Act.class, next).setup();
        picker.recreate();
        // The list is looked up after recreate, so it belongs to the new activity instance.
        ListView list = picker.get().findViewById(R.id.cityID_listView);
        Host.waitFor(() -> list.getCount() >= 2, 10000);
    }

    @Test
    public void theTypedNameMustBeACityNameIgnoringCase() throws Exception {
        Activity picker = launchToPicker();
        EditText name = picker.findViewById(R.id.edittext);
        View next = picker.findViewById(R.id.nextButton);

        // Blank input gets one message, and a partial name gets another with no screen started. A
        // full name typed in a different case starts the splash.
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
