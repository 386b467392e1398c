package com.my.city.app;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.my.city.stubserver.CityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start command (see README): runs the app as Android would, with Robolectric as the host. It starts the
 * replacement city server, launches the app's launcher activity and follows every activity the app starts.
 * -Dcity=NAME taps that city in the city picker; -Dsteps="tap:TEXT; type:HINT=TEXT; back; menu; wait:MILLIS"
 * then plays a person through those steps. After each screen and each step it writes a PNG under target/screens
 * and prints the visible texts, and any toast and dialog shown. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    private int shot;
    private Toast toast;

    @Test
    public void run() throws Exception {
        // Port from -Dcity.server.port, defaulting to 0. The address the app is given reads the
        // port back from the server.
        CityServer server = new CityServer().start(Integer.getInteger("city.server.port", 0));
        Host.trustCityServer();
        // Set before the launcher starts, so the app's calls go to the local server.
        System.setProperty("city.api.domain", "http://127.0.0.1:" + server.getPort());
        long wait = Long.getLong("screen.wait", 3000);
        // -Dlocation=LAT,LNG. Without the comma, at[1] throws an ArrayIndexOutOfBoundsException.
        if (System.getProperty("location") != null) {
            String[] at = System.getProperty("location").split(",");
            Host.location(Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
        }
        try {
            Host.start(RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
            Activity shown = null;
            // Follows the activities the app starts. It stops once the same activity stays in
            // front for a whole wait, or the app closes.
            while (Host.top() != null && Host.top() != shown) {
                shown = Host.top();
                show(shown.getClass().getSimpleName());
                // Without -Dcity the run stays on the city picker.
                if (shown instanceof Preview_Class_Act && System.getProperty("city") != null) {
                    System.out.println("  (pick " + System.getProperty("city") + ")");
                    Host.pickCity(shown, System.getProperty("city"));
                }
                Host.settle(wait);
            }
            // Steps are split on ';' and blank ones are skipped. No -Dsteps means no steps.
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty() && Host.top() != null) {
                    System.out.println("--- " + step.trim());
                    try {
                        Host.act(step.trim());
                    } catch (AssertionError e) {
                        System.out.println("  (" + e.getMessage() + "; the steps stop here)");
                        break;
                    } catch (RuntimeException e) {
                        System.out.println("  (the app failed: " + e + "; the steps stop here)");
                        e.printStackTrace(System.out);
                        break;
                    }
                    show(step.trim());
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Writes the screenshot and prints the texts of what is in front, and a toast shown since the last screen. */
    private void show(String what) throws Exception {
        Activity activity = Host.top();
        if (activity == null) {
            System.out.println("=== the app has closed");
            return;
        }
        // The running number orders the screenshots in the sequence they were taken.
        String name = ++shot + "-" + activity.getClass().getSimpleName();
        Host.screenshot(activity, new File("target/screens/" + name + ".png"));
        System.out.println("=== screen " + shot + ": " + activity.getClass().getSimpleName() + " after " + what
                + " (target/screens/" + name + ".png)");
        for (String text : Host.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            System.out.println("  [dialog] " + String.join(" | ", Host.visibleTexts(dialog.getWindow().getDecorView())));
        }
        // Only a toast object different from the last one printed is shown, so one toast is not
        // repeated on every later screen.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }
}
