/*
 * Drives a rowing map over map-specific types that a subclass supplies through the abstract
 * factory and render methods. The constructor picks a route from the configured city and builds
 * the camera, zoom controller, pace boat manager and marker factory; onAnyMapLoaded starts the
 * opponent server, renders decor, posts the MapLooper on uiLooper and queues the self marker.
 * Self, pace boat and opponent markers share one name-keyed table. New ones wait in mAddQueue and
 * departing ids in mDeleteQueue until onAfterFrameRendered drains both under time budgets.
 * drawMarkers moves markers each frame and passes the self marker's distance to the server and to
 * the other markers.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.MapInfoDebugAdapter;
import de.zalnenia.frontend.activities.rowing.map.features.PaceBoatManager;
import de.zalnenia.frontend.activities.rowing.map.markers.DebuggableUI;
import de.zalnenia.frontend.activities.rowing.map.markers.MarkerFactory;
import de.zalnenia.frontend.activities.rowing.map.markers.MovableMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.MyMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.NavMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.NavigationMarkerTypes;
import de.zalnenia.frontend.activities.rowing.map.markers.OpponentMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.PaceboatMarker;
import de.zalnenia.frontend.activities.rowing.map.oppponents.MapOpponentV2;
import de.zalnenia.frontend.activities.rowing.map.oppponents.OpponentContainer;
import de.zalnenia.frontend.activities.rowing.map.routes.LaneHelper;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;
import de.zalnenia.frontend.activities.rowing.map.routes.RouteHelper;
import de.zalnenia.frontend.activities.rowing.map.server.MapServer;
import de.zalnenia.utils.EasterEggs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * And extension of the basic map interface with all map features we use in Ergo
 */
