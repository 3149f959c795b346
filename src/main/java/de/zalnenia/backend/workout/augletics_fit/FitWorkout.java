package de.zalnenia.backend.workout.augletics_fit;

import de.zalnenia.backend.logging.database.Datasample;
import de.zalnenia.backend.workout.DigitalCoach;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import timber.log.Timber;

/**
 * Aggregate of one workout. Summary values are set from outside. Pause totals and the realtime end
 * timestamp are derived from the finished intervals as they are added.
 */
public class FitWorkout {

    private String workoutID;
    private String workoutName;
    private String preDefinedTrainingId;
    private long beginTimestamp;    // holds the timestamp at the beginning of this workout
    private long endTimeStamp_realtime; // unprocessed by adjustments
    private long endTimeStamp;      // intervals are adjusted
    private long endTimeStampWallClock; // wallclock time at the end of a workout
    private long duration;              // holds the duration of this workout in milliseconds
    private long duration_paused;       // holds the duration of all pauses in this workout in milliseconds
    private long duration_active;       // holds duration of active parts in this workout in milliseconds
    private long localStorageID;            // the ID of this workout in the local database
    private float distance;                 // TOTAL DISTANCE, including paused distances
    private float distance_paused;
    private float distance_active;
    private float strokeRate;               // the average stroke rate in the workout
    private float metersPerStroke;             // DPS (distance per Stroke)
    private float maxForce;
    private double maxPower;
    private Integer minHeartRate;
    private Integer maxHeartRate;
    int coach_easy_movement;
    int coach_easy_total;
    int coach_easy_constancy;
    int coach_easy_rhythm;
    int coach_easy_recovery;
    int coach_hard_total;
    int coach_hard_movement;
    int coach_hard_constancy;
    int coach_hard_rhythm;
    int coach_hard_recovery;
    int coach_easy_strokeLength;
    int coach_hard_strokeLength;
    private int coach_bestValue_easy;
    private int coach_bestValue_hard;
    private float averageSpeed;
    private float averagePower;
    private float calories;
    private double strokeLengthAvg;
    private int strokeCount;
    private float expeditedWork;                    // holds the expedited work in the workout
    private boolean standardType;
    private String mapName;
    private String fileName;
    private float caloriesPerHour;                  // burned calories per hour in this workout

    /**
     * Kept in the order intervals were added. Both the export and the verification assume that
     * order is chronological.
     */
    private final List<FitInterval> intervals = new LinkedList<>();

    /**
     * Adds the information of the current interval to the object. If the interval was a pause,
     * the paused duration and distance will be added to the total number.
     * @param interval      the newest, finished interval object from the workout
     */
    public void addIntervalInformation(FitInterval interval) {

        // A null interval is ignored and changes no totals.
        if (interval == null) {
            return;
        }

        // The type must be non-null here. Only pause intervals feed the pause totals, and active
        // intervals add nothing to duration or distance in this method.
        if (interval.getInterval_type().equalsIgnoreCase("pause")) {
            this.duration_paused += interval.getDuration_ofThisInterval();
            this.distance_paused += interval.getDistance_Paused();
        }

        // Overwritten by every interval, so it ends up as the end timestamp of the last one added.
        this.endTimeStamp_realtime = interval.getEndTimestamp();

        this.intervals.add(interval);
    }

    @Override
    public String toString() {
        // Prints only the two timestamps and the intervals.
        return "FitWorkout{" +
                "beginTimestamp=" + beginTimestamp +
                ", endTimeStamp=" + endTimeStamp +
                ", intervals=" + intervals +
                '}';
    }

    /**
     * Copies the digital coach data from the passed DigitalCoachObject to
     * the corresponding fields in the workout object.
     * @param coachSourceData       object to copy data from
     */
    public void from(DigitalCoach coachSourceData) {

        // A null source leaves all coach fields unchanged.
        if (coachSourceData == null) {
            return;
        }

        Map<String, Integer> easyRatings = coachSourceData.getEasyRatings();
        Map<String, Integer> hardRatings = coachSourceData.getHardRatings();

        // A null map keeps that group's previous values. A missing key or a null value inside a
        // map sets the field to 0.
        if (easyRatings != null) {
            coach_easy_constancy = safeGet(easyRatings, "constancy");
            coach_easy_rhythm = safeGet(easyRatings, "rhythm");
            coach_easy_recovery = safeGet(easyRatings, "recovery");
            coach_easy_strokeLength = safeGet(easyRatings, "strokeLength");
            coach_easy_movement = safeGet(easyRatings, "movement");
            coach_easy_total = safeGet(easyRatings, "total");
        }

        if (hardRatings != null) {
            coach_hard_constancy = safeGet(hardRatings, "constancy");
            coach_hard_rhythm = safeGet(hardRatings, "rhythm");
            coach_hard_recovery = safeGet(hardRatings, "recovery");
            coach_hard_strokeLength = safeGet(hardRatings, "strokeLength");
            coach_hard_movement = safeGet(hardRatings, "movement");
            coach_hard_total = safeGet(hardRatings, "total");
        }

    }

