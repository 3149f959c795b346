/*
 * Describes one kind of workout interval and how it ends. Each subclass fixes its Type and decides
 * when a running interval is finished: when a distance is reached, when a duration has passed on
 * the clock, or never. It also decides whether the Pause status halts the clock, and it turns raw
 * distance or time into what remains. The base class also holds the resistance level and its
 * has-level flag, which WorkoutInterval.onStart reads, along with notification text and other
 * settings. createInterval binds a new WorkoutInterval to this config.
 */
package de.zalnenia.backend.workout;

import com.google.gson.annotations.Expose;

import de.zalnenia.backend.hardware.resistance.DiscreteController;

import java.security.InvalidParameterException;

import timber.log.Timber;

public abstract class WorkoutIntervalConfig {
    public static final String TAG = "WorkoutIntervalConfig";
    /**
     * Equal to paceBoatSpeed's default, so configs built without a boat speed carry no pace.
     */
    public static final float PACE_NO_PACE = 0f;
    /**
     * The lowest resistance code setResistanceLevel accepts; anything below it throws.
     */
    public static final int MIN_RESISTANCE_CODE = -1;
    private String preDefinedTrainingId;
    private String notificationText = null;
    private String notificationTitle = null;
    private String workoutType = null;
    @Expose
    private Type mType = Type.Dummy;

    /**
     * Only ever set to true, by setResistanceLevel; until then getResistanceLevel throws.
     */
    private boolean mHasResistanceLevel;
    @Expose
    private int mResistanceLevel;
    private boolean isCarryOverResistanceEnabled;
    /**
     * Set only by the two-argument Distance and Duration constructors.
     */
    protected float paceBoatSpeed;


    /**
     * Package-private: each subclass passes its matching Type, which the casts in getValueAsString
     * rely on.
     */
    WorkoutIntervalConfig(Type type) {
        mType = type;
    }

    public WorkoutInterval createInterval(Workout workout) {
        return new WorkoutInterval(workout, this);
    }

    public String getTypeAsString() {
        switch (mType) {
            case Standard:
                return "standard";
            case Distance:
                return "distance";
            case Duration:
                return "duration";
            case Pause:
                return "pause";
            case Dummy:
                return "dummy";
        }
        return null;
    }

    public String getValueAsString() {
        String value = null;
        // The value comes from the subclass that matches the type: meters for Distance, seconds
        // for Duration and Pause, and "0" for Standard and Dummy.
        switch (mType) {
            case Standard:
                value = String.valueOf(0);
                break;
            case Distance:
                value = String.valueOf(((Distance) this).getDistance());
                break;
            case Duration:
                value = String.valueOf(((Duration) this).getDurationSeconds());
                break;
            case Pause:
                value = String.valueOf(((Pause) this).getDurationSeconds());
                break;
            case Dummy:
                value = String.valueOf(0);
                break;
        }
        return value;
    }

    abstract boolean supportsPausing();

    /**
     * Gets the resistance level if set by this config. Throws unsupportedOperationException if not
     * @return The resistance level 1-15, -1 (carry over), 0 (auto stepping)
     */
    public int getResistanceLevel() {
        // Reading the level before it has been set with hasResistanceLevel true throws, so callers
        // check hasResistanceLevel first, as WorkoutInterval.onStart does.
        if (!mHasResistanceLevel) {
            throw new UnsupportedOperationException("Config has no resistance level set");
        }

        return mResistanceLevel;
    }

    /**
     * Sets the resistance level
     * @param resistanceLevel 1-15, -1 carry over, 0 auto resistance
     * @param hasResistanceLevel true, if resistance level is appliable (note that -1 does no
     *                           matter, thats why we need this parameter)
     */
    public void setResistanceLevel(int resistanceLevel, boolean hasResistanceLevel) {
        // Values from -1 up are stored. Those outside MIN..MAX_RESISTANCE_STEP are only logged,
        // and -2 throws InvalidParameterException.
        if (resistanceLevel > DiscreteController.MAX_RESISTANCE_STEP || resistanceLevel < DiscreteController.MIN_RESISTANCE_STEP) {
            if (resistanceLevel < MIN_RESISTANCE_CODE) {
                throw new InvalidParameterException("Resistance level not in range, it is " + resistanceLevel);
            }
            // -1, 0 and values above 15 are accepted but logged
            Timber.i("CAUTION: resistance level is %d", resistanceLevel);
        }
        // Passing false never clears an earlier true, and the level is stored either way.
        if (hasResistanceLevel) {
            mHasResistanceLevel = true;
        }
        mResistanceLevel = resistanceLevel;
    }

    /**
     * Returns whether this config has defined resistance
     * @return true if this config has resistance
     */
    public boolean hasResistanceLevel() {
        return mHasResistanceLevel;
    }

    /**
     * Asks the config type whether the given interval is finished.
     * @param workout The workout of the current running interval
     * @return true, if the interval is now finished and the next interval should start
     */
    abstract boolean isIntervalFinished(WorkoutInterval workout);

    public Type getType() {
        return mType;
    }

    public float getTransformedDistance(float distance) {
        return distance;
    }

    public long getTransformedMillis(long millis) {
        return millis;
    }

    /**
     * Calculates the countdown for the passed millis
     * and the given countdown time in seconds
     * @param passedMillis
     * @param countdownSeconds
     * @return the remaining timer value in ms
     */
    static long countdown(long passedMillis , long countdownSeconds) {
        // Remaining ms, never negative: 42500 ms passed of 60 s gives 17500, and 61000 passed
        // gives 0.
        return Math.max(countdownSeconds * 1000 - passedMillis, 0);
    }

