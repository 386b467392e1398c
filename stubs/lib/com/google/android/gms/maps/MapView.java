// Stand-in for Google Maps' MapView (the real maps library needs Google Play services, not on this host):
// draws its GoogleMap plainly (a light background, each line and polygon in its own colour, each marker as
// its icon, the shown info window above its marker). A drag pans the map; a tap on a marker calls the
// marker-click listener (and, unless that takes the click, shows the marker's info window and centres it),
// a tap on the shown info window calls the info-window-click listener, and a tap elsewhere hides it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private float downX, downY;
    private Marker infoMarker;
    private View infoWindow;
    private final Rect infoBounds = new Rect();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap.MAIN.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8EBDD);
        Projection projection = map.getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polygon polygon : map.polygons) {
            Path path = path(projection, polygon.options.getPoints(), true);
            for (List<LatLng> hole : polygon.options.getHoles()) {
                path.addPath(path(projection, hole, true));
            }
            path.setFillType(Path.FillType.EVEN_ODD);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.options.getFillColor());
            canvas.drawPath(path, paint);
            stroke(canvas, paint, path, polygon.options.getStrokeColor(), polygon.options.getStrokeWidth());
        }
        for (Polyline line : map.polylines) {
            stroke(canvas, paint, path(projection, line.options.getPoints(), false), line.options.getColor(), line.options.getWidth());
        }
        Marker shown = null;
        for (Marker marker : map.markers) {
            if (marker.isVisible()) {
                Rect icon = drawIcon(canvas, projection, marker);
                if (marker.isInfoWindowShown()) {
                    shown = marker;
                    infoBounds.set(icon);
                }
            }
        }
        drawInfoWindow(canvas, shown);
    }

    private Rect drawIcon(Canvas canvas, Projection projection, Marker marker) {
        android.graphics.drawable.Drawable icon = marker.icon(getContext(), projection.toScreenLocation(marker.getPosition()));
        icon.draw(canvas);
        return icon.getBounds();
    }

    /** The info window from the map's adapter, else the title and snippet, centred above the marker's icon. */
    private void drawInfoWindow(Canvas canvas, Marker shown) {
        if (shown != infoMarker) {
            infoMarker = shown;
            infoWindow = shown == null ? null : infoWindow(shown);
            if (infoWindow != null) {
                infoWindow.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
            }
        }
        if (infoWindow == null) {
            infoBounds.setEmpty();
            return;
        }
        int left = infoBounds.centerX() - infoWindow.getWidth() / 2;
        infoBounds.set(left, infoBounds.top - infoWindow.getHeight(), left + infoWindow.getWidth(), infoBounds.top);
        canvas.save();
        canvas.translate(infoBounds.left, infoBounds.top);
        infoWindow.draw(canvas);
        canvas.restore();
    }

    private View infoWindow(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null && adapter != null) {
            // The contents view is drawn as the whole window here, with no frame, whereas the
            // library puts getInfoContents inside its default info window frame.
            window = adapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            text.setPadding(12, 8, 12, 8);
            window = text;
        }
        return window;
    }

    private static Path path(Projection projection, List<LatLng> points, boolean closed) {
        Path path = new Path();
        for (LatLng point : points) {
            Point at = projection.toScreenLocation(point);
            if (path.isEmpty()) {
                path.moveTo(at.x, at.y);
            } else {
                path.lineTo(at.x, at.y);
            }
        }
        if (closed) {
            path.close();
        }
        return path;
    }

    private static void stroke(Canvas canvas, Paint paint, Path path, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());
            // Pans only when the finger lifts, by the whole drag, with no pinch zoom or fling,
            // whereas the library's map follows the finger as it moves.
            if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                Point centre = new Point(Math.round(getWidth() / 2f + downX - x), Math.round(getHeight() / 2f + downY - y));
                map.moveCamera(CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(centre)));
            } else {
                tap(x, y);
            }
        }
        return true;
    }

    private void tap(int x, int y) {
        if (infoMarker != null && infoBounds.contains(x, y)) {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(infoMarker);
            }
            return;
        }
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (marker.isVisible() && marker.icon(getContext(), projection.toScreenLocation(marker.getPosition())).getBounds().contains(x, y)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (infoMarker != null) {
            infoMarker.hideInfoWindow();
        }
    }
}
