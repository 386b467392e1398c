// Stand-in for Google Maps' Polygon (the real maps library needs Google Play services, not on this host):
// a polygon on the map, drawn from its options.
package com.google.android.gms.maps.model;

public final class Polygon {

    public final PolygonOptions options;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }
}
