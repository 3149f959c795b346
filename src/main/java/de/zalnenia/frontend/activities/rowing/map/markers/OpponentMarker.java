/*
 * Places a remote opponent on the route from a MapOpponentV2 data object and extrapolates its
 * distance between updates. getData gets a raw distance from getDistanceByDatainput, which either
 * takes a freshly reported value or projects the last one forward from speed, elapsed time and a
 * self-tuning correction factor. It then clamps that distance at zero and smooths it. process
 * records on the shared data whether the opponent moves against the user's direction. Name changes
 * arrive through the observer callback and are only stored with a pending flag;
 * onAfterFrameRendered applies them to the icon once a map marker exists.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

import android.graphics.Bitmap;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.map.core.DoubleAverageInterpolator;
import de.zalnenia.frontend.activities.rowing.map.core.MapExtension;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.core.MarkerInfo;
import de.zalnenia.frontend.activities.rowing.map.core.VisibilityProvider;
import de.zalnenia.frontend.activities.rowing.map.oppponents.MapOpponentV2;
import de.zalnenia.frontend.activities.rowing.map.routes.DistanceTransformer;
import de.zalnenia.frontend.activities.rowing.map.routes.LaneHelper;

import timber.log.Timber;

public class OpponentMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor>
        extends LaneAwareMarker<LatLng, MAP, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> implements MapOpponentV2.NameObserver {

    /**
     * Tolerance in distance units by which a report may exceed the last projection before the
     * correction factor is raised; smaller undershoots leave the factor unchanged.
     */
    public static double EXTRAPOLATION_MAX_POSITIVE_ERROR = 2.0;

    private final DoubleAverageInterpolator mSupportInterpolator;
    private boolean didTimeout = false;
    /**
     * Scales extrapolated travel. Each overshooting projection multiplies it by 0.99, and each
     * undershoot beyond the tolerance divides it by 0.99; e.g. 1.0 becomes 0.99 after one
     * overshoot and returns to 1.0 after a later large undershoot.
     */
    private float myCorrectionFactor = 1.0f;
    /**
     * Set by onNameChanged and cleared in onAfterFrameRendered only after the icon was rebuilt on
     * an existing marker.
     */
    boolean hasUnprocessedNameChange = false;
    private String publicUsername = null;
    private final String name;
    private final static float CORRECTION_MULTIPLIER = 0.99f;



    private final MapOpponentV2 data;

    @Override
    public void destroy() {
        super.destroy();
        // Removes this marker as the name observer registered in the constructor, so the opponent
        // data stops calling back into a destroyed marker.
        if(data != null) data.removeObserver(this);
    }

    public OpponentMarker(MapOpponentV2 oppy, MapExtension<MAP, LatLng, CIRCLE_OPS, MARKER_OPS, POLY_OPS, MARKER, BitmapDescriptor> mMap,
                          DistanceTransformer<LatLng> mDataMorpher, LaneHelper mHelper, NavMarker.MarkerFactoryUser<BitmapDescriptor> mfactory, VisibilityProvider<LatLng> mVisibilityProvider) {
        super(oppy.getID(), mMap, mDataMorpher, mHelper, mfactory, mVisibilityProvider);
        this.name = oppy.getID();
        data = oppy;
        mSupportInterpolator = new DoubleAverageInterpolator(17);
        // Starting from the last known distance keeps the first frames from showing the opponent
        // at the route start.
        currentDistance = oppy.lastKnownRelativeDistance;
        // The overridden setLane also copies the lane into data, which is already assigned at this
        // point.
        setLane(oppy.getLane(), 6);
        this.publicUsername = oppy.getUsername();
        // Registered last, so a callback can only arrive after every field above is set.
        oppy.addNameObserver(this);
    }

    @Override
    public Double getData() {
        if (data != null) {
            // Negative raw distances become 0 before smoothing. The smoothed value is cached in
            // currentDistance, which getDistanceByDatainput also returns when no data is attached.
            currentDistance = mSupportInterpolator.smooth(Math.max(0.0, getDistanceByDatainput().doubleValue()));
            return currentDistance;
        } else {
            return super.getData();
        }
    }

    @Override
    public MarkerInfo<LatLng> process(Double d) {
        if(d == null) {
            // pass
        } else {
            // Compares the direction of travel at the user's distance with the direction at this
            // opponent's distance; if they differ, the data is flagged as moving the opposite way.
            // A null distance skips this and goes straight to the base class.
            boolean user = distanceTransformer.isMovingUp(usersDistance);
            boolean otherUp = distanceTransformer.isMovingUp(d);
            if (data != null) {
                data.setOppositeDirection(otherUp != user);
            }
        }

        return super.process(d);
    }



    private Double getDistanceByDatainput() {
        if (data == null) {
            Timber.d("No data attached to marker for oppy %s", name);
            return currentDistance;
        } else if (data.wasUpdated) {
            // Consumes the update flag, so the following calls extrapolate from this report until
            // a new one arrives.
            data.wasUpdated = false;
            didTimeout = false;
            // Compares the previous projection with the new report. For example, with a report of
            // 103: a projection of 105 lowers the factor, a projection of 100 (undershoot 3 > 2)
            // raises it, and a projection of 101.5 leaves it as is.
            if (data.lastProjectedDistance > data.lastKnownRelativeDistance) {
                myCorrectionFactor *= CORRECTION_MULTIPLIER;
                Timber.d("Extrapolation was too high... reducing correction to %f ( delta = %.2f) ",
                        myCorrectionFactor,
                        data.lastKnownRelativeDistance - data.lastProjectedDistance);
            } else if (data.lastKnownRelativeDistance - data.lastProjectedDistance > EXTRAPOLATION_MAX_POSITIVE_ERROR) {
                myCorrectionFactor /= CORRECTION_MULTIPLIER;
                Timber.d("Extrapolation was too low ... reducing correction to %f", myCorrectionFactor);
            }
            return (double) data.lastKnownRelativeDistance;
        } else if (data.isInitialValue) {
            return (double) data.lastKnownRelativeDistance;
        } else {
            long deltaWithServer = System.currentTimeMillis() - data.lastUpdated;
            // If the last report is older than two update periods, elapsed time is capped at twice
            // the period. A period of 0 uses MyMarker.FIREBASE_MAP_UPDATE_PERIOD instead. The cap
            // stops the boat from drifting further, and didTimeout limits the log to once per
            // stale stretch.
            if (deltaWithServer > 2 * data.updatePeriod) {
                if (!didTimeout) {
                    Timber.d("Data timestamp is older than %d times update period ! Skipping.....(delta time = %d) ergo %s", 2, deltaWithServer, this.name);
                }
                deltaWithServer = 2 * (data.updatePeriod == 0 ? MyMarker.FIREBASE_MAP_UPDATE_PERIOD : data.updatePeriod);
                didTimeout = true;

            }
            // Dividing by 1000 turns milliseconds into seconds; e.g. speed 4, factor 0.99 and 1500
            // ms give 5.94. The result is stored as lastProjectedDistance so that the next report
            // can be checked against it.
            float projectedDelta = data.updateSpeed * myCorrectionFactor * deltaWithServer / 1000; // correction factor here because extrapolation might be too high
            data.lastProjectedDistance = data.lastKnownRelativeDistance + projectedDelta;
            return data.lastProjectedDistance;
        }
    }

    @Override
    public void setLane(int pos, int lanes) {
        super.setLane(pos, lanes);
        if (data != null) {
            data.setLane(pos, lanes);
        }
    }

    @Override
    public String debug() {
        // uDel is the user's distance minus the distance last drawn for this marker.
        return super.debug() + String.format(" n=%s ,lane=%d %s uDel=%.2f", publicUsername, getLane(), data != null ? data.debug() : "", usersDistance - lastRenderedDistance);
    }

    @Override
    public String key() {
        // The "O" prefix keeps opponent keys apart from keys built by super.key() alone.
        return "O" + super.key();
    }

    @Override
    public void onNameChanged(String name) {
        Timber.d("Name has changed  to %s! ", name);
        if(name != null) {
            if(publicUsername == null) {
                Timber.d("Assigning name %s to previously unnamed marker!", name);
            } else {
                Timber.d("Name change null case %s -> %s", publicUsername, name);
            }
            // A new name is only taken when sharing names is allowed; otherwise the old name stays
            // and no icon refresh is queued. Removing a name below needs no such permission.
            if(MapPreferences.shareNameAllowed()) {
                publicUsername = name;
                this.hasUnprocessedNameChange = true;
            } else {
                Timber.d("Trying to set a name, but that is not allowed!");
            }

        } else {

            if(publicUsername == null) {
                Timber.d("Name change error case null -> null");
            } else {
                Timber.d("Removing name from marker!");
                publicUsername = name;
                this.hasUnprocessedNameChange = true;
            }
        }
    }

    private void processNameChange() {
        Timber.d("Trying to process name change!");
        if(getMarker() != null) {
            Timber.d("Runnning name change!");
            MapMarker<MARKER, LatLng, BitmapDescriptor> m = getMarker();
            int resource;
            // The icon colour comes from the opponent data first, then from preparedData, then
            // falls back to the red arrow.
            if(data != null) {
                resource = data.markerColor;
            } else {
                if(preparedData != null) {
                    resource = preparedData.res;
                } else {
                    resource = R.drawable.arrow_red;
                }
            }
            // Without a name, the default 60x60 icon is anchored at its centre. With a name, the
            // composite bitmap is anchored 30 px from its left edge; e.g. a width of 240 gives
            // 0.125.
            if(publicUsername == null) {
                m.setIcon(mFactory.getMarkerFactory().loadScaledDefault(ErgoApplication.getInstance(),
                        resource, 60,60));
                m.setAnchor(0.5f, 0.5f);
            } else {
                Bitmap bitmap = mFactory.getMarkerFactory().loadOpponentMarkerImage(ErgoApplication.getCurrentActivity(),
                        resource, publicUsername);
                int width = bitmap.getWidth();
                bitmap.getHeight();
                m.setAnchor((float) (30.0 / width), 0.5f);
                m.setIcon(mFactory.getMarkerFactory().toIconFormat(bitmap));
            }
        }
    }


    @Override
    public boolean onAfterFrameRendered() {
        // A pending name change takes precedence and skips the base class's per-frame work. If no
        // marker exists yet, the flag stays set and false is returned, so the change is retried on
        // a later frame.
        if(hasUnprocessedNameChange) {
            if(getMarker() != null) {
                processNameChange();
                hasUnprocessedNameChange = false;
                return true;
            }
        } else {
            return super.onAfterFrameRendered();
        }
        return false;
    }
}
