/*
 * Shared camera logic for map implementations. requestTo enqueues camera requests, and the
 * processing queue turns each one into a platform camera update through animateToPoint on its own
 * thread. render(), on the drawing side, applies at most one such update per call and refreshes
 * the visible region at most about once per second. onMapReady configures the map and starts the
 * processor only when two valid start points are available. destroy stops the processor and
 * unregisters the preference listener. Preference changes such as map type, location and zoom
 * arrive through the listener callbacks.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import com.mapbox.maps.MapView;

import de.zalnenia.backend.logging.Crashlytics;

import timber.log.Timber;

/**
 * Map camera helper class for all camera related operations.
 *
 *
 * Base class for processing camera movements for different maps
 *
 * @param <Map> map instance
 * @param <LatLng> Coordinate class
 *
 */
public abstract class MapCamera<Map, LatLng, BOUNDS, CamUPDATE, CamPosition, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor>
        implements MapPreferences.OnMapPreferenceChangeListener, VisibilityProvider<LatLng> {

    public static final float CURRENT_TILT = 60;
    public static int MAX_ZOOM_LEVEL = 17;
    public  static int MIN_ZOOM_LEVEL = 14;

    public Map mMap;

    public MapView mapView;

    public BOUNDS visibleRegion;

    private int mapType = 1;

    /**
     * The bearing smoother averages sine and cosine over 50 samples, so angles near 0 and 360
     * degrees do not average towards 180.
     */
    public final AngleSmoother cameraBearingSmoother = new AngleSmoother(50);
    public final FloatSmoother cameraZoomSmoother = new FloatSmoother(85);

    public float currentZoomLevel = 15f;



    /**
     * Runs on the queue's worker thread. An exception turns into a null result, which the queue
     * discards, so a failing request yields no camera update.
     */
    protected final GenericProcessingQueue<CameraRequest<LatLng>, CamUPDATE> mCameraProcessor = new GenericProcessingQueue<CameraRequest<LatLng>, CamUPDATE>() {
        /**
         * Create camera update based on incoming marker info object
         */
        @Override
        public CamUPDATE process(CameraRequest<LatLng> data) {

            try {
                // Only the target position and bearing go into the update; the request's zoomInfo
                // is not used here.
                return animateToPoint(data.mInfo.getTargetPosition(), data.mInfo.getTargetBearing());
            } catch (Exception e) {
                Timber.e(e, "failed to process camera data !");
                return null;
            }
        }

    };
    public final CameraCallbacks<LatLng> mapCallback;


    /**
     * When already true, onMapReady leaves the map type as it is.
     */
    public boolean consumedInitialCameraObject = false;

    /**
     * 0 means the region was never computed, which forces a refresh on the first render.
     */
    private long visibleRegionUpdated = 0;

    public abstract BOUNDS handleVisibleRegionUpdate();

    public abstract void handleCameraUpdate(CamUPDATE camUPDATE);

    public abstract void handleAnimateCamera(CamUPDATE camUPDATE);

    public abstract void performCameraUpdate(MarkerInfo<LatLng> info, float zoomInfo);

    public abstract void onMapReadyAndConfigured(
            float bearingFirst,
            LatLng p1,
            float bearingSecond,
            LatLng secondPoint,
            int height);


    public void onMapReady(MapExtension<Map, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> mapExtension) {

        mMap = mapExtension.get();
         mapType = MapPreferences.getMapType();
        // The listener is registered before the start points are checked, so it stays registered
        // even when setup fails; destroy removes it.
        mapCallback.getPreferences().addOnMapPreferenceChangeListener(this);

        //configuring the mMap
        if (!consumedInitialCameraObject) {
            mapExtension.setMapType(mapType);
        }



        mapExtension.setBuildingsEnabled(true);
        mapExtension.setIndoorEnabled(false);

        mapExtension.setPadding(0, 300, 0, 0);


        try {
            LatLng[] points = mapCallback.getStartPoint();
            float[] bearing = mapCallback.getStartBearing();

            // Two non-null points are required. The bearing array is read at indices 0 and 1; a
            // shorter or null array throws, the catch below logs it, and the processor is not
            // started.
            if (points != null && points.length >= 2) {
                LatLng p1 = points[0];
                LatLng p2 = points[1];

                if (p1 != null && p2 != null) {

                    // The start zoom level is cast to int, which truncates it (15.7 becomes 15),
                    // and passed as the height argument.
                    final int mapHeight = (int) mapCallback.getStartZoomLevel();

                    onMapReadyAndConfigured(bearing[0], p1, bearing[1], p2, mapHeight);

                    // The processor starts only on this successful path. Without it, camera
                    // requests are queued but never consumed.
                    mCameraProcessor.start("Camera");


                    return;
                }
            }

            // Missing start points are reported to crash logging as well as to the log.
            Crashlytics.logException(new RuntimeException("mapReady without start points"));
            Timber.e("MapError: Invalid start points: startPoint array is null or contains null values.");

        } catch (Exception e) {
            Timber.e(e, "onMapReady ---->");
        }



}



    public MapCamera(CameraCallbacks<LatLng> iCallback  ) {

        mapCallback = iCallback;

        // The zoom level starts from the callbacks; onMapZoomLevelChanged and setZoomLvl overwrite
        // it later.
        currentZoomLevel = iCallback.getStartZoomLevel();
        Timber.d("Init zoom lvl to %f", currentZoomLevel);

    }

    public abstract void applyMapType(int _new);






    public void setMapType(int _new) {
        // The stored type is updated before the subclass applies it, so getMapType already reports
        // the new value during applyMapType.
        mapType = _new;
        applyMapType(_new);
    }



    public interface CameraCallbacks<LatLng> extends MapPreferences.MapPreferenceSupport {

        LatLng[] getStartPoint();

        float getStartZoomLevel();

        ZoomController getZoomController();

        void onLocationChanged(String newCity);

        float[] getStartBearing();

        void forceRender();

    }


    public void render() {
        // Non-blocking poll. Only one update is applied per frame; any others wait for later
        // renders.
        CamUPDATE update = mCameraProcessor.getResult();
        if (update != null) //
        {
            Timber.v("CameraUpdating");
            handleCameraUpdate(update);
        }
        else {

            Timber.v("No camera update present");
        }

         // Throttles region queries. Example: last refresh at 10000 ms, so a render at 10500 ms
         // skips and one at 11001 ms refreshes.
         if(visibleRegionUpdated == 0 || (System.currentTimeMillis() - visibleRegionUpdated>1000)) {
             visibleRegionUpdated = System.currentTimeMillis();
             visibleRegion = handleVisibleRegionUpdate();


         }

    }

    public abstract boolean regionContains(LatLng p1);

    @Override
    public boolean isInVisibleRegion(LatLng p1) {
        // Returns false when the region is not yet computed, when the point is null, or when the
        // subclass check throws.
        if(visibleRegion == null) {
            return false;
        }

        if(p1 == null) {
            return false;
        }

        try {
            return regionContains(p1);
        } catch (Exception e) {
            return false;
        }


    }public int getMapType() {
        return mapType;
    }


    public static class CameraRequest<LatLng> {

        final MarkerInfo<LatLng> mInfo;
        private final float zoomInfo;

        public  CameraRequest(MarkerInfo<LatLng> info, float zoomProgress) {
            mInfo = info;
            zoomInfo = zoomProgress;
        }

        public float getZoomInfo() {
            return zoomInfo;
        }

        public MarkerInfo<LatLng> getmInfo() {
            return mInfo;
        }
    }

    @Override
    public void onMapSharingEnabledChange(boolean enable) {

    }

    @Override
    public void onPaceBoatEnabledFeatureChange(boolean enable) {

    }

    @Override
    public void onNameSharingEnabledChange(boolean enabled) {

    }

    @Override
    public void onMapTypeChanged(int mapType) {
        setMapType(mapType);

    }

    @Override
    public void onMapLocationChanged(String newCity) {

        // Drops updates computed for the old location so they are not applied after the switch.
        mCameraProcessor.clearFrameQueue();

        mapCallback.onLocationChanged(newCity);
    }

    @Override
    public void onMapZoomLevelChanged(int newZoom) {
        this.currentZoomLevel = newZoom;
        // The new zoom is stored, then a render is forced so it shows without waiting for the next
        // frame.
        mapCallback.forceRender();
    }

    public void requestTo(MarkerInfo<LatLng> anyMarkerInfo, float zoomInfo) {
        // If more requests are pending than the frame rate allows, the queue drops its backlog and
        // keeps this newest request.
        Timber.v("enqueeing camera request!");

        // zoomInfo is stored as the request's zoomInfo.
        mCameraProcessor.requestComputation(new CameraRequest<>(anyMarkerInfo, zoomInfo));
    }


    public abstract CamUPDATE animateToPoint(LatLng p1, float bearing);


    public interface OnCameraIdleListener {
        void onCameraIdle(); // from any map
    }

    public void destroy() {
        // Sends the poison pill that ends the camera processing thread.
        mCameraProcessor.stop();

        mapCallback.getPreferences().unregisterOnMapPreferenceChangeListener ( this);
    }

    public abstract CamPosition getStartCameraObject();

    public void setMapView(MapView view) {
        // Only the first view is kept; later calls are ignored.
        if (mapView == null) {
            mapView = view;
        }
    }

    public void setZoomLvl(int newLevel) {
        // Unlike onMapZoomLevelChanged, this does not force a render.
        currentZoomLevel = newLevel;

    }
}
