// Stand-in for the Mapbox Maps SDK's MapboxMap: holds the camera and the loaded style; visible bounds from Web Mercator.
package com.mapbox.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Point center = Point.fromLngLat(0, 0);
    private EdgeInsets padding = new EdgeInsets(0, 0, 0, 0);
    private double zoom, bearing, pitch;
    private Style style;
    private final List<Style.OnStyleLoaded> waiting = new ArrayList<>();

    MapboxMap(View view) {
        this.view = view;
    }

    public synchronized void setCamera(CameraOptions o) {
        if (o.getCenter() != null) center = o.getCenter();
        if (o.getPadding() != null) padding = o.getPadding();
        if (o.getZoom() != null) zoom = Math.max(0, Math.min(22, o.getZoom()));
        if (o.getBearing() != null) bearing = o.getBearing();
        if (o.getPitch() != null) pitch = Math.max(0, Math.min(85, o.getPitch()));
        view.postInvalidate();
    }

    public synchronized CameraState getCameraState() {
        return new CameraState(center, padding, zoom, bearing, pitch);
    }

    /** Loads the style (its document is not fetched here: it has no layers) and calls back on the main thread. */
    public void loadStyle(String styleUri, Style.OnStyleLoaded onLoaded) {
        main.post(() -> {
            List<Style.OnStyleLoaded> calls;
            synchronized (this) {
                style = new Style(styleUri);
                calls = new ArrayList<>(waiting);
                waiting.clear();
            }
            if (onLoaded != null) onLoaded.onStyleLoaded(style);
            for (Style.OnStyleLoaded c : calls) c.onStyleLoaded(style);
        });
    }

    /** Calls back with the style once it is loaded. */
    public void getStyle(Style.OnStyleLoaded onLoaded) {
        synchronized (this) {
            if (style == null) {
                waiting.add(onLoaded);
                return;
            }
        }
        Style s = style;
        main.post(() -> onLoaded.onStyleLoaded(s));
    }

    public synchronized Style getStyle() {
        return style;
    }

    /** Metres per pixel at this zoom and latitude (256-pixel Web Mercator tiles). */
    static double metresPerPixel(double latitude, double zoom) {
        return 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
    }

    /**
     * Unlike the Mapbox SDK, which projects the view's corners under the full camera, this stub
     * ignores bearing, pitch and padding. It estimates the box from metres per pixel around the
     * centre and uses 1024 by 768 pixels while the view has no size yet.
     */
    public CoordinateBounds coordinateBoundsForCamera(CameraOptions o) {
        CameraState s = getCameraState();
        Point c = o.getCenter() != null ? o.getCenter() : s.getCenter();
        double z = o.getZoom() != null ? o.getZoom() : s.getZoom();
        double w = view.getWidth() > 0 ? view.getWidth() : 1024, h = view.getHeight() > 0 ? view.getHeight() : 768;
        double mpp = metresPerPixel(c.latitude(), z);
        double dLat = Math.min(85, h / 2 * mpp / 111320d);
        double dLng = Math.min(180, w / 2 * mpp / (111320d * Math.max(0.01, Math.cos(Math.toRadians(c.latitude())))));
        return new CoordinateBounds(Point.fromLngLat(c.longitude() - dLng, Math.max(-85, c.latitude() - dLat)),
                Point.fromLngLat(c.longitude() + dLng, Math.min(85, c.latitude() + dLat)));
    }
}
