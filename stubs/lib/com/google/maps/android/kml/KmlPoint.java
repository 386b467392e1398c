// Small stand-in for the KML package of the maps utilities (com.google.maps.android.kml; the served
// android-maps-utils 2.x has it as data.kml, with another API): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.android.kml;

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
