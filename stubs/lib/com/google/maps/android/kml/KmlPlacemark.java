// Small stand-in for the KML package of the maps utilities (com.google.maps.android.kml; the served
// android-maps-utils 2.x has it as data.kml, with another API): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.android.kml;

/** A KML Placemark: its name, its geometry (null when it has none) and its resolved style. */
public class KmlPlacemark {

    /**
     * The library exposes this through getProperty("name").
     */
    final String name;
    private final KmlGeometry geometry;
    KmlStyle style;

    KmlPlacemark(String name, KmlGeometry geometry, KmlStyle style) {
        this.name = name;
        this.geometry = geometry;
        this.style = style;
    }

    public KmlGeometry getGeometry() {
        return geometry;
    }
}