    /**
     * Retrieves a value from a map, but returns 0 if that key does not exist or the value is null
     * in that map.
     * @param data      the map to get the data from
     * @param key       the key which value is to be retrieved
     * @return          value which corresponds to the given key
     */
    private int safeGet(Map<String, Integer> data, String key) {
        // The map must be non-null; both callers check before calling.
        return Optional.ofNullable(data.get(key)).orElse(0);
    }

    public void setMinHeartRate(float newMinHeartRate) {
        // Rounds half up, e.g. 71.5 becomes 72. The field stays null until a setter is called.
        this.minHeartRate = Math.round(newMinHeartRate);
    }

    public void setMaxHeartRate(float newMaxHeartRate) {
        this.maxHeartRate = Math.round(newMaxHeartRate);
    }

    public PauseData exportPauseData() {
        // The zero-valued instance is returned only when neither total is positive. A negative
        // total is passed through if the other one is positive.
        if ((distance_paused > 0f) || (duration_paused > 0)) {
            return new PauseData(distance_paused, duration_paused);
        }
        else {
            return new PauseData();
        }
    }

    /**
     * Lets each interval correct itself and subtracts what changed from the workout totals. A
     * pause correction goes to the paused duration, any other type to the total duration. The
     * distance correction always goes to the total distance. Example: an interval cut from 60000
     * ms to 58000 ms lowers the duration by 2000 ms.
     */
    public void verifyIntervalSettings() {
        Timber.i("Verifying intervals...");
        boolean wasAdjusted = false;
        for (FitInterval curInterval : this.intervals) {
            // Read before verifyInterval so the difference can be taken afterwards.
            float preCorr_Distance = curInterval.getDistance_Passed();
            long preCorr_duration = curInterval.getDuration_ofThisInterval();

            boolean adjusted = curInterval.verifyInterval();
            wasAdjusted |= adjusted;

            if (adjusted) {
                // Positive when the interval shrank, negative when it grew.
                long corr_duration = preCorr_duration - curInterval.getDuration_ofThisInterval();

                // subtract the duration of the corrected interval from this workout
                String type = curInterval.getInterval_type();

                if (corr_duration != 0) {
                    if ("pause".equalsIgnoreCase(type)) {
                        Timber.i("Adjusting PAUSED duration by %d ms", corr_duration);
                        this.duration_paused = this.duration_paused - corr_duration;
                    }
                    else {
                        Timber.i("Adjusting ACTIVE duration by %d ms", corr_duration);
                        this.duration = this.duration - corr_duration;
                    }
                }

                float corr_distance = preCorr_Distance - curInterval.getDistance_Passed();
                if (corr_distance != 0) {
                    this.distance = this.distance - corr_distance;
                }
            }
        }

        if (wasAdjusted) {
            Timber.i("Adjusted some interval data");
        }
    }

