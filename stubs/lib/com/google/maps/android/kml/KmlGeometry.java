// Small stand-in for the KML package of the maps utilities (com.google.maps.android.kml; the served
// android-maps-utils 2.x has it as data.kml, with another API): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.android.kml;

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
