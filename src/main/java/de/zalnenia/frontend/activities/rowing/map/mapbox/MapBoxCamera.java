/*
 * Drives the Mapbox camera for the rowing map and fills in the generic camera base with Mapbox
 * types. Startup runs in two stages. getStartCameraObject applies the callback's start point at
 * once and marks the initial camera as consumed. Then onMapReadyAndConfigured fetches the camera
 * animation plugin, jumps to the start only if the first stage did not run, and eases to the
 * user's own position. Later moves go through performCameraUpdate or handleCameraUpdate, which
 * eases over a duration taken from the gap since the previous update. Every camera built here uses
 * a fixed 60 degree pitch, and applyMapType picks a style URL and then hides label, road, water
 * and similar layers.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import com.mapbox.bindgen.Value;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.StyleObjectInfo;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;

import de.zalnenia.frontend.activities.rowing.map.core.MapCamera;
import de.zalnenia.frontend.activities.rowing.map.core.MarkerInfo;
import de.zalnenia.frontend.activities.rowing.map.markers.MapboxIcon;

import java.util.List;

import timber.log.Timber;

public class MapBoxCamera extends MapCamera<
        MapboxMap,                         // Map type
        Point,                              // Location (generic L)
        CoordinateBounds,                   // VisibleRegion
        CameraOptions,                      // CameraObject
        CameraState,                        // CameraPosition
        CircleAnnotationOptions,            // CircleOptions
        PointAnnotationOptions,             // MarkerOptions
        PolylineAnnotationOptions,          // PolylineOptions
        PointAnnotation,                    // Marker
        MapboxIcon                          // Mapicon


> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock time in milliseconds of the last handleCameraUpdate call. It is 0 until the first
     * call, which makes that first ease last the 500 ms maximum.
     */
    private long cameraUpdateTimestamp = 0;
    /**
     * Camera animation plugin fetched in onMapReadyAndConfigured. While it is null,
     * handleCameraUpdate jumps instead of easing.
     */
    private CameraAnimationsPlugin plugin;

    public MapBoxCamera(CameraCallbacks<Point> callback) {
        super(callback);
    }

    // --- Instant initial camera built ---
    @Override
    public CameraState getStartCameraObject() {
        // Without a map this returns null, and the initial camera stays unconsumed, because the
        // flag is only set in buildCameraOptions.
        if (mMap == null) {
            Timber.e("getStartCameraObject() called but mMap is NULL.");
            return null;
        }

        CameraOptions opts = buildCameraOptions();
        Timber.d("Applying initial camera: center=%s zoom=%.2f bearing=%.2f pitch=%.2f",
                opts.getCenter(), opts.getZoom(), opts.getBearing(), opts.getPitch());

        // Applies the options at once and returns the map's resulting camera state rather than the
        // options themselves.
        mMap.setCamera(opts);
        return mMap.getCameraState();
    }

    private CameraOptions buildCameraOptions() {
        Timber.d("Building initial camera options...");
        Point[] currentPoint = mapCallback.getStartPoint();
        float[] currentStart = mapCallback.getStartBearing();
        // Slot 1 of the start arrays is used when its point is set, otherwise slot 0. The bearing
        // slot is chosen by the same point test, so point and bearing always come from the same
        // slot.
        Point startPoint = currentPoint[1] != null ? currentPoint[1] : currentPoint[0];
        float startBearing = currentPoint[1] != null ? currentStart[1] : currentStart[0];
        double startZoom = mapCallback.getStartZoomLevel();

        Timber.d("Initial camera parameters: point=%s bearing=%.2f zoom=%.2f",
                startPoint, startBearing, startZoom);

        // onMapReadyAndConfigured reads this flag and then skips its own instant jump, so the
        // start position is not applied twice.
        consumedInitialCameraObject = true;

        return new CameraOptions.Builder()
                .center(startPoint)
                .zoom(startZoom)
                .bearing((double) startBearing)
                .pitch(60.0)
                .build();
    }

    @Override
    public void onMapReadyAndConfigured(float startBearing, Point startPoint,float myStartBearing, Point myPoint, int startZoom) {
        if (mMap == null) {
            Timber.e("onMapReadyAndConfigured() called but mMap is NULL.");
            return;
        }
        Timber.i("Map is ready \u2014 applying initial and secondary camera states.");
        // Stored for handleCameraUpdate, which eases through it. A null result leaves that method
        // jumping instantly.
        plugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
        CameraOptions opts = new CameraOptions.Builder()
                .center(startPoint)
                .zoom((double)startZoom)
                .bearing((double) startBearing)
                .pitch(60.0)
                .build();
        // The instant jump runs only when getStartCameraObject has not already placed the camera.
        if (!consumedInitialCameraObject) {
            Timber.d("Applying initial (instant) camera position.");
            mMap.setCamera(opts);
        }else {
            Timber.d("Initial camera was already consumed; skipping instant camera.");
        }

        // --- Animate to secondary camera state ---
        CameraOptions opts2 = new CameraOptions.Builder()
                .center(myPoint)
                .zoom((double)startZoom)
                .bearing((double) myStartBearing)
                .pitch(60.0)
                .build();
        Timber.d("Animating to secondary camera: point=%s bearing=%.2f zoom=%d", myPoint, myStartBearing, startZoom);
        // Routed through handleCameraUpdate so the move to the user's point eases once the plugin
        // is found. If no update ran before, the timestamp is still 0, so this ease takes 500 ms.
        handleCameraUpdate(opts2);
    }


    @Override
    public CameraOptions animateToPoint(Point newLocation, float newBearing) {
        // Only builds target options and moves nothing. The bearing and the current zoom level
        // first pass through the base class smoothers.
        float smoothBearing = cameraBearingSmoother.smooth(newBearing);
        double targetZoom = cameraZoomSmoother.smmothZoom(currentZoomLevel);
         return new CameraOptions.Builder()
                .center(newLocation)
                .zoom(targetZoom)
                .bearing((double) smoothBearing)
                .pitch(60.0)
                .build();
    }


    @Override
    public void applyMapType(int mapType) {
        if (mMap == null) {
            Timber.e("applyMapType() called but mMap is NULL.");
            return;
        }

        Timber.i("Applying map type: %d", mapType);

        String styleUrl;
        // A map type of 1 selects the account's custom style. Any other value, including 0, falls
        // back to the Mapbox satellite-streets style.
        switch (mapType) {
            case 1:
                styleUrl = "mapbox://styles/example-account/example-style";
                break;
            default:
                styleUrl = "mapbox://styles/mapbox/satellite-streets-v12";
                break;
        }

        Timber.i("Loading Mapbox style: %s", styleUrl);
        mMap.loadStyle(styleUrl, style -> {
            Timber.i("Map style applied successfully.");
        });
        // Called right after loadStyle is requested. The layer walk itself runs inside the
        // getStyle callback.
        hideAllLabels();
    }

    private void hideAllLabels() {
        mMap.getStyle(style -> {
            try {
                List<StyleObjectInfo> layers = style.getStyleLayers();
                for (StyleObjectInfo layer : layers) {
                    String id = layer.getId();
                    // Matching uses case-sensitive substrings of the layer id. An id like
                    // road-label is hidden through both road and label, while an id that differs
                    // only in case stays visible.
                    if (id.contains("label") || id.contains("text") || id.contains("symbol") ||
                            id.contains("transit") || id.contains("rail") || id.contains("metro") ||
                            id.contains("station") || id.contains("airport") || id.contains("water")  ||
                            id.contains("motorway") || id.contains("road") || id.contains("ferry")) {
                        // Setting visibility to none keeps the layer in the style but stops it
                        // drawing, so it can be shown again by setting visibility back.
                        style.setStyleLayerProperty(id, "visibility", Value.valueOf("none"));
                        Timber.d("Hiding: %s", id);
                    }
                }
            } catch (Exception e) {
                // One failing layer ends the rest of the loop, and the error is only logged.
                Timber.w(e, "Failed to hide some style layers");
            }
        });
    }

    /* =========================================================
       Camera Updates and Animations
       ========================================================= */

    @Override
    public void handleCameraUpdate(CameraOptions cameraTarget) {
        if (mMap == null) {
            Timber.e("handleCameraUpdate() failed: mMap is NULL.");
            return;
        }

        long now = System.currentTimeMillis();
        // The duration is the time since the previous update, clamped to 20 to 500 ms. Updates 100
        // ms apart ease over 100 ms, updates 5 ms apart over 20 ms, and a first or long-delayed
        // update over 500 ms. At a steady update rate, each ease therefore lasts about one
        // interval.
        long duration = Math.min(now - cameraUpdateTimestamp, 500);
        duration = Math.max(20, duration);


        // Linear interpolation keeps the speed constant across chained eases instead of slowing at
        // the end of each step.
        if (plugin != null) {
            // Use animated easing for smooth transition
            plugin.easeTo(
                    cameraTarget,
                    new MapAnimationOptions.Builder()
                            .duration(duration)
                            .interpolator(new LinearInterpolator())
                            .build(),
                    null
            );
        } else {
            // fallback: instant jump
            mMap.setCamera(cameraTarget);
        }

        // Stored on both the ease and the jump path, so the next duration is measured from this
        // call either way.
        cameraUpdateTimestamp = now;
    }


    @Override
    public void handleAnimateCamera(CameraOptions cameraTarget) {
        if (mMap == null || mapView == null) {
            Timber.e("handleAnimateCamera() failed: mMap is NULL.");
            return;
        }

    }

    @Override
    public CoordinateBounds handleVisibleRegionUpdate() {
        if (mMap == null) {
            Timber.e("handleVisibleRegionUpdate() called but mMap is NULL.");
            return null;
        }

        // Options are rebuilt from the live camera state so the bounds match the current center,
        // zoom, bearing and pitch.
        CameraState state = mMap.getCameraState();
        CameraOptions options = new CameraOptions.Builder()
                .center(state.getCenter())
                .zoom(state.getZoom())
                .bearing(state.getBearing())
                .pitch(state.getPitch())
                .build();

        return mMap.coordinateBoundsForCamera(options);
    }

    @Override
    public boolean regionContains(Point gps) {
        // Tests against the visibleRegion field from the base class rather than querying the map.
        return visibleRegion.contains(gps, false);
    }

    @Override
    public void performCameraUpdate(MarkerInfo<Point> mapinfo, float zoomInfo) {
        // The target is requested first and then render applies it; both methods belong to the
        // base class.
        requestTo(mapinfo, zoomInfo);
        render();
    }

}