public abstract class ErgoMapFeature<BitmapDescriptor, MAP, MAP_OPTION, LAT_LNG, BOUNDS,
        CamUPDATE, CamPOSITION, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER>
        implements
        MapLoopable<LAT_LNG>,
        ZoomController.ZoomControllerCallback,
        MapCamera.CameraCallbacks<LAT_LNG>,
        NavMarker.MarkerInitialiationListener,
        PaceBoatManager.PaceboatManagerCallbacks,
        MyMarker.MyMarkerCallbacks,
        NavMarker.MarkerFactoryUser<BitmapDescriptor> {

    public static final boolean DEBUG_SELF = false;

    /**
     * Added to the map offset in getStartBearing to take a second bearing just ahead. It is a
     * float literal widened to double, so it is not exactly 0.17 but about 0.1700000018.
     */
    public static final double DEFAULT_FUTURE_POSITION = 0.17f;

    //-----------------------------------------------------------------------------------------------------
    /**
     * These constants define the functional settings
     */
    public  static final int FRAME_RATE = ErgoApplication.isAndroid9() ? 60 : 12;
    /**
     * Integer division: 60 fps gives 16 ms and 12 fps gives 83 ms, so a pause of this length
     * yields slightly more than FRAME_RATE frames per second.
     */
    public  static final int INTER_FRAME_PAUSE_MS = 1000 / FRAME_RATE;
    //-----------------------------------------------------------------------------------------------------
    public static final int NO_OF_REQUIRED_EXECUTORS_PER_MARKER = 2;
    public static final int NO_OF_REQUIRED_THREADS = 5;

    /**
     * Number of opponent markers startTest creates, named selftest0 upward.
     */
    public static final int NUMBER_OF_TEST_MARKERS = 2;

    //-----------------------------------------------------------------------------------------------------

    public static final String NAME_FOR_MARKER_SELF = "_self_";
    public static final String NAME_FOR_MARKER_PACE_FAST = "_paceFast_";
    public static final String NAME_FOR_MARKER_PACE_SLOW = "_paceSlow_";
    public static final String NAME_FOR_MARKER_PACE_FIXED = "_paceFixed_";

    /**
     * Self and pace boat markers share the markers table with server opponents, which are keyed by
     * their server id. drainJoinedFromServerToAddQueue skips an opponent id equal to one of these
     * names whenever that key is already taken.
     */
    public static String[] FORBIDDEN_NAMES = {NAME_FOR_MARKER_SELF, NAME_FOR_MARKER_PACE_FAST, NAME_FOR_MARKER_PACE_SLOW, NAME_FOR_MARKER_PACE_FIXED};

    public static long MAX_OPPONENTS_ON_MAP = 20L;
    public static int MAX_SELF_MARKERS = 1;
    public static int MAX_PACE_BOATS = 2;
    /**
     * Evaluates to 1 + 20 + 2 = 23 and is used here as the initial capacity of markers. It is
     * fixed when the class initializes, so later reassignment of the three non-final limits does
     * not change it.
     */
    public static long MAX_NAVIGATION_MARKERS = MAX_SELF_MARKERS + MAX_OPPONENTS_ON_MAP + MAX_PACE_BOATS;

    /**
     * Per-frame time slice for drainJoinedFromServerToAddQueue: 600,000 ns is 0.6 ms. The deadline
     * is checked before each poll, so a single marker creation can overrun it.
     */
    private static final long JOIN_BUDGET_NS = 600_000L;
    /**
     * Per-frame slice of 0.8 ms for processAddOfNewMarkers. It is checked before each init, so
     * every call initializes at least one queued marker, even when that init alone takes longer.
     */
    private static final long MARKER_INIT_BUDGET_NS = 800_000L;

    //-----------------------------------------------------------------------------------------------------
    /** The activity / android context */
    public final WeakReference<Rowing> context;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that runs the constructor. The MapLooper is posted here, and getUIThreadHandler hands it
     * out.
     */
    public final Handler uiLooper;

    /**
     * Held weakly so this object does not keep the debugger alive. It stays null until
     * setDebugAdapter receives a non-null adapter.
     */
    private WeakReference<MapInfoDebugAdapter> debugAdapter;

    /**
     * Registered as a workout interval listener in the constructor and removed in onDestroy. Its
     * toTotalDistance converts the ergometer's linear distance before that distance reaches the
     * self marker and the pace boats.
     */
    private ContinuousDataProvider mLinearDataProvider;
    private FramerateHelper mFramerateHelper;
    private MapPreferences mPrefs;

    /**
     * Null when the configured city matches none of London, Berlin, Paris or Event.
     * onLocationChanged replaces it only for those four names and otherwise keeps the previous
     * route.
     */
    public Route<LAT_LNG> currentRoute;
    private LaneHelper mLaneModel;
    /**
     * Created in onAnyMapLoaded. Until then, all queue processing in onAfterFrameRendered is
     * skipped, because it is guarded by a null check on this field.
     */
    private MapServer mServer;
    /**
     * Its shallRun flag is set by startLooper and restartLooper and cleared by stopLooper.
     */
    private final MapLooper mapLooper;
    private final ZoomController<MAP, LAT_LNG, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> mZoomController;
    public final MapCamera<MAP, LAT_LNG, BOUNDS, CamUPDATE, CamPOSITION, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> mCamera;
    private final PaceBoatManager<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> paceboatManager;
    /**
     * Created by the subclass through createIconFactory and destroyed in onDestroy. Arrow bitmaps
     * come from it, either cached or freshly loaded.
     */
    public final MarkerFactory<BitmapDescriptor> markerFactory;

    /**
     * Contains all markers
     */
    private final Map<String, MovableMarker<LAT_LNG>> markers = new Hashtable<>((int) MAX_NAVIGATION_MARKERS);
    /**
     * Holds markers that are created but not yet initialized, keyed by name;
     * processAddOfNewMarkers moves them into markers. Putting the same name again replaces the
     * waiting entry.
     */
    private final Map<String, NavMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor>> mAddQueue  = new Hashtable<>();
    /**
     * Ids waiting for removal. It is a concurrent set, so drains can add to it while
     * processDeletionOfMarkers works on a copy. Removing an id also drops the same id from
     * mAddQueue.
     */
    private final Set<String> mDeleteQueue = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * No method here assigns it. While it is null, marker creation, looper restart and the
     * lifecycle forwards do nothing.
     */
    public MapExtension<MAP, LAT_LNG, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> mMap;
    /**
     * Set only at the end of onAnyMapLoaded, and processAddOfNewMarkers waits for it. The self
     * marker queued during setup is therefore initialized in a later frame, after the pace boat
     * manager has received the map.
     */
    private boolean onMapReadyFinished = false;

    public boolean isOnMapReadyFinished() {
        return onMapReadyFinished;
    }

    /**
     * Per-loop counters that drawMarkers sums and divides by drawMarkersLoopCounter in its
     * ten-second log line, then resets.
     */
    int updatedMarkers = 0;
    int availableMarkers = 0;
    int drawMarkersLoopCounter = 0;
    private long drawMarkersLogTimestamp = 0;
    private long onProcessedLogTimestamp = 0;

    /**
     * Titles of routes whose decor is already on the map. Returning to a city therefore does not
     * add its decor elements a second time.
     */
    private final List<String> renderedDecor = Collections.synchronizedList(new ArrayList<>(3));

    public ErgoMapFeature(final Rowing activity) {
        super();
        this.context = new WeakReference<>(activity);

        mLinearDataProvider = new ContinuousDataProvider();
        // Must be balanced by removeWorkoutIntervalLifecycleListener, which onDestroy calls.
        ErgoApplication.addWorkoutIntervalLifecycleListener(mLinearDataProvider);
        mFramerateHelper = new FramerateHelper(FRAME_RATE);

        mPrefs = MapPreferences.getInstance();

        // the current route is picked by the configured city
        RouteHelper<LAT_LNG> helper = getRouteHelper();
        switch (MapPreferences.getCity()) {
            case "London":
                currentRoute = helper.forLondon();
                break;
            case "Berlin":
                currentRoute = helper.forBerlin();
                break;
            case "Paris":
                currentRoute = helper.forParis();
                break;
            case "Event":
                currentRoute = helper.forEvent();
                break;
            default:
                break;
        }

        this.uiLooper = new Handler();

        // The looper, zoom controller and pace boat manager receive a reference to this object
        // while it is still being constructed.
        this.mapLooper = new MapLooper(this);
        this.mZoomController = new ZoomController<>(this);
        // createCamera and createIconFactory are abstract and run inside this constructor. A
        // subclass override therefore executes before that subclass's own field initializers and
        // must not rely on them.
        this.mCamera = createCamera(this);
        this.paceboatManager = new PaceBoatManager<>(this);

        this.markerFactory = createIconFactory(activity);

    }

    /**
     * Called once the map has loaded; sets up the server, decor, zoom, looper and my marker.
     */
    public void onAnyMapLoaded() {
        // The guard makes the call idempotent. Both the map's own callback and mapLoadedCallback
        // can invoke it, and only the first call runs setup.
        if (onMapLoadedWasCalled) {
            return;
        }
        onMapLoadedWasCalled = true;
        Timber.i("onMapLoaded callback !!");

        // creating the server, it just polls the infos
        mServer = new MapServer(30000L, this);
        // The server is resumed and told the map is ready, then registered for preference changes.
        // onDestroy unregisters it before destroying it.
        mServer.onResume();
        mServer.onMapReady();
        getPreferences().addOnMapPreferenceChangeListener(mServer);

        // Decor is rendered for currentRoute. If the route is null, renderDecor logs the failure
        // and skips.
        setupClusterAndRender();

        /** Zoom controller **/
        mZoomController.init(mMap);

        // The looper starts before the self marker exists. drawMarkers copes with a missing self
        // marker by using a distance of 0.
        startLooper();

        /** my navigation marker */
        MovableMarker<LAT_LNG> myNavigationMarker = addNavigationMarker(NavigationMarkerTypes.TYPE_SELF, NAME_FOR_MARKER_SELF);
        // Null when mMap is still unset. The returned marker is only queued, so
        // getMyNavigationMarker keeps returning null until a frame initializes it.
        if (myNavigationMarker != null) {
            // initPosBuffer holds the last distanceReport made while no self marker existed.
            // Reports that arrive before this marker leaves mAddQueue still go to initPosBuffer,
            // because getMyNavigationMarker only searches markers.
            myNavigationMarker.setDistance(MapPreferences.getMapOffset() + initPosBuffer);
        } else {
            Timber.e("My marker is null!!!");
        }

        paceboatManager.onMapReady(mMap);

        // Set last, so queued markers are not initialized before the server, decor, zoom and pace
        // boats are set up.
        onMapReadyFinished = true;
    }
    private boolean onMapLoadedWasCalled = false;

    /**
     * In case that the map callback was not executed within a reasonable timespan, force its execution.
     */
    public final Runnable mapLoadedCallback = new Runnable() {
        @Override
        public void run() {
            // Running this after the map has already reported loading does nothing, because it
            // checks the same flag that onAnyMapLoaded sets.
            if (onMapLoadedWasCalled) {
                return;
            }

            Timber.w("Enforcing map loaded callback!");
            onAnyMapLoaded();
        }
    };

    /**
     * start the looper thread
     */
    private void startLooper() {
        // removeCallbacksAndMessages(null) drops every pending post on uiLooper, not only an
        // earlier MapLooper post, so a single looper post is pending afterwards. Unlike
        // restartLooper, this method does not require mMap.
        if (uiLooper != null) {
            uiLooper.removeCallbacksAndMessages(null);
            this.mapLooper.shallRun = true;
            uiLooper.post(this.mapLooper);
        }
    }

    public abstract void onMapReady(MAP map);

    /**
     * render the markers and poly lines
     * overridden in the impl
     */
    void renderDecor(final Route<LAT_LNG> currentRoute) {
        // The title is recorded only after renderDecorAddElementsToMap returns, so a route whose
        // rendering threw is tried again on the next call. A null route throws here and is logged.
        try {

            // prevent multiple renderings
            if (renderedDecor.contains(currentRoute.getTitle())) {
                Timber.i("Decor already rendered... skipping init!");
                return;
            }

            renderDecorAddElementsToMap(currentRoute);

            renderedDecor.add(currentRoute.getTitle());
        } catch (Exception e) {
            Timber.w(e, "Severe error while rendering the decor");
        }
    }

    public abstract void renderDecorAddElementsToMap(Route<LAT_LNG> currentRoute);

    /** Testing the looper + markers
     *
     */
    Handler testHandler;
    /**
     * After 7 s, two opponent markers are queued. 13 s later, a self-reposting task runs about
     * every 16 ms, advancing i by 0.0528 and placing marker k at i + 5 + 25k along the route. On
     * the first tick i = 0.0528, so the markers sit at 5.0528 and 30.0528, moving roughly 3.3
     * distance units per second. onDestroy clears testHandler.
     */
    private void startTest() {
        Timber.i("Test is starting");
        testHandler = new Handler();
        testHandler.postDelayed(() -> {

            final List testErgos = new ArrayList(NUMBER_OF_TEST_MARKERS);

            for (int i = 0; i < NUMBER_OF_TEST_MARKERS; i++) {
                testErgos.add(addNavigationMarker(NavigationMarkerTypes.TYPE_OPPONENT, "selftest" + i));
            }

            testHandler.postDelayed(new Runnable() {
                float i = 0.f;

                @Override
                public void run() {
                    i = i + 0.0528f;
                    final long timeout = 16;
                    int boatLen = 5;
                    for (MovableMarker marker : (List<MovableMarker>) testErgos) {
                        int random = new Random().nextInt(15);
                        // currentRoute is read on every tick, so a city switch moves the test
                        // markers onto the new route.
                        marker.setPendingPosition(new MarkerInfo(currentRoute.getLatLngFromDistance(i + boatLen + 0), 90.f));
                        boatLen += 25;
                    }
                    testHandler.postDelayed(this, timeout);
                }
            }, 13000);
        }, 7000);

    }

    /** my navigation marker */
    public MyMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> getMyNavigationMarker() {
        // Returns null until the self marker has been initialized and moved out of mAddQueue, and
        // again after onDestroy clears markers.
        MyMarker selfMarker = null;
        if (markers.containsKey(NAME_FOR_MARKER_SELF)) {
            selfMarker = (MyMarker) markers.get(NAME_FOR_MARKER_SELF);
        }

        return selfMarker;
    }

    /* clusters the map */
    public void setupClusterAndRender() {
        cluster();
        // render the decor
        renderDecor(currentRoute);
    }

    public abstract void cluster();

    /**
     * Pauses my marker, the server, the looper and the map
     */
    public void onPause() {

        // Order is self marker, server, looper, then the map. Exceptions from the map's own
        // onPause are logged and not rethrown.
        if (getMyNavigationMarker() != null) {
            getMyNavigationMarker().onPause();
        }

        Timber.i("onPause");

        if (this.mServer != null) {
            this.mServer.onPause();
        }

        stopLooper();

        if (mMap != null) {
            try {
                mMap.onPause();
            } catch (Exception e) {
                Timber.e(e, "Error calling mMap.onPause()");
            }
        }
    }

    /**
     * Clears the flag and drops the pending post. onPause, onDestroy and onLocationChanged rely on
     * this to halt frames.
     */
    private void stopLooper() {
        if (uiLooper != null) {
            if (this.mapLooper != null) {
                this.mapLooper.shallRun = false;
            }
            uiLooper.removeCallbacksAndMessages(null);
        }
    }

    public void onResume() {
        Timber.i("onResume");
        if (this.mServer != null) {
            this.mServer.onResume();
        }

        restartLooper();

        if (mMap != null) {
            try {
                mMap.onResume();
            } catch (Exception e) {
                Timber.e(e, "Error calling mMap.onResume()");
            }
        }
    }

    /**
     * Always stops first, but restarts only when mMap and uiLooper exist. An onResume before the
     * map is assigned therefore leaves the looper stopped until onAnyMapLoaded calls startLooper.
     */
    private void restartLooper() {
        stopLooper();
        if (mMap != null && uiLooper != null) {
            if (this.mapLooper != null)
                this.mapLooper.shallRun = true;
            uiLooper.post(this.mapLooper);
        }
    }

    /**
     * The looper is stopped before markers are destroyed and cleared, so no further posted frame
     * walks the table while it is torn down.
     */
    public void onDestroy() {
        Timber.i("MapFeatrure destroying");

        if (this.testHandler != null) {
            testHandler.removeCallbacksAndMessages(null);
        }

        stopLooper();

        // destroy pace boat manager
        paceboatManager.destroy();

        ErgoApplication.removeWorkoutIntervalLifecycleListener(mLinearDataProvider);

        for (MovableMarker marker : markers.values()) {
            marker.destroy();
        }
        markers.clear();

        if (this.mServer != null) {
            // remove ourself from listening
            getPreferences().unregisterOnMapPreferenceChangeListener(this.mServer);
            this.mServer.onDestroy();
        }

        if (mCamera != null) {
            mCamera.destroy();
        }
        if (markerFactory != null) {
            markerFactory.destroy();
        }
        if (context != null) {
            // After clearing, context.get() returns null for any later reader of the activity.
            context.clear();
        }

        if (mMap != null) {
            try {
                mMap.onDestroy();
            } catch (Exception e) {
                Timber.e(e, "Error calling mMap.onDestroy()");
            }
        }
    }

    /**
     * MapLoopable implementation
     */

    /**
     * Draws markers at their respective positions on the map (2D scene)
     *
     * @return information regarding the position of my marker, or null if there is none.
     */
    @Override
    public MarkerInfo drawMarkers() {
        drawMarkersLoopCounter++;
        double myDistance = 0;
        MarkerInfo<LAT_LNG> cameraAdjustment = null;
        // my marker
        MovableMarker<LAT_LNG> selfMarker = markers.get(NAME_FOR_MARKER_SELF);
        // The self marker is handled first, so its distance is known before the loop reports it to
        // every other NavMarker; without a self marker, myDistance stays 0. It counts as both
        // available and updated even when updatePosition returns null.
        if (selfMarker != null) {
            cameraAdjustment = selfMarker.updatePosition();
            availableMarkers++;
            updatedMarkers++;
            if (selfMarker instanceof MyMarker) {
                myDistance = ((MyMarker) selfMarker).getData();
                if (mServer != null) {
                    mServer.setMyDistance((float) (myDistance));
                }
            }
        }

        // oppy markers
        for (MovableMarker<LAT_LNG> marker : markers.values()) {
            // skip missing markers and myself
            if (marker == null || marker.isMyself()) {
                continue;
            } else {
                availableMarkers++;
                // only rendered markers are moved
                if (marker.getMarkerState() == 2) {
                    if (marker.updatePosition() != null) {
                        updatedMarkers++;
                    }
                }

                // Every non-self NavMarker receives the user's distance, including markers that
                // are not yet in state 2.
                if (marker instanceof NavMarker) {
                    ((NavMarker) marker).reportUserDistance(myDistance);
                }
            }
        }

        // Ten-second averages: with 120 calls, 360 available counts and 240 updated counts, the
        // log shows 2.00 of 3.00 markers.
        if (System.currentTimeMillis() - drawMarkersLogTimestamp > 10_000) {
            float markersTotal = 0f;
            float updMarkers = 0f;
            if (drawMarkersLoopCounter != 0) {
                markersTotal = (float) availableMarkers / drawMarkersLoopCounter;
                updMarkers = (float) updatedMarkers / drawMarkersLoopCounter;
            }
            Timber.d("Updated %.2f of %.2f markers including self? = %b", updMarkers, markersTotal, cameraAdjustment != null);
            drawMarkersLoopCounter = 0;
            updatedMarkers = 0;
            availableMarkers = 0;
            drawMarkersLogTimestamp = System.currentTimeMillis();
        }

        // Every 3 s, when the experimental rower count is enabled, the activity shows the server's
        // opponent count, or 0 when there is no server or container.
        if (System.currentTimeMillis() - mapCounterUpdate > 3000L) {
            Rowing act = context == null ? null : context.get();
            if (act != null && ExperimentalFeatureStorage.isRowerCountDisplayEnabled()) {
                if (mServer != null && mServer.getMapOpponents() != null) {
                    act.updateFragmentCityUserCount(mServer.getMapOpponents().size());
                } else {
                    act.updateFragmentCityUserCount(0);
                }
            }
            mapCounterUpdate = System.currentTimeMillis();
        }

        // Null when there is no self marker or its updatePosition returned null.
        return cameraAdjustment;
    }

    /**
     * Announces the current update rate to the loop
     *
     * @return the inter-frame pause in ms
     */
    @Override
    public long getFrameRateAsSleepTimeInMs() {
        // The sleep time adapts through mFramerateHelper.update, which onAfterFrameRendered feeds
        // with each frame's duration in microseconds.
        return mFramerateHelper.getSleepRate();
    }

    /**
     * Adds a navigation marker of the given type to the view
     *
     * @param type the type of NavigationMarkerType one wants to render on the map
     * @param name the name of the marker for management purpose
     * @return the resulting marker
     */
    private MovableMarker<LAT_LNG> addNavigationMarker(final NavigationMarkerTypes type, final String name) {
        // Returns null without queuing when mMap is unset. A name already in markers returns that
        // marker, but a name only waiting in mAddQueue is replaced by a new instance.
        if (mMap == null) {
            Timber.e("Map not yet initialized");
            return null;
        } else {
            if (markers.containsKey(name)) {
                Timber.e("You are adding a navigation marker for %s AGAIN", name);
                return markers.get(name);
            }
        }

        final NavMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> nav;

        // Only TYPE_SELF builds a MyMarker, which gets the server and a self arrow icon. Every
        // other type becomes a plain NavMarker with the default icon.
        switch (type) {
            case TYPE_SELF:
                nav = new MyMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor>(name, mMap, currentRoute, mServer, this);

                if (EasterEggs.useChristmasEasterEgg()) {
                    nav.setIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.arrow_self_christmas));
                } else {
                    nav.setIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.arrow_self));
                }
                MapPreferences.isMapDebuggerEnabled();
                break;
            default:
                nav = new NavMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor>(name, mMap, currentRoute, this, mCamera);
                Timber.d("Initialization with default icon");
                break;
        }
        // for thread queue - add to thread queue
        mAddQueue.put(name, nav);

        // The returned marker is not yet initialized. processAddOfNewMarkers calls init and moves
        // it into markers on a later frame.
        return nav;
    }

    /**
     * Add a more specific marker to the map. For instance the one with the
     * correct icons, positions and initialization data.
     */
    private MovableMarker<LAT_LNG> addNavigationMarker(NavMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> nav, String name) {
        // Used for pace boats. Unlike the typed overload, a duplicate name is only logged, and the
        // queued entry replaces the existing marker once init runs. A null marker throws after the
        // map check.
        if (mMap == null) {
            Timber.e("Map not yet initialized");
            return null;
        }

        if (markers.containsKey(name)) {
            Timber.e("You are adding a navigation marker for %s AGAIN", name);
        }

        if (nav == null) {
            throw new IllegalStateException("NavMarker not created");
        }

        // queued, initialized later in the frame loop
        mAddQueue.put(name, nav);

        return nav;
    }

    /**
     * Listener for the location change.
     */
    @Override
    public void onLocationChanged(String newLocationName) {
        // Stopping the looper first means no frame draws or processes queues with a half-switched
        // route. The route is replaced before decor and the jump because both read currentRoute.
        // An unknown name keeps the old route but still re-renders, jumps and renames.
        Timber.d("Location change detected ! New city is %s", newLocationName);

        // no callbacks while we are switching
        stopLooper();

        // update route first !!!
        RouteHelper<LAT_LNG> helper = getRouteHelper();
        switch (newLocationName) {
            case "London":
                currentRoute = helper.forLondon();
                break;
            case "Berlin":
                currentRoute = helper.forBerlin();
                break;
            case "Paris":
                currentRoute = helper.forParis();
                break;
            case "Event":
                currentRoute = helper.forEvent();
                break;
            default:break;
        }
        Timber.i("Starting decor rendered");
        renderDecor(currentRoute);
        Timber.i("Decor rendered");

        // jump to the new position
        Timber.d("Moving my marker ! ");

        try {
            MyMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> myTrackMarker = getMyNavigationMarker();
            if (myTrackMarker != null) {
                // The jump result positions the camera right away, using the zoom controller's
                // current zoom.
                MarkerInfo<LAT_LNG> info = myTrackMarker.jumpToLocation(currentRoute);
                if (paceboatManager != null) {
                    // Pace boats are notified only when a self marker exists.
                    paceboatManager.onMapLocationChanged(newLocationName);
                }
                performCameraUpdate(info, getZoomController().zoom());
                myTrackMarker.enableForceRender();
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        Timber.d("Jump issued - will be executed in the next frame");
        final Rowing act = (context == null) ? null : context.get();
        if (act != null) {
            act.updateFragmentCityName(newLocationName);
            // Unlike the periodic refresh in drawMarkers, this update is not gated on
            // isRowerCountDisplayEnabled. It shows 0 when there is no server or container.
            act.updateFragmentCityUserCount((mServer != null && mServer.getMapOpponents() != null) ? mServer.getMapOpponents().size() : 0);
        } else {
            Timber.e("Could not update city text to %s", newLocationName);
        }

        Timber.d("Frame looper restarting!");
        // Restarts only if mMap is set; see restartLooper.
        restartLooper();
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Get the initialization options required for the map
     */
    public abstract MAP_OPTION getInitializationOptions();

    /**
     * @return fully operational camera object holding the current map's state
     */
    @Override
    public MapCamera<MAP, LAT_LNG, BOUNDS, CamUPDATE, CamPOSITION, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> getCamera() {
        return mCamera;
    }

    /**
     * Called from the constructor with this as the callbacks, before subclass fields are
     * initialized.
     */
    public abstract MapCamera<MAP, LAT_LNG, BOUNDS, CamUPDATE, CamPOSITION, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> createCamera(MapCamera.CameraCallbacks<LAT_LNG> callbacks);

    public abstract MarkerFactory<BitmapDescriptor> createIconFactory(Rowing activity);

    /**
     * @return the data provider that yields accurate distance data
     */
    public ContinuousDataProvider getDataProvider() {
        return mLinearDataProvider;
    }

    /**
     * @return factory for bitmaps and markers
     */
    @Override
    public MarkerFactory getMarkerFactory() {
        return markerFactory;
    }

    @Override
    public MapPreferences getPreferences() {
        return mPrefs;
    }

    public Route<LAT_LNG> getRoute() {
        return currentRoute;
    }

    /**
     * Utility to return a fully operational route helper with the type expected by the map implementation
     */
    public abstract RouteHelper<LAT_LNG> getRouteHelper();

    /**
     * Utility to return a handler that runs on the UI / Main thread.
     */
    @Override
    public Handler getUIThreadHandler() {
        return uiLooper;
    }

    @Override
    public ZoomController getZoomController() {
        return mZoomController;
    }

    /**
     * Util to generically return an array of a supported lat lng format
     */
    @Override
    public abstract LAT_LNG[] getStartPoint();

    /**
     * Keeps map debugger timestamp
     */
    private long debuggerTimestamp = 0;
    /**
     * Keeps navigation marker debugger timestamp
     */
    private long markerDebuggerTimestamp = 0;
    /**
     * fps counter
     */
    private float maxFrameRate = Float.MIN_VALUE;
    /**
     * maxFrameRate starts at Float.MIN_VALUE, the smallest positive float, so the first measured
     * rate replaces it. Neither extreme is ever reset.
     */
    private float minFrameRate = Float.MAX_VALUE;
    private int frameCounter = 0;
    /**
     * Sum of per-frame rates since the last reset; dividing it by frameCounter gives the average.
     */
    private double hzAccu = 0f;
    /**
     * Timestamp of the last rower count update in drawMarkers.
     */
    long mapCounterUpdate = 0;

    private long addProcessingTimestamp = 0;

    /**
     * Post data to the map debugger and process the marker queues
     */
    @Override
    public void onAfterFrameRendered(Exception e, long frameTimeNs) {
        //------------------------------------------------------------------
        /** fps measure */
        if (MapPreferences.isMapDebuggerEnabled()) {

            // calculate frame rate
                frameCounter++;
                float hz = 0f;
                double average = 0;

                if (frameTimeNs != 0) {
                    // Long division truncates: a frameTimeNs of 16,500,000 gives 60 Hz rather than
                    // 60.6, and any frame longer than one second gives 0.
                    hz = (1_000_000_000 / frameTimeNs);
                    hzAccu += hz;
                    average = hzAccu / frameCounter;
                    // Resets after FRAME_RATE * 10 frames, which is 600 at 60 fps or 120 at 12
                    // fps. That equals ten seconds only if frames keep the target rate.
                    if (frameCounter >= FRAME_RATE * 10) {
                        // reset accumulator after ten seconds worth of frames
                        hzAccu = 0;
                        frameCounter = 0;
                    }
                }

                // A frameTimeNs of 0 leaves hz at 0, which then becomes the minimum.
                maxFrameRate = Math.max(maxFrameRate, hz);
                minFrameRate = Math.min(minFrameRate, hz);
                log("FRAMERATE", String.format("MIN = %.2f Hz, MAX = %.2f Hz, AVG = %.2f, Current = %.2f Hz",
                                               minFrameRate, maxFrameRate, average, hz));

            log("FRAME ERRORS", String.format("%d ms", mFramerateHelper.getFrameError()));

            /** Logging to UI everything interesting */
            logMarkers();
        }


        // Order matters here. Server ids are first moved into the add and delete queues, then adds
        // are processed before deletes. A delete also drops an id still waiting in mAddQueue, so
        // that marker is never initialized.
        if (mServer != null) {
            // Taken before the drains. The same container is then logged and scanned for extra
            // frame requests.
            OpponentContainer opponents = mServer.getMapOpponents();
            drainJoinedFromServerToAddQueue();
            drainRemovedFromServerToDeleteQueue();

            processAddOfNewMarkers();
            processDeletionOfMarkers();

            logDataOnUI(opponents);

            logToBackend();

            // Pace boats come first, and opponents are scanned only when no pace boat took the
            // extra frame. At most one marker handles an extra frame per frame.
            if (!processAfterFramesOfMarkers(PaceBoatManager.PACE_BOAT_NAMES)) {
                processAfterFramesOfMarkers(opponents);
            }
        }

        // Fed in microseconds: 16,500,000 ns becomes 16,500.
        mFramerateHelper.update(frameTimeNs / 1000);
        if (System.currentTimeMillis() - onProcessedLogTimestamp > 10_000) {
            Timber.d("Cycle took %12d ns , %06d \u00b5s, %03d ms ", frameTimeNs, frameTimeNs / 1000, frameTimeNs / 1_000_000);
            onProcessedLogTimestamp = System.currentTimeMillis();
        }
    }

    private void logToBackend() {


    }

    private void drainJoinedFromServerToAddQueue() {
        if (mServer == null) return;

        long deadline = System.nanoTime() + JOIN_BUDGET_NS;

        // Stops at the deadline or when the server has no more joined ids. This method does not
        // re-queue a polled id that is skipped or fails.
        while (System.nanoTime() < deadline) {

            String joinedId = mServer.pollJoinedId();

            if (joinedId == null) break;

            // do not overwrite existing queue / markers

            if (markers.containsKey(joinedId)) continue;
            if (mAddQueue.containsKey(joinedId)) continue;

            // get relevant opponent and create the marker
            MapOpponentV2 opponent = mServer.getMapOpponents().get(joinedId);

            if (opponent == null) {
                // the opponent might have been removed from the server in the meantime
                continue;
            }

            // we do not need to wait with creating the marker object until
            // it is fully initialized

            try {
                // All opponent markers share the lazily created LaneHelper from getLaneController.
                OpponentMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> marker = new OpponentMarker<>(opponent, mMap, currentRoute, getLaneController(), this, getCamera());

                Bitmap bitmap = getMarkerFactory().getBitmapforColor(opponent.markerColor);
                // A cached bitmap for the opponent's colour is preferred; otherwise the factory
                // loads one with the username. If both sources return null, the resulting
                // exception is thrown inside the try and logged like any other failure.
                if (bitmap == null) {
                    bitmap = markerFactory.loadOpponentMarkerImage(context.get(), opponent.markerColor, opponent.getUsername());
                }
                marker.setSize(bitmap.getWidth(), bitmap.getHeight());

                marker.addInitializationListener(this);
                // The scale argument is 30 divided by the bitmap width, for example 0.5 for a
                // 60-pixel-wide bitmap. onBoatsAdded passes the same parameters for pace boats.
                marker.addInitData(bitmap, bitmap.getWidth(), 80, (float) (30.0 / bitmap.getWidth()), opponent.markerColor, opponent.getUsername());
                // Seeds the position from the server's last known relative distance before init.
                marker.setDistance(opponent.lastKnownRelativeDistance);
                mAddQueue.put(joinedId, marker);
            } catch (Exception error) {
                // the id should be enough to match it with the server information
                Timber.e(error, "Failed to create opponent marker for %s", joinedId);
                continue;
            }
        }
    }

    /**
     * Unlike joins, removals are drained without a time budget.
     */
    private void drainRemovedFromServerToDeleteQueue() {
        if (mServer == null) return;

        String removedId;
        while ((removedId = mServer.pollRemovedId()) != null) {
            mDeleteQueue.add(removedId);
        }
    }

    /**
     * Processes callback requests of joined opponents.
     */
    private boolean processAfterFramesOfMarkers(final OpponentContainer opponents) {
        // Walks the server's ids and calls onAfterFrameRendered on each existing marker until one
        // returns true. Markers earlier in the order still receive the call, and ids without a
        // marker are skipped.
        if (opponents == null) {
            return false;
        }

        for (final String id : opponents.keySet()) {
            final MovableMarker<LAT_LNG> marker = markers.get(id);
            if (marker == null) {
                continue;
            }
            if (marker.onAfterFrameRendered()) {
                // only one marker gets an additional frame per frame
                Timber.d("Handled one additonal frame!");
                return true;
            }
        }

        return false;
    }

    /**
     * Processes callback requests of (important) pace boats.
     */
    private boolean processAfterFramesOfMarkers(final String[] paceBoatIdentifiers) {
        // Same rule for the fixed pace boat names. Returning true here makes onAfterFrameRendered
        // skip opponents for this frame.
        for (final String id : paceBoatIdentifiers) {
            final MovableMarker<LAT_LNG> marker = markers.get(id);
            if (marker == null) {
                continue;
            }
            if (marker.onAfterFrameRendered()) {
                // only one marker gets an additional frame per frame
                Timber.d("Handled one additonal frame!");
                return true;
            }
        }

        return false;
    }

    /**
     * Process the queue for removal
     */
    private void processDeletionOfMarkers() {
        // Works on a snapshot, so ids added during the sweep wait for the next frame. Each id
        // leaves the queue in finally, so a failing id is logged and not retried. A failure
        // outside the per-id handling clears the whole queue.
        if (mDeleteQueue.isEmpty())
            return;
        // work on a copy of the queue
        List<String> toDelete = new ArrayList<>(mDeleteQueue);
        try {
            for (String id : toDelete) {
                try {
                    Timber.i("Removing oppy %s from map !", id);
                    mAddQueue.remove(id);
                    MovableMarker<LAT_LNG> marker = markers.remove(id);
                    if (marker != null) {
                        marker.destroy();
                    }
                    if (getDebugAdapter() != null) {
                        // Drops both debugger rows for this opponent, keyed by the M and OM
                        // prefixes.
                        getDebugAdapter().removeItem("M" + id);
						getDebugAdapter().removeItem("OM" + id);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    Crashlytics.logException(e);
                } finally {
                    mDeleteQueue.remove(id);
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Deletion sweep failed");
            mDeleteQueue.clear();
        }
    }


    /**
     * Queues the opponents flagged for removal for deletion.
     */
    private void handleDeletionByServerRequest(OpponentContainer opponents) {
        // Adds every opponent flagged isToBeRemoved to mDeleteQueue. If iteration throws, the
        // exception is logged and the ids added so far stay queued.
        if (opponents == null) {
            return;
        }

        if (!opponents.isEmpty()) {
            try {
                for (MapOpponentV2 opp : opponents.values()) {
                    if (opp.isToBeRemoved()) {
                        mDeleteQueue.add(opp.getID());
                    }
                }
            } catch (Exception e) {
                // not too bad
                Timber.e(e);
            }
        }
    }

    private void processAddOfNewMarkers() {
        if (!this.onMapReadyFinished || mAddQueue.isEmpty()) {
            return;
        }

        long budgetStart = System.nanoTime();
        List<String> readyForRemoval = new ArrayList<>(2);
        Set<String> pendingIds = mAddQueue.keySet();
        for (String name : pendingIds) {
            // With 0.5 ms inits, the first starts at 0 and the second at about 0.5 ms. The third
            // sees more than 0.8 ms elapsed and waits for the next frame.
            if (System.nanoTime() - budgetStart > MARKER_INIT_BUDGET_NS) {
                break;
            }

            NavMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> marker = mAddQueue.get(name);
            if (marker == null) {
                readyForRemoval.add(name);
                continue;
            }

            try {
                // Failed inits are removed too, so a marker whose init throws is dropped rather
                // than retried. A successful init replaces any marker of the same name in markers.
                marker.init(context.get());
                markers.put(name, marker);
                readyForRemoval.add(name);
            } catch (Exception error) {
                Timber.e(error, "Init failed for %s", name);
                readyForRemoval.add(name);
            }
        }

        // Removal happens after the loop, because changing a Hashtable while iterating its keySet
        // makes the iterator fail.
        for (String key : readyForRemoval) {
            mAddQueue.remove(key);
        }
    }

    /**
     * ZoomControllerCallback handling
     */
    @Override
    public float processZoom(MarkerInfo markerInfo) {
        return this.mZoomController.process(markerInfo);
    }

    /**
     * @return the initial zoom of the zoom controller
     */
    @Override
    public float getStartZoomLevel() {
        return this.mZoomController.getInitialZoom();
    }

    /**
     * @return the bearings at the map offset and slightly ahead of it
     */
    @Override
    public float[] getStartBearing() {
        // With an offset of 100, the bearings are taken at 100 and about 100.17 along the route.
        int offset = MapPreferences.getMapOffset();
        return new float[]{currentRoute.getBearingFromDistance(offset),
                currentRoute.getBearingFromDistance(offset + DEFAULT_FUTURE_POSITION)};
    }

    /**
     * @return lazily created lane model
     */
    public LaneHelper getLaneController() {
        // Created on first use and shared by all opponent markers.
        if (mLaneModel == null) {
            mLaneModel = new LaneHelper();
        }
        return mLaneModel;
    }


    /**
     * Callback that is triggered as soon as a marker has finished its initialization procedure.
     *
     * @param name the name of the marker
     */
    @Override
    public void onInitialized(String name) {
        Timber.d("Marker %s sucessfully rendered", name);
    }

    /**
     * Removes the opponent from the server and its items from the debugger
     *
     * @param markerName the name of the removed marker
     */
    @Override
    public void onRemoved(final String markerName) {
        // disconnect from server
        Timber.d("Callback removal of %s", markerName);
        // Removes the opponent from the server's container directly, then clears three debugger
        // rows: the MapOpponentV2-prefixed key, the bare name and the M-prefixed key.
        mServer.getMapOpponents().remove(markerName);

        // remove from UI

        if (getDebugAdapter() != null) {
            final String key = "M" + markerName;
            final String combi = "MapOpponentV2" + markerName;
            getDebugAdapter().removeItem(combi);
            getDebugAdapter().removeItem(markerName);
            getDebugAdapter().removeItem(key);
        }

        Timber.d("Removed %s from server", markerName);
    }

	/**
     * Pass through the distance from the ergo to the self marker
     *
     */
    public void distanceReport(double linear) {
        // Before the self marker is in markers, the raw linear value is only kept in initPosBuffer
        // for onAnyMapLoaded. Afterwards it is converted by toTotalDistance before it reaches the
        // marker.
        try {
        if (getMyNavigationMarker() == null) {
            this.initPosBuffer = linear;
            return;
        }
            getMyNavigationMarker().setDistance(mLinearDataProvider.toTotalDistance(linear));
        } catch (Exception e) {
            Timber.e(e, "Failed to dispatch my position to my marker !");
        }
    }
    double initPosBuffer;

    /**
     * Pass through the speed to my marker
     *
     */
    public void speedReport(double aerageSpeed) {
        // Speed reports made while no self marker exists are dropped, not buffered.
        try {
            final MyMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> marker = getMyNavigationMarker();
            if (marker == null) return;
            marker.addSpeedInfo(aerageSpeed);
        } catch (Exception e) {
            Timber.e(e, "Failed to dispatch boat speed to my marker");
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Log to UI runs on UI thread
     */
    private final void log(DebuggableUI item) {
        MapInfoDebugAdapter debuggerAdapter = getDebugAdapter();
        if (debuggerAdapter == null) {
            return;
        }
        debuggerAdapter.updateItem(item);
    }

    /**
     * Log to UI runs on UI thread
     */
    private final void log(String key, String value) {
        MapInfoDebugAdapter debugAdapter = getDebugAdapter();
        if (debugAdapter == null) {
            return;
        }
        debugAdapter.updateItem(key, value);
    }

    //------------------------------------------
    /** DEBUGGER LOGGING */
    /**
     * Log all information that might help debugging
     *
     * @param data contains all opponents rowers
     */
    private void logDataOnUI(final OpponentContainer data) {
        // writes the data to the debugger

        if (!MapPreferences.isMapDebuggerEnabled()) {
            return;
        }

        if (data == null) {
            return;
        }

        // Throttled to one pass per 500 ms, using a timestamp separate from the one in logMarkers.
        if (System.currentTimeMillis() - debuggerTimestamp > 500) {

            MapInfoDebugAdapter debugAdapter = getDebugAdapter();
            if (debugAdapter == null) {
                Timber.e("Debug adapter is null !");
                // waits 2 minutes until it checks again
                debuggerTimestamp = System.currentTimeMillis() + (1000 * 60 * 2);
                return;
            }
            // log data
            for (MapOpponentV2 opp : data.values()) {
                final String id = opp.getID();
                debugAdapter.updateItem(opp);
                // Only markers that implement DebuggableUI add a row next to their opponent's row.
                if (markers.get(id) != null) {
                    if (markers.get(id) instanceof DebuggableUI) {
                        DebuggableUI debuggable = ((DebuggableUI) markers.get(id));
                        if (debuggable != null) {
                            debugAdapter.updateItem(debuggable);
                        }
                    }
                }
            }

            debuggerTimestamp = System.currentTimeMillis();
        }
    }

    private void logMarkers() {
        // writes the data to the debugger
        if (!MapPreferences.isMapDebuggerEnabled()) {
            return;
        }


        // Same 500 ms throttle and two-minute back-off as logDataOnUI, with its own timestamp. All
        // markers are listed, not only opponents.
        if (System.currentTimeMillis() - markerDebuggerTimestamp > 500) {

            MapInfoDebugAdapter debugAdapter = getDebugAdapter();
            if (debugAdapter == null) {
                Timber.e("Debug adapter is null !");
                // waits 2 minutes until it checks again
                markerDebuggerTimestamp = System.currentTimeMillis() + (1000 * 60 * 2);
                return;
            }
            // log data
            for (MovableMarker marker : markers.values()) {
                if (marker instanceof DebuggableUI) {
                    debugAdapter.updateItem((DebuggableUI) marker);
                }
            }

            markerDebuggerTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * @return debugger or null if destroyed.
     */
    MapInfoDebugAdapter getDebugAdapter() {
        // Null both before setDebugAdapter is called and after the adapter has been garbage
        // collected.
        if (this.debugAdapter == null) {
            return null;
        }
        return this.debugAdapter.get();
    }

    /**
     * Install the interface between the map view and service
     */
    public void setDebugAdapter(MapInfoDebugAdapter mapInfoDebugAdapter) {
        // A null argument is ignored, so an installed adapter cannot be cleared this way.
        if (mapInfoDebugAdapter == null) {
            return;
        }
        Timber.i("Received debug adapter! MapInfoDebugAdapter");
        this.debugAdapter = new WeakReference<>(mapInfoDebugAdapter);
    }

    /* --------------------------------------------------------------------------------------------------------------------------------------------------------
     * Pace boat information functions + related
     */

    public void onAvgPaceChanged(float from, float range) {
        // Exceptions from the pace boat manager are logged and not rethrown.
        try {
            if (paceboatManager != null) {
                paceboatManager.onAvgPaceChanged(from, range);
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to dispatch speed data to paceboat manager");
        }
    }

    /**
     * Reports the time and distance to the pace boat manager.
     */
    public void reportDistanceAndTime(Float currTotalTime, float linearDistance) {
        // The distance is converted to total before report, update runs after report, and errors
        // are logged.
        try {
            PaceBoatManager paceboat = getPaceBoatManager();
            if (paceboat != null) {
                paceboat.report(currTotalTime, (float) mLinearDataProvider.toTotalDistance(linearDistance));
                paceboat.update();
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to dispatch data to paceboat manager");
        }
    }

    /**
     * Forwards the interval start to the pace boat manager
     */
    public void onWorkoutIntervalStarted(WorkoutInterval workoutInterval) {
        if (paceboatManager != null) {
            paceboatManager.onWorkoutIntervalStarted(workoutInterval);
        }
    }

    /**
     * Forwards the interval end to the pace boat manager
     */
    public void onWorkoutIntervalOver(WorkoutInterval workoutInterval) {
        if (paceboatManager != null) {
            paceboatManager.onWorkoutIntervalOver(workoutInterval);
        }
    }

    /**
     * @return the paceboat manger classs - responsible for simple management tasks and information dispatch
     */
    private PaceBoatManager getPaceBoatManager() {
        return paceboatManager;
    }

    /**
     * @param markerInfo the info object that contains the distance, bearing and resulting lat/lng
     * @param zoom       ignored, the zoom controller's current zoom is used
     */
    @Override
    public void performCameraUpdate(MarkerInfo<LAT_LNG> markerInfo, float zoom) {
        mCamera.performCameraUpdate(markerInfo, getZoomController().zoom());
    }

    @Override
    public void onMyMarkerDistanceChanged(double targetDistance) {
    }

    /**
     * Adds the markers of the given pace boats to the map
     */
    @Override
    public void onBoatsAdded(final PaceboatMarker[] paceboat) {
        Timber.i("Adding paceboats ");

        // Each boat gets the grey arrow, cached or loaded with its display name. It is queued
        // under its name through the overload that tolerates duplicates and is initialized on a
        // later frame.
        for (PaceboatMarker marker : paceboat) {
            // add it to the marker set ...
            String boatName = marker.getName();
            Timber.i("Adding pace boat marker %s", boatName);
            Bitmap bitmap = getMarkerFactory().getBitmapforColor(R.drawable.arrow_grey);
            if (bitmap == null) {
                bitmap = markerFactory.loadOpponentMarkerImage(context.get(), R.drawable.arrow_grey, marker.getDisplayName());
            }
            marker.setSize(bitmap.getWidth(), bitmap.getHeight());
            marker.addInitData(bitmap, bitmap.getWidth(), 80, (float) (30.0 / bitmap.getWidth()), R.drawable.arrow_grey, marker.getDisplayName());
            addNavigationMarker(marker, boatName);
        }
        Timber.i("Paceboats added!");
    }

    /**
     * Forces my marker to render
     */
    @Override
    public void forceRender() {
        MyMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> myMarker = getMyNavigationMarker();
        if (myMarker != null) {
            myMarker.enableForceRender();
        }
    }

    /*--------------------------------------------------------------------------------------------
    LIFE CYCLE FORWARDED TO THE MAP */

    public void onCreate(Bundle bundle) {
        // Each forward is skipped while mMap is null, so calls made before the map is assigned are
        // lost rather than replayed.
        if (mMap != null) {
            mMap.onCreate(bundle);
        }
    }

    public void onStart() {
        if (mMap != null) {
            mMap.onStart();
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        if (mMap != null) {
            mMap.onSaveInstanceState(bundle);
        }
    }

    public void onStop() {
        if (mMap != null) {
            mMap.onStop();
        }
    }

    public void onLowMemory() {
        if (mMap != null) {
            mMap.onLowMemory();
        }
    }
    /* ------------------------------------------------------------------------------------------*/

}
