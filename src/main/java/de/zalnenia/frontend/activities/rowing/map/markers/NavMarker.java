/*
 * Shows one boat on a route map and moves it to a position derived from its distance along the
 * route. setDistance smooths each reported distance into currentDistance, which getData exposes as
 * the queue's input. process turns a distance into a MarkerInfo: the route point, a smoothed
 * bearing and an optional lane offset. updatePosition takes finished results each frame and moves
 * the map marker. Call addInitData or setIcon before init, because init builds the map marker from
 * them; destroy stops the queue, removes the marker and recycles the bitmaps.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

import android.content.Context;
import android.graphics.Bitmap;

import de.zalnenia.ErgoApplication;
import de.zalnenia.frontend.activities.rowing.map.core.AngleSmoother;
import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;
import de.zalnenia.frontend.activities.rowing.map.core.FloatSmoother;
import de.zalnenia.frontend.activities.rowing.map.core.MapBearingException;
import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.core.MapsHelper;
import de.zalnenia.frontend.activities.rowing.map.core.MarkerInfo;
import de.zalnenia.frontend.activities.rowing.map.core.TimedProcessingQueue;
import de.zalnenia.frontend.activities.rowing.map.core.VMaxInterpolator;
import de.zalnenia.frontend.activities.rowing.map.core.VisibilityProvider;
import de.zalnenia.frontend.activities.rowing.map.core.ZIndexHelper;
import de.zalnenia.frontend.activities.rowing.map.routes.DistanceTransformer;
import de.zalnenia.frontend.activities.rowing.map.routes.LaneHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NavMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>
        extends TimedProcessingQueue<Double, MarkerInfo<LatLng>>
        implements MovableMarker<LatLng>, DebuggableUI {


    private static final double DEFAULT_FUTURE_DISTANCE_FOR_BEARING = 0.17f;
    /**
     * Seconds an off-screen marker may go without producing a position; process multiplies it by
     * FRAME_RATE to get a count of calls.
     */
    private static final long NO_RENDER_TIME_S = 5L;
    private Bitmap iconBitmap;
    /**
     * Distance of the last position process produced; an input exactly equal to it is skipped.
     */
    private double lastDistance;
    private LatLng lastLatLng;
    private MapMarker<MARKER, LatLng, BitmapDescriptor> marker;
    /**
     * When still null at init, the marker is created as the user's own marker instead of an
     * opponent icon.
     */
    ImageHolder preparedData;
    double usersDistance;

    String name;
    /**
     * Smoothed distance written by setDistance; init, jumpToLocation and getData all read it.
     */
    protected double currentDistance = 0.0;
    double lastRenderedDistance = 0.0;

    /**
     * Every heading computed in process is fed through this; its last value is the fallback when a
     * bearing cannot be computed.
     */
    private final AngleSmoother cursorBearings = new AngleSmoother(10);
    /**
     * Smooths the lane offset so that a lane change slides across over several frames instead of
     * jumping.
     */
    private final FloatSmoother laneOffsetSmoother = new FloatSmoother(ErgoMapFeature.FRAME_RATE);
    private float iconSize = 80f;
    /**
     * Default is lane 4 of a six-lane layout, which getLaneLatLng resolves through LaneHelper.
     */
    private int lane = 4;
    private int numberOfLanes = 6;
    private boolean initialized = false;
    private final List<MarkerInitialiationListener> mInitListeners = new ArrayList<>();

    /**
     * Held weakly so this marker does not keep the map alive; init gives up if it has been
     * collected, and destroy clears it.
     */
    private final WeakReference<MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>> mMap;
    protected DistanceTransformer<LatLng> distanceTransformer;

    private final VMaxInterpolator distanceInterpolator = new VMaxInterpolator(ErgoMapFeature.FRAME_RATE, 0.267f);
    /**
     * Holds one of the STATE_BITMAPS values.
     */
    private int markerState = 0;

    private boolean usingPublicName = false;
    // the name switches between username and ifis-name depending on settings.
    private boolean useLowerZ = false;
    /**
     * Only the package-private constructor can set this; the public one always passes false.
     */
    private final boolean supportLanes;
    protected MarkerFactoryUser<BitmapDescriptor> mFactory;
    private final VisibilityProvider<LatLng> mVisibilityProvider;
    /**
     * Set when the result backlog reaches maxElements, so that the next updatePosition consumes
     * two results to catch up.
     */
    private boolean skipFrameActive = false;
    private boolean isInVisibleRegion = true;
    /**
     * Counts consecutive off-screen positions in process and resets when the marker is visible or
     * the limit is reached.
     */
    private int notRenderedCounter = 0;
    private boolean isMyself = false;

    MapsHelper<LatLng> mapsHelper;

    NavMarker(String name, MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> mMap,
              DistanceTransformer<LatLng> mDataMorpher, boolean supportLanes,
              MarkerFactoryUser<BitmapDescriptor> mFactory, VisibilityProvider<LatLng> mVisibilityProvider) {
        super(name, ErgoMapFeature.INTER_FRAME_PAUSE_MS * 2L);
        distanceTransformer = mDataMorpher;
        Timber.d("Creating a new navigation marker for %s", name);

        this.name = name;
        this.mMap = new WeakReference<>(mMap);
        markerState = STATE_BITMAPS.NORMAL;
        this.supportLanes = supportLanes;
        this.mFactory = mFactory;
        this.mVisibilityProvider = mVisibilityProvider;
        this.mapsHelper = mMap.getMapHelper();
    }

    public NavMarker(String name, MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> mMap,
                     DistanceTransformer<LatLng> mDataMorpher, MarkerFactoryUser<BitmapDescriptor> factory,
                     VisibilityProvider<LatLng> mVisibilityProvider) {
        this(name, mMap, mDataMorpher, false, factory, mVisibilityProvider);
    }


    /**
     * Creates the map marker at the current distance and starts processing. A second call only
     * logs and returns. If the map extension or its map is gone, it returns without setting
     * initialized, so a later call can retry.
     */
    public void init(Context context) {

        if (initialized) {
            Timber.w("already initialized!");
            return;
        }

        MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> mapExtension = mMap.get();

        if (mapExtension == null) {
            Timber.e("Initializing a marker without a mapExtension.... will not be added");
            return;
        }
        if (mapExtension.get() == null) {
            Timber.e("Initializing a marker without a map.... will not be added");
            return;
        }

        // The start position is already shifted into the marker's lane.
        LatLng latLng = getLaneLatLng(distanceTransformer.getLatLngFromDistance(currentDistance), currentDistance);
        MapMarker.MapMarkerOptions<LatLng, BitmapDescriptor> options = new MapMarker.MapMarkerOptions<>();
        options.setPosition(latLng);
        options.setRotation(distanceTransformer.getBearingFromDistance(currentDistance));
        options.setFlat(true);
        // In effect, a name label is used only when name sharing is allowed, an ifis user is set
        // and the prepared username is non-empty. Otherwise the prepared resource is drawn as a
        // 60×60 default icon.
        if (preparedData != null) {
            boolean showName = MapPreferences.shareNameAllowed();
            String usedName = null;
            if (showName) {
                //check ifis username
                String ifisUsername = ErgoApplication.getUserManager() != null
                        ? ErgoApplication.getUserManager().getIfisUser() : null;
                showName = ((ifisUsername != null) && !ifisUsername.equals(""));
            }
            if (showName) {
                if (showName) {
                    String publicusername = this.preparedData.username;
                    if (publicusername != null && !publicusername.equals("")) {
                        usingPublicName = true;
                        usedName = publicusername;
                    }
                } else {
                    usedName = this.name;
                }
                if (usedName != null) {
                    Bitmap bm = mFactory.getMarkerFactory().loadOpponentMarkerImage(context, this.preparedData.res, usedName);
                    // The x anchor puts the anchor point 30 px from the left edge of the labelled
                    // bitmap, vertically centred; for a 300 px wide bitmap this gives 0.1.
                    options.setAnchor((float) (30 / (double) bm.getWidth()), 0.5f);
                    options.setIcon(mFactory.getMarkerFactory().toIconFormat(bm));
                } else {
                    options.setIcon(mFactory.getMarkerFactory().loadScaledDefault(context, this.preparedData.res, 60, 60));
                    options.setAnchor(0.5f, 0.5f);
                }
            } else {
                options.setIcon(mFactory.getMarkerFactory().loadScaledDefault(context, this.preparedData.res, 60, 60));
                options.setAnchor(0.5f, 0.5f);
            }
        } else {
            // Without prepared data this is the user's own marker; its icon comes from iconBitmap
            // via setCursorSize below.
            options.setMyMarker(true);
        }
        marker = mapExtension.addMarker(options, mapExtension.get());
        markerState = STATE_BITMAPS.NEW;
        lastLatLng = latLng;
        if (preparedData == null) {
            marker.setAnchor(0.5f, 0.5f);
            // Has an effect only if setIcon supplied a bitmap before init.
            setCursorSize(iconSize);
        }
        marker.setZIndex(isMyself ? ZIndexHelper.forSelf() : ZIndexHelper.forOppenent(useLowerZ));

        // Processing starts only after the marker exists, so updatePosition has something to move;
        // initialized is set after this step.
        this.start(name);

        this.initialized = true;
        notifyInit();
    }

    @Override
    public MarkerInfo<LatLng> jumpToLocation(DistanceTransformer<LatLng> mMorpher) {
        Timber.d("Jumping location!");
        this.clear();
        this.distanceTransformer = mMorpher;
        this.distanceInterpolator.clear();
        MarkerInfo<LatLng> mi = new MarkerInfo<>(mMorpher.getLatLngFromDistance(currentDistance),
                mMorpher.getBearingFromDistance(currentDistance));
        overrideOutgoing(mi);
        return mi;
    }

    private void notifyInit() {
        for (MarkerInitialiationListener mListener: mInitListeners) {
            mListener.onInitialized(name);
        }
    }

    /**
     * Listeners are never removed, and the same listener added twice is notified twice.
     */
    public void addInitializationListener(MarkerInitialiationListener mListener) {
        mInitListeners.add(mListener);
    }

    public interface MarkerInitialiationListener {

        /**
         * called if THIS marker was initialized.
         */
        void onInitialized(String name);

        /**
         * called when this marker is destroyed.
         */
        void onRemoved(String name);
    }

    /**
     * Stores the bitmap, marks the state OFFLINE and applies it scaled to iconSize; before init no
     * marker exists yet, so nothing is drawn here.
     */
    public void setIcon(Bitmap navigationArrowBitmap) {
        iconBitmap = navigationArrowBitmap;
        markerState = STATE_BITMAPS.OFFLINE;
        setCursorSize(iconSize);
    }

    /**
     * Must run before init to affect the icon or the name label.
     */
    public void addInitData(Bitmap bm, int width, int height, float anchor,
                            int res, String username) {
        preparedData = new ImageHolder(bm, width, height, anchor, res, username);

    }

    @Override
    public void destroy() {
        Timber.d("Destroying threads of %s! ", name);
        try {
            stop();
            if (marker != null) {
                marker.remove();
            }
        } catch (Exception e) {
            Timber.e(e, "Totally failed to clean up! ");
        }
        notifyRemoval(name);
        if (mMap != null) mMap.clear();
        if (iconBitmap != null) iconBitmap.recycle();
        if (preparedData != null && preparedData.bm != null) {
            preparedData.bm.recycle();
        }
        if (mFactory != null) {
            mFactory = null;
        }
    }

    private void notifyRemoval(String name) {
        for (MarkerInitialiationListener mListener: mInitListeners) {
            mListener.onRemoved(name);
        }
    }


    /**
     * Lane offset in metres: with two lanes, lane 1 gives +10 and lane 2 gives −10; with six lanes
     * LaneHelper decides; any other lane count gives 0. The smoothed offset is applied
     * perpendicular to the route. On any exception the unshifted location is returned.
     */
    private LatLng getLaneLatLng(LatLng location, double currentDistance) {
        try {
            float laneOffsetMeters = 0;
            if (numberOfLanes == 2) {
                if (lane == 1) {
                    laneOffsetMeters = 10;
                }
                if (lane == 2) {
                    laneOffsetMeters = -10;
                }
            }
            if (numberOfLanes == 6) {
                laneOffsetMeters = LaneHelper.getLaneOffsetFor(lane);
            }
            float smoothed = laneOffsetSmoother.smooth(laneOffsetMeters);
            float heading = orthogonalHeading(currentDistance);
            return mapsHelper.computeOffset(location, smoothed, heading);
        } catch (Exception ee) {
            Timber.d(ee, "failed to dispatch lane lat long! ");
            return location;
        }
    }

    /**
     * Turns the route bearing a quarter turn clockwise; for example, a bearing of 300 gives (300 +
     * 90) % 360 = 30.
     */
    private float orthogonalHeading(double dist) {
        return (distanceTransformer.getBearingFromDistance(dist) + 90) % 360;

    }

    /**
     * Scales iconBitmap to a square of newSize pixels. It does nothing before init or without an
     * icon, and it swallows failures so that a bad bitmap only logs.
     */
    private void setCursorSize(float newSize) {
        try {
            if (marker == null) return;
            if (iconBitmap == null) {
                Timber.w("No image data provided.....");
                return;
            }
            Bitmap newBitmap = Bitmap.createScaledBitmap(iconBitmap, (int) newSize, (int) newSize, false);
            BitmapDescriptor mBitmap = mFactory.getMarkerFactory().toIconFormat(newBitmap);
            marker.setIcon(mBitmap);
        } catch (Exception e) {
            Timber.w(e, "failed to update marker icon!");
        }
    }

    //TODO: implement different sizes
    private void setCursorSize(final float windowSize, final float percentageSpan) {
        if (marker == null) return;
        try {
            BitmapDescriptor mBitmap = mFactory.getMarkerFactory().toIconFormat(iconBitmap);
            marker.setIcon(mBitmap);
        } catch (Exception e) {
            Timber.w(e, "failed to setCursorSize");
        }
    }

    public void setSize(int iconSize) {
        this.iconSize = iconSize;
        setCursorSize(iconSize);
    }

    public void setSize(int width, int height) {
        // Height becomes iconSize, so later setIcon calls scale to the height.
        iconSize = height;
        setCursorSize(width, height);
    }

    @Override
    public void setPendingPosition(MarkerInfo<LatLng> markerInfo) {
        super.overrideOutgoing(markerInfo);
    }

    @Override
    public MarkerInfo<LatLng> updatePosition() {
        MarkerInfo<LatLng> currentPendingPosition;
        if (!isResultAvailable()) {
            skipFrameActive = false;
            return null;
        }
        currentPendingPosition = getResult();
        if (skipFrameActive) {
            MarkerInfo<LatLng> nextPosition = getResult();
            if (nextPosition != null) {
                currentPendingPosition = nextPosition;
            }
            Timber.d("Skipped one frame");
        }
        if (currentPendingPosition != null) {
            if (marker != null) {
                if (currentPendingPosition.getTargetPosition() == null) {
                    return null;
                }
                marker.setPosition(currentPendingPosition.getTargetPosition());
                marker.setRotation(currentPendingPosition.getTargetBearing());
            }
            lastRenderedDistance = currentPendingPosition.getPositionInMeters();
            lastLatLng = currentPendingPosition.getTargetPosition();
        }
        // Leftover results after consumption decide catch-up: a backlog of at least maxElements
        // enables skipping next frame, and more than 16 triggers reduce.
        if (isResultAvailable()) {
            int size = getResultCount();
            if (size >= maxElements) {
                skipFrameActive = true;
            }
            if (size > 16) {
                Timber.v("Warning - the position for %s has been consumed, but there are still %d items available", name, size);
                reduce();
                Timber.v("After reduce, we have %d elements left", getResultCount());
            }
        }
        return currentPendingPosition;
    }

    @Override
    public Double getData() {
        return currentDistance;
    };


    @Override
    protected boolean skipProcessing(Double input) {
        if (lastDistance == input) {
            return true;
        }
        return false;
    }

    @Override
    public MarkerInfo<LatLng> process(Double currentDistance) {
        if (currentDistance == null) {
            return null;
        }
        if (skipProcessing(currentDistance)) return null;
        LatLng location = distanceTransformer.getLatLngFromDistance(currentDistance);
        float heading;
        try {
            // Heading points from the current route point toward the point 8 m further along the
            // route.
            heading = mapsHelper.bearingBetweenTwoLatLang(location,
                    distanceTransformer.getLatLngFromDistance(currentDistance + 8d));
        } catch (NullPointerException | MapBearingException ex) {
            Timber.d(ex, "err in bearing calculation - using last value for %s", getName());
            heading = cursorBearings.last();
        }
        float rotation = cursorBearings.smooth(heading);
        if (supportLanes) {
            location = getLaneLatLng(location, this.currentDistance);
        }
        MarkerInfo<LatLng> pos = new MarkerInfo<>(location, rotation);
        pos.setPositionInMeters(currentDistance);
        // An off-screen marker emits a position only on every NO_RENDER_TIME_S × FRAME_RATE-th
        // call; if FRAME_RATE is 30, that is once every 150 calls. Dropped results leave
        // lastDistance unchanged.
        if (mVisibilityProvider != null) {
            if (!mVisibilityProvider.isInVisibleRegion(location)) {
                isInVisibleRegion = false;
                ++notRenderedCounter;
                if (notRenderedCounter >= NO_RENDER_TIME_S * ErgoMapFeature.FRAME_RATE) {
                    notRenderedCounter = 0;
                } else {
                    return null;
                }
            } else {
                isInVisibleRegion = true;
                notRenderedCounter = 0;
            }
        }
        lastDistance = currentDistance;
        return pos;
    }

    @Override
    public void setDistance(final double newDistance) {
        final double smoothed = distanceInterpolator.smooth(newDistance);
        currentDistance = smoothed;
    }


    @Override
    public String debug() {
        return String.format("pos= %.2f,render= %.2f,err= %.2f,buf=%d, vis=%b ",
                currentDistance, lastRenderedDistance, lastDistance - lastRenderedDistance, super.getResultCount(), isInVisibleRegion);
    }

    @Override
    public String key() {
        return "M" + name;
    }


    public int getLane() {
        return lane;
    }

    public double getLastRenderedDistance() {
        return lastRenderedDistance;
    }


    protected MapMarker<MARKER, LatLng, BitmapDescriptor> getMarker() {
        return marker;
    }

    @Override
    public int getMarkerState() {
        return markerState;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isMyself() {
        return isMyself;
    }

    @Override
    public boolean onAfterFrameRendered() {
        return false;
    }

    public void removeLastPosition() {
        lastLatLng = null;
    }

    public void reportUserDistance(double usersDistance) {
        this.usersDistance = usersDistance;
    }

    public void setLane(int lane, int numberOfLanes) {
        this.lane = lane;
        this.numberOfLanes = numberOfLanes;
    }

    // use the lower z-index for this opponent marker
    public void setLowerZ() {
        this.useLowerZ = true;
    }

    public void setMyself(boolean myself) {
        isMyself = myself;
    }


    /**
     * The factory is fetched at each use; destroy nulls mFactory.
     */
    public interface MarkerFactoryUser<BitmapDescriptor> {
        MarkerFactory<BitmapDescriptor> getMarkerFactory();
    }


    /**
     * init reads res and username, and destroy recycles bm.
     */
    public static class ImageHolder {
        Bitmap bm;
        int width;
        int height;
        float anchor;
        public int res;
        String username;

        public ImageHolder(Bitmap bm, int width, int height,
                           float anchor, int res, String username) {
            super();
            this.bm = bm;
            this.width = width;
            this.height = height;
            this.anchor = anchor;
            this.res = res;
            this.username = username;
        }
    }

    /**
     * Source-only int constants for markerState: NORMAL at construction, NEW after init, OFFLINE
     * after setIcon.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATE_BITMAPS {
        int NEW = 2;
        int NORMAL = 0;
        int OFFLINE = 1;
    }
}
