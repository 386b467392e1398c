// Small stand-in for the app's local copy of the maps KML utilities (com.google.maps.liblocal, not
// part of these sources): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.liblocal.kml;

/** A KML Placemark: its name, its geometry (null when it has none) and its resolved style. */
public class KmlPlacemark {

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
