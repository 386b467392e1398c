// Stand-in for Google Maps' Projection (the real maps library needs Google Play services, not on this
// host): Web Mercator around the camera, 256 dp wide at zoom 0, the camera's target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.projection.SphericalMercatorProjection;

public final class Projection {

    private final SphericalMercatorProjection world;
    private final com.google.maps.android.geometry.Point centre;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        world = new SphericalMercatorProjection(256 * density * Math.pow(2, camera.zoom));
        centre = world.toPoint(camera.target);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        com.google.maps.android.geometry.Point point = world.toPoint(location);
        return new Point((int) Math.round(point.x - centre.x + width / 2.0), (int) Math.round(point.y - centre.y + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return world.toLatLng(new com.google.maps.android.geometry.Point(point.x - width / 2.0 + centre.x, point.y - height / 2.0 + centre.y));
    }

    public VisibleRegion getVisibleRegion() {
        // Only the bounds here; the real region also carries its four corner points.
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
