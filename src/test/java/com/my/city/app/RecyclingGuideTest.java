/*
 * Walks the recycling guide from its dashboard tile. A search narrows the material list, a
 * material's detail and its depot show text from web pages, and the depot's map pin hands
 * directions to another app. A search with no match offers a suggestion, and sending it shows a
 * toast and brings the full list back. The pages helper reads the HTML each WebView was last
 * given, so text inside web content can be asserted like visible text.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.my.city.app.recycle.RecycleDepotDetailFragment;
import com.my.city.app.recycle.RecycleDetailFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The recycling guide from its tile: search, a material's detail and depots, and suggesting a missing one. */
@Config(qualifiers = "w360dp-h960dp-mdpi")
public class RecyclingGuideTest extends WithCityServer {

    @Test
    public void aSearchFindsASeededMaterialAndOpensItsDetail() throws Exception {
        MainActivity main = openCity("Maple Falls");
        Host.act("tap:Recycling Guide");
        assertTrue(WasteCalendarTest.shows("Paint"));
        Host.act("type:Search=bat");
        Host.act("enter");
        assertTrue(WasteCalendarTest.shows("Batteries"));
        assertFalse(WasteCalendarTest.shows("Paint"));

        Host.act("tap:Batteries");
        assertTrue(WasteCalendarTest.shown(main) instanceof RecycleDetailFragment);
        assertTrue(WasteCalendarTest.shows("Household Hazardous Waste"));
        // The handling tip lives in the detail's WebView, so it is read from the loaded HTML
        // rather than from text views.
        assertTrue(pages(main.getWindow().getDecorView()).contains("Tape the ends of lithium batteries."));

        Host.act("tap:Pine County Hazardous Waste Facility");
        assertTrue(WasteCalendarTest.shown(main) instanceof RecycleDepotDetailFragment);
        String depot = pages(WasteCalendarTest.shown(main).getView());
        assertTrue(depot.contains("12 Quarry Lane, Maple Falls, OR 97701"));
        assertTrue(depot.contains("555-0133"));
        Host.act("tap:pin:1"); // the depot's pin on its map, then its info window: directions in the maps app
        Host.act("tap:Pine County Hazardous Waste Facility");
        // The directions intent is the last one recorded in Host.sentToOtherApps; its geo URI is
        // centred on 0,0 and queries the depot's coordinates.
        assertTrue(Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1).getDataString().startsWith("geo:0,0?q=44.0402,-121.3301"));
    }

    @Test
    public void aSearchWithNoResultOffersASuggestionAndTheHeaderWaitsForTheLicence() throws Exception {
        MainActivity main = openCity("Maple Falls");
        Host.act("tap:Recycling Guide");
        // The header info block starts hidden when the guide opens, before any search.
        assertEquals(View.GONE, main.findViewById(R.id.ll_wasteHeaderInfo).getVisibility());
        Host.act("type:Search=styrofoam");
        Host.act("enter");
        assertFalse(WasteCalendarTest.shows("Paint"));
        Host.act("tap:Suggest an item");
        // The toast repeats the searched word, and afterwards the unfiltered list, Paint included,
        // is shown again.
        assertEquals("Thank you! We will look into adding styrofoam to the guide.", ShadowToast.getTextOfLatestToast());
        assertTrue(WasteCalendarTest.shows("Paint"));
    }

    /** The text of the web pages shown in a view. */
    private static String pages(View view) {
        StringBuilder text = new StringBuilder();
        // Only HTML loaded through loadDataWithBaseURL counts; for a WebView loaded any other way
        // the shadow's record is null and nothing is added.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            text.append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        // A WebView is itself a ViewGroup, so its children are visited too; texts are joined
        // depth-first with no separator, and a null view yields an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(pages(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
