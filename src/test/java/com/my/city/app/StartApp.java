package com.my.city.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.my.city.stubserver.CityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app as Android would, with Robolectric as the host. It starts the
 * replacement city server, launches the app's launcher activity, follows every activity the app starts, and
 * for each screen writes a PNG under target/screens and prints its visible texts. -Dcity=NAME taps that city
 * in the city picker. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        CityServer server = new CityServer().start(Integer.getInteger("city.server.port", 0));
        System.setProperty("city.api.domain", "http://127.0.0.1:" + server.getPort());
        try {
            Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            int screen = 0;
            while (next != null && screen < 10) {
                Activity activity = Host.start(next);
                Host.pump(Long.getLong("screen.wait", 3000));
                screen++;
                String name = activity.getClass().getSimpleName();
                Host.screenshot(activity, new File("target/screens/" + screen + "-" + name + ".png"));
                System.out.println("=== screen " + screen + ": " + name + " (target/screens/" + screen + "-" + name + ".png)");
                for (String text : Host.visibleTexts(activity)) {
                    System.out.println("  " + text);
                }
                tapCity(activity);
                next = Host.nextStarted(Long.getLong("screen.wait", 3000));
            }
        } finally {
            server.stop();
        }
    }

    /** Plays the person who picks the city named by -Dcity in the picker. */
    private static void tapCity(Activity activity) {
        String city = System.getProperty("city");
        ListView list = activity.findViewById(R.id.cityID_listView);
        if (city == null || list == null || !(activity instanceof Preview_Class_Act)) {
            return;
        }
        for (int i = 0; i < list.getCount(); i++) {
            if (city.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
                System.out.println("  (tap " + city + ")");
                list.performItemClick(null, i, i);
            }
        }
    }
}
