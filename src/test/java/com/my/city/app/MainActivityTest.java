/*
 * Tests MainActivity started directly after a city's content has been downloaded, checking which
 * fragment fills content_frame. The home fragment depends on the city: Maple Falls gets
 * HomeVerticalFragment and Riverton gets HomeFourFragment. The tests also cover opening items from
 * the dashboard and side menu, pressing back, and an item that needs login.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Menus;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen: the city's dashboard, the side menu, the menu dispatch and back. */
public class MainActivityTest extends WithCityServer {

    /** The city's content downloaded, then MainActivity started as SplashMainActivity starts it. */
    private static MainActivity openMain(String cityId) throws Exception {
        // The city must be chosen and its content fetched before the activity starts; runGetMain
        // must report "Success" or the test stops here.
        Host.chooseCity(cityId);
        assertEquals("Success", Host.runGetMain());
        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Pumping gives the activity time to attach its home fragment before anyone inspects it.
        Host.pump(500);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void browsingTheDashboardAndTheSideMenu() throws Exception {
        MainActivity main = openMain(MAPLE_FALLS);
        assertTrue(shown(main) instanceof HomeVerticalFragment);

        Host.tap(main.getWindow().getDecorView(), "News");
        Host.pump(500);
        assertTrue(shown(main) instanceof CommonFragment);
        main.onBackPressed();
        Host.pump(500);
        assertTrue(shown(main) instanceof HomeVerticalFragment);

        main.showHideDrawer(true);
        Host.pump(300);
        ListView sideMenu = main.findViewById(R.id.left_drawer);
        // The count is a lower bound only, so the check keeps passing if the city adds menu rows.
        assertTrue(sideMenu.getCount() >= 20);
        // Rows that are not Menus items are skipped. Only the row named "Welcome" is clicked.
        for (int i = 0; i < sideMenu.getCount(); i++) {
            Object row = sideMenu.getItemAtPosition(i);
            if (row instanceof Menus && "Welcome".equals(((Menus) row).getmenu_item_name())) {
                sideMenu.performItemClick(null, i, i);
            }
        }
        Host.pump(500);
        // "Welcome" opens a WebViewFragment; back then returns to the dashboard fragment.
        assertTrue(shown(main) instanceof WebViewFragment);
        main.onBackPressed();
        Host.pump(500);
        assertTrue(shown(main) instanceof HomeVerticalFragment);
    }

    @Test
    public void theCitysDashboardTypePicksItsHomeScreen() throws Exception {
        MainActivity main = openMain(RIVERTON);
        assertTrue(shown(main) instanceof HomeFourFragment);
    }

    @Test
    public void anItemThatNeedsLoginAsksForLoginFirst() throws Exception {
        MainActivity main = openMain(RIVERTON);
        Host.tap(main.getWindow().getDecorView(), "My Reports");
        Host.pump(500);
        // Waits up to 1000 for the next started intent, which must be LoginActivity. Meanwhile
        // content_frame keeps the home fragment, so the item itself has not opened.
        Intent next = Host.nextStarted(1000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shown(main) instanceof HomeFourFragment);
    }
}
