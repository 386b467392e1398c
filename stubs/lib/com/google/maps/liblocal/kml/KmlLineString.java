// Small stand-in for the app's local copy of the maps KML utilities (com.google.maps.liblocal, not
// part of these sources): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.liblocal.kml;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** A KML LineString: an open path of coordinates. */
public class KmlLineString extends KmlGeometry {

    private final ArrayList<LatLng> coordinates;

    public KmlLineString(ArrayList<LatLng> coordinates) {
        super("LineString");
        this.coordinates = coordinates;
    }

    @Override
    public ArrayList<LatLng> getGeometryObject() {
        return coordinates;
    }
}
