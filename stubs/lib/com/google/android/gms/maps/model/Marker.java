// Stand-in for Google Maps' Marker (the real maps library needs Google Play services, not on this host):
// a marker on the stand-in map view, drawn as its icon (a red dot without one) with its anchor on its
// position, and with an info window that one marker of the map shows at a time.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

import java.util.Collection;

public final class Marker {

    private final MarkerOptions options;
    private final Collection<Marker> layer;
    private final View view;
    private Object tag;
    private boolean infoWindowShown;

    /** A marker made from the options, kept in its map's layer of markers and drawn by the map's view. */
    public Marker(MarkerOptions options, Collection<Marker> layer, View view) {
        this.options = options;
        this.layer = layer;
        this.view = view;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        view.postInvalidate();
    }

    public String getTitle() {
        return options.title;
    }

    public void setTitle(String title) {
        options.title = title;
        view.postInvalidate();
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setSnippet(String snippet) {
        options.snippet = snippet;
        view.postInvalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
        view.postInvalidate();
    }

    public boolean isVisible() {
        return options.visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        for (Marker marker : layer) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = layer.contains(this);
        view.postInvalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        view.postInvalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        layer.remove(this);
        view.postInvalidate();
    }

    /** The icon placed with its anchor on the given screen point. */
    public Drawable icon(Context context, Point at) {
        Drawable icon = options.icon != null ? options.icon.drawable(context) : null;
        if (icon == null) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.RED);
            int size = Math.round(16 * context.getResources().getDisplayMetrics().density);
            dot.setIntrinsicWidth(size);
            dot.setIntrinsicHeight(size);
            icon = dot;
        }
        int left = Math.round(at.x - options.anchorU * icon.getIntrinsicWidth());
        int top = Math.round(at.y - options.anchorV * icon.getIntrinsicHeight());
        icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
        return icon;
    }
}
