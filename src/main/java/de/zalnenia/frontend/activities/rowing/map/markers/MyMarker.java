/*
 * Draws the local rower's own marker on the rowing map and reports its position upstream.
 * setDistance thins incoming distances, hands the kept ones to registered listeners and the base
 * marker, and addSpeedInfo feeds a short-section speed tracker. The constructor starts a
 * background loop on the rowing executor. About once per FIREBASE_MAP_UPDATE_PERIOD ms, that loop
 * pushes currentDistance and the tracked speed through the upstream connection's map server
 * manager while map sharing is enabled. onPause and onResume toggle the loop, and onDestroy (also
 * run by destroy) stops it and drops the connection.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

import android.content.Context;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.features.LastShortSectionSpeedMaintainer;
import de.zalnenia.frontend.activities.rowing.map.routes.DistanceTransformer;
import de.zalnenia.frontend.activities.rowing.map.server.UpstreamMapConnection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MyMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor>
        extends NavMarker<LAT_LNG, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> {
    private final LastShortSectionSpeedMaintainer speedMaintainer;
    private final FirebaseMapUpdateRunnable reportingRunnable;
    /**
     * when enabled, this forces the application to render each frame (without cutting)
     **/
    private long forceUpdateTimestamp = 0;
    private UpstreamMapConnection mCallback;
    public static long FIREBASE_MAP_UPDATE_PERIOD = 1000L;
    public static long forceUpdateDuration = 1000;
    /**
     * Counts setDistance calls and wraps at 1000, so only every tenth incoming value is forwarded.
     */
    long incomingCounter = 0;

    public interface MyMarkerCallbacks {
        void onMyMarkerDistanceChanged(double distance);
    }

    private final List<MyMarkerCallbacks> callbacks = new ArrayList<>();

    public MyMarker(String mName, MapExtension<MAP, LAT_LNG, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MAP_MARKER, BitmapDescriptor> map,
                    DistanceTransformer<LAT_LNG> morpher, UpstreamMapConnection callback, MarkerFactoryUser<BitmapDescriptor> factoryUser) {
        super(mName, map, morpher, true, factoryUser, null);
        Timber.i("My marker is being created ! ");
        mCallback = callback;
        this.setMyself(true);
        this.speedMaintainer = new LastShortSectionSpeedMaintainer();
        this.reportingRunnable = new FirebaseMapUpdateRunnable(this);
        // Reporting starts before init, with isPaused false. If the current activity is not Rowing
        // on the loop's first pass, the loop ends, and onResume only unpauses it and does not
        // start it again.
        this.startReporting();
    }

    @Override
    public void init(Context ctx) {
        Timber.i("Init of my marker started ! ");
        super.init(ctx);
    }

    public void enableForceRender() {
        this.forceUpdateTimestamp = System.currentTimeMillis();
    }

    @Override
    protected boolean skipProcessing(Double newDistance) {
        // Zero means forced rendering is off, so the base class decides.
        if (forceUpdateTimestamp == 0) return super.skipProcessing(newDistance);
        // Example: enabled at t=5000, a call at 5800 gives 800, not over 1000, so it returns false
        // and the frame is processed. A call at 6100 gives 1100, which clears the timestamp and
        // defers to the base class again.
        if (System.currentTimeMillis() - forceUpdateTimestamp > forceUpdateDuration) {
            this.forceUpdateTimestamp = 0;
            return super.skipProcessing(newDistance);
        } else {
            Timber.v("Forcibly rendering a frame!");
        }
        return false;
    }

    public void addSpeedInfo(double speed) {
        speedMaintainer.maintainLastShortSectionSpeed(speed);
    }

    /**
     * Resets the tracked speed and parks the loop, which keeps sleeping one period at a time until
     * it is unpaused or destroyed.
     */
    public void onPause() {
        if (this.speedMaintainer != null)
            this.speedMaintainer.reset();
        if (this.reportingRunnable != null)
            this.reportingRunnable.pause(true);
    }

    /**
     * With sharing disabled the loop stays paused after a pause, so nothing is sent.
     */
    public void onResume() {
        if (MapPreferences.isMapSharingEnabled())
            if (this.reportingRunnable != null)
                this.reportingRunnable.pause(false);
    }

    private void startReporting() {
        //start map update in the background
        DefaultExecutorSupplier.getInstance().forRowingTasks().execute(reportingRunnable);
    }

    @Override
    public void destroy() {
        // onDestroy runs first, so the loop is flagged and the connection dropped before the base
        // marker is torn down.
        this.onDestroy();
        super.destroy();
    }

    public void onDestroy() {
        this.onPause();
        if (reportingRunnable != null) reportingRunnable.setDestroyed();
        mCallback = null;
    }

    @Override
    public boolean isMyself() {
        return true;
    }


    /**
     * Holds the marker only weakly, so the loop does not keep it alive. run returns once it is
     * destroyed, the marker is collected, the reference is cleared, or the current activity is not
     * Rowing.
     */
    private static class FirebaseMapUpdateRunnable implements RowingRunnable {


        private volatile boolean isDestroyed = false;
        private WeakReference<MyMarker> mRef;
        private volatile boolean isPaused = false;

        FirebaseMapUpdateRunnable(MyMarker my) {
            this.mRef = new WeakReference<>(my);
        }

        @Override
        public void run() {

            if (isDestroyed) return;

            while (true && !isDestroyed) {
                // Interruptions are only logged, so they neither end the pause nor the loop.
                // Destruction is rechecked after every sleep.
                while (isPaused) {
                    try {
                        Thread.sleep(FIREBASE_MAP_UPDATE_PERIOD);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }
                    if (isDestroyed) return;
                }
                WeakReference<MyMarker> mRef = this.mRef;
                if (mRef == null) return;
                MyMarker my = mRef.get();
                if (my == null) {
                    Timber.e("My marker interface is gone....");
                    return;
                }
                if (ErgoApplication.getCurrentActivity() instanceof Rowing) {
                    boolean isActuallyEnabled =
                            MapPreferences.isMapSharingEnabled();

                    // Failures from the inactivity check or from sending are logged, and the loop
                    // keeps running.
                    try {
                        //update speed info manually with 0 speed
                        if (ErgoApplication.getWorkout().getInactivityDetector().isWorkoutInactive()) {

                            // This runs before the sharing check, so zero samples go into the
                            // tracker even when nothing is reported.
                            for (int i = 0; i < 3; i++)
                                my.speedMaintainer.maintainLastShortSectionSpeed(0);
                        }
                        if (isActuallyEnabled)
                            my.sendUpdate();

                    } catch (Exception e) {
                        Timber.e(e, "failed to run report to FB");
                    }
                    if (!isActuallyEnabled) {
                        Timber.v("Map sharing seems disabled... not reporting...");
                    }

                    try {
                        Thread.sleep(FIREBASE_MAP_UPDATE_PERIOD);
                    } catch (InterruptedException e) {
                        Timber.d(e, "Error - possibly stopped ");
                    }
                } else {
                    Timber.e("wrong activity");
                    break;
                }
            }

        }

        /**
         * Besides setting the flag, dropping the reference makes the next pass return at the null
         * check.
         */
        void setDestroyed() {
            isDestroyed = true;
            WeakReference<MyMarker> mRef = this.mRef;
            if (mRef != null) {
                mRef.clear();
                this.mRef = null;
            }
        }


        @Override
        public String getRunnableName() {
            return "PosWriter";
        }

        public void pause(boolean val) {
            this.isPaused = val;
        }
    }

    /**
     * Reads the field once into a local, so an onDestroy that nulls it between the check and the
     * call cannot cause a null dereference.
     */
    private void sendUpdate() {
        UpstreamMapConnection mCallback = this.mCallback;
        if (mCallback == null) {
            Timber.e("Not sending any updates... no callback defined! ");
            return;
        }

        mCallback.getMapServerManager().updateMapData(
                currentDistance,
                speedMaintainer.getLastShortSectionSpeed()

        );

    }

    @Override
    public void setDistance(double distance) {
        // Calls arriving with counter 0, 10, 20 … are kept. Because 1000 is a multiple of 10, the
        // reset keeps the same spacing. Listeners are told before the marker itself moves.
        if (incomingCounter % 10L == 0) {
            notifyCallbacks(distance);
            super.setDistance(distance);
        }

        incomingCounter++;
        if (incomingCounter >= 1000) incomingCounter = 0;
    }

    public void addCallback(MyMarkerCallbacks callback) {
        callbacks.add(callback);
    }

    /**
     * Listeners run on the caller's thread in the order they were added. One added twice is told
     * twice.
     */
    private void notifyCallbacks(double distance) {
        for (MyMarkerCallbacks callback : callbacks) {
            callback.onMyMarkerDistanceChanged(distance);
        }

    }
}
