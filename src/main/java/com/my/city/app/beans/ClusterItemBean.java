package com.my.city.app.beans;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One marker handed to a cluster manager. index is the row of the marker in the list the screen
 * built it from (contacts, businesses or issues), so a tapped marker can be traced back to its
 * data. color is the pin colour as a packed int, -1 for the default pin; cityContact is true for
 * city contact pins, which show their title in the standard info window.
 */
public class ClusterItemBean implements ClusterItem {

    /**
     * All fields are final and set once in the constructor. getPosition returns the same LatLng
     * object on every call.
     */
    private final LatLng position;
    private final int index;
    private final int color;
    private final String title;
    private final boolean cityContact;

    /**
     * Coordinates are not checked here. LatLng clamps latitude to -90..90 and wraps longitude into
     * the -180..180 range.
     */
    public ClusterItemBean(double latitude, double longitude, int index, int color, String title, boolean cityContact) {
        this.position = new LatLng(latitude, longitude);
        this.index = index;
        this.color = color;
        this.title = title;
        this.cityContact = cityContact;
    }

    public int getIndex() {
        return index;
    }

    public int getColor() {
        return color;
    }

    public boolean isCityContact() {
        return cityContact;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Markers carry no snippet; the screens draw their own info windows.
     */
    @Override
    public String getSnippet() {
        return null;
    }
}
