package com.my.city.app;

import static com.my.city.app.RequestPatrolTest.openCity;
import static com.my.city.app.RequestPatrolTest.shown;
import static com.my.city.app.RequestPatrolTest.steps;
import static com.my.city.app.RequestPatrolTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.ONP.OnpHome_Fr;
import com.my.city.app.ONP.OnpLocation_Fr;
import com.my.city.app.utils.AppPreference;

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

/** Overnight parking: the user's requests on the ONP home, and a new request's vehicle form. */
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
        assertFalse("another device's request", home.contains("XYZ0001 (WA)"));
    }

    @Test
    public void aNewRequestNeedsItsDateAndPlateThenAsksWhereTheCarIs() throws Exception {
        openCity("Maple Falls");
        steps("tap:Overnight Parking", "tap:New request", "tap:Next");
        assertEquals("Date of request is a required field.", ShadowToast.getTextOfLatestToast());
        steps("tap:Date of request", "pick:2026-03-14", "tap:OK", "tap:Next");
        assertEquals("Plate number is a required field.", ShadowToast.getTextOfLatestToast());
        steps("type:Enter plate number=ZZZ9876", "tap:Plate state", "tap:CA", "tap:Make", "tap:Truckworks",
                "tap:Model", "tap:Hauler", "tap:Color", "tap:Red", "type:Enter vin=1FTFW1E50PFA00001", "tap:Next");
        assertTrue(shown() instanceof OnpLocation_Fr);
        String[] kept = AppPreference.getInstance(Host.top()).getONPFormData();
        assertEquals(Arrays.asList("03/14/2026", "ZZZ9876", "Truckworks", "Hauler", "Red", "CA", "1FTFW1E50PFA00001"),
                Arrays.asList(kept[0], kept[1], kept[3], kept[5], kept[7], kept[9], kept[10]));
    }

    @Test
    public void theRequestsPageOnAsTheListIsScrolled() throws Exception {
        String older = LocalDate.now().minusDays(400).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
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
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        list.scrollBy(0, 10);
        Host.settle(1500);
        assertEquals(15, list.getAdapter().getItemCount());
    }
}
