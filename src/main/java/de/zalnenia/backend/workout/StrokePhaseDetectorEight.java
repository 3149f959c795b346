package de.zalnenia.backend.workout;

import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;

import timber.log.Timber;

/**
 * Stroke-Phase-Detector für den ESP Eight
 */
public class StrokePhaseDetectorEight extends StrokePhaseDetector {

    // Koeffizienten für Logarithmus-Funktion
    private final static float FUNC_A = 2.2539188861846924f;
    private final static float FUNC_B = -8.847685813903809f;
    private final static float FUNC_C = 56.973731994628906f;
    private final static float STROKE_RATE_MINIMUM = 2.5f;

    private long currAbsFlywheelCount = 0;
    private long lastAbsFlywheelCount = 0;
    private long flywheelStrokeCount = 0;
    private long maxFlyhweelCount;
    private long lastStrokeFinishMillis = 0;

    /**
     * Konstruktor.
     *
     * @param workoutInterval Das WorkoutInterval, das die StrokePhaseDedector verwendet
     */
    public StrokePhaseDetectorEight(WorkoutInterval workoutInterval) {
        super(workoutInterval);
    }

    /**
     * Derives all per-stroke values, corrects the distance and appends the stroke to the cache.
     * The cache append must stay last, because getLastStroke() has to return the previous stroke
     * while this one is computed. It also makes this stroke the reference for the next call.
     */
    @Override
    /**
     * Beendet die aktuelle Kraftschlag-Phase
     */
    protected void finalizeCurrentStroke(RowerSample rowerSample) {
        WorkoutCache cache = mWorkoutInterval.getCache();
        Stroke lastStroke = null;

        if (cache.hasStrokes()) {
            lastStroke = cache.getLastStroke();
        } else {
            Timber.d("No strokes in cache");
        }

        int lastStrokeNumber = 0;
        long strokeRateDuration = 0;   // in ms
        long recoveryDuration; // in ms
        long driveDuration; // in ms
        float power;
        float strokeRate = 0.0f;
        long strokeDurationMicros = 0;

        // ****************************************************************************
        // Berechnung von strokeRate und strokeRateDuration
        // ****************************************************************************

        if (lastStroke != null) {
            // The stroke number advances only for proper strokes, and an improper one resets the
            // streak used for smoothing. With no cached stroke the number stays 0 and the streak
            // is untouched.
            lastStrokeNumber = lastStroke.strokeNumber;

            if (mCurrentStroke.proper) {
                lastStrokeNumber++;
                consecutiveProperStrokes++;
            } else {
                consecutiveProperStrokes = 0;
            }
        }

        // Berechnung der Zeit zwischen zwei Kraftschlägen
        // die Rechnung verläuft über die im Stroke gespeicherten finishMillis
        if (lastStroke != null) {

            strokeRateDuration = mCurrentStroke.finishMillis - mLastStroke.finishMillis;
            // Unterhalb eines bestimmten Grenzwertes kann von keinem Kraftschlag mehr die Rede
            // sein
            strokeRate = 60000.0f / strokeRateDuration;
            // Rate is 60000 / ms between finishes, e.g. 2400 ms gives 25 per minute. Gaps over
            // 24000 ms (below 2.5) report 0.
            if (strokeRate < STROKE_RATE_MINIMUM) {
                strokeRate = 0.0f;
            }
        } else {
            Timber.v("Can't evaluate stroke rate of first stroke");
        }

        // ****************************************************************************
        // Berechnung der Zeit für diesen Zug
        // ****************************************************************************

        if (mCurrentStrokeBeginMicros != 0) {
            // Stays 0 when no stroke begin was recorded.
            strokeDurationMicros = rowerSample.getMicros() - mCurrentStrokeBeginMicros;

            if (strokeDurationMicros > 0) {
                float currentDistance = mWorkoutInterval.getBoatSimulator().getCurrentDistance();
            }
        }

        // ****************************************************************************
        //  Berechnung von speed
        // ****************************************************************************

        // Wenn es bei modulo Overflow gab, wird ein wahrer Wert errechnet
        flywheelStrokeCount = currAbsFlywheelCount - lastAbsFlywheelCount;

        if (flywheelStrokeCount < 0) {
            // The counter wrapped, so the highest raw value seen serves as the wrap point.
            // Example: max 1000, last 990, current 5 gives 5 + (1000 - 990) = 15 counts. The max
            // is cleared so the next wrap uses a fresh maximum.
            flywheelStrokeCount = currAbsFlywheelCount + (maxFlyhweelCount - lastAbsFlywheelCount);
            maxFlyhweelCount = 0;
        }

        // Seconds since the previous finish. For the first stroke lastStrokeFinishMillis is still
        // 0, so the whole finishMillis is used.
        float duration = (mCurrentStroke.finishMillis - lastStrokeFinishMillis) / 1000.0f;

        // Scaled flywheel counts per second, floored at 0 so the log argument below stays at least
        // FUNC_C.
        float speedInput = Math.max((float) HardwareConfig.sInstance.FLYWHEEL_SPEED_STEP_FACTOR * flywheelStrokeCount / duration, 0.0f);

        // Werte merken für die nächste Berechnung
        lastAbsFlywheelCount = currAbsFlywheelCount;
        // Both references move forward even when speed ends up 0, so each stroke covers only its
        // own interval.
        lastStrokeFinishMillis = mCurrentStroke.finishMillis;

        // Charakteristische Funktion für den Drehwiderstand
        double speed = FUNC_A * Math.log(speedInput + FUNC_C) + FUNC_B;

        // Below 1.5 the curve counts as standing still. With speedInput 0 the log curve gives
        // about 2.254 * ln(56.97) - 8.848 ≈ 0.26, which is cleared to 0 here.
        if (speed < 1.5) {
            speed = 0.0;
        }

        // Ausreißer glätten, wenn genügend gültige Kraftschläge vorliegen
        float speedDif = (float) Math.abs((speed - lastStrokeSpeed) / lastStrokeSpeed);
        // Averages with the previous speed only after more than 4 proper strokes in a row and
        // under 10% change. Example: 4.0 then 4.2 gives a difference of 0.05, so the result is
        // 4.1.
        if (!Double.isNaN(lastStrokeSpeed) && !Double.isInfinite(lastStrokeSpeed)) {
            if (consecutiveProperStrokes > 4 && speedDif < 0.1)
                speed = (lastStrokeSpeed + speed) / 2.0;
        }

        // Wird für die nächste Berechnung benötigt
        lastStrokeSpeed = speed;

        // ****************************************************************************
        // recoveryDuration
        // ****************************************************************************

        recoveryDuration = mCurrentStroke.catchMillis - mCurrentStroke.beginMillis;

        // Durchschnittsgeschwindigkeit über alle Kraftschläge
        if (!Double.isNaN(speed) && !Double.isInfinite(speed) && speedDif < 0.4) {
            // Only speeds within 40% of the previous stroke feed the running average.
            mBoatSpeedAccumulator += speed;
        }

        // ****************************************************************************
        // driveDuration
        // ****************************************************************************
        driveDuration = mCurrentStroke.finishMillis - mCurrentStroke.catchMillis;

        long allDuration = driveDuration + recoveryDuration;

        mEnergyAccumulator = 0;

        // Leistung aus der Geschwindigkeit
        if (speed > 0) {
            // Power grows with the cube of speed: 3 m/s gives 2.8 * 27 = 75.6.
            power = (float) (speed * 2.8 * speed * speed);
        } else {
            power = 0;
        }

        float maximalForce = mMaximalForce;

        float handleDelta = mCurrentStroke.finishHandlePosition - mCurrentStroke.catchHandlePosition;

        // Position of maximal force as a fraction of catch-to-finish travel. Example: catch 0.2,
        // finish 1.2, force at 0.7 gives 0.5. Zero travel gives 0 instead of dividing by zero.
        float positionOfMaximalForce = (handleDelta != 0) ? (mPositionOfMaximalForce - mCurrentStroke.catchHandlePosition) / handleDelta : 0;

        float minSeatSpeed = mMinSeatSpeed;

        // durchschnittliche Landroll-Geschwindigkeit
        float averageRecoverySeatSpeed;
        if (allDuration > 0) {
            // Seat speed sum over the whole stroke duration in ms, divided by 1000. The sum is
            // cleared afterwards so the next stroke starts empty.
            averageRecoverySeatSpeed = (float) (mSeatSpeedAccumulator / allDuration) / 1000.0f;
        } else {
            averageRecoverySeatSpeed = 0.0f;
        }
        mSeatSpeedAccumulator = 0.0;

        // ****************************************************************************
        // Berechnung der Strecke für den letzten Kraftschlag
        // ****************************************************************************

        float meterPerStroke = (float) (strokeRateDuration * speed / 1000.0);

        // ****************************************************************************
        // Berechnung des Kaloriennverbrauchs pro Stunde
        // ****************************************************************************

        float caloriesPerHour = CalorieCalculator.calculateCaloriesPerHour(power);

        // ****************************************************************************
        // Zurückgegebenen Stroke wieder setzen
        // ****************************************************************************
        mCurrentStroke.strokeNumber = lastStrokeNumber;
        mCurrentStroke.strokeRate = strokeRate;
        mCurrentStroke.speed = speed;
        mCurrentStroke.recoveryDuration = recoveryDuration;
        mCurrentStroke.driveDuration = driveDuration;
        mCurrentStroke.power = power;
        mCurrentStroke.caloriesPerHour = caloriesPerHour;
        mCurrentStroke.maxForce = maximalForce;
        mCurrentStroke.minSeatSpeed = minSeatSpeed;
        mCurrentStroke.averageRecoverySeatSpeed = averageRecoverySeatSpeed;
        mCurrentStroke.maxForcePosition = positionOfMaximalForce;
        mCurrentStroke.meterPerStroke = meterPerStroke;

        mCurrentStroke.setMillis(mCurrentStroke.finishMillis);

        mCurrentStroke.strokeDurationMicros = strokeDurationMicros;

        // ****************************************************************************
        // Berechnung der Distanz bzw. der Geschindigkeiten
        // ****************************************************************************

        if (!mWorkoutInterval.isHalted() && mCurrentStroke.finishBoatDistance != 0.0f && mCurrentStroke.strokeNumber >= 2) {
            if (lastStroke != null) {
                // Expected position is the previous finish distance plus seconds times speed.
                // Example: 100 m + 2 s * 4 m/s = 108 m. With 106 m measured, 2 m are added.
                // Distance is only ever added, never removed.
                double expectedDistance = lastStroke.finishBoatDistance + mCurrentStroke.strokeDurationMicros * mCurrentStroke.speed / 1000000;
                double distanceDifference = Math.max(0.0f, expectedDistance - mCurrentStroke.finishBoatDistance);

                if (distanceDifference >= 0.0f) {
                    mCurrentStroke.finishBoatDistance += distanceDifference;
                    mWorkoutInterval.getBoatSimulator().addDistance(distanceDifference);
                } else {
                    Timber.d("distance difference per stroke not sensible (faulty data)");
                }
            } else {
                // Berechnung für ersten Schlag nochmal extra zusammenbauen
                double expectedDistance = mCurrentStroke.strokeDurationMicros * mCurrentStroke.speed / 1000000;
                double distanceDifference = Math.max(0.0f, expectedDistance - mCurrentStroke.finishBoatDistance);

                Timber.d ("expected distance: " + expectedDistance + ", current distance: " + mCurrentStroke.finishBoatDistance);
                if (distanceDifference >= 0.0f) {
                    mCurrentStroke.finishBoatDistance += distanceDifference;
                    mWorkoutInterval.getBoatSimulator().addDistance(distanceDifference);
                } else {
                    Timber.d("distance difference of first stroke not sensible (faulty data)");
                }
            }
        }

        // ****************************************************************************
        // Durchschnittswerte aktualisieren
        // ****************************************************************************

        // Berechnung der Durchschnittswerte
        float averageSpeed;
        if (mWorkoutInterval.getClockMillis() > 0 && mCurrentStroke.strokeNumber > 0) {
            // Total distance over elapsed seconds: 500 m in 125 s gives 4.0. Before any clock time
            // or numbered stroke, 1.0 is used.
            averageSpeed = mWorkoutInterval.getBoatSimulator().getCurrentDistance() / (mWorkoutInterval.getClockMillis() / 1000.0f);
        } else {
            // Initial average speed of 1.0
            averageSpeed = 1.0f;
        }
        mCurrentStroke.averageSpeed = averageSpeed;

        // Durchschnittliche Leistung wird wieder über die Geschwindigkeit bestimmt
        float averagePower = 0.0f;
        // Same cubic rule as the stroke power, applied to the average speed.
        if(averageSpeed > 0.0f) {
            averagePower = (float) (2.8 * averageSpeed * averageSpeed * averageSpeed);
        }
        mCurrentStroke.averagePower = averagePower;

        Timber.d("average speed:" + averageSpeed + " , speed: " + speed);

        mCurrentStroke.averageCalories = CalorieCalculator.calculateCaloriesPerHour(mCurrentStroke.averagePower);

        // ****************************************************************************
        // Coachobjekt in Stroke speichern und Stroke in Cache einfügen
        // ****************************************************************************

        createCoachValues(cache);

        // From here on this stroke is what getLastStroke() returns.
        cache.addStroke(mCurrentStroke);
    }

