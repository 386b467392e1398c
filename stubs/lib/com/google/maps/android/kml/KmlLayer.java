// Small stand-in for the KML package of the maps utilities (com.google.maps.android.kml; the served
// android-maps-utils 2.x has it as data.kml, with another API): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.android.kml;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a KML document (Document/Folder containers, Placemarks with Point, LineString, Polygon
 * and MultiGeometry, shared or inline LineStyle/PolyStyle) and can draw it on a map. Placemarks
 * that sit directly under the kml root are gathered in one extra container, so every placemark is
 * reachable through {@link #getContainers()}.
 */
public class KmlLayer {

    private final GoogleMap map;
    private final ArrayList<KmlContainer> containers = new ArrayList<>();
    private final HashMap<String, KmlStyle> styles = new HashMap<>();
    private final HashMap<String, String> styleMaps = new HashMap<>();
    private final ArrayList<Object[]> pendingStyleUrls = new ArrayList<>();

    /** Parses the stream and closes it. */
    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        if (stream == null) {
            throw new IllegalArgumentException("KML stream is null");
        }
        try {
            // Only plain KML XML is read; a zipped KMZ stream, which the maps utilities unpack,
            // fails to parse here.
            parse(stream);
        } finally {
            stream.close();
        }
    }

    /** Parses a raw resource, e.g. R.raw.city_boundary. */
    public KmlLayer(GoogleMap map, int resourceId, Context context) throws XmlPullParserException, IOException {
        this(map, context.getResources().openRawResource(resourceId), context);
    }

    public Iterable<KmlContainer> getContainers() {
        return containers;
    }

    /**
     * Draws every placemark when the layer has a map: polygons (with holes) and line strings in
     * their KML style, points as markers titled with the placemark name.
     */
    public void addLayerToMap() {
        if (map == null) {
            return;
        }
        for (KmlContainer container : containers) {
            addContainer(container);
        }
    }

    private void addContainer(KmlContainer container) {
        for (KmlPlacemark placemark : container.getPlacemarks()) {
            addGeometry(placemark.getGeometry(), placemark);
        }
        for (KmlContainer child : container.getContainers()) {
            addContainer(child);
        }
    }

    private void addGeometry(KmlGeometry geometry, KmlPlacemark placemark) {
        if (geometry == null) {
            return;
        }
        KmlStyle style = placemark.style != null ? placemark.style : new KmlStyle();
        if (geometry instanceof KmlPolygon) {
            KmlPolygon polygon = (KmlPolygon) geometry;
            if (polygon.getOuterBoundaryCoordinates().size() < 3) {
                return;
            }
            PolygonOptions options = new PolygonOptions().addAll(polygon.getOuterBoundaryCoordinates())
                    .strokeColor(style.outline ? style.lineColor : 0)
                    .strokeWidth(style.outline ? style.lineWidth : 0)
                    .fillColor(style.fill ? style.fillColor : 0);
            for (ArrayList<LatLng> hole : polygon.getInnerBoundaryCoordinates()) {
                if (hole.size() >= 3) {
                    options.addHole(hole);
                }
            }
            map.addPolygon(options);
        } else if (geometry instanceof KmlLineString) {
            map.addPolyline(new PolylineOptions().addAll(((KmlLineString) geometry).getGeometryObject())
                    .color(style.lineColor).width(style.lineWidth));
        } else if (geometry instanceof KmlPoint) {
            map.addMarker(new MarkerOptions().position(((KmlPoint) geometry).getGeometryObject()).title(placemark.name));
        } else if (geometry instanceof KmlMultiGeometry) {
            for (KmlGeometry part : ((KmlMultiGeometry) geometry).getGeometryObject()) {
                addGeometry(part, placemark);
            }
        }
    }

    // ---------------------------------------------------------------- parsing

    private void parse(InputStream stream) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(false);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(stream, null);
        KmlContainer rootPlacemarks = new KmlContainer();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = localName(parser);
                if (isContainer(name)) {
                    containers.add(parseContainer(parser, name));
                } else if ("Placemark".equals(name)) {
                    rootPlacemarks.addPlacemark(parsePlacemark(parser));
                } else if ("Style".equals(name)) {
                    parseSharedStyle(parser);
                } else if ("StyleMap".equals(name)) {
                    parseStyleMap(parser);
                }
            }
            event = parser.next();
        }
        // Root-level placemarks end up in an extra container here, whereas the maps utilities keep
        // them apart from the containers and return them from getPlacemarks.
        if (rootPlacemarks.getPlacemarks().iterator().hasNext()) {
            containers.add(rootPlacemarks);
        }
        resolveStyleUrls();
    }

    private static boolean isContainer(String name) {
        return "Document".equals(name) || "Folder".equals(name);
    }

    /** Element name without a namespace prefix ("kml:Placemark" gives "Placemark"). */
    private static String localName(XmlPullParser parser) {
        String name = parser.getName();
        int colon = name != null ? name.indexOf(':') : -1;
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private KmlContainer parseContainer(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        KmlContainer container = new KmlContainer();
        int depth = parser.getDepth();
        while (next(parser, depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = localName(parser);
            if (isContainer(name)) {
                container.addContainer(parseContainer(parser, name));
            } else if ("Placemark".equals(name)) {
                container.addPlacemark(parsePlacemark(parser));
            } else if ("Style".equals(name)) {
                parseSharedStyle(parser);
            } else if ("StyleMap".equals(name)) {
                parseStyleMap(parser);
            }
        }
        return container;
    }

    private KmlPlacemark parsePlacemark(XmlPullParser parser) throws XmlPullParserException, IOException {
        String placemarkName = null;
        String styleUrl = null;
        KmlStyle inlineStyle = null;
        KmlGeometry geometry = null;
        int depth = parser.getDepth();
        while (next(parser, depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
                continue;
            }
            String name = localName(parser);
            if ("name".equals(name)) {
                placemarkName = parser.nextText().trim();
            } else if ("styleUrl".equals(name)) {
                styleUrl = parser.nextText().trim();
            } else if ("Style".equals(name)) {
                inlineStyle = parseStyle(parser, new KmlStyle());
            } else if (geometry == null && isGeometry(name)) {
                geometry = parseGeometry(parser, name);
            }
        }
        KmlPlacemark placemark = new KmlPlacemark(placemarkName, geometry, inlineStyle);
        if (inlineStyle == null && styleUrl != null) {
            pendingStyleUrls.add(new Object[]{placemark, styleUrl});
        }
        return placemark;
    }

    private static boolean isGeometry(String name) {
        return "Point".equals(name) || "LineString".equals(name) || "Polygon".equals(name)
                || "MultiGeometry".equals(name);
    }

    private KmlGeometry parseGeometry(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        if ("MultiGeometry".equals(tag)) {
            ArrayList<KmlGeometry> parts = new ArrayList<>();
            while (next(parser, depth)) {
                if (parser.getEventType() == XmlPullParser.START_TAG && isGeometry(localName(parser))) {
                    KmlGeometry part = parseGeometry(parser, localName(parser));
                    if (part != null) {
                        parts.add(part);
                    }
                }
            }
            return new KmlMultiGeometry(parts);
        }
        if ("Polygon".equals(tag)) {
            ArrayList<LatLng> outer = null;
            ArrayList<ArrayList<LatLng>> inner = new ArrayList<>();
            boolean inInner = false;
            while (next(parser, depth)) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = localName(parser);
                if ("outerBoundaryIs".equals(name)) {
                    inInner = false;
                } else if ("innerBoundaryIs".equals(name)) {
                    inInner = true;
                } else if ("coordinates".equals(name)) {
                    ArrayList<LatLng> ring = parseCoordinates(parser.nextText());
                    if (inInner) {
                        inner.add(ring);
                    } else if (outer == null) {
                        outer = ring;
                    }
                }
            }
            return new KmlPolygon(outer, inner);
        }
        ArrayList<LatLng> coordinates = new ArrayList<>();
        while (next(parser, depth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "coordinates".equals(localName(parser))) {
                coordinates = parseCoordinates(parser.nextText());
            }
        }
        if ("Point".equals(tag)) {
            return coordinates.isEmpty() ? null : new KmlPoint(coordinates.get(0));
        }
        return new KmlLineString(coordinates);
    }

    /** "lng,lat[,alt] lng,lat[,alt] ..." separated by any whitespace; bad tuples are skipped. */
    private static ArrayList<LatLng> parseCoordinates(String text) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (text == null) {
            return points;
        }
        for (String tuple : text.trim().split("\\s+")) {
            String[] parts = tuple.split(",");
            if (parts.length < 2) {
                continue;
            }
            try {
                double lng = Double.parseDouble(parts[0].trim());
                double lat = Double.parseDouble(parts[1].trim());
                points.add(new LatLng(lat, lng));
            } catch (NumberFormatException ignored) {
                // Skips a malformed tuple and keeps the rest of the ring.
            }
        }
        return points;
    }

    private void parseSharedStyle(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = parser.getAttributeValue(null, "id");
        KmlStyle style = parseStyle(parser, new KmlStyle());
        if (id != null) {
            styles.put("#" + id, style);
        }
    }

    private KmlStyle parseStyle(XmlPullParser parser, KmlStyle style) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        String section = null;
        while (next(parser, depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = localName(parser);
            if ("LineStyle".equals(name) || "PolyStyle".equals(name)) {
                section = name;
            } else if ("IconStyle".equals(name) || "LabelStyle".equals(name) || "BalloonStyle".equals(name)) {
                section = null;
            } else if ("color".equals(name) && section != null) {
                String value = parser.nextText();
                if ("LineStyle".equals(section)) {
                    style.lineColor = KmlStyle.parseColor(value, style.lineColor);
                } else {
                    style.fillColor = KmlStyle.parseColor(value, style.fillColor);
                }
            } else if ("width".equals(name) && "LineStyle".equals(section)) {
                try {
                    style.lineWidth = Float.parseFloat(parser.nextText().trim());
                } catch (NumberFormatException ignored) {
                    // Keeps the default width.
                }
            } else if ("fill".equals(name) && "PolyStyle".equals(section)) {
                style.fill = !"0".equals(parser.nextText().trim());
            } else if ("outline".equals(name) && "PolyStyle".equals(section)) {
                style.outline = !"0".equals(parser.nextText().trim());
            }
        }
        return style;
    }

    /** Keeps the "normal" style url of a StyleMap. */
    private void parseStyleMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = parser.getAttributeValue(null, "id");
        int depth = parser.getDepth();
        String key = null;
        while (next(parser, depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = localName(parser);
            if ("key".equals(name)) {
                key = parser.nextText().trim();
            } else if ("styleUrl".equals(name) && "normal".equals(key) && id != null) {
                styleMaps.put("#" + id, parser.nextText().trim());
            }
        }
    }

    /** Styles may be declared after the placemarks that use them, so urls are resolved last. */
    private void resolveStyleUrls() {
        for (Object[] pending : pendingStyleUrls) {
            KmlPlacemark placemark = (KmlPlacemark) pending[0];
            String url = (String) pending[1];
            String mapped = styleMaps.get(url);
            KmlStyle style = styles.get(mapped != null ? mapped : url);
            if (style != null) {
                placemark.style = style;
            }
        }
        pendingStyleUrls.clear();
    }

    /** Advances to the next event inside the element opened at depth; false at its end tag. */
    private static boolean next(XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        int event = parser.next();
        if (event == XmlPullParser.END_DOCUMENT) {
            return false;
        }
        return !(event == XmlPullParser.END_TAG && parser.getDepth() == depth);
    }
}
