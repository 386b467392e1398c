/*
 * Exercises Parks & Places in the stub city: the list's order and distances from a mocked
 * location, search, a place's detail, a picture with hotspot pins, a hotspot's detail arrows and
 * the map fitted to a downloaded KML file. Two tests start the app the way a person does, through
 * launcher, splash and city picker, using start. The third test opens the main screen directly.
 * The lone-hotspot test deletes one hotspot row on the server and puts it back in a finally block.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.JsonObject;
import com.my.city.app.common.placehotspot.HotSpotDetailFr;
import com.my.city.app.common.placehotspot.PlaceHotSpotFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The places list with distances, nearest-first and A-Z sort, search, a place's detail, its hotspot map and its map. */
public class PlacesTest extends WithCityServer {

    /** Where the places list shows the place, -1 when it does not. */
    private static int row(MainActivity main, String place) {
        // The index among all visible texts, so comparing two results gives their order on screen;
        // indexOf gives -1 when the name is absent.
        return Host.visibleTexts(main).indexOf(place);
    }

    /** From the launcher to the city's main screen, as a person starts the app. */
    private static MainActivity start() throws Exception {
        // Host.follow is repeated until the main screen is on top, for at most 30 s; its checked
        // ClassNotFoundException is wrapped as IllegalStateException so the condition can stay a
        // plain lambda.
        Host.pickCity(launchToPicker(), "Maple Falls");
        Host.waitFor(() -> {
            try {
                Host.follow();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return Host.top() instanceof MainActivity;
        }, 30000);
        Host.pump(500);
        return (MainActivity) Host.top();
    }

    @Test
    public void placesNearestFirstThenADetailAndAHotspotMap() throws Exception {
        // The location is set before start, so the list has it from its first load; the third test
        // sets it only after the list is open.
        Host.location(44.0556, -121.3130);
        MainActivity main = start();
        Host.act("tap:Parks & Places");
        assertEquals("Parks & Places", MainActivity.actionbar_tv_title.getText().toString());
        // With a location, Riverside Park is listed above Falls Overlook; the third test shows the
        // opposite order while no location is set.
        assertTrue(row(main, "Riverside Park") < row(main, "Falls Overlook"));
        assertTrue(Host.visibleTexts(main).contains("0.71 mi"));

        Host.act("tap:Falls Overlook");
        assertTrue(Host.shown(main) instanceof PlaceDetailFragment);
        assertEquals("Falls Overlook", MainActivity.actionbar_tv_title.getText().toString());
        Host.act("back");

        // Riverside Park opens its map straight away: the pins lie on the picture.
        Host.act("tap:Riverside Park");
        // The hotspot screen is found by its tag, the class's simple name, rather than through
        // Host.shown.
        PlaceHotSpotFragment map = (PlaceHotSpotFragment) main.getSupportFragmentManager()
                .findFragmentByTag(PlaceHotSpotFragment.class.getSimpleName());
        assertNotNull(map);
        FrameLayout picture = (FrameLayout) ((ViewGroup) map.getView().findViewById(R.id.listview)).getChildAt(0);
        assertEquals(4, picture.getChildCount());
        View shelter = picture.getChildAt(3);
        assertEquals("Picnic Shelter", shelter.getContentDescription());
        // The expected margin is picture.getWidth() * 40 / 96 in integer arithmetic; a 960-pixel
        // width gives 400, and the delta of 1 allows for rounding.
        assertEquals(picture.getWidth() * 40 / 96, ((FrameLayout.LayoutParams) shelter.getLayoutParams()).leftMargin, 1);
        Host.act("tap:Parking");
        assertEquals("Parking", ShadowToast.getTextOfLatestToast());
        // The shelter pin is clicked on the view itself, and settle lets the resulting fragment
        // change run before the check.
        shelter.performClick();
        Host.settle(500);
        assertTrue(Host.shown(main) instanceof HotSpotDetailFr);

        // The map button: the park's KML is downloaded into mycitykmlFiles and the map is fitted to it.
        Host.act("back");
        Host.act("back");
        Host.act("tap:Map");
        assertTrue(Host.shown(main) instanceof PlaceMapFragment);
        // The KML file lies under mycitykmlFiles in the external cache, named from the city id and
        // a fixed suffix; its presence shows the download completed.
        assertTrue(new File(main.getExternalCacheDir(), "mycitykmlFiles/" + MAPLE_FALLS + "_10301_maple_falls.kml").isFile());
        // A one-element array carries the camera position out of the getMapAsync callback, and
        // settle gives that callback 200 ms to run.
        CameraPosition[] camera = new CameraPosition[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(google -> camera[0] = google.getCameraPosition());
        Host.settle(200);
        // Within 0.001 degrees, the fitted centre lies slightly south-west of the location mocked
        // at the start (44.0556, -121.3130).
        assertEquals(44.0521, camera[0].target.latitude, 0.001);
        assertEquals(-121.3153, camera[0].target.longitude, 0.001);
    }

    @Test
    public void aLoneHotspotHasNoArrowToANextOne() throws Exception {
        // The row is found by its title and kept whole so the finally block can put it back
        // unchanged.
        JsonObject shelter = server.city(MAPLE_FALLS).find("map_hotspot", "title", "Picnic Shelter");
        server.city(MAPLE_FALLS).delete("map_hotspot", shelter.get("server_id").getAsString());
        try {
            MainActivity main = start();
            Host.act("tap:Parks & Places");
            Host.act("tap:Riverside Park");
            Host.act("tap:Playground");
            assertTrue(Host.shown(main) instanceof HotSpotDetailFr);
            // INVISIBLE rather than GONE, so the hidden arrows still keep their space in the
            // layout.
            assertEquals(View.INVISIBLE, main.findViewById(R.id.place_iv_prev).getVisibility());
            assertEquals(View.INVISIBLE, main.findViewById(R.id.place_iv_next).getVisibility());
        } finally {
            server.city(MAPLE_FALLS).put("map_hotspot", shelter);
        }
    }

    @Test
    public void nearestFirstNeedsTheUsersLocationAndSearchFiltersByName() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("tap:Parks & Places");
        // No location is set yet in this test, so the default order and the A-Z order both put
        // Falls Overlook first.
        assertTrue(row(main, "Falls Overlook") < row(main, "Riverside Park"));
        Host.act("tap:Sort alphabetically");
        assertTrue(row(main, "Falls Overlook") < row(main, "Riverside Park"));

        Host.location(44.0556, -121.3130);
        // With a location set, tapping Sort alphabetically gives the nearest-first order seen in
        // the first test, and Sort by nearest then gives A-Z order, as the assertions show.
        Host.act("tap:Sort alphabetically");
        assertTrue(row(main, "Riverside Park") < row(main, "Falls Overlook"));
        Host.act("tap:Sort by nearest");
        assertTrue(row(main, "Falls Overlook") < row(main, "Riverside Park"));

        // The lower-case query "river" finds Riverside Park, so the name match is checked without
        // regard to case.
        Host.act("type:Search=river");
        Host.act("enter");
        List<String> texts = Host.visibleTexts(main);
        assertTrue(texts.contains("Riverside Park"));
        assertFalse(texts.contains("Falls Overlook"));
    }
}
