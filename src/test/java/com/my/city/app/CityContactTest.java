/*
 * Opens the main screen and picks Contact Us from the side menu, matching the menu by its Menus
 * bean. It then checks that the contacts fragment shows three rows and three map markers. The
 * markers are read from the fragment's private clusterManager through reflection. The row buttons
 * are checked by the intents the app starts, read with Host.nextStarted.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.my.city.app.beans.Menus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

/** The city's contacts, from the side menu, as map markers and rows with call, directions and web. */
public class CityContactTest extends WithCityServer {

    @Test
    public void theSideMenuShowsEachContactAsMarkerAndRow() throws Exception {
        Host.chooseCity(MAPLE_FALLS);
        assertEquals("Success", Host.runGetMain());
        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Host.pump(500);
        // The drawer is opened through the activity itself, and the menu row is then found by its
        // bean rather than its text.
        main.showHideDrawer(true);
        Host.pump(300);
        ListView sideMenu = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < sideMenu.getCount(); i++) {
            Object row = sideMenu.getItemAtPosition(i);
            if (row instanceof Menus && "Contact Us".equals(((Menus) row).getmenu_item_name())) {
                // The click is made on the ListView with a null view, so the position alone picks
                // the menu.
                sideMenu.performItemClick(null, i, i);
            }
        }
        Host.pump(500);
        CityContactFragment contacts = (CityContactFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        RecyclerView rows = contacts.getView().findViewById(R.id.listView);
        // Rows and markers fill in after the fragment opens, so each is awaited for up to ten
        // seconds before being read.
        Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3, 10000);

        Field field = CityContactFragment.class.getDeclaredField("clusterManager");
        field.setAccessible(true);
        ClusterManager<?> clusterManager = (ClusterManager<?>) field.get(contacts);
        // A TreeSet sorts the titles, so the string comparison below does not depend on marker
        // order.
        Set<String> titles = new TreeSet<>();
        Host.waitFor(() -> clusterManager.getMarkerCollection().getMarkers().size() == 3, 10000);
        for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals("[City Hall, Police (non-emergency), Public Works]", titles.toString());

        // Host.tap on the RecyclerView takes the first row offering the text, City Hall here, as
        // the directions URI shows.
        Host.tap(rows, "Call");
        assertEquals("tel:555-0100", Host.nextStarted(1000).getDataString());
        Host.tap(rows, "Directions");
        assertEquals("geo:0,0?q=44.0521,-121.3153(City Hall)", Host.nextStarted(1000).getDataString());
        Host.tap(rows, "Website");
        // The website address travels in the started intent's param_URL extra rather than its
        // data, and points at the local server's port.
        assertEquals("http://127.0.0.1:" + port + "/files/html/maple_falls.html", Host.nextStarted(1000).getStringExtra("param_URL"));
    }
}
