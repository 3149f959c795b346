/*
 * Models a pace boat: a marker that moves along the route at a fixed target speed from a start
 * distance, driven by total workout time, with its pace shown as its label. Subclasses report
 * relative or absolute through getType, and evalRequiredPaceboatType decides which kind a workout
 * needs. Show, hide and label changes are deferred: show and hide enqueue PaceboatRequest
 * runnables, and setTargetSpeed flags a label change. onAfterFrameRendered then applies one item
 * per frame, taking queued requests first, then the label, then the base class's work. startBoat,
 * stopBoat and restart decide whether getData yields a distance at all.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

import android.content.Context;
import android.graphics.Bitmap;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.rowing.map.core.ContinuousDataProvider;
import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.core.MarkerInfo;
import de.zalnenia.frontend.activities.rowing.map.core.VisibilityProvider;
import de.zalnenia.frontend.activities.rowing.map.features.PaceValues;
import de.zalnenia.frontend.activities.rowing.map.routes.DistanceTransformer;
import de.zalnenia.frontend.activities.rowing.map.routes.LaneHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public abstract class PaceboatMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>
        extends LaneAwareMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>
        implements MovableMarker<LatLng> {

    public final static int DEFAULT_MARKER = R.drawable.arrow_grey;
    private final ContinuousDataProvider mDataProvider;
    /**
     * Start distance used by getData and restart, set through setStartPoint; startBoat's argument
     * only sets currentDistance.
     */
    private double myStartDistance = 0.0;
    private double targetSpeed = 0.0;
    private boolean started = false;
    private long startTime = System.currentTimeMillis();
    private String displayName = "";
    private boolean hasUnprocessedNameChange = false;
    private String publicUsername = null;
    /**
     * FIFO of show and hide runnables; onAfterFrameRendered drains one per frame.
     */
    private final List<PaceboatRequest> requests = new ArrayList<>();
    /**
     * Name currently drawn on the icon, or null while the default arrow is shown.
     */
    private String shownName = null;
    protected PaceValues paceData;

    /**
     * Scans intervals in order and returns at the first decisive one. Standard or Dummy gives
     * RELATIVE. Duration, Pause or Distance give ABSOLUTE only when a non-zero pace boat speed is
     * configured, and otherwise the scan continues. For example, [Distance at 0, Duration at 2.0]
     * gives ABSOLUTE, while [Standard, Distance at 2.0] gives RELATIVE. No workout, or no decisive
     * interval, gives RELATIVE.
     */
    public static AutoPaceBoatType evalRequiredPaceboatType() {
        if(ErgoApplication.getWorkout() == null) {
            return AutoPaceBoatType.RELATIVE;
        }
        List<WorkoutInterval> intervals = ErgoApplication.getWorkout().getIntervals();
        for(WorkoutInterval i : intervals) {
            WorkoutIntervalConfig config = i.getConfig();
            switch (config.getType()) {
                case Dummy:
                    // No break here: Dummy falls through to the Standard case after the warning.
                    Timber.w("Loading paceboat of type RELATIVE for a DUMMY WORKOUT");
                case Standard:
                    return AutoPaceBoatType.RELATIVE;
                case Duration:
                case Pause:
                case Distance:
                    if(config.getPaceBoatSpeed() != 0.0F) {
                        return AutoPaceBoatType.ABSOLUTE;
                    }
                    else break;
            }
        }
        return AutoPaceBoatType.RELATIVE;
    }

    @Override
    public MarkerInfo<LatLng> jumpToLocation(DistanceTransformer<LatLng> mMorpher) {
        Timber.d("Jumping location!");
        // Clears the marker, adopts the new route and overrides the outgoing position and bearing
        // at currentDistance, so the boat jumps to the same distance on the new route instead of
        // animating there.
        clear();
        this.distanceTransformer = mMorpher;
        this.overrideOutgoing(new MarkerInfo<>(mMorpher.getLatLngFromDistance(currentDistance),
                mMorpher.getBearingFromDistance(currentDistance)));
        return super.jumpToLocation(mMorpher);
    }

    public enum AutoPaceBoatType {
        RELATIVE, ABSOLUTE
    }



    public PaceboatMarker(ContinuousDataProvider dataProvider,
                          String name, MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> mMap,
                          DistanceTransformer<LatLng> mDataMorpher, LaneHelper mHelper,
                          NavMarker.MarkerFactoryUser<BitmapDescriptor> mF, VisibilityProvider<LatLng> mVisibilityProvider) {
        super(name, mMap, mDataMorpher, mHelper, mF, mVisibilityProvider);
        mDataProvider = dataProvider;
        Timber.i("Created boat %s", name);
    }

    // time just as in workout
    long lastElapsedWorkoutTime = 0;
    /**
     * Sum of clock readings from finished intervals, kept by getElapsedWorkoutTime.
     */
    long elapsedTimeBuffer = 0;
    /**
     * The SHOW request only takes effect after a later frame, and getData computes from
     * myStartDistance, not from startDistance.
     */
    public void startBoat(double startDistance) {
        Timber.i("Pace boat staring from distance %f with speed %f", startDistance, targetSpeed);
        this.currentDistance = startDistance;
        started = true;
        startTime = System.currentTimeMillis();
        show();
    }

    public void stopBoat() {
        started = false;
        hide();
    }

    /**
     * Interval clocks restart from zero. When a reading drops below the previous one in a
     * multi-interval workout, the previous reading is added to the buffer; e.g. a last reading of
     * 120000 then 500 gives a buffer of 120000 and a result of 120500. Time between the last
     * reading and the reset is not counted.
     */
    public long getElapsedWorkoutTime() {
        long current = ErgoApplication.getWorkout().getCurrentInterval().getClockMillis();
        if(current < lastElapsedWorkoutTime) {
            Workout workout = ErgoApplication.getWorkout();
            if (workout != null) {
                if(workout.getIntervals().size() > 1) {
                    elapsedTimeBuffer += lastElapsedWorkoutTime;
                    Timber.w("Increased time buffer to %d ms, %d s, %d min", elapsedTimeBuffer,
                            elapsedTimeBuffer / 1000, elapsedTimeBuffer / 1000 / 60);
                } else {
                    Timber.d("No need to buffer time. ");
                }
            }
        }
        lastElapsedWorkoutTime = current;
        return elapsedTimeBuffer + current;
    }

    @Override
    public Double getData() {
        if (started) {
            try {
                // Distance is myStartDistance plus target speed times total seconds; e.g. start 0,
                // 4 m/s and 90000 ms give 360. When the boat is not started or the provider
                // throws, null is returned and currentDistance is kept.
                long msec = mDataProvider.getElapsedTotalWorkoutTime();
                currentDistance = myStartDistance + targetSpeed * msec / 1000.0;
                return currentDistance;
            } catch (Exception e) {
                return null;
            }

        } else
            return null;
    }

    @Override
    public void init(Context context) {
        Timber.i("Init of paceboat called");
        super.init(context);
    }


    /**
     * Queues HIDE and then SHOW and drops queued frames; the next frames apply the hide before the
     * show, and the boat restarts at myStartDistance.
     */
    public void restart(){
        stopBoat();
        clearFrameQueue();
        startBoat(myStartDistance);
    }


    public void setTargetSpeed(double speed) {
        Timber.d("New speed setting!");
        this.targetSpeed = speed;
        // The label is the first four characters of the pace, such as "2:05", so only a change in
        // whole seconds or minutes triggers a rename.
        String displayed = formatAverageSpeed((float) speed).substring(0, 4);
        if(!displayed.equals(displayName)) {
            displayName = displayed;
            onNameChanged(displayed);
        } else {
            Timber.d("Name did not change ! ");
        }

    }

    /**
     * Formats pace per 500 m as m:ss,t. At 4 m/s the pace is 125 s, and float truncation yields 4
     * seconds and 9 tenths, which the adjustment turns into "2:05,0". Zero speed gives "0:00,0",
     * and any pace of 10 minutes or more gives "--:--,-".
     */
    public static String formatAverageSpeed(float speedMPerS) {
        float pace = 0;
        if (speedMPerS != 0) {
            pace = ((500.0f / speedMPerS) / 60.0f);
        }
        float rest = pace;
        int minutes = (int) pace;
        rest = rest - minutes;
        int seconds = (int) (rest * 60);
        rest -= (float) seconds / 60.0f;
        int tenths = (int) (rest * 600);
        if(tenths == 9) {
            Timber.i("Digit adjustmen running!");
            tenths = 0;
            seconds++;
        }
        if(seconds == 60) {
            seconds = 0;
            minutes++;
        }
        // Zero-pads to two digits: "00"+5 is "005", and dropping the length of "5" leaves "05".
        String second = "00" + seconds;
        second = second.substring(("" + seconds).length());
        if(minutes >= 10) {
            return "--:--,-";
        } else {
            return String.format(Locale.ENGLISH, "%d:%s,%d", minutes, second, tenths);
        }
    }

    /**
     * Holds the marker through a WeakReference, so a queued request does not keep it reachable; if
     * the marker was collected, run only logs.
     */
    private static class PaceboatRequest<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> implements  Runnable {

        private final WeakReference<PaceboatMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>> mRef;

        public PaceboatRequest(PaceboatMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> ref, TYPE mtype) {
            type = mtype;
            mRef = new WeakReference<>(ref);
        }

        public enum TYPE {SHOW, HIDE}

        private final TYPE type;
        @Override
        public void run() {
            PaceboatMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> m = mRef.get();
            if(m == null) {
                Timber.e("Ref is null");
            } else {
                Timber.i("ACTION %s runnning !", type.toString());
                switch (type) {
                    case HIDE:
                        m.performHide();
                        break;
                    case SHOW:
                        m.performShow();
                        break;
                }
            }
        }
    }

    public abstract AutoPaceBoatType getType();

    public void show() {
        Timber.i("Enqueue of SHOW Request");
        requests.add(new PaceboatRequest<>(this, PaceboatRequest.TYPE.SHOW));
    }
    public void hide() {
        requests.add(new PaceboatRequest<>(this, PaceboatRequest.TYPE.HIDE));
    }

    /**
     * isHidden is updated even without a map marker, so the state is recorded before the marker
     * exists.
     */
    void performShow() {
        if(getMarker() != null) {
            getMarker().setVisible(true);
        }
        isHidden = false;
    }

    boolean isHidden() {
        return isHidden;
    }

    void performHide() {
        if(getMarker() != null) {
            getMarker().setVisible(false);
        }
        isHidden = true;
    }


    /**
     * Stores the label and flags it for the next frame; unlike opponents, there is no name-sharing
     * check.
     */
    private void onNameChanged(String name) {
        Timber.i("Name has changed  to %s! ", name);
        if(name != null) {
            if (publicUsername == null) {
                Timber.i("Assigning name %s to previously unnamed marker!", name);
            } else {
                Timber.i("Name change null case %s -> %s", publicUsername, name);
            }

            publicUsername = name;
            this.hasUnprocessedNameChange = true;
        } else {

            if (publicUsername == null) {
                Timber.d("Name change error case null -> null");
            } else {
                Timber.i("Removing name from marker!");
                publicUsername = name;
                this.hasUnprocessedNameChange = true;
            }
        }
    }

    private boolean isHidden = false;

    /**
     * @return false if the marker icon could not be built yet and the name change should be retried
     */
    private boolean processNameChange() {
        Timber.d("Trying to process name change!");
        if(getMarker() != null) {
            Timber.d("Runnning name change!");
            MapMarker<MARKER, LatLng, BitmapDescriptor> m = getMarker();
            // A null name restores the default grey arrow anchored at its centre; a name needs the
            // current activity and a built bitmap, and either one being missing returns false.
            if (publicUsername == null) {
                m.setIcon(mFactory.getMarkerFactory().loadScaledDefault(ErgoApplication.getInstance(),
                        R.drawable.arrow_grey, 60, 60));
                m.setAnchor(0.5f, 0.5f);
                this.shownName = null;
            } else {
                ErgoActivity currentAct = ErgoApplication.getCurrentActivity();
                if (currentAct == null) {
                    Timber.w("No current Activity available to build opponent marker for %s" +
                                    " \u2014 will retry next frame",
                            publicUsername);
                    return false;
                }
                Bitmap bitmap = mFactory.getMarkerFactory().loadOpponentMarkerImage(
                        currentAct,
                        R.drawable.arrow_grey, publicUsername);
                if (bitmap == null) {
                    // the caller retries on the next frame
                    Timber.w("Failed to build opponent marker bitmap for %s" +
                                    " \u2014 will retry next frame",
                            publicUsername);
                    return false;
                }
                int width = bitmap.getWidth();
                bitmap.getHeight();
                // Anchors 30 px from the bitmap's left edge, as a fraction of its width.
                m.setAnchor((float) (30.0 / width), 0.5f);
                m.setIcon(mFactory.getMarkerFactory().toIconFormat(bitmap));
                this.shownName = publicUsername;
            }

        }
        return true;
    }

    @Override
    public boolean onAfterFrameRendered() {
        // Queued requests run before a pending label, so a label waits until the queue is empty.
        // true means this frame did work; the raw PaceboatRequest type is used here.
        if(requests.size() > 0) {
            PaceboatRequest request = requests.remove(0);
            request.run();
            return true;
        } else if(hasUnprocessedNameChange) {
            if(getMarker() != null) {
                boolean ok = processNameChange();
                if (ok) {
                    hasUnprocessedNameChange = false;
                }
                // on failure the flag stays set, so the name change is retried on a later frame
                return true;
            } else {
                // Marker not yet created
                return false;
            }
        } else {
            return super.onAfterFrameRendered();
        }
    }

    /**
     * Checks whether the given speed would change the displayed pace.
     * @param requiredPace speed to compare with the current one
     * @return true if the formatted pace differs from the current display name
     */
    public boolean speedUpdateRequired(double requiredPace) {

        // Exact equality skips formatting; otherwise only the four-character label decides. For
        // example, a displayed "2:05" and a new speed formatting to "2:05,4" give false.
        if(requiredPace == targetSpeed) {
            Timber.v("Float match for pace. No update");
            return false;
        } else {
            Timber.d("New speed setting!");
            boolean update;
            String displayed = formatAverageSpeed((float) requiredPace).substring(0, 4);
            if(!displayed.equals(displayName)) {
                update = true;
                Timber.i("Name has changed- thus speed can be updated");
            } else {
                update = false;
            }

            return update;
        }
    }


    public void attachPaceValues(PaceValues data) {
        // Stored in the protected paceData field for subclasses.
        this.paceData = data;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * A started boat recomputes its distance from this value on every getData call.
     */
    public void setStartPoint(double statDistance) {
        myStartDistance = statDistance;
    }
}
