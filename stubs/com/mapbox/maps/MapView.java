// Stand-in for the Mapbox Maps SDK's MapView: a plain View holding its map and plugins; draws the annotations around the camera.
package com.mapbox.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationManager;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    private final MapboxMap map = new MapboxMap(this);
    private final Map<String, Object> plugins = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, MapInitOptions options) {
        this(context, (AttributeSet) null);
        if (options != null && options.getCameraOptions() != null) map.setCamera(options.getCameraOptions());
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        plugins.put("MAPBOX_CAMERA_PLUGIN_ID", new CameraAnimationsPlugin(map));
        plugins.put("MAPBOX_ANNOTATION_PLUGIN_ID", new AnnotationPlugin(this));
        plugins.put("MAPBOX_COMPASS_PLUGIN_ID", new CompassPlugin());
        plugins.put("MAPBOX_SCALEBAR_PLUGIN_ID", new ScaleBarPlugin());
        plugins.put("MAPBOX_ATTRIBUTION_PLUGIN_ID", new AttributionPlugin());
        plugins.put("MAPBOX_LOGO_PLUGIN_ID", new LogoPlugin());
    }

    public MapboxMap getMapboxMap() {
        return map;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlugin(String id) {
        return (T) plugins.get(id);
    }

    /**
     * Only a flag is set here and drawing doesn't check it, whereas the SDK starts and stops map
     * rendering in onStart and onStop.
     */
    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    /**
     * Does nothing in this stub; the SDK's MapView frees memory here.
     */
    public void onLowMemory() {
    }

    public void onDestroy() {
        started = false;
    }

    /**
     * Projects with a flat metres-per-degree approximation around the camera centre, rotated by
     * bearing and ignoring pitch, unlike the SDK's Web Mercator projection with tilt.
     */
    private float[] toScreen(Point p, CameraState s) {
        double mpp = MapboxMap.metresPerPixel(s.getCenter().latitude(), s.getZoom());
        double dx = (p.longitude() - s.getCenter().longitude()) * 111320d * Math.cos(Math.toRadians(s.getCenter().latitude())) / mpp;
        double dy = -(p.latitude() - s.getCenter().latitude()) * 111320d / mpp;
        double a = Math.toRadians(-s.getBearing());
        double rx = dx * Math.cos(a) - dy * Math.sin(a), ry = dx * Math.sin(a) + dy * Math.cos(a);
        return new float[]{(float) (getWidth() / 2d + rx), (float) (getHeight() / 2d + ry)};
    }

    private static int color(String c, int fallback) {
        try {
            return c == null ? fallback : Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Paints a flat background and only polyline, circle and point annotations, with no style,
     * tiles or layers, which the SDK's map would render.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(60, 90, 60));
        CameraState s = map.getCameraState();
        AnnotationPlugin annotations = getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        for (AnnotationManager<?> m : annotations.getManagers()) {
            for (Object a : m.getAnnotations()) {
                if (a instanceof PolylineAnnotation) {
                    PolylineAnnotation l = (PolylineAnnotation) a;
                    Path path = new Path();
                    for (int i = 0; i < l.getPoints().size(); i++) {
                        float[] xy = toScreen(l.getPoints().get(i), s);
                        if (i == 0) path.moveTo(xy[0], xy[1]);
                        else path.lineTo(xy[0], xy[1]);
                    }
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(color(l.getLineColorString(), Color.WHITE));
                    paint.setStrokeWidth(l.getLineWidth() == null ? 2f : Math.max(1f, l.getLineWidth().floatValue()));
                    canvas.drawPath(path, paint);
                } else if (a instanceof CircleAnnotation) {
                    CircleAnnotation c = (CircleAnnotation) a;
                    float[] xy = toScreen(c.getPoint(), s);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color(c.getCircleColorString(), Color.WHITE));
                    canvas.drawCircle(xy[0], xy[1], c.getCircleRadius() == null ? 5f : c.getCircleRadius().floatValue(), paint);
                } else if (a instanceof PointAnnotation) {
                    PointAnnotation p = (PointAnnotation) a;
                    Bitmap b = p.getIconImageBitmap();
                    if (b == null || p.getPoint() == null || (p.getIconOpacity() != null && p.getIconOpacity() == 0.0)) continue;
                    float[] xy = toScreen(p.getPoint(), s);
                    canvas.drawBitmap(b, xy[0] - b.getWidth() / 2f, xy[1] - b.getHeight() / 2f, null);
                }
            }
        }
    }
}
