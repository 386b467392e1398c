// Small stand-in for the KML package of the maps utilities (com.google.maps.android.kml; the served
// android-maps-utils 2.x has it as data.kml, with another API): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.android.kml;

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
