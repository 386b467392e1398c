/*
 * Exercises house watch against the stub server: this device's request list, a request's detail
 * and activity notes, filtering by type and address, deleting, paging while scrolling, and a new
 * request through its form steps. Rows the tests need are created or removed with ask and submit.
 * Those post form calls straight to the server with this device's id, as a second phone would, and
 * the app sees the result on its next load. The Config qualifier gives a tall 360x1280 dp screen.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.requestpatrol.RPLocation_Fr;
import com.my.city.app.requestpatrol.RequestPatrolActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

/** House watch: the user's requests (list, filter, paging, detail with notes, delete) and a new request through its steps. */
@Config(qualifiers = "w360dp-h1280dp-mdpi")
public class RequestPatrolTest extends WithCityServer {

    /** Launcher -> city picker -> the city's main screen, its content downloaded. */
    static MainActivity openCity(String name) throws Exception {
        // Unlike the base class's openCity, this one taps through no onboarding: it polls every
        // 500 ms for up to 60 s until the main screen is on top, then settles a further second.
        Host.pickCity(launchToPicker(), name);
        long end = System.currentTimeMillis() + 60000;
        while (!(Host.top() instanceof MainActivity) && System.currentTimeMillis() < end) {
            Host.settle(500);
        }
        Host.settle(1000);
        // If the main screen never came up, this cast throws ClassCastException rather than
        // reporting a timeout.
        return (MainActivity) Host.top();
    }

    /**
     * Runs the Host.act steps in order; the first one that throws ends the sequence.
     */
    static void steps(String... steps) throws Exception {
        for (String step : steps) {
            Host.act(step);
        }
    }

    static List<String> texts() {
        return Host.visibleTexts(Host.top());
    }

