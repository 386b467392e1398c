// Small stand-in for the KML package of the maps utilities (com.google.maps.android.kml; the served
// android-maps-utils 2.x has it as data.kml, with another API): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.android.kml;

import java.util.ArrayList;

/** A KML Document or Folder: its placemarks and its nested containers. */
public class KmlContainer {

    private final ArrayList<KmlPlacemark> placemarks = new ArrayList<>();
    private final ArrayList<KmlContainer> containers = new ArrayList<>();

    void addPlacemark(KmlPlacemark placemark) {
        placemarks.add(placemark);
    }

    void addContainer(KmlContainer container) {
        containers.add(container);
    }

    public boolean hasContainers() {
        return !containers.isEmpty();
    }

    public Iterable<KmlContainer> getContainers() {
        return containers;
    }

    public Iterable<KmlPlacemark> getPlacemarks() {
        return placemarks;
    }
}
