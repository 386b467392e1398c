// Small stand-in for the KML package of the maps utilities (com.google.maps.android.kml; the served
// android-maps-utils 2.x has it as data.kml, with another API): a minimal KML reader that keeps Placemark geometries as LatLng lists.
package com.google.maps.android.kml;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A KML Polygon: one outer ring and any number of inner rings (holes). The geometry object is
 * the list of all rings, outer ring first.
 */
public class KmlPolygon extends KmlGeometry {

    private final ArrayList<LatLng> outerBoundaryCoordinates;
    private final ArrayList<ArrayList<LatLng>> innerBoundaryCoordinates;

    public KmlPolygon(ArrayList<LatLng> outerBoundaryCoordinates, ArrayList<ArrayList<LatLng>> innerBoundaryCoordinates) {
        super("Polygon");
        this.outerBoundaryCoordinates = outerBoundaryCoordinates != null ? outerBoundaryCoordinates : new ArrayList<LatLng>();
        this.innerBoundaryCoordinates = innerBoundaryCoordinates != null ? innerBoundaryCoordinates : new ArrayList<ArrayList<LatLng>>();
    }

    public ArrayList<LatLng> getOuterBoundaryCoordinates() {
        return outerBoundaryCoordinates;
    }

    public ArrayList<ArrayList<LatLng>> getInnerBoundaryCoordinates() {
        return innerBoundaryCoordinates;
    }

    @Override
    public ArrayList<ArrayList<LatLng>> getGeometryObject() {
        ArrayList<ArrayList<LatLng>> rings = new ArrayList<>();
        rings.add(outerBoundaryCoordinates);
        rings.addAll(innerBoundaryCoordinates);
        return rings;
    }
}