    static Fragment shown() {
        // The fragment in content_frame of the top activity; the cast requires that activity to be
        // a FragmentActivity.
        return ((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void myRequestsOpenOnTheirDetailAndNotes() throws Exception {
        openCity("Maple Falls");
        steps("tap:House Watch");
        assertTrue(Host.top() instanceof RequestPatrolActivity);
        List<String> list = texts();
        assertTrue(list.contains("#4102") && list.contains("#4103"));
        // The server also holds #4104 for a different device, and the list must leave it out.
        assertFalse("another device's request", list.contains("#4104"));

        steps("tap:38 Birch Lane Maple Falls OR 97701");
        List<String> detail = texts();
        // Each value is checked separately with itself as the failure message, so a failed run
        // names the missing field.
        for (String shown : new String[]{"Ann", "SafeHome Alarms", "Remington", "RM-88213", "Cat, indoors", "Carl Diaz",
                "Dana Lee", "ABC1234", "The cat sitter comes every evening."}) {
            assertTrue(shown, detail.contains(shown));
        }
        steps("tap:Activity");
        // Each note is one text, its type and its message joined by a newline.
        assertTrue(texts().contains("Check-in\nBack gate found open and closed."));
        assertTrue(texts().contains("Check-in\nAll quiet; porch light on."));
    }

    @Test
    public void aNewRequestGoesThroughItsStepsAndTheMapPinToTheServerAndMyRequests() throws Exception {
        openCity("Maple Falls");
        // The dates are computed from today, so the run does not depend on the calendar day.
        LocalDate leave = LocalDate.now().plusDays(3);
        steps("tap:House Watch", "tap:New request", "type:First name=Eve", "tap:Next");
        // Only the first name is filled in, and Next is refused with the leaving-date toast.
        assertEquals("Please select Leaving date.", ShadowToast.getTextOfLatestToast());
        steps("tap:Date of leaving", "pick:" + leave, "tap:OK", "pick:07:30", "tap:OK",
                "tap:Date of returning", "pick:" + leave.plusDays(7), "tap:OK", "pick:18:00", "tap:OK",
                "type:Last name=Park", "type:Phone=5415550150", "type:Email=eve@", "tap:Next");
        // "eve@" is incomplete, so Next shows the invalid-email string from resources; the full
        // address on the next line lets the form reach the location step.
        assertEquals(Host.top().getString(R.string.plz_enter_valid_email), ShadowToast.getTextOfLatestToast());
        steps("type:Email=eve@example.com", "tap:Next");
        assertTrue(shown() instanceof RPLocation_Fr);

        // The pin is the map's centre: the map is moved under it; the platform geocoder names no address here.
        steps("drag:-60,40", "tap:Next");
        // With no geocoded address, Next stays on the location step until the address fields are
        // typed in by hand.
        assertTrue("no address yet", shown() instanceof RPLocation_Fr);
        steps("type:Street=12 Alder Way", "type:City=Maple Falls", "type:State=OR", "type:Zip=97701", "tap:Next",
                "tap:Yes", "type:Alarm company name=Cove Alarms", "tap:Submit",
                "tap:Pets in the home", "type:Type of pet=Dog, Rex", "tap:Submit");
        assertEquals("Your house watch request has been submitted.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts().contains("12 Alder Way Maple Falls OR 97701"));

        // The new request is found on the server by filtering the list on its street; FilterData
        // is JSON that is URL-encoded because it travels in a form body. Its ID then fetches the
        // stored details.
        JsonObject row = ask("get_rp_list", "device_id=5f0c2a9e71b3d486&city_id=" + MAPLE_FALLS + "&FilterData="
                + URLEncoder.encode("{\"ADDRESS\":\"alder\"}", StandardCharsets.UTF_8))
                .getAsJsonArray("response_data").get(0).getAsJsonObject();
        JsonObject stored = ask("get_rp_details", "device_id=5f0c2a9e71b3d486&city_id=" + MAPLE_FALLS + "&rp_id=" + row.get("ID").getAsString())
                .getAsJsonArray("response_data").get(0).getAsJsonObject();
        assertEquals("Cove Alarms", stored.get("alarm_company").getAsString());
        assertEquals("Dog, Rex", stored.getAsJsonArray("pets_details").get(0).getAsJsonObject().get("indicate_type").getAsString());
        // The city centre comes from the city info the app downloaded; the stored point must lie
        // north and east of it, and less than 0.01 degrees of latitude north.
        double centreLat = Double.parseDouble(MainActivity.cityInfo.get(0).getLatitude());
        double centreLng = Double.parseDouble(MainActivity.cityInfo.get(0).getLongitude());
        assertTrue("the pin moved north-east of the city centre", stored.get("latitude").getAsDouble() > centreLat
                && stored.get("longitude").getAsDouble() > centreLng
                && stored.get("latitude").getAsDouble() < centreLat + 0.01);
    }

    @Test
    public void theListFiltersByTypeAndAddressAndDeletes() throws Exception {
        openCity("Maple Falls");
        steps("tap:House Watch", "tap:Search", "tap:Type", "tap:Active", "tap:Submit");
        List<String> active = texts();
        assertTrue(active.contains("#4102"));
        assertFalse(active.contains("#4103"));

        // Reset between searches clears the previous filter, so the address filter is not combined
        // with type Active.
        steps("tap:Search", "tap:Reset", "tap:Search", "type:Address=cedar", "tap:Submit");
        assertTrue(texts().contains("#4103"));
        assertFalse(texts().contains("#4102"));

        steps("tap:Search", "tap:Reset", "tap:Delete request 4101", "tap:OK");
        assertEquals("Your request has been deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(texts().contains("#4101"));
        // Reopening House Watch from the main screen loads the list again from the server, which
        // shows the deletion reached the server.
        steps("back", "tap:House Watch");
        assertTrue(texts().contains("#4102"));
        assertFalse("gone on the server too", texts().contains("#4101"));
    }

    @Test
    public void theListPagesOnAsItIsScrolled() throws Exception {
        // 52 requests, one a day: i = 0 leaves 400 days ago and returns 390 days ago, and i = 51
        // leaves 349 days ago. That is more than the first page holds.
        for (int i = 0; i < 52; i++) {
            submit("device_id=5f0c2a9e71b3d486&city_id=" + MAPLE_FALLS + "&RP_DATE_LEVING=" + LocalDate.now().minusDays(400 - i)
                    + "&RP_DATE_RETURNING=" + LocalDate.now().minusDays(390 - i) + "&RAI_STREET=" + (i + 1) + "+Paging+Street");
        }
        openCity("Maple Falls");
        steps("tap:House Watch");
        RecyclerView list = Host.top().findViewById(R.id.listView);
        // The first page holds 50 rows.
        assertEquals(50, list.getAdapter().getItemCount());
        // Scrolling to row 49 and 10 pixels further reaches the end of the list, and settle gives
        // the next page 1.5 s to load.
        list.scrollToPosition(49);
        list.scrollBy(0, 10);
        Host.settle(1500);
        assertTrue(list.getAdapter().getItemCount() > 50);
    }

    @Test
    public void anEmptyNextPageKeepsTheRowsShown() throws Exception {
        String device = "device_id=5f0c2a9e71b3d486&city_id=" + MAPLE_FALLS;
        // 51 requests ensure at least one row beyond the first page of 50.
        for (int i = 0; i < 51; i++) {
            submit(device + "&RP_DATE_LEVING=" + LocalDate.now().minusDays(900 - i)
                    + "&RP_DATE_RETURNING=" + LocalDate.now().minusDays(890 - i) + "&RAI_STREET=" + (i + 1) + "+Old+Street");
        }
        openCity("Maple Falls");
        steps("tap:House Watch");
        RecyclerView list = Host.top().findViewById(R.id.listView);
        assertEquals(50, list.getAdapter().getItemCount());
        // the rest is deleted from another phone before the list is scrolled on
        for (JsonElement rest : ask("get_rp_list", device + "&index=50&count=500").getAsJsonArray("response_data")) {
            ask("delete_rp", device + "&rp_id=" + rest.getAsJsonObject().get("ID").getAsString());
        }
        list.scrollToPosition(49);
        list.scrollBy(0, 10);
        Host.settle(1500);
        // The 50 rows already shown stay, and the list stays visible.
        assertEquals(50, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Sends a request to the server as another phone of the same device would. */
    private static void submit(String form) throws Exception {
        // A response_code of "0" is what this helper accepts as a successful submission.
        assertEquals("0", ask("submitRequestPatrol", form).get("response_code").getAsString());
    }

    /** The server's answer to a call sent as another phone of the same device would send it. */
    static JsonObject ask(String endpoint, String form) throws Exception {
        // A form-encoded POST to the server's base URL plus the endpoint name, sent with the JDK's
        // HttpClient rather than the app's networking.
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + endpoint))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        // Parsing starts at the first '{', so any text before the JSON object is skipped; an
        // answer without '{' gives index -1, and substring then throws.
        return JsonParser.parseString(answer.substring(answer.indexOf('{'))).getAsJsonObject();
    }
}
