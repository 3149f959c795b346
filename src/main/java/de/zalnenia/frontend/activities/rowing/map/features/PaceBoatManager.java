/*
 * Creates, starts and tears down the pace boat markers shown alongside the rower on the map.
 * Callers feed it the rower's time and distance through report, the average pace through
 * onAvgPaceChanged, and interval events, and they call update repeatedly. update picks absolute
 * mode (one fixed boat) or relative mode (a faster and a slower boat) and advances a state machine
 * from UNINITIALIZED through INITIALIZING and INITIALIZED to IDLE. Markers report readiness back
 * through onInitialized and onRemoved, which fill the isInitialized map that the machine waits on.
 * A type change destroys the old boats and parks the machine in IDLE_TIMEOUT for five seconds
 * before it starts over.
 */
package de.zalnenia.frontend.activities.rowing.map.features;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;
import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.markers.AbsolutePaceboat;
import de.zalnenia.frontend.activities.rowing.map.markers.NavMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.PaceboatMarker;
import de.zalnenia.frontend.activities.rowing.map.markers.RelativePaceboat;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import timber.log.Timber;

public class PaceBoatManager<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>
        implements MapPreferences.OnMapPreferenceChangeListener, NavMarker.MarkerInitialiationListener
{
    /**
     * Rowed distance the user must reach before relative boats are created.
     */
    public static long SHOW_PACE_BOAT_DISTANCE = 500;
    /**
     * Marker names, also used as keys of isInitialized: index 0 is the faster boat, 1 the slower
     * boat, 2 the fixed boat.
     */
    public static String[] PACE_BOAT_NAMES = new String[3];

    static
    {
        PACE_BOAT_NAMES[0] = "_paceFast_";
        PACE_BOAT_NAMES[1] = "_paceSlow_";
        PACE_BOAT_NAMES[2] = "_paceFixed_";
    }

    /**
     * Held weakly, so the manager does not by itself keep the feature reachable.
     */
    private final WeakReference<ErgoMapFeature> mFeature;

    private PaceboatManagerCallbacks managerCallbacks;

    private boolean autoPaceBoatsActivated;


    public interface PaceboatManagerCallbacks {
        void onBoatsAdded(PaceboatMarker[] markers);
    }

    /**
     * IDLE has no case in either update method, so started boats are left alone until another
     * event moves the state.
     */
    private enum PACE_BOAT_STATES
    {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED,
        IDLE, IDLE_TIMEOUT
    }

    private float usersTime = 0;
    private double usersDistance = 0;

    // Pace handling
    float usersAVGSpeed;
    /**
     * Latest pace derived from the user's average. When set, it is used instead of a
     * distance/time-derived pace when relative boats are created.
     */
    PaceValues avgPaceHolder;

    /**
     * Readiness per marker name. A missing key reads as not ready, because unboxing null throws
     * the NullPointerException that the ready checks catch.
     */
    private final HashMap<String, Boolean> isInitialized = new HashMap<>();

    private PaceboatMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> fasterPaceBoat;
    private PaceboatMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> slowerPaceBoat;
    private PaceboatMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> fixedPaceBoat;

    private MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> mMapRef;

    private PaceboatMarker.AutoPaceBoatType mActiveType;
    private PaceValues mActivePace;

    /**
     * Distance margin, in the same units as usersDistance, that getRuntimeInfo requires before it
     * reports an overtake.
     */
    private final int OVERTAKE_BUFFER_VALUE = 15;

    private PACE_BOAT_STATES myState = PACE_BOAT_STATES.UNINITIALIZED;

    private enum RUNTIME_STATES
    {
        PACE_OVERTAKES_ROWER,
        NORMAL,
        ROWER_OVERTAKES_BOAT
    }

    /**
     * Time of the last boat type evaluation; 0 makes the first update evaluate immediately.
     */
    private long timestampPaceboatTypeEval =  0;
    private final static long PACE_EVAL_TIME_MS = 1000 * 1;
    private static final long IDLE_TIMEOUT = 1000 * 5;

    private float absBoatPace = 0;

    /**
     * timestamp when we run into idle state to see timeout
     */
    private long idleTimestamp = 0;



    /**
     * feat must implement PaceboatManagerCallbacks, since it is cast to that type to receive newly
     * added boats.
     */
    public PaceBoatManager(ErgoMapFeature feat)
    {
        mFeature = new WeakReference<>(feat);
        autoPaceBoatsActivated = MapPreferences.areAutoPaceBoatsEnabled();
        feat.getPreferences().addOnMapPreferenceChangeListener(this);
        // All three boats start as not ready.
        isInitialized.put("_paceSlow_", false);
        isInitialized.put("_paceFast_", false);
        isInitialized.put("_paceFixed_", false);
        this.managerCallbacks = (PaceboatManagerCallbacks)feat;
    }

    @Override
    public void onMapLocationChanged(String newCity)
    {
        Timber.d("Moving pace boats ?");

        // If a route is loaded and its title differs from the new location, the boats stay where
        // they are; with no route loaded they are moved anyway.
        Route route = mFeature.get().getRoute();
        if(route != null)
        {
            if(!route.getTitle().equals(newCity))
            {
                Timber.d("Route mismatch -- returning");
                return;
            }
        }
        Timber.d("!!!  Moving pace boats !!!");
        if(fixedPaceBoat != null)
            fixedPaceBoat.jumpToLocation(mFeature.get().getRoute());
        if(fasterPaceBoat != null)
            fasterPaceBoat.jumpToLocation(mFeature.get().getRoute());
        if(slowerPaceBoat != null)
            slowerPaceBoat.jumpToLocation(mFeature.get().getRoute());
    }

    @Override
    public void onPaceBoatEnabledFeatureChange(boolean value)
    {
        Timber.i("Pace boats enabled switched to %b", value);
        autoPaceBoatsActivated = value;
        // Only the relative boats are destroyed here; the fixed boat is left in place. Clearing
        // isInitialized makes both ready checks report false. The state restarts from
        // UNINITIALIZED only in relative mode.
        if(!autoPaceBoatsActivated)
        {
            // pace boats have been deactivated - destroy them
            if (slowerPaceBoat != null)
            {
                slowerPaceBoat.destroy();
                slowerPaceBoat = null;
            }

            if (fasterPaceBoat != null)
            {
                fasterPaceBoat.destroy();
                fasterPaceBoat = null;
            }

            isInitialized.clear();
            if(mActiveType == PaceboatMarker.AutoPaceBoatType.RELATIVE)
                myState = PACE_BOAT_STATES.UNINITIALIZED;
        }
    }

    private boolean fixedBoatReady()
    {
        try
        {
            // Unboxing a null entry, for example after isInitialized.clear(), throws
            // NullPointerException, which is turned into false.
            return isInitialized.get("_paceFixed_");
        }
        catch (NullPointerException e)
        {
            // something is null, probably it does not exist at all!
            Timber.e(e, "failed to read init state!");
            return false;
        }
    }
    private boolean bothBoatsReady()
    {
        try
        {
            return isInitialized.get("_paceSlow_") && isInitialized.get("_paceFast_");
        }
        catch (NullPointerException e)
        {
            // something is null, probably it does not exist at all!
            Timber.e(e, "failed to read init state!");
            return false;
        }
    }

    /**
     * Called by each marker that registered this manager through addInitializationListener, keyed
     * by the marker's name.
     */
    @Override
    public void onInitialized(String markerName)
    {
        // update our info
        isInitialized.put(markerName, true);

    }

    @Override
    public void onRemoved(String markerName)
    {
        isInitialized.put(markerName, false);
    }


    // state of runtime info.. when rower overtakes or when rower gets overtaken
    private RUNTIME_STATES getRuntimeInfo()
    {
        Double speedFaster, speedSlower;
        if((slowerPaceBoat == null || fasterPaceBoat == null) && fixedPaceBoat == null)
        {
            throw new IllegalStateException("boats not initialized");
        }

        // get distance passed in the route (so speed is within route)
        speedFaster = fasterPaceBoat.getData();
        if(speedFaster == null)
            return RUNTIME_STATES.NORMAL;

        speedSlower = slowerPaceBoat.getData();
        if(speedSlower == null)
            return RUNTIME_STATES.NORMAL;

        // getData is compared against usersDistance as a distance along the route. With
        // usersDistance 500 and the buffer 15, a slower boat at 520 and a faster one at 530 give
        // PACE_OVERTAKES_ROWER. A faster boat at 480 and a slower one at 470 give
        // ROWER_OVERTAKES_BOAT, because 500 - 15 = 485 exceeds 480.
        boolean isFasterAheadUser = speedFaster > usersDistance;
        boolean isSlowerAheadUser = speedSlower > usersDistance;

        if(isFasterAheadUser && isSlowerAheadUser && speedSlower > usersDistance + OVERTAKE_BUFFER_VALUE)
        {
            return RUNTIME_STATES.PACE_OVERTAKES_ROWER;
        }

        if(speedFaster < usersDistance &&
                speedSlower < usersDistance &&
                usersDistance -OVERTAKE_BUFFER_VALUE > speedFaster)
        {
            return RUNTIME_STATES.ROWER_OVERTAKES_BOAT;
        }

        return RUNTIME_STATES.NORMAL;
    }

    // ############################ general boat logic

    private void destroyBoat(PaceboatMarker mMarker)
    {
        // Stops the boat before destroying it. null is ignored, so callers can pass boats that
        // were never created.
        if(mMarker == null)return;
        mMarker.stopBoat();
        mMarker.destroy();
    }

    private void onPaceBoatTypeChange(PaceboatMarker.AutoPaceBoatType oldType, PaceboatMarker.AutoPaceBoatType newType)
    {
        // Parks the state machine; resetIdleState returns it to UNINITIALIZED after IDLE_TIMEOUT,
        // so the new type's boats are built from scratch.
        myState = PACE_BOAT_STATES.IDLE_TIMEOUT;

        switch (oldType)
        {
            case ABSOLUTE:
                destroyBoat(fixedPaceBoat);
                fixedPaceBoat = null;
                break;
            case RELATIVE:
                destroyBoat(slowerPaceBoat);
                slowerPaceBoat = null;
                destroyBoat(fasterPaceBoat);
                fasterPaceBoat = null;
                break;
        }
        // Keeps readiness of the destroyed markers out of the new type's ready checks.
        isInitialized.clear();
    }


    // ################################## RELATIVE BOAT LOGIC ####################################

    public void update()
    {
        // Re-evaluates the required boat type at most once per PACE_EVAL_TIME_MS, or at once while
        // no type is known. The first evaluation (oldType null) only sets the type and tears
        // nothing down.
        if((System.currentTimeMillis() - timestampPaceboatTypeEval > PACE_EVAL_TIME_MS) || mActiveType == null)
        {
            timestampPaceboatTypeEval = System.currentTimeMillis();
            final PaceboatMarker.AutoPaceBoatType oldType = mActiveType;
            final PaceboatMarker.AutoPaceBoatType mNewType = PaceboatMarker.evalRequiredPaceboatType();

            mActiveType = mNewType;

            if(oldType != null)
            {
                if(mNewType != oldType)
                    onPaceBoatTypeChange(oldType, mNewType);
            }

        }

        // Runs on every call, even between type evaluations, and advances the chosen mode's state
        // machine by one step.
        switch (mActiveType)
        {
            case ABSOLUTE:
                updateAbsoluteBoats();
                break;
            case RELATIVE:
                updateRelativeBoats();
                break;
        }

    }

    /**
     * Get the absolute pace for a paceboat
     * @return pace boat speed of the current interval, 0 if there is none
     */
    private float getAbsolutePace()
    {

        Workout workOut =  ErgoApplication.getWorkout();
        if(workOut == null)
        {
            return 0;
        }

        WorkoutInterval currentInterval = workOut.getCurrentInterval();
        if (currentInterval == null)
        {
            // still waiting for the first interval to start
            return 0;
        }

        // check if we have a paceValue > 0 defined...
        float paceValue = currentInterval.getConfig().getPaceBoatSpeed();
        // A zero pace is still returned; updateAbsoluteBoats treats it as no pace and stays
        // UNINITIALIZED.
        if (paceValue == 0)
        {
            Timber.d("No pace defined");
        }

        return paceValue;
    }

    private void updateAbsoluteBoats()
    {
        // Nothing happens until onMapReady has supplied the map.
        if(mMapRef == null)return;

        switch (myState)
        {
            case UNINITIALIZED:
                // Polled on each update until the current interval defines a nonzero pace boat
                // speed.
                absBoatPace = getAbsolutePace();
                if(absBoatPace != 0)
                {
                    myState = PACE_BOAT_STATES.INITIALIZING;
                    Timber.i("Abs Pace found ! Initializing boats!");
                }
                break;
            case INITIALIZING:
                    // The pace is read again here rather than taken from absBoatPace, so it
                    // reflects the interval that is current when the boat is created.
                    final float pace = getAbsolutePace();
                    fixedPaceBoat = new AbsolutePaceboat<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>(mFeature.get().getDataProvider(), PACE_BOAT_NAMES[2], mMapRef, mFeature.get().getRoute(),
                                mFeature.get().getLaneController(), mFeature.get(), mFeature.get().getCamera());
                    fixedPaceBoat.setTargetSpeed(pace);
                    // Registers for onInitialized, so fixedBoatReady can turn true.
                    fixedPaceBoat.addInitializationListener(this);

                    managerCallbacks.onBoatsAdded(new PaceboatMarker[]{fixedPaceBoat});
                    Timber.e("absolute paceboats currently not supported ");
                    myState = PACE_BOAT_STATES.INITIALIZED;
                break;
            case INITIALIZED:
                if(fixedBoatReady())
                {
                    // Started only once the marker has reported initialization, at the map offset
                    // taken from preferences.
                    fixedPaceBoat.startBoat(MapPreferences.getMapOffset());

                    myState = PACE_BOAT_STATES.IDLE;
                    Timber.d("Boats not ready yet");
                }
                else
                {
                    Timber.d("No boats ready.... ");
                }
                break;
            case IDLE_TIMEOUT:
                resetIdleState();
                break;
        }
    }

    private void resetIdleState()
    {
        // The first call in IDLE_TIMEOUT stamps the start time. For example, stamped at t, a call
        // at t + 5001 ms exceeds IDLE_TIMEOUT and clears the stamp, so the next timeout starts
        // fresh.
        if(idleTimestamp == 0)
        {
            idleTimestamp = System.currentTimeMillis();
        }
        long currTime = System.currentTimeMillis() - idleTimestamp;
        if(currTime > IDLE_TIMEOUT)
        {
            idleTimestamp = 0;
            myState = PACE_BOAT_STATES.UNINITIALIZED;
        }
    }

    private void updateRelativeBoats()
    {
        if(mMapRef == null)return;

        if(!autoPaceBoatsActivated)
        {
            return;
        }

        switch (myState)
        {
            case UNINITIALIZED:
                // Relative boats are created only once the user has rowed SHOW_PACE_BOAT_DISTANCE,
                // 500 by default.
                if(usersDistance >= SHOW_PACE_BOAT_DISTANCE)
                {
                    myState = PACE_BOAT_STATES.INITIALIZING;
                    Timber.i("User moved in range for pace relative boats!");
                }
                break;
            case INITIALIZING:
                Timber.i("Init of pace boats!");
                // Prefers the pace from the last average-pace change; otherwise derives one from
                // the reported distance and time.
                PaceValues paceHolder = avgPaceHolder;
                if(paceHolder == null)
                {
                    paceHolder = PaceValues.invoke(usersDistance, usersTime);
                }
                final double paceSlower = paceHolder.getSlowerPace();
                final double paceFaster = paceHolder.getFasterPace();


                slowerPaceBoat = new RelativePaceboat<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>(mFeature.get().getDataProvider(), PACE_BOAT_NAMES[1], mMapRef, mFeature.get().getRoute(),
                        mFeature.get().getLaneController(), mFeature.get(), mFeature.get().getCamera());
                slowerPaceBoat.setTargetSpeed(paceSlower);
                slowerPaceBoat.attachPaceValues(paceHolder);
                slowerPaceBoat.setLowerZ();
                slowerPaceBoat.addInitializationListener(this);

                fasterPaceBoat = new RelativePaceboat<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>(mFeature.get().getDataProvider(), PACE_BOAT_NAMES[0], mMapRef, mFeature.get().getRoute(),
                        mFeature.get().getLaneController(), mFeature.get(), mFeature.get().getCamera());
                fasterPaceBoat.setTargetSpeed(paceFaster);
                fasterPaceBoat.addInitializationListener(this);

                // Hands both new markers to the feature; they are started later, in INITIALIZED,
                // once both report ready.
                managerCallbacks.onBoatsAdded(new PaceboatMarker[]{slowerPaceBoat, fasterPaceBoat});
                myState = PACE_BOAT_STATES.INITIALIZED;
                break;
            case INITIALIZED:
                // Both boats must be ready. If either flag is missing or false, the state stays
                // INITIALIZED and is checked again on the next update.
                if(bothBoatsReady())
                {
                    Timber.d("Boats went ready ! Starting");
                    slowerPaceBoat.startBoat(MapPreferences.getMapOffset());
                    fasterPaceBoat.startBoat(MapPreferences.getMapOffset());

                    myState = PACE_BOAT_STATES.IDLE;
                }
                else
                {
                    Timber.d("No boats ready.... ");
                }
                break;
            case IDLE_TIMEOUT:
                resetIdleState();
                break;
        }
    }

    public void report(Float currTotalTime, float distance)
    {
        // An invalid time keeps the previous usersTime, but distance is updated in every case.
        if(currTotalTime == null || currTotalTime.isInfinite() || currTotalTime.isNaN())
        {
            Timber.d("Received invalid time value ! ");
        }
        else
        {
            usersTime = currTotalTime;
        }
        usersDistance = distance;

    }

    public void onAvgPaceChanged(float old, float val)
    {
        usersAVGSpeed = val;
        // The new pace is stored even when no boats exist, so relative boats created later use it.
        PaceValues holder = PaceValues.from(val);

        // check if we need to jump
        avgPaceHolder = holder;
        int offset = MapPreferences.getMapOffset();

        // A boat is restarted only when speedUpdateRequired accepts the new target. It is stopped
        // before its speed changes and restarted at the current map offset.
        if(fasterPaceBoat != null && fasterPaceBoat.speedUpdateRequired(holder.getFasterPace()))
        {
            fasterPaceBoat.stopBoat();
            fasterPaceBoat.setTargetSpeed(holder.getFasterPace());
            fasterPaceBoat.startBoat(offset);
        }


        if(slowerPaceBoat != null &&  slowerPaceBoat.speedUpdateRequired(holder.getSlowerPace()))
        {
            slowerPaceBoat.stopBoat();
            slowerPaceBoat.setTargetSpeed(holder.getSlowerPace());
            slowerPaceBoat.startBoat(offset);
        }
    }

    // ############################# ntf for intervals #################

    public void onWorkoutIntervalStarted(WorkoutInterval workoutInterval)
    {
        // Pace values are created lazily from the distance and time reported so far, then receive
        // each interval event.
        if(mActivePace == null)
            mActivePace = PaceValues.invoke(usersDistance, usersTime);

        mActivePace.onWorkoutIntervalStarted(workoutInterval);

        if(fixedPaceBoat != null)
        {
            // Keeps the fixed boat's target in step with the pace for the new interval.
            fixedPaceBoat.setTargetSpeed(mActivePace.getFixedPace());
        }

    }

    public void onWorkoutIntervalOver(WorkoutInterval workoutInterval)
    {
        ErgoApplication.getWorkout().isInfiniteIntervalWorkout();
        if(mActivePace == null)
            mActivePace = PaceValues.invoke(usersDistance, usersTime);

        mActivePace.onWorkoutIntervalOver(workoutInterval);

        if(fixedPaceBoat != null)
        {
            fixedPaceBoat.setTargetSpeed(mActivePace.getFixedPace());
        }
    }

    /**
     * Unregisters the preference listener added in the constructor. Any exception, including a
     * NullPointerException when the weak reference has been cleared, is only logged.
     */
    public void destroy()
    {
        try
        {
            mFeature.get().getPreferences().unregisterOnMapPreferenceChangeListener(this);
        }
        catch (Exception e)
        {
            Timber.e(e);
        }
    }

    /**
     * Must be called before update can create boats; both update paths return early while mMapRef
     * is null.
     */
    public void onMapReady(MapExtension pMap)
    {
        mMapRef = pMap;
    }

    @Override
    public void onMapTypeChanged(int pValue)
    {

    }

    @Override
    public void onMapZoomLevelChanged(int pZoomLevel)
    {

    }

    @Override
    public void onNameSharingEnabledChange(boolean pValue)
    {

    }

    @Override
    public void onMapSharingEnabledChange(boolean pValue)
    {

    }
}
