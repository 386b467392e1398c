// Small stand-in for the app's local copy of the maps KML utilities (com.google.maps.liblocal, not
// part of these sources): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.liblocal.kml;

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
