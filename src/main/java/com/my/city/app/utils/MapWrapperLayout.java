package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around a map that makes the views inside a marker's info window touchable. The map
 * draws info windows as images, so while the window of the marker given to
 * {@link #setMarkerWithInfoWindow(Marker, View)} is open, each touch is also handed to that
 * window's view, shifted to where the window sits above the marker.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param bottomOffsetPixels distance from the marker's anchor point to the bottom of its info
     *                           window, i.e. the marker icon height plus any gap
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /** Marker whose info window is shown, with the view used to draw that window. */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
                // This is the marker's anchor in screen pixels.
                Point point = map.getProjection().toScreenLocation(marker.getPosition());
                // A copy is shifted so that ev still reaches the map in its original coordinates.
                MotionEvent copy = MotionEvent.obtain(ev);
                // The window is centred over the anchor, with its bottom edge bottomOffsetPixels
                // above it. With an anchor at (300,500), a 200x100 window and an offset of 40, a
                // touch at (250,400) becomes (50,40).
                copy.offsetLocation(-point.x + (infoWindow.getWidth() / 2f),
                        -point.y + infoWindow.getHeight() + bottomOffsetPixels);
                handled = infoWindow.dispatchTouchEvent(copy);
                copy.recycle();
            }
        } catch (Exception e) {
            // Any failure while mapping the touch falls back to normal dispatch.
            handled = false;
        }
        // The map only receives the touch when the window's view did not consume it.
        return handled || super.dispatchTouchEvent(ev);
    }
}
