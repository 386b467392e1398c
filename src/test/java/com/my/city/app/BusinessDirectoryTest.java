/*
 * Drives the app through Host, as a person would, from the business list to one business's detail
 * screen. It then checks both the toasts the app shows and what the city server recorded.
 * Check-ins and ratings are checked against the server's records kept under id 10501. The Call,
 * Directions and Share buttons are checked against the intents Host recorded as sent to other
 * apps. Each Host.act step waits for the app to settle, so the assertions after it read a finished
 * state.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.my.city.app.common.CommonFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A business's detail, its check-in and message to the manager kept by the server, and its buttons. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BusinessDirectoryTest extends WithCityServer {

    /**
     * Host appends every outside-app intent in order, so the last element is the one the latest
     * tap produced; on an empty list the get throws.
     */
    private static Intent lastSent() {
        return Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1);
    }

    @Test
    public void checkInRateAndReachABusiness() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("tap:Local Businesses");
        Host.act("tap:Restaurants");
        Host.act("type:Search=Falls"); // on the map, the one pin found, then its info window
        Host.act("enter");
        Host.act("tap:Map view");
        // For "pin:1", Host taps the topmost visible map marker, since markers of clustered items
        // carry no title; the next tap then lands on the info window that opened.
        Host.act("tap:pin:1");
        Host.act("tap:Falls Diner");
        assertTrue(Host.shown(main) instanceof BusinessDetailFragment);

        Host.act("tap:Check in");
        Host.act("type:First name=Ann");
        Host.act("type:Last name=Lee");
        Host.act("type:Email=ann@example.com");
        Host.act("type:Phone=555-01");
        Host.act("tap:Submit");
        // A phone number this short is refused before anything reaches the server: the toast asks
        // for a valid one and no check-in is stored yet.
        assertEquals("Please enter a valid phone number.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.businesses.checkIns(MAPLE_FALLS, "10501").size());
        // Correcting the phone in the same form and submitting again succeeds, so the first visit
        // is counted.
        Host.act("type:Phone=541-555-0199");
        Host.act("tap:Submit");
        assertEquals("Checked in at Falls Diner. Visits: 1.", ShadowToast.getTextOfLatestToast());
        // No details are typed for this tap, yet it records a second visit.
        Host.act("tap:Check in");
        assertEquals("Checked in at Falls Diner. Visits: 2.", ShadowToast.getTextOfLatestToast());
        List<JsonObject> visits = server.businesses.checkIns(MAPLE_FALLS, "10501");
        assertEquals(2, visits.size());
        // Index 1 is the second visit, which still carries the first name given in the form.
        assertEquals("Ann", visits.get(1).get("first_name").getAsString());

        Host.act("tap:Rate 4");
        Host.act("tap:Submit");
        // A rating submitted without notes is refused with a toast.
        assertEquals("Please enter your feedback.", ShadowToast.getTextOfLatestToast());
        Host.act("type:Please enter notes.=Great pie");
        Host.act("tap:Submit");
        // Two Submit taps follow the notes; afterwards the test requires only the thanks toast and
        // a first stored message with rating 4 and those notes.
        Host.act("tap:Submit");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you."));
        JsonObject message = server.businesses.messages(MAPLE_FALLS, "10501").get(0);
        assertEquals("4", message.get("rating").getAsString());
        assertEquals("Great pie", message.get("notes").getAsString());
        assertTrue(Host.shown(main) instanceof BusinessDetailFragment);

        Host.act("tap:Call");
        assertEquals("tel:555-0140", lastSent().getDataString());
        Host.act("tap:Directions");
        // Only the prefix is checked: the geo URI must begin with the business's coordinates, and
        // may carry more after them.
        assertTrue(lastSent().getDataString().startsWith("geo:0,0?q=44.0526,-121.3149"));
        Host.act("tap:Share");
        assertEquals(Intent.ACTION_SEND, lastSent().getAction());

        // Another menu from the side menu, over the business's screens.
        Host.act("menu");
        // News from the side menu replaces the business screens in the content frame with a
        // CommonFragment and retitles the action bar.
        Host.act("tap:News");
        assertTrue(Host.shown(main) instanceof CommonFragment);
        assertEquals("News", MainActivity.actionbar_tv_title.getText().toString());
    }
}

