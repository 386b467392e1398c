// Small stand-in for the app's local copy of the maps KML utilities (com.google.maps.liblocal, not
// part of these sources): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.liblocal.kml;

import com.google.android.gms.maps.model.LatLng;

/** A KML Point: one coordinate. */
public class KmlPoint extends KmlGeometry {

    private final LatLng coordinate;

    public KmlPoint(LatLng coordinate) {
        super("Point");
        this.coordinate = coordinate;
    }

    @Override
    public LatLng getGeometryObject() {
        return coordinate;
    }
}
