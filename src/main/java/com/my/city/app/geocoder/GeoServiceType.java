package com.my.city.app.geocoder;

/**
 * Which address service a city uses (city_info.map_thirdparty_services). The three values are
 * shared instances, so they can be compared by reference as MapRequest does.
 */
public final class GeoServiceType {

    /**
     * Compared by identity: valueOf only ever returns these three, and the private constructor
     * allows no others.
     */
    public static final GeoServiceType DEFAULT = new GeoServiceType();
    public static final GeoServiceType MAP_QUEST = new GeoServiceType();
    public static final GeoServiceType ESRI = new GeoServiceType();

    private GeoServiceType() {
    }

    /**
     * The type for a map_thirdparty_services value ("1", "2"); anything else is DEFAULT.
     */
    public static GeoServiceType valueOf(String service) {
        // The constant is on the left, so a null service gives DEFAULT.
        if (MapRequest.MAP_QUEST_SERVICE.equals(service)) return MAP_QUEST;
        if (MapRequest.MAP_ESRI_SERVICE.equals(service)) return ESRI;
        return DEFAULT;
    }
}
