/*
 * Checks device registration and the notifications screen against the test server. One test picks
 * a city and polls the server until a record for the device id appears, then compares its token,
 * model and OS release with the app's values. Another reads the unread badge, checks the list
 * order, opens one notification and reads the server's history to see its read flag set. A third
 * uses a short screen to scroll the list both ways and checks that the section header shows on one
 * row only. Steps and screen reads come from RequestPatrolTest; post sends raw form requests.
 */
package com.my.city.app;

import static com.my.city.app.RequestPatrolTest.openCity;
import static com.my.city.app.RequestPatrolTest.shown;
import static com.my.city.app.RequestPatrolTest.steps;
import static com.my.city.app.RequestPatrolTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.my.city.app.notification.NotificationDetailFragment;
import com.my.city.app.utils.Constants;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

/** Device registration at start, and the notifications list with its unread badge. */
@Config(qualifiers = "w360dp-h1280dp-mdpi")
public class NotificationsTest extends WithCityServer {

    @Test
    public void choosingACityRegistersTheDeviceWithItsPushToken() throws Exception {
        Host.pickCity(launchToPicker(), "Riverton");
        // The record is polled for up to 10000 ms instead of being read once straight after
        // pickCity.
        Host.waitFor(() -> server.device(RIVERTON, "device:5f0c2a9e71b3d486") != null, 10000);
        JsonObject device = server.device(RIVERTON, "device:5f0c2a9e71b3d486");
        assertEquals(Constants.device_Token, device.get("devicetoken").getAsString());
        // The token must be exactly 64 characters long.
        assertEquals(64, Constants.device_Token.length());
        assertEquals(Build.MODEL, device.get("devicemodel").getAsString());
        assertEquals(Build.VERSION.RELEASE, device.get("deviceversion").getAsString());
    }

    @Test
    public void theListShowsTheCitysNotificationsAndOpeningOneMarksItRead() throws Exception {
        MainActivity main = openCity("Maple Falls");
        TextView badge = main.findViewById(R.id.tv_notification_badge);
        assertEquals("3", badge.getText().toString());

        steps("tap:Notifications");
        List<String> list = texts();
        int library = list.indexOf("Library hours");
        int snow = list.indexOf("Snow emergency");
        int council = list.indexOf("Council meeting");
        // Order is checked only for three titles, while "Leaf pickup starts" only needs to be
        // present; the message is the whole list, so a failure shows what was on screen.
        assertTrue(list.toString(), library >= 0 && library < snow && snow < council && list.contains("Leaf pickup starts"));

        steps("tap:Snow emergency");
        assertTrue(shown() instanceof NotificationDetailFragment);
        assertTrue(texts().contains("A snow emergency is in effect from 8 pm. Move vehicles off the emergency routes."));
        assertEquals("2", badge.getText().toString());
        // The device_id is the ANDROID_ID that Phone sets, so this history belongs to the device
        // the app registered.
        String history = post("notification_history", "city_id=" + MAPLE_FALLS + "&device_id=5f0c2a9e71b3d486&timestamp=0");
        assertTrue(history, history.contains("\"id\":\"9104\",\"title\":\"Snow emergency\""));
        // [^}]* keeps the match inside one JSON object, so the is_read found belongs to id 9104
        // and not to a later entry; this relies on "id" coming before "is_read" in each object.
        assertTrue(history, history.matches(".*\"id\":\"9104\"[^}]*\"is_read\":\"1\".*"));
        assertTrue(history, history.matches(".*\"id\":\"9103\"[^}]*\"is_read\":\"0\".*"));
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp-mdpi")
    public void theOlderHeaderStaysOnTheFirstOldNotificationWhenTheListScrolls() throws Exception {
        openCity("Maple Falls");
        steps("tap:Notifications");
        RecyclerView list = shown().getView().findViewById(R.id.listview);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(500);
        // The same title is checked at both ends, so a reused row that kept a stale visibility
        // would show the header on a second title.
        assertOlderHeaderOnlyOn(list, "Water main repair");
        list.scrollToPosition(0);
        Host.settle(500);
        assertOlderHeaderOnlyOn(list, "Water main repair");
    }

    /**
     * For each attached row, the section view must be visible exactly when the row's title equals
     * title, and the failure message names the row; rows scrolled out of the RecyclerView are not
     * checked.
     */
    private static void assertOlderHeaderOnlyOn(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String rowTitle = ((TextView) row.findViewById(R.id.notification_title)).getText().toString();
            boolean header = row.findViewById(R.id.notification_section).getVisibility() == View.VISIBLE;
            assertEquals(rowTitle, title.equals(rowTitle), header);
        }
    }

    /**
     * Posts the form as a url-encoded body to server.baseUrl() plus endpoint on a new HttpClient,
     * asserts that a body came back, and returns it as a string.
     */
    static String post(String endpoint, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + endpoint))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        assertNotNull(answer);
        return answer;
    }
}