    /**
     * Exports all timeseries data into one continuous list of datasamples,
     * treating `distance` as absolute overall distance across all intervals.
     */
    public List<Datasample> exportAsContinuousList() {
        // Every output sample is a new Datasample, so distances are only ever set on these copies.
        LinkedList<Datasample> result = new LinkedList<>();
        // Sum of passed plus paused distance of all earlier intervals, i.e. where the current
        // interval starts.
        float offsetGlobal = 0f;   // running global distance position

        for (int i = 0; i < intervals.size(); i++) {
            FitInterval child = intervals.get(i);

            List<Datasample> timeseries = child.getTimeseries();

            float end = child.getDistance_Passed() + child.getDistance_Paused();

            // there is no data in this interval.
            if ((timeseries == null) || timeseries.isEmpty()) {
                // An empty interval's distance still counts, so later intervals keep their
                // position.
                offsetGlobal += end;
                continue;
            }

            // -------------------------------------------------------
            // 1) DROP TAIL AFTER TOTAL RESET (cross-boundary)
            // -------------------------------------------------------
            float lastD = timeseries.get(0).getDistance();
            int cutIndex = -1;

            for (int d = 1; d < timeseries.size(); d++) {
                float dist = timeseries.get(d).getDistance();
                // Drops of up to 0.5 are treated as noise. cutIndex becomes the last sample before
                // the first larger drop.
                if (dist < lastD - 0.5f) {   // large backwards jump → tail invalid
                    cutIndex = d - 1;
                    break;
                }
                lastD = dist;
            }
            // cutIndex == -1 → Wasn't reset at all. The data can be used as it is. Otherwise:

            // -------------------------------------------------------
            // 2) INTERNAL PRE-RESET SEGMENT
            // -------------------------------------------------------

            // How much was added up to the beginning of this interval?
            float intervalBaseOffset = 0f;
            if (i > 0) {
                FitInterval base = intervals.get(i - 1);
                intervalBaseOffset = base.getDistance_Passed() + base.getDistance_Paused();
            }


            // Offset to the start of the previous interval, so samples before the drop land within
            // the previous interval's range. Example: intervals 0 and 1 end at 500 and 300, and
            // interval 2 reads 250, 280, 10, 20. Then cutIndex is 1 and innerOffset is 500, so the
            // first two samples become 750 and 780. For i of 0 or 1 the offset is 0.
            float innerOffset = offsetGlobal - intervalBaseOffset;

            // add all samples up to the first reset.
            if (cutIndex >= 0) {

                for (int k = 0; k <= cutIndex; k++) {
                    Datasample s = timeseries.get(k);
                    Datasample copy = new Datasample(s);
                    // add the offset up to the beginning of this interval, to get the total distance.
                    copy.setDistance(s.getDistance() + innerOffset);
                    result.add(copy);
                }

                // Add a closing sample at the global offset, if needed
                Datasample lastPre = result.get(result.size() - 1);
                // Closes the gap to this interval's start with a copy of the last pre-drop sample.
                // In the example above, a sample at 800 follows 780. The 0.001 tolerance avoids a
                // duplicate when the two already meet.
                if (Math.abs(lastPre.getDistance() - offsetGlobal) > 0.001f) {
                    Datasample closer = new Datasample(lastPre);
                    closer.setDistance(offsetGlobal);
                    result.add(closer);
                }
            }

            // -------------------------------------------------------
            // 3) POST-RESET SEGMENT (SECOND RUN)
            // -------------------------------------------------------
            int startIndex = cutIndex + 1;

            Float previous = null;
            float wrapOffset = 0f;

            for (int k = startIndex; k < timeseries.size(); k++) {

                Datasample s = timeseries.get(k);
                float curDist = s.getDistance();

                // A further drop in the remaining samples is treated as a counter restart. The
                // offset is set to the last adjusted value so distances keep rising. Example: 0,
                // 100, 200, 5 gives 0, 100, 200, 205.
                if (previous != null && curDist + wrapOffset < previous - 0.5f) {
                    wrapOffset = previous;
                }

                float dFinal = curDist + wrapOffset;
                previous = dFinal;

                Datasample copy = new Datasample(s);
                // In the example above, 10 and 20 become 810 and 820.
                copy.setDistance(offsetGlobal + dFinal);
                result.add(copy);
            }

            // Advances by the interval's reported distance, not by its last sample, so the next
            // interval starts at the reported boundary.
            offsetGlobal += end;
        }

        for (Datasample s : result) {
            // One debug log call per exported sample.
            Timber.d("Distance: %f", s.getDistance());
        }

        return result;
    }

    /*--------------------------------------------------------------------------------------------*/
    /*----------------------------------Getters, Setters------------------------------------------*/
    /*--------------------------------------------------------------------------------------------*/
    public float getActiveDistance() {
        return distance_active;
    }

    public long getActiveDuration() {
        return duration_active;
    }

