/*
 * Checks where web menu items open: the external browser, a companion app when one is installed,
 * or else the app's own WebViewFragment. Host records every intent the app hands to another app,
 * and lastSent() reads the newest one. The second test changes a menu entry on the class's shared
 * server and puts it back in a finally block so later tests see the original entry.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonObject;
import com.my.city.app.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** A web menu opens in the external browser, in the companion app when installed, else in the app's browser. */
public class WebPagesTest extends WithCityServer {

    private static Intent lastSent() {
        // The newest intent handed to another app; fails if the app has sent none.
        return Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1);
    }

    @Test
    public void webMenusOpenWhereTheyAsk() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("menu");
        Host.act("tap:City Website");
        // The City Website item leaves the app with a link ending in its site query.
        assertTrue(lastSent().getDataString().endsWith("?site=1"));

        Host.act("menu");
        Host.act("tap:Transit App");
        // With no companion app installed, Transit App opens inside the app under its own title.
        assertTrue(Host.shown(main) instanceof WebViewFragment);
        assertEquals("Transit App", MainActivity.actionbar_tv_title.getText().toString());

        ShadowPackageManager phone = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName transit = new ComponentName("com.maplefalls.transit", "com.maplefalls.transit.Main");
        phone.addActivityIfNotPresent(transit);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter makes the package look installed and launchable to the app.
        phone.addIntentFilterForActivity(transit, launcher);
        Host.act("menu");
        Host.act("tap:Transit App");
        assertEquals("com.maplefalls.transit", lastSent().getComponent().getPackageName());
    }

    @Test
    public void aWebMenuThatNeedsTheDeviceIdGetsItAsAQueryParameter() throws Exception {
        JsonObject menu = new JsonObject();
        menu.addProperty("server_id", "122");
        menu.addProperty("device_id_needed", "yes");
        // Replaces the menu entry with server id 122 so that it asks for the device id.
        server.city(MAPLE_FALLS).put("menu", menu);
        try {
            Host.openMain(MAPLE_FALLS);
            Host.act("menu");
            Host.act("tap:City Website");
            // The id is added with "&" because the link already carries "?site=1".
            assertTrue(lastSent().getDataString().endsWith("?site=1&device_id=" + Constants.android_DeviceId));
        } finally {
            // Put back in finally because the server and its menu are shared by the class's tests.
            menu.addProperty("device_id_needed", "no");
            server.city(MAPLE_FALLS).put("menu", menu);
        }
    }
}
