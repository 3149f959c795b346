/*
 * Adapts the generic MapCamera logic to Google Maps by building CameraPosition values, all with a
 * 60° tilt, and applying them to the map. At startup the camera can either be placed from
 * getStartCameraObject(), which sets a shared consumed flag, or be moved to the first start point
 * in onMapReadyAndConfigured(), which then animates to the second start point. During the workout,
 * animateToPoint() builds smoothed updates that the caller applies, and the visible region's
 * bounds are read for containment checks.
 */
package de.zalnenia.frontend.activities.rowing.map.google;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import de.zalnenia.frontend.activities.rowing.map.core.MapCamera;
import de.zalnenia.frontend.activities.rowing.map.core.MarkerInfo;

import timber.log.Timber;

public class GoogleMapCamera extends MapCamera<
        GoogleMap,
        LatLng,
        LatLngBounds,
        CameraUpdate,
        CameraPosition,
        CircleOptions,
        MarkerOptions,
        PolylineOptions,
        Marker,
        BitmapDescriptor
        > {


    public GoogleMapCamera(MapCamera.CameraCallbacks<LatLng> mCallbacks) {
        super(mCallbacks);
    }

    @Override
    public CameraUpdate animateToPoint(LatLng currentPoint, float bearing) {
        // Bearing and zoom pass through the inherited smoothers before use. The zoom comes from
        // currentZoomLevel rather than from a parameter.
        bearing = cameraBearingSmoother.smooth(bearing);
        float zoom = cameraZoomSmoother.smmothZoom(currentZoomLevel);
        // The update is only returned; the caller must pass it to handleAnimateCamera or
        // handleCameraUpdate for the map to move.
        return CameraUpdateFactory.newCameraPosition(
                (new CameraPosition.Builder())
                        .target(currentPoint)
                        .zoom(zoom)
                        .bearing(bearing)
                        .tilt(60f)
                        .build()
        );
    }

    @Override
    public CameraPosition getStartCameraObject() {
        CameraPosition.Builder cameraPositionBuilder = buildCameraPosition();
        // The cast truncates a fractional start zoom, so 15.7 becomes 15.
        cameraPositionBuilder.zoom((int) mapCallback.getStartZoomLevel());
        // The flag is set before the build, so onMapReadyAndConfigured skips its initial jump even
        // when the build fails and null is returned.
        consumedInitialCameraObject = true;
        CameraPosition cameraPosition = null;
        try {
            cameraPosition = cameraPositionBuilder.build();
        } catch (Exception e) {
            // The error is logged and the method returns null instead of throwing.
            Timber.e(e, "failed to build camera initial point");
        }
        return cameraPosition;
    }

    private CameraPosition.Builder buildCameraPosition() {
        LatLng[] startPoints = mapCallback.getStartPoint();
        float[] startBearings = mapCallback.getStartBearing();
        CameraPosition.Builder cameraPositionBuilder = CameraPosition.builder();
        // The second entry is preferred; both arrays must have at least two elements.
        float startBearing = startBearings[1];
        LatLng startPoint = startPoints[1];
        //Fall back to the first start point and its bearing
        if (startPoint == null) {
            // Point and bearing are always taken from the same index so they stay consistent.
            startPoint = startPoints[0];
            startBearing = startBearings[0];
        }
        // When both points are null, neither target nor bearing is set and only the tilt is
        // applied.
        if (startPoint != null) {
            cameraPositionBuilder.bearing(startBearing);
            cameraPositionBuilder.target(startPoint);
        }
        cameraPositionBuilder.tilt(60f);
        return cameraPositionBuilder;
    }

    @Override
    public void onMapReadyAndConfigured(float firstStartBearing, LatLng firstStartPoint, float secondStartBearing, LatLng secondStartPoint, int startZoom) {
        CameraPosition.Builder startPositionBuilder = CameraPosition.builder();
        startPositionBuilder.bearing(firstStartBearing);
        startPositionBuilder.target(firstStartPoint);
        startPositionBuilder.tilt(60f);
        startPositionBuilder.zoom(startZoom);
        // When getStartCameraObject already placed the camera, the jump is skipped and only the
        // animation below runs.
        if (!consumedInitialCameraObject) {
            //Jump to the first start position without animation
            handleCameraUpdate(
                    CameraUpdateFactory.newCameraPosition(startPositionBuilder.build())
            );
        }
        CameraPosition.Builder firstPositionBuilder = CameraPosition.builder();
        firstPositionBuilder.bearing(secondStartBearing);
        firstPositionBuilder.target(secondStartPoint);
        firstPositionBuilder.tilt(60f);
        firstPositionBuilder.zoom(startZoom);
        // The move to the second start point is always animated and uses the same zoom as the
        // first.
        handleAnimateCamera(CameraUpdateFactory.newCameraPosition(firstPositionBuilder.build()));
    }

    @Override
    public void handleAnimateCamera(CameraUpdate cameraUpdate) {
        // Animates the camera, unlike handleCameraUpdate, which moves it immediately.
        mMap.animateCamera(cameraUpdate);
    }

    @Override
    public void applyMapType(int mapType) {
        mMap.setMapType(mapType);
    }

    @Override
    public void handleCameraUpdate(CameraUpdate cameraUpdate) {
        mMap.moveCamera(cameraUpdate);
    }

    @Override
    public LatLngBounds handleVisibleRegionUpdate() {
        // Reads the live projection, so the bounds reflect the camera at the moment of the call.
        Projection projection = mMap.getProjection();
        VisibleRegion visibleRegionNow = projection.getVisibleRegion();
        return visibleRegionNow.latLngBounds;
    }

    @Override
    public boolean regionContains(LatLng point) {
        // Checks against the stored visibleRegion field, not a fresh projection.
        return visibleRegion.contains((point));
    }


    @Override
    public void performCameraUpdate(MarkerInfo<LatLng> currentPoint, float zoomInfo) {
        // The target is requested first so that render() works with the new point and zoom.
        requestTo(currentPoint, zoomInfo);
        render();
    }
}
