/*
 * Checks overnight parking requests for the device whose id Phone sets. The home test reads the
 * request list and expects only this device's plates. The second test fills in the new-request
 * form step by step, hitting each required-field toast, moves the map under the pin, adds an
 * address, notes and contact details, and then checks both the list and the server's stored row.
 * The last test posts 12 old requests straight to the server and checks that the list loads more
 * rows when scrolled to its end.
 */
package com.my.city.app;

import static com.my.city.app.RequestPatrolTest.openCity;
import static com.my.city.app.RequestPatrolTest.shown;
import static com.my.city.app.RequestPatrolTest.steps;
import static com.my.city.app.RequestPatrolTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.ONP.OnpHome_Fr;
import com.my.city.app.ONP.OnpLocation_Fr;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

/** Overnight parking: the user's requests on the ONP home, and a new request from its vehicle form and map pin. */
@Config(qualifiers = "w360dp-h1280dp-mdpi")
public class OvernightParkingTest extends WithCityServer {

    @Test
    public void myRequestsShowOnTheParkingHome() throws Exception {
        openCity("Maple Falls");
        steps("tap:Overnight Parking");
        assertTrue(shown() instanceof OnpHome_Fr);
        List<String> home = texts();
        for (String shown : new String[]{"New request", "KLM4521 (OR)", "White Sedan Co Model S2", "Approved",
                "TRK2290 (OR)", "Denied", "CMP7781 (OR)", "5 School Street Maple Falls OR 97701", "Pending"}) {
            assertTrue(shown, home.contains(shown));
        }
        // XYZ0001 (WA) belongs to another device id, so the home list is filtered by the device.
        assertFalse("another device's request", home.contains("XYZ0001 (WA)"));
    }

    @Test
    public void aNewRequestGoesFromTheVehicleFormAndTheMapPinToTheServerAndTheList() throws Exception {
        openCity("Maple Falls");
        steps("tap:Overnight Parking", "tap:New request", "tap:Next");
        // Next checks required fields in order: first the date, then the plate, each reported as a
        // toast.
        assertEquals("Date of request is a required field.", ShadowToast.getTextOfLatestToast());
        steps("tap:Date of request", "pick:2026-03-14", "tap:OK", "tap:Next");
        assertEquals("Plate number is a required field.", ShadowToast.getTextOfLatestToast());
        steps("type:Enter plate number=ZZZ9876", "tap:Plate state", "tap:CA", "tap:Make", "tap:Truckworks",
                "tap:Model", "tap:Hauler", "tap:Color", "tap:Red", "type:Enter vin=1FTFW1E50PFA00001", "tap:Next");
        assertTrue(shown() instanceof OnpLocation_Fr);

        // The pin is the map's centre: the map is moved under it; the platform geocoder names no address here.
        steps("drag:50,-30", "tap:Next");
        // Next is refused while the address fields are empty, so the location form stays.
        assertTrue("no address yet", shown() instanceof OnpLocation_Fr);
        steps("type:Street=40 Pine Road", "type:City=Maple Falls", "type:State=OR", "type:Zip=97701", "tap:Next",
                "type:Please enter notes.=Visiting family for the weekend", "tap:Submit",
                "type:First name=Eve", "type:Last name=Park", "type:Email=eve@example.com", "type:Phone=5415550150",
                "tap:Submit", "tap:My Reports");
        assertTrue(shown() instanceof OnpHome_Fr);
        // "Red Truckworks Hauler" is the colour, make and model picked on the vehicle form, joined
        // in that order.
        assertTrue(texts().containsAll(Arrays.asList("ZZZ9876 (CA)", "Red Truckworks Hauler", "40 Pine Road", "03/14/2026")));

        JsonObject stored = null;
        // count=50 fetches the device's requests in one call; if the plate appears more than once,
        // the last matching row is kept.
        for (JsonElement row : RequestPatrolTest.ask("onp_get_requests", "deviceuid=5f0c2a9e71b3d486&count=50&city_id=" + MAPLE_FALLS)
                .getAsJsonObject("response_status").getAsJsonArray("response_data")) {
            if (row.getAsJsonObject().get("plate_number").getAsString().equals("ZZZ9876")) {
                stored = row.getAsJsonObject();
            }
        }
        assertEquals("1FTFW1E50PFA00001", stored.get("vin").getAsString());
        assertEquals("Visiting family for the weekend", stored.get("notes").getAsString());
        // The city centre comes from the first cityInfo entry, with its coordinates held as
        // strings.
        double centreLat = Double.parseDouble(MainActivity.cityInfo.get(0).getLatitude());
        double centreLng = Double.parseDouble(MainActivity.cityInfo.get(0).getLongitude());
        // The drag of 50,-30 must move the stored point below and left of the centre, but less
        // than 0.01 degrees south of it.
        assertTrue("the pin moved south-west of the city centre", stored.get("latitude").getAsDouble() < centreLat
                && stored.get("longitude").getAsDouble() < centreLng
                && stored.get("latitude").getAsDouble() > centreLat - 0.01);
    }

    @Test
    public void theRequestsPageOnAsTheListIsScrolled() throws Exception {
        // A date 400 days back, formatted MM/dd/yyyy as the server takes it.
        String older = LocalDate.now().minusDays(400).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        // Twelve requests with plates PG100 to PG111 are posted directly, and each must return
        // response_code 1.
        for (int i = 0; i < 12; i++) {
            HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + "submit_onp_request"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("deviceuid=5f0c2a9e71b3d486&cityhash_id=" + MAPLE_FALLS
                            + "&date_of_request=" + older + "&plate_number=PG" + (100 + i))).build();
            String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(answer, answer.contains("\"response_code\":1"));
        }
        openCity("Maple Falls");
        steps("tap:Overnight Parking");
        RecyclerView list = Host.top().findViewById(R.id.listView);
        // The first load holds 10 rows even though more requests exist.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        // The small scrollBy after the jump to row 9 gives a real scroll movement at the list's
        // end, and the wait then lets the next load bring the count to 15.
        list.scrollBy(0, 10);
        Host.settle(1500);
        assertEquals(15, list.getAdapter().getItemCount());
    }
}
