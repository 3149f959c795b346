/*
 * Holds the results of one workout interval: timestamps, elapsed time in milliseconds, targets
 * (duration in seconds, distance in metres), distances, stroke counts, calories, heart rate,
 * speed, power and an optional list of Datasample rows. Callers fill it through setters and read
 * it through getters. Two methods derive values from fields set earlier: computeSpeed uses
 * distance_Passed and duration_ofThisInterval, and verifyInterval may overwrite one of those same
 * fields with its target. If computeSpeed runs before verifyInterval, the speed reflects the
 * unclamped values.
 */
package de.zalnenia.backend.workout.augletics_fit;

import de.zalnenia.backend.logging.database.Datasample;
import de.zalnenia.backend.logging.database.WorkoutSummaryHelper;

import java.util.List;

import timber.log.Timber;

public class FitInterval {

    long startTimestamp, endTimestamp;
    long duration_continuuous;          // a continous time this interval was running (without a pause)
    long duration_ofThisInterval;       // the actual duration of this interval in ms


    /**
     * The timeseries is shown as -1 when null, so an absent list can be told apart from an empty
     * one, which prints 0.
     */
    @Override
    public String toString() {
        return "FitInterval{" +
                "startTimestamp=" + startTimestamp +
                ", endTimestamp=" + endTimestamp +
                ", continous_duration=" + duration_continuuous +
                ", durationTarget=" + duration_Target +
                ", distanceTarget=" + distance_Target +
                ", aborted=" + interval_state_aborted +
                ", duration_ofThisInterval=" + duration_ofThisInterval +
                ", startDistance=" + distance_Start +
                ", endDistance=" + distance_End +
                ", distancePassed=" + distance_Passed +
                ", distanceContinuous=" + distance_Continuous +
                ", type='" + interval_type + '\'' +
                ", completed=" + interval_state_completed +
                ", everStarted=" + interval_state_everStarted +
                ", timeseries=" + (timeseries != null ? timeseries.size() : -1) +
                '}';
    }

    /**
     * Stored in seconds while duration_ofThisInterval is in milliseconds, so verifyInterval
     * multiplies it by 1000 before comparing; for example, a target of 60 becomes 60000 ms.
     */
    private long duration_Target; // s
    /**
     * Only whole metres arrive here, because setDistance_Target takes an int that is widened to
     * float.
     */
    private float distance_Target;  // m
    private float distance_Paused;
    private int coach_hard_bestRating, coach_easy_bestRating;

    float distance_Start, distance_End, distance_Passed, distance_Continuous;
    /**
     * When the aborted flag is true, verifyInterval returns false at once and clamps nothing.
     */
    private boolean interval_state_aborted = false, isInPause = false;      // should never be set to true, could indicate problem in strategy or something
    /**
     * verifyInterval matches these strings exactly, so any other spelling or case falls to its
     * default branch and nothing is clamped; the type must also be non-null whenever
     * verifyInterval runs on a completed interval, since a switch on a null String throws
     * NullPointerException.
     */
    String interval_type;  // Possible options: "pause", "distance" or "duration"
    /**
     * Both flags default to false, and verifyInterval only clamps when everStarted and completed
     * are both true.
     */
    boolean interval_state_completed, interval_state_everStarted;

    int strokeCount = 0;                // Total strokecount done in this interval
    private int strokeCount_inproper;   // Total strokes that were wrong and discared

    float kcal = 0;
    private float strokeRate;
    /**
     * Boxed Integers stay null until a positive reading is set, so these getters can return null
     * and callers must handle that.
     */
    private Integer heartRate_average, heartRate_max, heartRate_min;
    /**
     * These fields default to 0.0; speed_average changes only through computeSpeed or
     * setSpeed_average.
     */
    private double strokeRate_max, speed_max, speed_average, power_max, power_average;

    //Timeseries (can be heavy on memory... )
    List<Datasample> timeseries;


    // Heart rate values are only stored when positive
    public void setHeartRate_min(float newValue) {
        // A zero or negative reading is ignored and any earlier value is kept. A positive one
        // always overwrites, without comparing it to the stored minimum. Math.round on a float
        // gives an int, so 71.5 becomes 72.
        if (newValue > 0)
            this.heartRate_min = Math.round(newValue);

    }


    /**
     * Same rule as the minimum: it overwrites on any positive value and does not track the largest
     * value seen.
     */
    public void setHeartRate_max(float newValue) {
        if (newValue > 0)
            this.heartRate_max = Math.round(newValue);
    }

