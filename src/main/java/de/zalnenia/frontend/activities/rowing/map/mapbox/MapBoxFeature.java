/*
 * Mapbox implementation of the generic rowing map feature: it supplies the marker factory, camera
 * and route helper, prepares the MapView and its annotation managers, and draws route decorations.
 * Calls are expected in a fixed order. setMapStyleView stores the view and creates the point,
 * circle and polyline managers. getInitializationOptions then loads the style chosen in
 * MapPreferences and arranges the map ornaments. onMapReady wraps the map and those managers in a
 * MapBoxExtension held in mMap and hands the view and map to mCamera. Decorations and start points
 * are read from the inherited currentRoute and placed through mMap.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import android.view.Gravity;

import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.MapInitOptions;
import com.mapbox.maps.MapOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.IconPitchAlignment;
import com.mapbox.maps.extension.style.layers.properties.generated.IconRotationAlignment;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;
import de.zalnenia.frontend.activities.rowing.map.core.MapCamera;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.markers.MapboxIcon;
import de.zalnenia.frontend.activities.rowing.map.markers.MarkerFactory;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;
import de.zalnenia.frontend.activities.rowing.map.routes.RouteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

import timber.log.Timber;

public class MapBoxFeature
        extends ErgoMapFeature<
        MapboxIcon,
        MapboxMap,
        MapInitOptions,
        Point,
        CoordinateBounds,
        CameraOptions,
        CameraState,
        CircleAnnotationOptions,
        PointAnnotationOptions,
        PolylineAnnotationOptions,
        PointAnnotation> {
    /**
     * Assigned only through setMapStyleView; getInitializationOptions, setAnnotation and
     * onMapReady all dereference it, so it must be set before any of them runs.
     */
    MapView mapView;
    private MapboxRouteHelper mHelper;
    /**
     * The three managers are filled in together by setAnnotation and stay null if the annotation
     * plugin is missing; onMapReady passes whatever they hold at that moment to MapBoxExtension.
     */
    private PointAnnotationManager pointerManager;
    private PolylineAnnotationManager polylineAnnotationManager;
    private CircleAnnotationManager circleAnnotationManager;

    @Override
    public RouteHelper<Point> getRouteHelper() {
        // Created on first request and then reused, so every caller shares the same
        // MapboxRouteHelper.
        if (mHelper == null) {
            Timber.d("Creating new MapboxRouteHelper");
            mHelper = new MapboxRouteHelper();
        }
        return mHelper;
    }

    public MapBoxFeature(Rowing activity) {
        super(activity);
        Timber.i("MapBoxFeature initialized");
    }

    /* ============================================================
       Initialization
       ============================================================ */

    @Override
    public MarkerFactory<MapboxIcon> createIconFactory(Rowing activity) {
        Timber.d("Creating MapBoxMarkerFactory");
        return new MapBoxMarkerFactory(activity);
    }

    @Override
    public MapCamera<MapboxMap, Point, CoordinateBounds, CameraOptions, CameraState, CircleAnnotationOptions, PointAnnotationOptions, PolylineAnnotationOptions, PointAnnotation, MapboxIcon> createCamera(MapCamera.CameraCallbacks<Point> mCallbacks) {
        Timber.d("Initializing MapBoxCamera");
        return new MapBoxCamera(mCallbacks);
    }

    @Override
    public MapInitOptions getInitializationOptions() {
        Timber.i("Building MapInitOptions...");

        CameraOptions.Builder builder = new CameraOptions.Builder();

        // Without a camera or a saved start state the builder stays empty, and the map opens with
        // the default camera.
        if (mCamera != null) {
            CameraState startCameraObject = mCamera.getStartCameraObject();

            if (startCameraObject != null) {
                Timber.d("Applying saved camera start position");

                // The saved zoom, bearing and pitch are boxed into Double because the builder
                // takes object values.
                builder.center(startCameraObject.getCenter())
                        .zoom(Double.valueOf(startCameraObject.getZoom()))
                        .bearing(Double.valueOf(startCameraObject.getBearing()))
                        .pitch(Double.valueOf(startCameraObject.getPitch()));
            }
        }

        // Map type values 1 to 4 select streets, satellite, satellite-streets and outdoors; any
        // other value falls back to streets with a warning.
        String styleFromMapType = getStyleFromMapType(MapPreferences.getMapType());
        Timber.i("Loading Mapbox style: %s", styleFromMapType);

        MapboxMap mapboxMap = mapView.getMapboxMap();
        // The style is loaded directly on the stored view, so this takes effect whether or not the
        // returned options are used; the plugin setup inside the callback runs only after the
        // style has loaded.
        mapboxMap.loadStyle(styleFromMapType, style -> {

            // Compass and scale bar are switched off; each plugin lookup can come back null and is
            // then skipped.
            CompassPlugin compassPlugin =
                    (CompassPlugin) mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
            if (compassPlugin != null) {
                compassPlugin.setEnabled(false);
            }

            ScaleBarPlugin scaleBarPlugin =
                    (ScaleBarPlugin) mapView.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID");
            if (scaleBarPlugin != null) {
                scaleBarPlugin.setEnabled(false);
            }

            AttributionPlugin attributionPlugin =
                    (AttributionPlugin) mapView.getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID");
            if (attributionPlugin != null) {
                // The attribution button sits top-right, 72 from the top and 8 from the right
                // edge, and stays clickable.
                attributionPlugin.updateSettings(settings -> {
                    settings.setEnabled(true);
                    settings.setClickable(true);
                    settings.setPosition(Gravity.TOP | Gravity.END);
                    settings.setMarginTop(72f);
                    settings.setMarginRight(8f);
                    return Unit.INSTANCE;
                });
            }

            LogoPlugin logoPlugin =
                    (LogoPlugin) mapView.getPlugin("MAPBOX_LOGO_PLUGIN_ID");
            if (logoPlugin != null) {
                logoPlugin.updateSettings(settings -> {
                    settings.setEnabled(true);
                    settings.setPosition(Gravity.TOP | Gravity.END);

                    // 8 + 32 gives a right margin of 40, so the logo sits at the same height as
                    // the attribution but further from the edge, to its left.
                    float attributionWidth = 8f + 32f;
                    settings.setMarginRight(attributionWidth);
                    settings.setMarginTop(72f);
                    return Unit.INSTANCE;
                });
            }
        });

        // Only the camera options are customised; the map options use builder defaults.
        MapInitOptions options = new MapInitOptions(
                context.get(),
                new MapOptions.Builder().build()
        );

        options.setCameraOptions(builder.build());

        Timber.d("Map initialization options ready");
        return options;
    }

    public void setMapStyleView(MapView mapboxMap) {
        Timber.i("MapView style set. Initializing annotation managers...");
        mapView = mapboxMap;
        setAnnotation();
    }

    /**
     * Creates one manager per annotation type, all sharing one default AnnotationConfig, and
     * stores them through setPointerManager; if the plugin is missing it returns early and the
     * stored managers keep their previous values.
     */
    private void setAnnotation() {
        AnnotationPlugin plugin =
                ((AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID"));

        if (plugin == null) {
            Timber.e("AnnotationPlugin is NULL — annotations will not work");
            return;
        }

        Timber.d("Creating annotation managers (Point, Circle, Polyline)");

        AnnotationConfig annotation = new AnnotationConfig();

        PointAnnotationManager pointManager =
                (PointAnnotationManager) plugin.createAnnotationManager(AnnotationType.PointAnnotation, annotation);
        // Icons follow the map plane and map rotation, so a rotation such as a route bearing stays
        // fixed relative to the water when the camera turns or tilts.
        pointManager.setIconPitchAlignment(IconPitchAlignment.MAP);
        pointManager.setIconRotationAlignment(IconRotationAlignment.MAP);

        CircleAnnotationManager circleAnnotationManager =
                (CircleAnnotationManager) plugin.createAnnotationManager(AnnotationType.CircleAnnotation, annotation);

        PolylineAnnotationManager polylineAnnotationManager =
                (PolylineAnnotationManager) plugin.createAnnotationManager(AnnotationType.PolylineAnnotation, annotation);

        setPointerManager(pointManager, circleAnnotationManager, polylineAnnotationManager);

        Timber.i("Annotation managers initialized successfully");
    }

    private String getStyleFromMapType(int mapType) {
        switch (mapType) {
            case 2:
                Timber.d("Selected map type: Satellite");
                return "mapbox://styles/mapbox/satellite-v9";

            case 1:
                Timber.d("Selected map type: Normal");
                return "mapbox://styles/mapbox/streets-v12";

            case 4:
                Timber.d("Selected map type: Outdoors");
                return "mapbox://styles/mapbox/outdoors-v12";

            case 3:
                Timber.d("Selected map type: Hybrid");
                return "mapbox://styles/mapbox/satellite-streets-v12";

            default:
                Timber.w("Unknown map type '%d'. Using default style.", mapType);
                return "mapbox://styles/mapbox/streets-v12";
        }
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        Timber.i("[onMapReady] MapboxMap is ready");

        // MapBoxExtension receives the managers as they stand now, so setMapStyleView must already
        // have run for markers, circles and lines to have managers.
        mMap = new MapBoxExtension(mapboxMap,
                pointerManager,
                circleAnnotationManager,
                polylineAnnotationManager);

        Timber.d("Configuring camera on map ready");
        mCamera.setMapView(mapView);
        mCamera.onMapReady(mMap);

        // Schedules the inherited mapLoadedCallback on uiLooper to run 30 seconds after the map
        // reports ready.
        uiLooper.postDelayed(mapLoadedCallback, 30000);
        Timber.d("Posted mapLoadedCallback delay watchdog");
    }

    @Override
    public void cluster() {
        Timber.w("cluster() called but not implemented");
        // Cluster not implemented
    }

    @Override
    public void renderDecorAddElementsToMap(Route<Point> input) {
        Timber.i("Rendering route decorations...");

        // All three decorations come from the inherited currentRoute. The checkpoint builders
        // return empty lists for a null route, but createRouteDots needs a route whose polyline
        // has at least one point.
        mMap.addPolyline(createRouteDots(currentRoute));
        mMap.addAllCircles(createKMCheckpointsCircles(currentRoute));
        mMap.addAllMarkers(createKMCheckpointsTitles(currentRoute));

        Timber.i("Route decorations completed");
    }

    private PolylineAnnotationOptions createRouteDots(Route<Point> route) {
        // Each polyline entry is rebuilt as a new Point from its longitude and latitude.
        List<Point> points = route.getPolyline().stream()
                .map(latLng -> Point.fromLngLat(latLng.longitude(), latLng.latitude()))
                .collect(Collectors.toList());

        // points.get(0) throws on an empty polyline, so the route must hold at least one point by
        // now.
        Timber.d("Creating dotted polyline — first point lat: %s", points.get(0).latitude());

        return new PolylineAnnotationOptions()
                .withPoints(points)
                .withLineColor("#FFFFFF")
                .withLineWidth(0.0)
                .withLineSortKey(0.4)
                .withLineOpacity(0.0);
    }

    @Override
    public Point[] getStartPoint() {
        // Returns the route positions at the preferred offset and 0.5 further along; for example,
        // offset 100 gives points at 100 and 100.5.
        int offset = MapPreferences.getMapOffset();
        Timber.i("Returning startpoints start points with offset: %d", offset);

        return new Point[]{
                currentRoute.getLatLngFromDistance(offset),
                currentRoute.getLatLngFromDistance(offset + 0.5)
        };
    }

    /**
     * Places one circle every 250 along the route, with the radius taken from
     * determineCheckpointRadius. A position that comes back null is skipped. An exception in one
     * step is remembered and generation carries on. Once 6000 ms have passed, the circles built so
     * far are returned.
     */
    private List<CircleAnnotationOptions> createKMCheckpointsCircles(Route<Point> route) {
        Timber.d("Generating KM checkpoint circles");

        List<CircleAnnotationOptions> result = new ArrayList<>();

        if (route == null) {
            Timber.w("Route is NULL — cannot generate circles");
            return result;
        }

        long startTime = System.currentTimeMillis();
        Exception lastException = null;
        int distanceCount = 0;

        // The bound is tested before adding 250, so the last checkpoint always lies strictly
        // before the track end. A 1000 track gets 250, 500 and 750. A 1100 track gets 250, 500,
        // 750 and 1000, with radii 2, 3, 2 and 0.
        while (distanceCount < route.getTrackLength() - 250f) {
            distanceCount += 250;
            double radius = determineCheckpointRadius(distanceCount);

            try {
                Point pos = route.getLatLngFromDistance(distanceCount);

                if (pos == null) {
                    Timber.w("NULL checkpoint position at %dm", distanceCount);
                    continue;
                }

                result.add(new CircleAnnotationOptions()
                        .withPoint(pos)
                        .withCircleColor("#FFFFFF")
                        .withCircleSortKey(0.9)
                        .withCircleRadius(radius)
                        .withCircleOpacity(1.0)
                        .withCircleStrokeOpacity(0.0)
                );

            } catch (Exception e) {
                // Only the most recent exception is kept and logged after the loop; earlier ones
                // are dropped, and none is logged if the timeout returns first.
                lastException = e;
            }

            // Time budget check: after 6 seconds the partial list is returned, and the remaining
            // checkpoints are not drawn.
            if (System.currentTimeMillis() - startTime >= 6000) {
                Timber.e("Checkpoint generation timeout at %dm", distanceCount);
                return result;
            }
        }

        if (lastException != null) {
            Timber.e(lastException, "Error generating KM checkpoint circles");
        }

        return result;
    }

    /**
     * Multiples of 1000 get radius 0, other multiples of 500 get 3, and other multiples of 250 get
     * 2; for example, 1500 gives 3, 1750 gives 2 and 2000 gives 0. The 1000 test must come first
     * because every multiple of 1000 also divides by 500 and 250.
     */
    private double determineCheckpointRadius(int val) {
        if (val % 1000 == 0)
            return 0;

        else if (val % 500 == 0)
            return 3;

        else if (val % 250 == 0)
            return 2;

        else
            return 1;
    }

    /**
     * Creates kilometer title markers centered on the route every 1000 meters
     *
     * @param route the route the markers should be placed on
     * @return List of PointAnnotationOptions
     */
    private List<PointAnnotationOptions> createKMCheckpointsTitles(Route<Point> route) {

        Timber.d("Generating KM checkpoint titles");

        List<PointAnnotationOptions> result = new ArrayList<>();

        if (route == null) {
            Timber.w("Route is NULL — cannot generate titles");
            return result;
        }

        long startTime = System.currentTimeMillis();
        int distanceCount = 0;
        Exception lastException = null;

        // Same pattern as the circles with a 1000 step: a 2500 track gets titles at 1000 and 2000,
        // while a 2000 track gets only 1000.
        while (distanceCount < route.getTrackLength() - 1000f) {
            distanceCount += 1000;
            try {
                Point pos = route.getLatLngFromDistance(distanceCount);

                if (pos == null) {
                    Timber.w("NULL title marker at %d", distanceCount);
                    continue;
                }

                // Integer division turns the distance into the kilometre number, so 3000 becomes
                // the text "3".
                MapboxIcon icon = markerFactory.createPureTextIcon(String.valueOf(distanceCount / 1000));

                // The label is rotated to the route bearing at that distance; with the point
                // manager's MAP alignment it lies along the course.
                result.add(new PointAnnotationOptions()
                        .withPoint(pos)
                        .withIconImage(icon.getBitmap())
                        .withIconRotate(route.getBearingFromDistance(distanceCount))
                        .withIconAnchor(IconAnchor.CENTER)
                        .withIconSize(1.0)
                        .withSymbolSortKey(1.0));

            } catch (Exception e) {
                // Same policy as the circles: only the last exception survives, to be logged after
                // the loop.
                lastException = e;
            }

            if (System.currentTimeMillis() - startTime >= 6000) {
                Timber.e("Title generation timeout at %dm", distanceCount);
                return result;
            }
        }

        if (lastException != null) {
            Timber.e(lastException, "Error generating KM checkpoint titles");
        }

        return result;
    }

    /**
     * Replaces all three managers at once; only MapBoxExtension instances created by a later
     * onMapReady see the new ones.
     */
    public void setPointerManager(PointAnnotationManager pointerManager,
                                  CircleAnnotationManager circleAnnotationManager,
                                  PolylineAnnotationManager polylineAnnotationManager) {
        Timber.d("Pointer managers set");
        this.pointerManager = pointerManager;
        this.circleAnnotationManager = circleAnnotationManager;
        this.polylineAnnotationManager = polylineAnnotationManager;
    }
}
