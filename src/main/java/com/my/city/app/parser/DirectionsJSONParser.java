package com.my.city.app.parser;

import com.my.city.app.Print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a Directions API reply into routes: one list per route of points, each point a map with
 * "lat" and "lng" as text, in travel order (every step's encoded polyline expanded).
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        for (double[] point : decodePolyline(polyline)) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(point[0]));
                            hm.put("lng", Double.toString(point[1]));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return routes;
    }

    /**
     * Decodes the encoded polyline format: each coordinate is a zig-zag signed delta from the
     * previous one in 1e-5 degrees, written as 5-bit chunks offset by 63, with 0x20 marking that
     * another chunk follows.
     */
    private List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        int length = encoded.length();
        // lat and lng add up across points because each decoded value is a delta from the previous
        // point.
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int[] latResult = decodeValue(encoded, index);
            lat += latResult[0];
            index = latResult[1];
            // A latitude with no longitude after it is dropped.
            if (index >= length) {
                break;
            }
            int[] lngResult = decodeValue(encoded, index);
            lng += lngResult[0];
            index = lngResult[1];
            // Scales back to degrees. For example, 3812345 becomes 38.12345.
            points.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return points;
    }

    /**
     * Returns {decoded delta, index after it}.
     */
    private int[] decodeValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            // Each character carries 5 bits once 63 is subtracted. The loop also stops at the end
            // of the string, so a cut-off value uses only the chunks that were read.
            chunk = encoded.charAt(index++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20 && index < encoded.length());
        // Zig-zag decoding: an odd value is negative. For example, 3 gives -2 and 4 gives 2.
        int delta = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
        return new int[]{delta, index};
    }
}