    public enum Type {
        Standard,
        Distance,
        Duration,
        Dummy, 
        Pause
    }

    /**
     * Finishes when the last boat sample's distance reaches the target, and shows the distance
     * left instead of the distance covered.
     */
    public static class Distance extends WorkoutIntervalConfig {

        private final int mDistanceMeters;

        public Distance(int distanceMeters) {
            super(Type.Distance);
            mDistanceMeters = distanceMeters;
        }


        public Distance(int  distanceMeters, float boatSpeed) {
            super(Type.Distance);
            mDistanceMeters = distanceMeters;
            paceBoatSpeed = boatSpeed;

        }


        @Override
        public float getTransformedDistance(float distance) {
            // A 2000 m interval at 1250.5 m shows 749.5, and 0 once the distance is past the
            // target.
            return Math.max(mDistanceMeters - distance, 0);
        }


        @Override
        public boolean isIntervalFinished(WorkoutInterval workoutInterval) {
            WorkoutCache cache = workoutInterval.getCache();
            // Without any boat sample the interval cannot finish.
            if (!cache.hasBoatSamples()) {
                return false;
            }

            BoatSample lastSample = cache.getLastBoatSample();
            if (lastSample == null) {
                return false;
            }

            return lastSample.distance >= mDistanceMeters;
        }

        @Override
        public boolean supportsPausing() {
            return false;
        }

        public int getDistance() {
            return mDistanceMeters;
        }
    }

    /**
     * Finishes on whole seconds of clock time. Since pausing is not supported, a Pause status does
     * not stop the clock.
     */
    public static class Duration extends WorkoutIntervalConfig {

        private final int mDurationSeconds;

        public Duration(int durationSeconds) {
            super(Type.Duration);
            mDurationSeconds = durationSeconds;
        }

        public Duration(int durationSeconds, float boatSpeed) {
            super(Type.Duration);
            mDurationSeconds = durationSeconds;
            paceBoatSpeed = boatSpeed;
        }

        @Override
        public long getTransformedMillis(long millis) {
            return countdown(millis, mDurationSeconds);
        }

        @Override
        public boolean isIntervalFinished(WorkoutInterval workout) {
            // Integer division floors the seconds: 59999 ms gives 59 and is not finished against
            // 60, while 60000 gives 60 and is.
            return workout.getClockMillis() / 1000L >= mDurationSeconds;
        }

        @Override
        public boolean supportsPausing() {
            return false;
        }

        public int getDurationSeconds() {
            return mDurationSeconds;
        }
    }

    /**
     * Counts down a fixed rest in clock seconds, finishing the same way Duration does.
     */
    public static class Pause extends WorkoutIntervalConfig {

        private final int mDurationSeconds;

        public Pause(int durationSeconds) {
            super(Type.Pause);
            mDurationSeconds = durationSeconds;
        }

        @Override
        public long getTransformedMillis(long millis) {
            return countdown(millis, mDurationSeconds);
        }

        @Override
        public boolean isIntervalFinished(WorkoutInterval workout) {
            return workout.getClockMillis() / 1000L >= mDurationSeconds;
        }

        @Override
        public boolean supportsPausing() {
            return false;
        }

        public int getDurationSeconds() {
            return mDurationSeconds;
        }
    }

    /**
     * Never finishes on its own, and it is the only config here whose Pause status halts the
     * clock.
     */
    public static class Standard extends WorkoutIntervalConfig {

        public Standard() {
            super(Type.Standard);
        }

        @Override
        public boolean isIntervalFinished(WorkoutInterval workout) {
            // Endless
            return false;
        }

        @Override
        public boolean supportsPausing() {
            return true;
        }
    }

    /**
     * Never finishes and never halts the clock on Pause.
     */
    public static class Dummy extends WorkoutIntervalConfig {

        public Dummy() {
            super(Type.Dummy);
        }

        @Override
        public boolean isIntervalFinished(WorkoutInterval workout) {
            return false;
        }

        @Override
        public boolean supportsPausing() {
            return false;
        }
    }

    public boolean hasNotificationText() {
        // An empty string counts as no text, just like null.
        return this.notificationText != null && !"".equals(this.notificationText);
    }

    public String getNotificationText() {
        return this.notificationText;
    }

    public void setNotificationText(String text) {
        this.notificationText = text;
    }

    public boolean hasNotificationTitle() {
        return this.notificationTitle != null && !"".equals(this.notificationTitle);
    }

    public String getNotificationTitle() {
        return this.notificationTitle;
    }

    public void setNotificationTitle(String text) {
        this.notificationTitle = text;
    }

    public float getPaceBoatSpeed() {
        return this.paceBoatSpeed;
    }

    public String getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(String workoutType) {
        this.workoutType = workoutType;
    }

    public boolean isCarryOverResistanceEnabled() {
        return this.isCarryOverResistanceEnabled;
    }

    public void setCarryOverResistanceEnabled(boolean isCarryOverResistanceEnabled) {
        this.isCarryOverResistanceEnabled = isCarryOverResistanceEnabled;
    }

    public String getPreDefinedTrainingId() {
        return preDefinedTrainingId;
    }

    public void setPreDefinedTrainingId(String preDefinedTrainingId) {
        this.preDefinedTrainingId = preDefinedTrainingId;
    }
}
