/*
 * Abstract wrapper around a platform map object that gives callers such as MapCamera one uniform
 * API. It covers drawing polylines, circles and markers, display settings, forwarding of host
 * lifecycle events, and reading the zoom. It holds the map instance and the helper passed at
 * construction. It also fans out camera-idle events: tellAllListeners calls every listener
 * registered through addOnCameraIdleListener, in registration order.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import android.os.Bundle;
import android.view.View;

import de.zalnenia.frontend.activities.rowing.map.markers.MapMarker;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Base class used to extends maps with features
 * @param <MAP> => MAP CONTROL
 * @param <LatLng> //expected coordinate class
 *
 * Minimal lifecycle operation -> onCreate // onResume // onPause // onStop // onDestroy // onSaveInstanceState // low mem state
 */
public abstract class MapExtension<MAP, LatLng, CIRCLE_OPTS, MARKER_OPTS, POLY_OPTS, MAP_MARKER, BitmapDescriptor> implements MapCamera.OnCameraIdleListener  {
    /**
     * A plain list, so registering the same listener twice makes it be called twice.
     */
    final List<MapCamera.OnCameraIdleListener> mListeners;
    private final MAP map;
    /**
     * Public and set through setMapViewInstance. It stays null until then.
     */
    public View mapViewInstance;

    final MapsHelper<LatLng> mapHelper;

    public MapExtension(MAP mMap, MapsHelper<LatLng> helper) {
        map = mMap;
        mListeners = new ArrayList<>();
        mapHelper = helper;
    }

    public MAP get() {
        return map;
    }


    public MapsHelper<LatLng> getMapHelper() {
        return mapHelper;
    }
    public abstract void addPolyline(POLY_OPTS polyOptions); //wrap native bridge lines

    public abstract void addAllCircles(List<CIRCLE_OPTS> circles);

    public abstract void addAllMarkers(List<MARKER_OPTS> markers);



    public abstract void setMapType(int mapType);

    /**
     * The target map is passed explicitly rather than read from the stored instance.
     */
    public abstract MapMarker<MAP_MARKER, LatLng, BitmapDescriptor> addMarker(MapMarker.MapMarkerOptions<LatLng, BitmapDescriptor> constructorMode, MAP map);


    public void setMapViewInstance(View customModuleMapView) {
        mapViewInstance = customModuleMapView;
    }

    public abstract void onStart();

    public abstract void onPause();

    /**
     * @param bundle instance variable
     */
    public abstract void onCreate(Bundle bundle);


    public abstract void onResume();

    public abstract void onSaveInstanceState(Bundle map);


    public abstract void onStop();

    public abstract void onDestroy();

    public  abstract void onLowMemory();


    public abstract void setPadding(int left, int top, int right, int bottom);


    public abstract void setOnMarkerClickListener(MapMarker.OnMarkerClickListener<MAP_MARKER> markerClickListener);


    public abstract void setIndoorEnabled(boolean isBuildingsEnabled);

    public abstract void setBuildingsEnabled(boolean isBuildingsEnabled);

    /**
     * Zoom level getter
     */
    public abstract float getZoom();

    public void tellAllListeners() {
        for(MapCamera.OnCameraIdleListener l : mListeners) {
            // Each call is guarded separately, so a listener that throws is logged and the
            // remaining listeners are still notified.
            try {
                l.onCameraIdle();
            } catch (Exception e) {
                Timber.e(e, "failed to dispatch onCameraIdle()");
            }
        }
    }

    public void addOnCameraIdleListener(MapCamera.OnCameraIdleListener cameraIdleListener) {
        mListeners.add(cameraIdleListener);
    }
}
