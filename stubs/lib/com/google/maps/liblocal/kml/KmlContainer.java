// Small stand-in for the app's local copy of the maps KML utilities (com.google.maps.liblocal, not
// part of these sources): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.liblocal.kml;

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
