// Small stand-in for the KML package of the maps utilities (com.google.maps.android.kml; the served
// android-maps-utils 2.x has it as data.kml, with another API): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.android.kml;

import java.util.ArrayList;

/** A KML MultiGeometry: a group of geometries (which may themselves be groups). */
public class KmlMultiGeometry extends KmlGeometry {

    private final ArrayList<KmlGeometry> geometries;

    public KmlMultiGeometry(ArrayList<KmlGeometry> geometries) {
        super("MultiGeometry");
        this.geometries = geometries != null ? geometries : new ArrayList<KmlGeometry>();
    }

    @Override
    public ArrayList<KmlGeometry> getGeometryObject() {
        return geometries;
    }
}
