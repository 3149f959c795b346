/*
 * Implements the generic map extension on Mapbox by turning circle, marker and polyline requests
 * into annotations on three managers supplied by the caller. The list and polyline methods return
 * early on null or empty input or a null manager. Every add method logs a failed create rather
 * than throwing. addMarker picks a bitmap, creates a centered, rotated point annotation and wraps
 * it in a MapBoxMarker. Map type, indoor, building and click listener settings only log a warning,
 * while padding and zoom go straight to the wrapped MapboxMap.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.markers.MapMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.MapboxIcon;

import java.util.List;

import timber.log.Timber;

public class MapBoxExtension extends MapExtension<MapboxMap,Point,CircleAnnotationOptions,PointAnnotationOptions,PolylineAnnotationOptions,PointAnnotation, MapboxIcon> {

    /**
     * Manager for all point annotations, both list markers and single markers from addMarker.
     * addMarker also hands it to each MapBoxMarker.
     */
    private final PointAnnotationManager pointManagerOut;
    private final CircleAnnotationManager circleAnnotationManager;
    private final PolylineAnnotationManager polylineManager;

    public MapBoxExtension(MapboxMap mInstance, PointAnnotationManager out, CircleAnnotationManager circleAnnotationManagerOut, PolylineAnnotationManager polylineAnnotationManager) {
        // The base class receives the map instance, read back later through get(), together with a
        // new MapBoxMapHelper.
        super(mInstance,new MapBoxMapHelper());
        this.pointManagerOut =  out;
        this.circleAnnotationManager= circleAnnotationManagerOut;
        this.polylineManager = polylineAnnotationManager;
        Timber.i("MapBoxExtension initialized. Managers: point=%s circle=%s polyline=%s",
                out, circleAnnotationManagerOut, polylineAnnotationManager);
    }


    @Override
    public void addAllCircles(List<CircleAnnotationOptions> circlesOptions) {
        if (circlesOptions == null || circlesOptions.isEmpty()) {
            Timber.w("addAllCircles() called with empty or null options.");
            return;
        }
        if (circleAnnotationManager == null) {
            Timber.e("addAllCircles() failed: circleAnnotationManager is NULL.");
            return;
        }
        try {
            Timber.d("Adding %d circles.", circlesOptions.size());
            // Circles are created in one batch call, so a single failure drops the whole list,
            // unlike addAllMarkers.
            circleAnnotationManager.create(circlesOptions);
        } catch (Exception e) {
            Timber.e(e, "Failed to create circle annotations.");
        }
    }

    @Override
    public void addAllMarkers(List<PointAnnotationOptions> markers) {
        if (markers == null || markers.isEmpty()) {
            Timber.w("addAllMarkers() called with empty or null list.");
            return;
        }

        if (pointManagerOut == null) {
            Timber.e("addAllMarkers() failed: pointManagerOut is NULL.");
            return;
        }

        // Each marker is created separately, so one bad option is logged and skipped while the
        // rest are still added.
        for (PointAnnotationOptions options : markers) {
            try {
                Timber.v("Adding marker at point: %s", options.getPoint());
                pointManagerOut.create(options);
            } catch (Exception e) {
                Timber.e(e, "Failed to create marker at %s", options.getPoint());
            }
        }
    }

    @Override
    public void addPolyline(PolylineAnnotationOptions line) {
        if (line == null) {
            Timber.w("addPolyline() called with null options.");
            return;
        }
        if (polylineManager == null) {
            Timber.e("addPolyline() failed: polylineManager is NULL.");
            return;
        }

        try {
            Timber.d("Creating polyline with %d points.", line.getPoints().size());
            polylineManager.create(line);
        } catch (Exception e) {
            Timber.e(e, "Failed to create polyline.");
        }
    }

    @Override
    public void setMapType(int type) {
        // Apart from the warning, nothing happens here; numeric style switching is handled in
        // MapBoxCamera.applyMapType.
        Timber.w("setMapType() called but Mapbox does not support numeric map types.");
    }

    @Override
    public void setIndoorEnabled(boolean val) {
        Timber.w("setIndoorEnabled(%s) is not supported for MapboxExtension.", val);
    }

    @Override
    public void setBuildingsEnabled(boolean val) {
        Timber.w("setBuildingsEnabled(%s) is not supported for MapboxExtension.", val);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        Timber.d("Applying padding: left=%d top=%d right=%d %d", left, top, right, bottom);
        // EdgeInsets takes top, left, bottom, right, so the arguments are reordered. Options that
        // hold only padding leave center, zoom, bearing and pitch as they are.
        EdgeInsets edgeInsets = new EdgeInsets(top,left,bottom,right);
        get().setCamera(new CameraOptions.Builder().padding(edgeInsets).build());
    }

    @Override
    public MapMarker<PointAnnotation, Point, MapboxIcon> addMarker(MapMarker.MapMarkerOptions<Point,MapboxIcon> markerOptions, MapboxMap mInstance) {
        if (markerOptions == null) {
            Timber.e("addMarker() failed: options is NULL.");
            return null;
        }
        Bitmap bitmap = null;
        // The user's own marker shows the bundled navigation arrow when the application instance
        // exists. In every other case, including an own marker without that instance, the icon
        // from the options supplies the bitmap.
        if(markerOptions.isMyMarker()&&ErgoApplication.getInstance()!=null){
            bitmap = BitmapFactory.decodeResource(
                    ErgoApplication.getInstance().getResources(),
                    R.drawable.navigation_arrow);
        }else {
            bitmap = markerOptions.getIcon().getBitmap();
        }
        // Center anchoring makes the icon rotate around the position itself, so a rotated arrow
        // stays on its point.
        PointAnnotationOptions options = new PointAnnotationOptions()
                .withPoint(markerOptions.getPosition())
                .withIconImage(bitmap)
                .withIconRotate(markerOptions.getRotation())
                .withIconAnchor(IconAnchor.CENTER);
        try {
            PointAnnotation annotation = pointManagerOut.create(options);
            // The wrapper gets the point manager and the own-marker flag. On any failure null is
            // returned, so callers must check the result.
            return new MapBoxMarker(annotation,pointManagerOut,markerOptions.isMyMarker());
        } catch (Exception e) {
            Timber.e(e, "Failed to add marker at %s", markerOptions.getPosition());
            return null;
        }
    }

    @Override
    public void setOnMarkerClickListener(MapMarker.OnMarkerClickListener<PointAnnotation> listener) {
        Timber.w("setOnMarkerClickListener() is not implemented yet for MapBoxExtension.");
    }

    @Override
    public float getZoom() {
        if (get() == null) {
            Timber.w("getZoom() called but MapboxMap is NULL \u2192 returning default zoom=15.");
            // Returns a fixed default of 15 when no map is held. Otherwise the camera zoom is
            // narrowed from double to float.
            return 15f;
        }
        float currentZoom = (float) get().getCameraState().getZoom();
        Timber.v("Current map zoom is %.2f", currentZoom);
        return currentZoom;
    }

    @Override
    public void onCameraIdle() {
        Timber.v("Camera idle \u2192 notifying listeners.");
        // Idle events are forwarded to the base class through tellAllListeners.
        tellAllListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!(mapViewInstance instanceof MapView)) {
        }
    }

    @Override
    public void onStart() {
        if (!(mapViewInstance instanceof MapView)) {
        }
    }

    @Override
    public void onStop() {
        if (!(mapViewInstance instanceof MapView)) {
        }
    }

    @Override
    public void onPause() {
        if (!(mapViewInstance instanceof MapView)) {
        }
    }

    @Override
    public void onResume() {
        if (!(mapViewInstance instanceof MapView)) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!(mapViewInstance instanceof MapView)) {
        }
    }

    @Override
    public void onLowMemory() {
        if (!(mapViewInstance instanceof MapView)) {
        }
    }

    @Override
    public void onDestroy() {
        if (!(mapViewInstance instanceof MapView)) {
        }
    }
}
