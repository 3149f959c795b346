package de.zalnenia.backend.workout;

import java.util.Map;

/**
 * Structure with results of calculations
 */
public class CalculatorResult {
    // Timestamp of calculation start
    public long timestampStart;
    // Timestamp of calculation end
    public long timestampEnd;
    // Workout time since start of workout
    public long workoutTimePassed;
    // Time passed in interval (including in pause)
    public long timePassed;
    // Time passed during a pause (since start of interval)
    public long timePaused;
    // Energy in the current intervall in kilojoules
    public float energy;
    // Kcal per hour
    public float kcalperHour;
    // Kcal burned in this intervall
    public float kcalBurned;
    // mean strokerate
    public float strokeRate;
    // Distance at the start of measuring
    public float startDistance;
    // Current total distance
    public float distanceTraveled;
    // Distance at the end of measuring
    public float endDistance;
    // Current split
    public float split;
    // Power in watt
    public float power;
    // Last calculated drag value
    public double dragValue;
    // Maximum force
    public float maxForce;
    // Average force
    public float avgForce;
    // Maximum acceleration
    public float maxAcceleration;
    // Maximum boat speed
    public float maxSpeed;
    // Average boat speed
    public float avgSpeed;
    // Highest measured handle speed
    public float maxHandleSpeed;
    // Average measured handle speed
    public float avgHandleSpeed;
    // Rower machine stuff
    // Highest measured handle speed
    public float maxRowerHandleSpeed;
    // Average measured handle speed
    public float avgRowerHandleSpeed;
    // Highest measured rower handle acceleration
    public float maxRowerHandleAcceleration;
    // Maximum force from rower machine
    public float maxRowerForce;
    // Average force from rower machine
    public float rowerAvgForce;
    // Current heart rate
    public float heartRate;
    // Maximum heart rate
    public float maxHeartRate;
    // Minimum heart rate
    public float minHeartRate;
    // Number of proper strokes detected
    public int properStrokes;
    // Number of strokes with correct rhythm
    public int correctRhythmCounter;
    // Number of proper and hard-proper strokes.
    public int inProperStrokes;
    // Highest overall rating of the hard coach
    public int coachHardBestOverallRating;
    // Map of coach ratings ("constancy", "rhythm", "recovery", "length","order")
    public Map<String, Integer> coach;
    // Map of maximum coach ratings ("constancy", "rhythm", "recovery", "length","order")
    public Map<String, Integer> coachMax;
    // Static calculator results
    public StaticCalculatorResult statics;

    /**
     * Derives the statics block from the raw totals and replaces any earlier statics object, so
     * call it only once distanceTraveled, timePassed and properStrokes are final.
     */
    public void generateStaticResults() {
        statics = new StaticCalculatorResult();
        // Zero time gives a speed of 0 instead of dividing by zero, so the split below is
        // formatted from 0 as well.
        if (timePassed != 0) statics.avgSpeed = distanceTraveled / timePassed;
        else statics.avgSpeed = 0.0f;
        statics.split = WorkoutExtensionsKt.formatSpeed500m(statics.avgSpeed);
        // Counts proper strokes only; with no proper strokes the value is 0.
        if (properStrokes != 0) statics.meterPerStroke = distanceTraveled / properStrokes;
        else statics.meterPerStroke = 0.0f;
        try {
            // timePassed is taken as seconds here, and anything below one second is treated as one
            // full minute. Example: 30 proper strokes over 120 s give 2 minutes and a rate of 15.
            float minutes = (timePassed < 1) ? 1f : timePassed / 60.0f;
            if (minutes == 0) minutes = 0.0001f;
            float strokeRate = properStrokes / minutes;
            statics.strokeRate = WorkoutExtensionsKt.formatStrokeRate(strokeRate);
        } catch (ArithmeticException exc) {
            statics.strokeRate = WorkoutExtensionsKt.formatStrokeRate(105.0f);
        }

    }

    /**
     * Sanitize all floats to valid/non-null values for firebase
     */
    public void sanitize() {
        // Every float that is written out passes through the sanitizer; the ints, longs and maps
        // are left as they are.
        power = FirebaseRTDBSanitizer.cleanFloat(power);
        dragValue = FirebaseRTDBSanitizer.cleanDouble(dragValue);
        maxRowerForce = FirebaseRTDBSanitizer.cleanFloat(maxRowerForce);
        maxRowerHandleAcceleration = FirebaseRTDBSanitizer.cleanFloat(maxRowerHandleAcceleration);
        rowerAvgForce = FirebaseRTDBSanitizer.cleanFloat(rowerAvgForce);
        heartRate = FirebaseRTDBSanitizer.cleanFloat(heartRate);
        maxHeartRate = FirebaseRTDBSanitizer.cleanFloat(maxHeartRate);
        minHeartRate = FirebaseRTDBSanitizer.cleanFloat(minHeartRate);
        maxRowerHandleSpeed = FirebaseRTDBSanitizer.cleanFloat(maxRowerHandleSpeed);
        avgRowerHandleSpeed = FirebaseRTDBSanitizer.cleanFloat(avgRowerHandleSpeed);
        energy = FirebaseRTDBSanitizer.cleanFloat(energy);
        kcalperHour = FirebaseRTDBSanitizer.cleanFloat(kcalperHour);
        kcalBurned = FirebaseRTDBSanitizer.cleanFloat(kcalBurned);
        maxHandleSpeed = FirebaseRTDBSanitizer.cleanFloat(maxHandleSpeed);
        avgHandleSpeed = FirebaseRTDBSanitizer.cleanFloat(avgHandleSpeed);
        maxForce = FirebaseRTDBSanitizer.cleanFloat(maxForce);
        avgForce = FirebaseRTDBSanitizer.cleanFloat(avgForce);
        maxAcceleration = FirebaseRTDBSanitizer.cleanFloat(maxAcceleration);
        maxSpeed = FirebaseRTDBSanitizer.cleanFloat(maxSpeed);
        avgSpeed = FirebaseRTDBSanitizer.cleanFloat(avgSpeed);
        startDistance = FirebaseRTDBSanitizer.cleanFloat(startDistance);
        distanceTraveled = FirebaseRTDBSanitizer.cleanFloat(distanceTraveled);
        endDistance = FirebaseRTDBSanitizer.cleanFloat(endDistance);
        split = FirebaseRTDBSanitizer.cleanFloat(split);
        strokeRate = FirebaseRTDBSanitizer.cleanFloat(strokeRate);
        // statics stays null until generateStaticResults has run. Its split and strokeRate come
        // from the format helpers and do not pass through here.
        if (statics != null) {
            statics.avgSpeed = FirebaseRTDBSanitizer.cleanFloat(statics.avgSpeed);
            statics.meterPerStroke = FirebaseRTDBSanitizer.cleanFloat(statics.meterPerStroke);
        }
    }
}