    /**
     * Für ESP keine Prüfung des Rückwegs
     */
    @Override
    protected boolean checkReturnPathMinLength(RowerSample rowerSample, Stroke currentStroke) {
        // This detector never rejects a stroke for a short return path.
        return true;
    }

    /**
     * Die Erholungsphase gilt als beendet, wenn die Geschwindigkeit des Griffs
     * auf 0 oder darunter fällt.
     *
     * @param rowerSample Ein Ausschnitt der gesammelten RowerData
     * @return True, wenn die Erholungsphase beendet ist, ansonsten false
     */
    @Override
    protected boolean isReceoveryCompletedCondition(RowerSample rowerSample) {
        // Exactly 0 is the threshold: any handle speed at or below 0 ends the recovery.
        return rowerSample.handleSpeed <= 0;
    }

    /**
     * Ein Zug des Ruder-Ergömeters gilt als gestartet, wenn ein Seil sich mit einer
     * Geschwindigkeit über 0 bewegt.
     *
     * @param rowerSample Ein Ausschnitt der gesammelten RowerData
     * @return True, wenn der Zug begonnen hat, ansonsten false
     */
    @Override
    protected boolean isPullCompletedCondition(RowerSample rowerSample) {
        return rowerSample.handleSpeed > 0;
    }

    /**
     * Gibt den Namen des Detectors zurück
     *
     * @return Name als String
     */
    @Override
    public String getName() {
        return super.getName() + "Eight";
    }

    /**
     * Minimale Strecke, die der Griff zurücklegen muss
     * @return Entfernung in m
     */
    @Override
    protected float getMinimumTravelDistance_m() {
        return 0.2f;
    }

    /**
     * Verarbeitet ein Hardware-Sample mit hoher Frequenz.
     */
    @Override
    protected void processHWSample1(HardwareSample.FreqLvl1 hardwareSample) {
        currAbsFlywheelCount = hardwareSample.flywheelCounter;

        // Wenn currAbsFlywheelCount modulo overflow macht, verliert man sonst die Info
        if (hardwareSample.flywheelCounter > maxFlyhweelCount) {
            // Highest raw counter since the last wrap, used as the wrap point in
            // finalizeCurrentStroke().
            maxFlyhweelCount = hardwareSample.flywheelCounter;
        }
    }
}
