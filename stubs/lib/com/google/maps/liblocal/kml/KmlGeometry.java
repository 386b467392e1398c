// Small stand-in for the app's local copy of the maps KML utilities (com.google.maps.liblocal, not
// part of these sources): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.liblocal.kml;

/**
 * A geometry read from a KML Placemark. The type is the KML element name ("Point",
 * "LineString", "Polygon", "MultiGeometry"); each subclass returns its coordinates from
 * {@link #getGeometryObject()} with a more specific type.
 */
public abstract class KmlGeometry {

    private final String geometryType;

    protected KmlGeometry(String geometryType) {
        this.geometryType = geometryType;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public abstract Object getGeometryObject();
}
