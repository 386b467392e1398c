// Stand-in for Google Maps' CameraUpdateFactory (the real maps library needs Google Play services, not on
// this host).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(map -> new CameraPosition(target, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> new CameraPosition(map.getCameraPosition().target, zoom));
    }

    /** Centres the bounds and takes the closest zoom that shows them within the map view, less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Before layout the map's size falls back to the screen size here; the library throws when
        // the map has no size yet.
        return new CameraUpdate(map -> fit(map, bounds, map.width(), map.height(), padding));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> fit(map, bounds, width, height, padding));
    }

    private static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int width, int height, int padding) {
        SphericalMercatorProjection world = new SphericalMercatorProjection(256 * map.density());
        Point southwest = world.toPoint(bounds.southwest);
        Point northeast = world.toPoint(bounds.northeast);
        double scale = Math.min((width - 2.0 * padding) / (northeast.x - southwest.x),
                (height - 2.0 * padding) / (southwest.y - northeast.y));
        float zoom = scale > 0 ? (float) Math.max(0, Math.min(map.getMaxZoomLevel(), Math.log(scale) / Math.log(2))) : 0;
        return new CameraPosition(world.toLatLng(new Point((southwest.x + northeast.x) / 2, (southwest.y + northeast.y) / 2)), zoom);
    }
}
