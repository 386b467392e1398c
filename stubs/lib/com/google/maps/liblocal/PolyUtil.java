// Small stand-in for the app's local copy of the maps polygon utilities (com.google.maps.liblocal,
// not part of these sources): point-in-polygon by ray casting.
package com.google.maps.liblocal;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Polygon helpers on latitude/longitude lists.
 */
public final class PolyUtil {

    private PolyUtil() {
    }

    /**
     * Whether the point lies inside the polygon (closed implicitly; the last point may repeat the
     * first). A horizontal ray from the point is cast and the edges it crosses are counted, an odd
     * count meaning inside. Edges are taken as straight lines in latitude/longitude, which is
     * close to the geodesic result for city-sized shapes, so the geodesic flag does not change
     * the result. Longitudes are unwrapped around the point so shapes across the 180th meridian
     * work. Fewer than three points gives false.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        if (point == null || polygon == null || polygon.size() < 3) {
            return false;
        }
        double x = point.longitude;
        double y = point.latitude;
        boolean inside = false;
        int size = polygon.size();
        for (int i = 0, j = size - 1; i < size; j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if (a == null || b == null) {
                continue;
            }
            double ax = unwrap(a.longitude, x);
            double bx = unwrap(b.longitude, x);
            double ay = a.latitude;
            double by = b.latitude;
            if ((ay > y) != (by > y)) {
                double crossX = ax + (y - ay) * (bx - ax) / (by - ay);
                if (x < crossX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /** Moves lng by whole turns so it is within 180 degrees of the reference longitude. */
    private static double unwrap(double lng, double reference) {
        double d = lng - reference;
        while (d > 180) {
            d -= 360;
        }
        while (d < -180) {
            d += 360;
        }
        return reference + d;
    }
}
