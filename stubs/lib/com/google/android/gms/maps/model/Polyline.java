// Stand-in for Google Maps' Polyline (the real maps library needs Google Play services, not on this host):
// a line on the map, drawn from its options.
package com.google.android.gms.maps.model;

public final class Polyline {

    public final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
