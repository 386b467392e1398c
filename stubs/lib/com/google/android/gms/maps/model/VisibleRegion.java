// Stand-in for Google Maps' VisibleRegion (the real maps library needs Google Play services, not on this
// host): the part of the map the view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    /**
     * Only the bounds here; the real class also holds the corner points.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
