// Stand-in for Google Maps' UiSettings (the real maps library needs Google Play services, not on this
// host): the stand-in map view draws no controls and pans by dragging only, so these settings change
// nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
