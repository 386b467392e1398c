// Stand-in for Google Maps' MapsInitializer (the real maps library needs Google Play services, not on this
// host): the stand-in map needs no set-up, so it always succeeds (0, Play services' SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