    /**
     * A non-positive average is dropped, so a missing sensor leaves the field null rather than 0.
     */
    public void setHeartRate_average(float newValue) {
        if (newValue > 0)
            this.heartRate_average = Math.round(newValue);
    }

    /**
     * Divides distance_Passed by the interval duration passed through
     * WorkoutSummaryHelper.millisToSeconds. The guard skips a zero distance and any duration of
     * 500 ms or less, which avoids dividing by zero or near-zero time. A 400 ms interval therefore
     * leaves the previous speed_average in place rather than resetting it.
     */
    public void computeSpeed() {
        if (distance_Passed > 0 && duration_ofThisInterval > 500)
            speed_average = distance_Passed / WorkoutSummaryHelper.millisToSeconds(duration_ofThisInterval);

    }

    /**
     * Returns true only when a completed, started, non-aborted interval had its duration or
     * distance overwritten with its target. It returns false when nothing changed, for example
     * when the value already matched exactly or the type was unknown.
     */
    public boolean verifyInterval() {
        if (this.isInterval_state_aborted() == true) {
            return false;
        }
        if (this.isInterval_state_everStarted() == false) {
            return false;
        }

        //self healing
        if (this.interval_state_completed == true) {
            // Pause and duration intervals are checked on time, and distance intervals on metres.
            // Each branch overwrites the measured value whichever side of the target it lands on,
            // and only the log message differs.
            switch (interval_type) {
                case "pause":
                    // Example: a target of 60 s and a duration of 61250 ms give a diff of 1250, so
                    // the duration becomes 60000 and the method returns true. A diff of exactly 0
                    // returns false.
                    long diff = (duration_ofThisInterval - (duration_Target * 1000));
                    if (diff > 0) { //Interval ended after target
                        Timber.w("Interval end is after target. Clamping to adjust by %d", diff);
                        duration_ofThisInterval = duration_Target*1000;
                        return true;
                    } else if (diff < 0) { //Interval ended before target
                        Timber.w("Interval end is before target. Clamping to adjust by %d", -diff);
                        duration_ofThisInterval = duration_Target*1000;
                        return true;
                    }
                    return false;
                case "duration":
                    // Handled exactly like the pause case: a short or long duration alike is
                    // replaced by duration_Target * 1000.
                    long diff_duration = (duration_ofThisInterval - (duration_Target * 1000));
                    if (diff_duration > 0) { //Interval ended after target
                        Timber.w("Interval end is after target. Clamping to adjust by %d", diff_duration);
                        duration_ofThisInterval = duration_Target*1000;
                        return true;

                    } else if (diff_duration < 0) { //Interval ended before target
                        Timber.w("Interval end is before target. Clamping to adjust by %d", -diff_duration);
                        duration_ofThisInterval = duration_Target*1000;
                        return true;
                    }
                    return false;
                case "distance":
                    // Example: a target of 500 and 502.3 m passed give a diff of 2.3, so
                    // distance_Passed becomes 500. The distance_End, distance_Continuous and
                    // speed_average fields are not adjusted. Because these are floats, false is
                    // returned only on exact equality.
                    float diff_dist = (distance_Passed - distance_Target);
                    if (diff_dist > 0) { //Interval ended after target
                        Timber.w("Interval end is after target. Clamping to adjust by %.2f", diff_dist);
                        distance_Passed = distance_Target;
                        return true;

                    } else if (diff_dist < 0) { //Interval ended before target
                        Timber.w("Interval end is before target. Clamping to adjust by %.2f", -diff_dist);
                        distance_Passed = distance_Target;
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        } else {
            // This branch is reached when the interval started and was not aborted but is not
            // marked completed; such intervals are left unchanged.
            Timber.w("Unknown conditions for self healing");
            return false;
        }
        // true -> a value was clamped to its target
    }
    /**
     * ============================= Getters & Setters =============================
     */

    public int getBestCoachHard() {
        // Returns coach_hard_bestRating, the field written by setBestCoachHard.
        return coach_hard_bestRating;
    }

    public int getCoach_easy_bestRating() {
        return coach_easy_bestRating;
    }

    public float getDistance_Continuous() {
        return distance_Continuous;
    }

    public float getDistance_End() {
        return distance_End;
    }

    public float getDistance_Passed() {
        return distance_Passed;
    }

    public float getDistance_Paused() {
        return distance_Paused;
    }

    public float getDistance_Start() {
        return distance_Start;
    }

    public long getDuration_Target() {
        return duration_Target;
    }


    public long getDuration_continuuous() {
        return duration_continuuous;
    }

    public long getDuration_ofThisInterval() {
        return duration_ofThisInterval;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public Integer getHeartRate_average() {
        return heartRate_average;
    }

    public Integer getHeartRate_max() {
        return heartRate_max;
    }

    public Integer getHeartRate_min() {
        return heartRate_min;
    }

    public String getInterval_type() {
        return interval_type;
    }

    public float getKcal() {
        return kcal;
    }

    public double getPower_average() {
        return power_average;
    }

    public double getPower_max() {
        return power_max;
    }

    public double getSpeed_average() {
        return speed_average;
    }

    public double getSpeed_max() {
        return speed_max;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public int getStrokeCount_inproper() {
        return strokeCount_inproper;
    }

    public float getStrokeRate() {
        return strokeRate;
    }

    public double getStrokeRate_max() {
        return strokeRate_max;
    }

    public List<Datasample> getTimeseries() {
        return timeseries;
    }

    public boolean isInPause() {
        return isInPause;
    }

    public boolean isInterval_state_aborted() {
        return interval_state_aborted;
    }

    public boolean isInterval_state_completed() {
        return interval_state_completed;
    }

    public boolean isInterval_state_everStarted() {
        return interval_state_everStarted;
    }

    public void setBestCoachHard(int bestCoachHard) {
        this.coach_hard_bestRating = bestCoachHard;
    }

    public void setCalories(float kcal) {
        this.kcal = kcal;
    }

    public void setCoach_easy_bestRating(int coach_easy_bestRating) {
        this.coach_easy_bestRating = coach_easy_bestRating;
    }

    public void setDistance_Continuous(float distance_Continuous) {
        this.distance_Continuous = distance_Continuous;
    }

    public void setDistance_End(float distance_End) {
        this.distance_End = distance_End;
    }

    public void setDistance_Passed(float distance_Passed) {
        this.distance_Passed = distance_Passed;
    }

    public void setDistance_Paused(float distance_Paused) {
        this.distance_Paused = distance_Paused;
    }

    public void setDistance_Start(float distance_Start) {
        this.distance_Start = distance_Start;
    }

    /**
     * The target is accepted as an int and stored as a float in metres, which verifyInterval
     * compares against distance_Passed.
     */
    public void setDistance_Target(int distance_Target) {
        this.distance_Target = distance_Target;
    }

    /**
     * Expects seconds, unlike setDuration_ofThisInterval, which expects milliseconds.
     */
    public void setDuration_Target(long duration_Target) {
        this.duration_Target = duration_Target;
    }

    public void setDuration_continuuous(long duration_continuuous) {
        this.duration_continuuous = duration_continuuous;
    }

    /**
     * Expects milliseconds. computeSpeed ignores values of 500 or less, and verifyInterval may
     * later replace the value with the target.
     */
    public void setDuration_ofThisInterval(long duration_ofThisInterval) {
        this.duration_ofThisInterval = duration_ofThisInterval;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setInPause(boolean inPause) {
        isInPause = inPause;
    }

    public void setInterval_state_aborted(boolean interval_state_aborted) {
        this.interval_state_aborted = interval_state_aborted;
    }

    public void setInterval_state_completed(boolean interval_state_completed) {
        this.interval_state_completed = interval_state_completed;
    }

    public void setInterval_state_everStarted(boolean interval_state_everStarted) {
        this.interval_state_everStarted = interval_state_everStarted;
    }

    public void setInterval_type(String interval_type) {
        this.interval_type = interval_type;
    }

    public void setPower_average(double power_average) {
        this.power_average = power_average;
    }

    public void setPower_max(double power_max) {
        this.power_max = power_max;
    }

    public void setSpeed_average(double speed_average) {
        this.speed_average = speed_average;
    }

    public void setSpeed_max(double speed_max) {
        this.speed_max = speed_max;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setStrokeCount(int strokeCount) {
        this.strokeCount = strokeCount;
    }

    public void setStrokeCount_inproper(int strokeCount_inproper) {
        this.strokeCount_inproper = strokeCount_inproper;
    }

    public void setStrokeRate(float strokeRate) {
        this.strokeRate = strokeRate;
    }

    public void setStrokeRate_max(double strokeRate_max) {
        this.strokeRate_max = strokeRate_max;
    }

    /**
     * The list reference is kept as given, and toString reports only its size.
     */
    public void setTimeseries(List<Datasample> timeseries) {
        this.timeseries = timeseries;
    }
}
