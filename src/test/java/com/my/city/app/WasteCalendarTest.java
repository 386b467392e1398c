/*
 * Checks the waste calendar from the user's side: saving an address, then seeing that zone's
 * pickup dates on the calendar and in the Recycling Guide. Expected dates come from next(), which
 * finds the first day from today that matches a rule, so the tests do not depend on the date they
 * run. Some tests set their own Constants.android_DeviceId so they start with a user that has no
 * saved address. One test saves addresses directly by building the app's requests (address() and
 * GetWasteAddressZonesAPIController) and running them through WithCityServer.send instead of the
 * screens.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.account.RegisterAccountCompletionFragment;
import com.my.city.app.apicontroller.SaveWasteAddressAPIController;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.recycle.RecycleFragment;
import com.my.city.app.utils.Constants;
import com.my.city.app.wastercalendar.apicontroller.GetWasteAddressZonesAPIController;
import com.my.city.app.wastercalendar.fragment.WasteCalendarFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * A waste address and its collection calendar, behind the city's licence for the waste calendar module. The
 * address step (RaiLocation_Fr) takes its point from the map pin; the rule tests save their addresses with the app's
 * own request, as that step does.
 */
@Config(qualifiers = "w360dp-h960dp-mdpi")
public class WasteCalendarTest extends WithCityServer {

