// Small stand-in for the KML package of the maps utilities (com.google.maps.android.kml; the served
// android-maps-utils 2.x has it as data.kml, with another API): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.android.kml;

/**
 * The drawing colours of a KML Style (LineStyle and PolyStyle), already converted from KML's
 * aabbggrr to Android ARGB. Unset values keep the defaults below.
 */
class KmlStyle {

    int lineColor = 0xFF000000;
    float lineWidth = 3f;
    int fillColor = 0x33000000;
    boolean fill = true;
    boolean outline = true;

    /** KML colours are hex "aabbggrr"; returns the fallback for anything else. */
    static int parseColor(String kmlColor, int fallback) {
        if (kmlColor == null) {
            return fallback;
        }
        String hex = kmlColor.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 8) {
            return fallback;
        }
        try {
            long abgr = Long.parseLong(hex, 16);
            int a = (int) ((abgr >> 24) & 0xFF);
            int b = (int) ((abgr >> 16) & 0xFF);
            int g = (int) ((abgr >> 8) & 0xFF);
            int r = (int) (abgr & 0xFF);
            return (a << 24) | (r << 16) | (g << 8) | b;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