    public float getAveragePower() {
        return averagePower;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public float getCalories() {
        return calories;
    }

    public float getCaloriesPerHour() {
        return caloriesPerHour;
    }

    public int getCoach_bestValue_easy() {
        return coach_bestValue_easy;
    }

    public int getCoach_bestValue_hard() {
        return coach_bestValue_hard;
    }

    public int getCoach_easy_constancy() {
        return coach_easy_constancy;
    }

    public int getCoach_easy_movement() {
        return coach_easy_movement;
    }

    public int getCoach_easy_recovery() {
        return coach_easy_recovery;
    }

    public int getCoach_easy_rhythm() {
        return coach_easy_rhythm;
    }

    public int getCoach_easy_strokeLength() {
        return coach_easy_strokeLength;
    }

    public int getCoach_easy_total() {
        return coach_easy_total;
    }

    public int getCoach_hard_constancy() {
        return coach_hard_constancy;
    }

    public int getCoach_hard_movement() {
        return coach_hard_movement;
    }

    public int getCoach_hard_recovery() {
        return coach_hard_recovery;
    }

    public int getCoach_hard_rhythm() {
        return coach_hard_rhythm;
    }

    public int getCoach_hard_strokeLength() {
        return coach_hard_strokeLength;
    }

    public int getCoach_hard_total() {
        return coach_hard_total;
    }

    public float getDistance() {
        return distance;
    }

    public float getDistancePerStroke() {
        return metersPerStroke;
    }

    public float getDistance_paused() {
        return distance_paused;
    }

    public long getDuration() {
        return duration;
    }

    public long getDuration_paused() {
        return duration_paused;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public long getEndTimeStampWallClock() { return endTimeStampWallClock; }

    public long getEndTimeStamp_realtime() {
        return endTimeStamp_realtime;
    }

    public float getExpeditedWork() {
        return expeditedWork;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the live list. Adding through it bypasses the pause totals kept by
     * addIntervalInformation.
     */
    public List<FitInterval> getIntervals() {
        return intervals;
    }

    public long getLocalStorageID() {
        return localStorageID;
    }

    public String getMapName() {
        return mapName;
    }

    public float getMaxForce() {
        return maxForce;
    }

    public Integer getMaxHeartRate() {
        return maxHeartRate;
    }

    public double getMaxPower() {
        return maxPower;
    }

    public Integer getMinHeartRate() {
        return minHeartRate;
    }

    public String getPreDefinedTrainingId() {
        return preDefinedTrainingId;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public double getStrokeLengthAvg() {
        return strokeLengthAvg;
    }

    public float getStrokeRate() {
        return strokeRate;
    }

    public String getWorkoutID() {
        return workoutID;
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public boolean isStandardType() {
        return standardType;
    }

    public void setActiveDistance(float activeDistance) {
        this.distance_active = activeDistance;
    }

    public void setActiveDuration(long activeDuration) {
        this.duration_active = activeDuration;
    }

    public void setAveragePower(float averagePower) {
        this.averagePower = averagePower;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setBeginTimestamp(long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setCaloriesPerHour(float caloriesPerHour) {
        this.caloriesPerHour = caloriesPerHour;
    }

    public void setCoach_bestValue_easy(int coach_bestValue_easy) {
        this.coach_bestValue_easy = coach_bestValue_easy;
    }

    public void setCoach_bestValue_hard(int coach_bestValue_hard) {
        this.coach_bestValue_hard = coach_bestValue_hard;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDistancePerStroke(float distancePerStroke) { this.metersPerStroke = distancePerStroke; }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setEndTimeStampWallClock(long endTimestampWallClock) {
        this.endTimeStampWallClock = endTimestampWallClock;
    }

    public void setEndTimeStamp_realtime(long endTimeStamp_realtime) {
        this.endTimeStamp_realtime = endTimeStamp_realtime;
    }

    public void setExpeditedWork(float expeditedWork) {
        this.expeditedWork = expeditedWork;
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }

    public void setLocalStorageID(long localStorageID) {
        this.localStorageID = localStorageID;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setMaxForce(float maxForce) {
        this.maxForce = maxForce;
    }

    public void setMaxPower(double maxPower) {
        this.maxPower = maxPower;
    }

    public void setPreDefinedTrainingId(String preDefinedTrainingId) {
        this.preDefinedTrainingId = preDefinedTrainingId;
    }

    public void setStandardType(boolean standardType) {
        this.standardType = standardType;
    }

    public void setStrokeCount(int strokeCount) {
        this.strokeCount = strokeCount;
    }

    public void setStrokeLengthAvg(double strokeLengthAvg) {
        this.strokeLengthAvg = strokeLengthAvg;
    }

    public void setStrokeRate(float strokeRate) {
        this.strokeRate = strokeRate;
    }

    public void setWorkoutID(String workoutID) {
        this.workoutID = workoutID;
    }

    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }
}