    /**
     * Full date as the app shows it, e.g. "Mon, Mar 3, 2025".
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US);

    @Test
    public void anAddressInASeededZoneShowsThatZonesNextPickupDates() throws Exception {
        licenseWasteCalendar(MAPLE_FALLS);
        MainActivity main = openCity("Maple Falls");
        Host.act("tap:Waste Calendar");
        // With no saved address the calendar shows no record and offers Continue.
        assertTrue(shows("No record found."));
        Host.act("tap:Continue");
        assertTrue(shown(main) instanceof RaiLocation_Fr);

        // The map comes to the city and is moved north under the pin; the platform geocoder names no address here.
        steps("tap:Current location", "drag:0,100", "tap:Next");
        // Without a geocoded address the Next tap is refused with the address_required toast, and
        // the fields below are typed by hand.
        assertEquals(main.getString(R.string.address_required), ShadowToast.getTextOfLatestToast());
        steps("type:Street=12 Oak Avenue", "type:City=Maple Falls", "type:State=OR", "type:Zip=97701", "tap:Next");
        assertTrue(shown(main) instanceof WasteCalendarFragment);
        // Today counts: if the test runs on a Monday, that Monday is the next pickup.
        String nextMonday = next(d -> d.getDayOfWeek() == DayOfWeek.MONDAY).format(SHOWN);
        assertTrue(shows("Garbage (North Zone)"));
        assertTrue(shows("Every Monday. Carts at the curb by 7 am.\nNext pickup: " + nextMonday));
        // Two Continue taps save the address and its reminder and reach the completion page.
        steps("tap:Continue", "tap:Continue");
        assertTrue("saved with its reminder", shown(main) instanceof RegisterAccountCompletionFragment);

        steps("tap:Done", "tap:Waste Calendar");
        // The saved address is shown as one line with its state written "Or".
        assertTrue(shows("12 Oak Avenue Maple Falls Or 97701"));
        assertTrue(shows("Upcoming pickups"));
        // The upcoming list uses the shorter "EEE, MMM d" form followed by the collection name.
        assertTrue(shows(next(d -> d.getDayOfWeek() == DayOfWeek.MONDAY)
                .format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)) + " - Garbage"));

        Host.act("back");
        Host.act("tap:Recycling Guide");
        // The Recycling Guide shows the same next pickup under its coming-up heading.
        assertTrue(shows(main.getString(R.string.collection_day_coming_up)));
        assertTrue(shows("Garbage - " + nextMonday));
    }

    @Test
    public void anAddressAddedFromTheRecyclingGuideEndsThereWithItsPickups() throws Exception {
        licenseWasteCalendar(MAPLE_FALLS);
        Constants.android_DeviceId = "second-phone"; // a user with no waste address yet, whatever the other tests saved
        MainActivity main = openCity("Maple Falls");
        // The drag is the opposite of the first test's, which puts the pin in the South Zone.
        steps("tap:Recycling Guide", "tap:" + main.getString(R.string.add_waste_address), "tap:Current location",
                "drag:0,-100", "type:Street=7 Birch Lane", "type:City=Maple Falls", "type:State=OR", "type:Zip=97701",
                "tap:Next");
        assertTrue(shows("Garbage (South Zone)"));
        steps("tap:Continue", "tap:Continue");
        assertTrue(shown(main) instanceof RecycleFragment);
        // The South Zone collects on Tuesday and Friday, so the next of either day is expected.
        assertTrue(shows("Garbage - " + next(d -> d.getDayOfWeek() == DayOfWeek.TUESDAY
                || d.getDayOfWeek() == DayOfWeek.FRIDAY).format(SHOWN)));
    }

    @Test
    public void eachRecurrenceGivesItsNextDateAndAPointOutsideEveryZoneIsRefused() throws Exception {
        licenseWasteCalendar(MAPLE_FALLS);
        Constants.android_DeviceId = "third-phone"; // its own user, so the job test starts with no waste address
        openCity("Maple Falls");
        // Both addresses are saved with the app's request, without going through the screens; the
        // two latitudes put them in different zones.
        send(address("12 Oak Avenue", 44.0600, -121.3100));
        send(address("7 Birch Lane", 44.0300, -121.3100));
        Host.act("tap:Waste Calendar");

        // The rule counts from 9 January 2025 in steps of 14 days, e.g. 23 January 2025 is 14 days
        // on and matches; earlier dates that are a multiple of 14 days away also give 0.
        LocalDate everyOtherThursday = next(d -> ChronoUnit.DAYS.between(LocalDate.of(2025, 1, 9), d) % 14 == 0);
        LocalDate firstOrFifteenth = next(d -> d.getDayOfMonth() == 1 || d.getDayOfMonth() == 15);
        LocalDate tuesdayOrFriday = next(d -> d.getDayOfWeek() == DayOfWeek.TUESDAY || d.getDayOfWeek() == DayOfWeek.FRIDAY);
        LocalDate aprilOrOctober15 = next(d -> d.getDayOfMonth() == 15 && (d.getMonthValue() == 4 || d.getMonthValue() == 10));
        assertTrue(shows("Every other Thursday.\nNext pickup: " + everyOtherThursday.format(SHOWN)));
        assertTrue(shows("The 1st and 15th of each month.\nNext pickup: " + firstOrFifteenth.format(SHOWN)));
        assertTrue(shows("Every Tuesday and Friday.\nNext pickup: " + tuesdayOrFriday.format(SHOWN)));
        assertTrue(shows("April 15 and October 15.\nNext pickup: " + aprilOrOctober15.format(SHOWN)));
        // Only an exact whole-text match counts, so the street, city, state and zip must appear
        // together.
        assertTrue(shows("7 Birch Lane Maple Falls Or 97701"));

        GeoResult outside = new GeoResult();
        outside.setLatitude(44.2000);
        outside.setLongitude(-121.3100);
        // Latitude 44.2 lies outside every zone; send() reports the server's refusal with its
        // "failed: " prefix.
        assertEquals("failed: No collection zone serves this address.",
                send(GetWasteAddressZonesAPIController.getController(RuntimeEnvironment.getApplication()).postData(outside)));
    }

    @Test
    public void aCityWhoseLicenceLeavesOutTheWasteCalendarRefusesIt() throws Exception {
        openCity("Riverton");
        Host.act("tap:Waste Calendar");
        assertTrue(shows("The waste calendar is not offered in this city."));
        // Besides the refusal text, no Continue button is offered.
        assertTrue(Host.findText(Host.top().getWindow().getDecorView(), "Continue") == null);
    }

    /** An address of Maple Falls at the point, as the address step saves it. */
    static SaveWasteAddressAPIController address(String street, double latitude, double longitude) {
        GeoResult address = new GeoResult();
        address.setStreetLine(street);
        address.setCityLine("Maple Falls");
        address.setStateLine("OR");
        address.setPostalCode("97701");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Returns the request without sending it; WithCityServer.send starts it and waits for the
        // answer.
        return SaveWasteAddressAPIController.getController(RuntimeEnvironment.getApplication()).postData(address, null);
    }

    /** The first day from today on that the rule picks. */
    private static LocalDate next(Predicate<LocalDate> rule) {
        // Starts at today, so a day that matches today is returned as is; the rule must hold on
        // some later day or the loop does not end.
        LocalDate day = LocalDate.now();
        while (!rule.test(day)) {
            day = day.plusDays(1);
        }
        return day;
    }

    private static void steps(String... steps) throws Exception {
        // Steps run in order, and an exception from one stops the rest.
        for (String step : steps) {
            Host.act(step);
        }
    }

    static boolean shows(String text) {
        // True only when one visible text equals the whole string, not when it is part of a longer
        // text.
        return Host.visibleTexts(Host.top()).contains(text);
    }

    static Fragment shown(MainActivity main) {
        // The fragment currently in the main activity's content frame, or null when there is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
