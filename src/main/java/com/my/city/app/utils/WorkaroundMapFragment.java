package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment for maps placed inside scrolling screens: it reports the start and each move of
 * a touch on the map, so the host can stop its scroll view from taking the gesture (e.g.
 * requestDisallowInterceptTouchEvent(true)) and the map can be panned.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    /** Told when the user touches or drags the map. */
    public interface OnTouchListener {
        void onTouch();
    }

    /**
     * Null until setListener is called; touches are then passed on but not reported.
     */
    private OnTouchListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        wrapper.setBackgroundColor(Color.TRANSPARENT);
        // If the map view is not a ViewGroup, no wrapper is added and the listener is never told.
        if (mapView instanceof ViewGroup) {
            ((ViewGroup) mapView).addView(wrapper, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mapView;
    }

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Fires on DOWN and on every MOVE, so one drag calls the listener many times. UP and
            // CANCEL are not reported, so the host has to restore its own scrolling.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && listener != null) {
                listener.onTouch();
            }
            // The event still goes on to the map, so it keeps panning and zooming.
            return super.dispatchTouchEvent(event);
        }
    }
}
