package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Menus;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.login.LoginActivity;
import com.my.city.stubserver.CityServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: the city's dashboard, the side menu, the menu dispatch and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String MAPLE_FALLS = "3f9c2a71d5e84b06";
    private static final String RIVERTON = "8b1e47c0a9d2f563";
    private static CityServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CityServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        System.setProperty("city.api.domain", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void endProcess() throws Exception {
        Host.newProcess();
    }

    /** The city's content downloaded, then MainActivity started as SplashMainActivity starts it. */
    private static MainActivity openMain(String cityId) throws Exception {
        Host.chooseCity(cityId);
        assertEquals("Success", Host.runGetMain());
        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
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
        assertTrue(sideMenu.getCount() >= 20);
        for (int i = 0; i < sideMenu.getCount(); i++) {
            Object row = sideMenu.getItemAtPosition(i);
            if (row instanceof Menus && "Welcome".equals(((Menus) row).getmenu_item_name())) {
                sideMenu.performItemClick(null, i, i);
            }
        }
        Host.pump(500);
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
        Intent next = Host.nextStarted(1000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shown(main) instanceof HomeFourFragment);
    }
}
