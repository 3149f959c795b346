/*
 * Adapts the generic ergometer map feature to the Google Maps SDK by supplying the concrete
 * camera, marker factory, route helper and map options. When a GoogleMap arrives in onMapReady, it
 * is wrapped in mMap, given the info window adapter and the raw style, and handed to the camera.
 * The feature then waits for the SDK's loaded callback, or a 30 s fallback post, before
 * onAnyMapLoaded runs. renderDecorAddElementsToMap draws the route decor from currentRoute: a
 * dotted line, small circles every 250 m and rotated kilometre labels, the last two built by loops
 * that give up after six seconds.
 */
package de.zalnenia.frontend.activities.rowing.map.google;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;
import de.zalnenia.frontend.activities.rowing.map.core.MapCamera;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.core.ZIndexHelper;
import de.zalnenia.frontend.activities.rowing.map.markers.ErgoMarkerInfoAdapter;
import de.zalnenia.frontend.activities.rowing.map.markers.MarkerFactory;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;
import de.zalnenia.frontend.activities.rowing.map.routes.RouteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * A class to provide various methods needed to display the track/a map to the user using google service.
 */
public class GoogleMapFeature
        extends ErgoMapFeature<BitmapDescriptor, GoogleMap, GoogleMapOptions, LatLng,
        LatLngBounds, CameraUpdate, CameraPosition, CircleOptions, MarkerOptions,
        PolylineOptions, Marker>
        implements GoogleMap.OnMapLoadedCallback {

    /**
     * Created by cluster(); it then receives the map's camera-idle and marker-click events.
     */
    private ClusterManager<GoogleMapClusterItem> mManager;

    /**
     * Created lazily by getRouteHelper.
     */
    GoogleRouteHelper mHelper;
    @Override
    public RouteHelper<LatLng> getRouteHelper() {
        // The first call creates the helper; later calls return that same instance.
        if(mHelper == null)
            mHelper = new GoogleRouteHelper();
        return mHelper;
    }
    public GoogleMapFeature(Rowing context) {
        super(context);
    }

    @NonNull
    @Override
    public MapCamera<GoogleMap, LatLng, LatLngBounds, CameraUpdate,
            CameraPosition, CircleOptions, MarkerOptions, PolylineOptions, Marker, BitmapDescriptor> createCamera(@NonNull MapCamera.CameraCallbacks<LatLng> callback) {
        // The camera reports back to the base feature through the given callbacks.
        return new GoogleMapCamera(callback);
    }

    /**
     * Creates the options needed to initialize the map ui.
     * @return The initialization options for google maps.
     */
    @NonNull
    @Override
    public GoogleMapOptions getInitializationOptions() {
        GoogleMapOptions options = new GoogleMapOptions();

        // start with the camera's start position if one is available
        if(mCamera != null) {
            // Without a start position the SDK's default camera is used.
            final CameraPosition startObject = mCamera.getStartCameraObject();
            if(startObject != null)
                options.camera(startObject);
        }
        // The map type comes from the user preferences, and the compass is always off.
        options.mapType(MapPreferences.getMapType());
        options.compassEnabled(false);
        return options;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        // The map arrives asynchronously, so the activity may already be gone. Returning here
        // leaves mMap null, which GoogleMapProvider checks before running its own ready callback.
        if (context == null || context.get() == null){
            Timber.w("Rowing context is null during onMapReady. Aborting map initialization.");
            return;
        }
        mMap = new GoogleMapExtension(map);

        try {
            // Any failure is swallowed, so the map falls back to the SDK's default info windows.
            map.setInfoWindowAdapter(new ErgoMarkerInfoAdapter(context.get().getLayoutInflater()));
        } catch (Exception e) {
            // the map works without the info window adapter
        }

        // applies the custom map style
        map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                        context.get(), R.raw.map_style));

        // Hides the SDK's map toolbar while keeping every gesture enabled.
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);

        // The camera receives the wrapper before the loaded callbacks are registered.
        mCamera.onMapReady(mMap);
        // Either this callback or the 30 s post of the base class's mapLoadedCallback leads to the
        // loaded handling, in case the SDK never reports the map as loaded.
        map.setOnMapLoadedCallback(this);
        // fallback in case the map never reports being loaded
        uiLooper.postDelayed(mapLoadedCallback, 30000L);
    }

    @NonNull
    @Override
    public MarkerFactory<BitmapDescriptor> createIconFactory(@NonNull Rowing context) {
        // The factory converts marker bitmaps into the SDK's BitmapDescriptor type.
        return new GoogleMarkerFactory(context);
    }

    @Override
    public void cluster() {
        // only for using cluster mgr
        if(mMap == null) {
            return;
        }
        // Clustering needs a ready map; before onMapReady this returns without doing anything.
        if (mMap.get() == null) {
            return;
        }
        // Each call builds a new manager and replaces the listeners registered for the previous
        // one.
        mManager = new ClusterManager<>(context.get(), mMap.get());
        // The manager recomputes its clusters when the camera stops moving.
        mMap.addOnCameraIdleListener(new MapCamera.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                mManager.onCameraIdle();
            }
        });
        // Marker clicks are routed to the cluster manager.
        mMap.get().setOnMarkerClickListener(mManager);
    }

    /**
     * The layers draw in this order: the dotted line and the circles at the decor z-index, then
     * the labels one level above.
     */
    @Override
    public void renderDecorAddElementsToMap(final Route<LatLng> input) {
        // draw track dots
        final PolylineOptions dotsLine = createRouteDots(currentRoute);
        mMap.addPolyline(dotsLine);

        // draw small track points
        mMap.addAllCircles(createKMCheckpointsCircles(currentRoute));

        // draw some indicator for km checkpoints
        mMap.addAllMarkers(createKMCheckpointsTitles(currentRoute));
    }
    /**
     * Places one flat, rotated text marker at each full kilometre that lies more than 1000 m
     * before the end. For a 3500 m track the loop stops after 3000 m, giving labels "1", "2" and
     * "3". For a 3000 m track it gives only "1" and "2".
     */
    private List<MarkerOptions> createKMCheckpointsTitles(@Nullable Route<LatLng> trackSegValue){
        int meters = 0;
        MarkerOptions curr;
        List<MarkerOptions> markerOptions = new ArrayList<>();
        if(trackSegValue == null)
            return markerOptions;
        // Points that throw are skipped. Only the last exception is kept, and it is logged once
        // after the loop.
        Exception e = null;
        long startTime = System.currentTimeMillis();
        while(meters < trackSegValue.getTrackLength() - 1000){
            meters += 1000;
            try {
                final LatLng latLngFromDistance = trackSegValue.getLatLngFromDistance(meters);
                if(latLngFromDistance != null){
                    curr = new MarkerOptions();
                    curr.position(latLngFromDistance);
                    curr.flat(true);
                    // Integer division, so 3000 m gives the label "3".
                    final String text = String.valueOf(meters / 1000);
                    curr.icon(markerFactory.createPureTextIcon(text));
                    // The label follows the route's bearing at that distance and, being flat, lies
                    // on the map surface.
                    curr.rotation(trackSegValue.getBearingFromDistance(meters));
                    // make sure this is always above the decor circles
                    curr.zIndex(ZIndexHelper.forDecor() + 1);
                    markerOptions.add(curr);
                }
            } catch (Exception ex){
                e = ex;
            }
            // After a six-second budget the partial list is returned, and any kept exception is
            // not logged.
            if(System.currentTimeMillis() - startTime >= 6 * 1000) {
                Timber.e("Operation taking too long - stopping at %d m of %d m",
                        meters, trackSegValue.getTrackLength());
                return markerOptions;
            }
        }
        if(e != null) {
            Timber.e(e, "error while drawing KMCheckpointsTitles");
        }

        return markerOptions;
    }
    /**
     * Builds white decor circles every 250 m up to 250 m before the end. For an 1100 m track the
     * circles at 250, 500, 750 and 1000 m get radii of 2, 3, 2 and 0 m.
     */
    private static List<CircleOptions> createKMCheckpointsCircles(@Nullable Route<LatLng> trackSegValue){
        int meters = 0;
        CircleOptions curr;
        List<CircleOptions> circleOptionsList = new ArrayList<>();
        if(trackSegValue == null)
            return circleOptionsList;
        Exception e = null;
        long startTime = System.currentTimeMillis();
        while(meters < trackSegValue.getTrackLength() - 250){
            meters += 250;
            // A stroke colour of 0 is fully transparent, so only the white fill shows.
            curr = new CircleOptions()
                    .fillColor(Color.WHITE)
                    .radius(1)
                    .strokeColor(Color.alpha(0));

            // Multiples of 500 m get radius 3, and other multiples of 250 m get radius 2.
            if (meters % 250 == 0)
                if (meters % 500 == 0)
                    curr.radius(3);
                else
                    curr.radius(2);

            // Kilometre points get a zero radius, where the kilometre labels are drawn instead.
            if(meters % 1000 == 0)
                curr.radius(0);
            curr.zIndex(ZIndexHelper.forDecor());
            try {
                // If the position lookup throws, this circle is left out of the list.
                curr.center(trackSegValue.getLatLngFromDistance(meters));
                circleOptionsList.add(curr);
            } catch (Exception ex){
                e = ex;
            }
            // Uses the same six-second budget as the labels, returning whatever circles were built
            // so far.
            if(System.currentTimeMillis() - startTime >= 6 * 1000) {
                Timber.e("Operation taking too long - stopping at %d m of %d m",
                        meters, trackSegValue.getTrackLength());
                return circleOptionsList;
            }
        }
        if(e != null){
            Timber.e(e, "error while drawing KMCheckpoints Circles");
        }

        return circleOptionsList;
    }

    /**
     * Creates the dotted polyline along the route.
     * @param pathTmp The whole compressed track.
     * @return The polyline.
     */
    private PolylineOptions createRouteDots(Route<LatLng> pathTmp){
        // One dot followed by a 167-pixel gap, repeated along the line.
        List<PatternItem> dash = Arrays.asList(
                new Dot(),
                new Gap(167)
        );

        PolylineOptions curr = new PolylineOptions();
        // The line starts at the route position 0.1 m along the track, and the whole decoded
        // polyline is appended afterwards.
        curr.add(pathTmp.getLatLngFromDistance(0.1));
        curr.color(context.get().getResources().getColor(R.color.white));
        // The line is 10 pixels wide and geodesic, so segments follow the earth's curvature.
        curr.visible(true).zIndex(ZIndexHelper.forDecor()).width(10).geodesic(true);



        curr.pattern(dash);
        return curr.addAll(pathTmp.getPolyline());
    }

    @Override
    public LatLng[] getStartPoint(){
        // Returns the route positions at the preferred offset and half a metre beyond it, in that
        // order.
        int offset = MapPreferences.getMapOffset();
        return new LatLng[] {
                currentRoute.getLatLngFromDistance(offset),
                currentRoute.getLatLngFromDistance(offset+0.5)
        };
    }

    @Override
    public void onMapLoaded() {
        // Hands the SDK's loaded event to the shared handling in the base class.
        onAnyMapLoaded();
    }
}
