package de.zalnenia.backend.workout;

import de.zalnenia.backend.hardware.HardwareSample;

import timber.log.Timber;

/**
 * Stroke-Phase-Detector for e-rowing elevens
 */
public class StrokePhaseDetectorEleven extends StrokePhaseDetector {

    private static final float STROKE_RATE_MINIMUM = 2.5f;
    /**
     * Rates above 80 (finishes less than 750 ms apart) mark the stroke improper.
     */
    private static final float STROKE_RATE_MAXIMUM = 80.0f;

    /**
     * Number of samples from FLWYHEEL-POWER since the last stroke/interval has ended
     */
    private int powerCounter = 0;
    private float mPowerAccumulator = 0.0f;
    private long lastStrokeLogDistanceMessageTimestamp = 0;

    /**
     * Konstruktor.
     *
     * @param workoutInterval Das WorkoutInterval, das die StrokePhaseDedector verwendet
     */
    public StrokePhaseDetectorEleven(WorkoutInterval workoutInterval) {
        super(workoutInterval);
    }

    @Override
    /**
     * Beendet die aktuelle Kraftschlag-Phase
     */
    protected void finalizeCurrentStroke(RowerSample rowerSample) {
        // Works without an interval. Then no cache exists, distance reads as 0 and the stroke is
        // not stored.
        WorkoutCache cache = null;
        Stroke lastStroke = null;
        if(mWorkoutInterval != null) {
            cache = mWorkoutInterval.getCache();
        }

        if (cache != null && cache.hasStrokes()) {
            lastStroke = cache.getLastStroke();
        } else {
            Timber.d("No strokes in cache");
        }

        int lastStrokeNumber = 0;
        long strokeRateDuration = 0;   // in ms
        long recoveryDuration; // in ms
        long driveDuration; // in ms
        float power;
        float strokeRate;
        long strokeDurationMicros = 0;

        // ****************************************************************************
        // Berechnung von strokeRate und strokeRateDuration
        // ****************************************************************************

        if (lastStroke != null) {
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
            if (strokeRate < STROKE_RATE_MINIMUM) {
                strokeRate = 0.0f;
            }
        } else {
            strokeRate = 0.0f;
            Timber.w("Can't evaluate stroke rate of first stroke");
        }

        boolean failedByRate = strokeRate > STROKE_RATE_MAXIMUM;
        // Handle travel from its minimum position to the finish must reach
        // getMinimumTravelDistance_m().
        boolean nonProperLength = mCurrentStroke.finishHandlePosition - mCurrentStroke.minHandlePos <
                this.getMinimumTravelDistance_m();
        if (failedByRate || nonProperLength) {
            if (failedByRate)
                Timber.i("Stroke rate too high, skipping this stroke");
            if (nonProperLength)
                Timber.i("Stroke length to small, skipping this stroke");
            mCurrentStroke.proper = false;
        }

        // ****************************************************************************
        // Berechnung von Geschwindigkeit der Boots
        // ****************************************************************************

        double speed;
        if (mCurrentStrokeBeginMicros != 0) {
            strokeDurationMicros = rowerSample.getMicros() - mCurrentStrokeBeginMicros;

            if (strokeDurationMicros > 0) {
                float currentDistance = mWorkoutInterval != null ? mWorkoutInterval.getBoatSimulator().getCurrentDistance() : 0.0f;
                float strokeDistance = currentDistance - mCurrentStrokeBeginBoatDistance;
                Timber.v("current Distance  %.2f with begin at %.2f evals to %.2f ", currentDistance,
                            mCurrentStrokeBeginBoatDistance, strokeDistance);
                // höchstens alle 15 s auf Info-Ebene loggen
                if(System.currentTimeMillis() - lastStrokeLogDistanceMessageTimestamp > 15000) {
                    // The info log fires at most once per 15 s, while the verbose log above fires
                    // on every stroke.
                    lastStrokeLogDistanceMessageTimestamp = System.currentTimeMillis();
                    Timber.i("[Stroke] current Distance  %.2f with begin at %.2f evals to %.2f ", currentDistance,
                            mCurrentStrokeBeginBoatDistance, strokeDistance);
                }
                // Micros are divided by 1000 as a long, giving ms. Example: 10 m over 2,500,000 µs
                // is 2500 ms, so 1000 * 10 / 2500 = 4.0 m/s.
                speed = 1000.0f * strokeDistance / (strokeDurationMicros / 1000);
            } else {

                // Zero and negative durations both give speed 0. Only negative ones are logged.
                if(strokeDurationMicros < 0)
                    Timber.w("Found negative speed from comparing %d with %d", rowerSample.entry_id, mLastRowerSample != null ? mLastRowerSample.entry_id : -1);
                speed = 0;
            }

        } else {
            speed = 0;
        }

        // Ausreißer glätten, wenn genügend gültige Kraftschläge vorliegen
        float speedDif = (float) Math.abs((speed - lastStrokeSpeed) / lastStrokeSpeed);
        // Averages with the previous speed only after more than 4 proper strokes in a row and
        // under 10% change.
        if (!Double.isNaN(lastStrokeSpeed) && !Double.isInfinite(lastStrokeSpeed)) {
            if (consecutiveProperStrokes > 4 && speedDif < 0.1)
                speed = (lastStrokeSpeed + speed) / 2.0f;
        }

        // Wird für die nächste Berechnung benötigt
        lastStrokeSpeed = speed;

        // ****************************************************************************
        // recoveryDuration
        // ****************************************************************************

        recoveryDuration = mCurrentStroke.catchMillis - mCurrentStroke.beginMillis;

        // Durchschnittsgeschwindigkeit über alle Kraftschläge
        if (!Double.isNaN(speed) && !Double.isInfinite(speed)) {
            // Only speeds within 40% of the previous stroke feed the running average.
            if(speedDif < 0.4)
                mBoatSpeedAccumulator += speed;
        }

        // ****************************************************************************
        // driveDuration
        // ****************************************************************************
        driveDuration = mCurrentStroke.finishMillis - mCurrentStroke.catchMillis;

        long allDuration = driveDuration + recoveryDuration;

        // mittlere Leistung der seit dem letzten Kraftschlag gesammelten Samples
        if(powerCounter == 0)
            power = 0;
        else {
            // Mean of the clamped flywheel power samples since the last stroke, e.g. 100, 120, 110
            // gives 110. With no samples power is 0 and nothing is reset.
            power = mPowerAccumulator / powerCounter;
            mPowerAccumulator = 0;
            powerCounter = 0;
        }

        if(!(speed > 0)) {
            Timber.d("StrokePhase detector speed is 0!");
        }

        mEnergyAccumulator = 0;

        float maximalForce = mMaximalForce;

        float handleDelta = mCurrentStroke.finishHandlePosition - mCurrentStroke.catchHandlePosition;

        // Fraction of catch-to-finish travel where force peaked. Zero travel gives 0.
        float positionOfMaximalForce = (handleDelta != 0) ? (mPositionOfMaximalForce - mCurrentStroke.catchHandlePosition) / handleDelta : 0;

        float minSeatSpeed = mMinSeatSpeed;

        // durchschnittliche Landroll-Geschwindigkeit
        float averageRecoverySeatSpeed;
        if (allDuration > 0) {
            // Seat speed sum over the stroke duration in ms, divided by 1000. It is cleared for
            // the next stroke.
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

        if ((mWorkoutInterval == null || !mWorkoutInterval.isHalted()) && mCurrentStroke.finishBoatDistance != 0.0f && mCurrentStroke.strokeNumber >= 2) {
            if (lastStroke != null) {

                // Expected position is the previous finish distance plus seconds times speed. Only
                // a shortfall is added. Without an interval, only the stroke's own distance is
                // adjusted.
                double expectedDistance = lastStroke.finishBoatDistance + mCurrentStroke.strokeDurationMicros * mCurrentStroke.speed / 1000000;
                double distanceDifference = Math.max(0.0f, expectedDistance - mCurrentStroke.finishBoatDistance);

                if (distanceDifference >= 0.0f) {
                    mCurrentStroke.finishBoatDistance += distanceDifference;
                    if (mWorkoutInterval != null) {
                        mWorkoutInterval.getBoatSimulator().addDistance(distanceDifference);
                    }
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
                    if (mWorkoutInterval != null) {
                        mWorkoutInterval.getBoatSimulator().addDistance(distanceDifference);
                    }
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
        long tmpTime = 0;
        if(mWorkoutInterval != null) {
            tmpTime = mWorkoutInterval.getClockMillis();
        }

        // tmpTime is only positive when the interval exists, so the interval dereference below is
        // covered.
        if (tmpTime > 0 && lastStrokeNumber > 0) {
            float distance = mWorkoutInterval != null ? mWorkoutInterval.getBoatSimulator().getCurrentDistance() : 0.0f;
            averageSpeed = distance / (mWorkoutInterval.getClockMillis() / 1000.0f);
        } else {
            // Initial average speed of 1.0
            averageSpeed = 1.0f;
        }
        mCurrentStroke.averageSpeed = averageSpeed;

        // Durchschnittliche Leistung wird wieder über die Geschwindigkeit bestimmt
        float averagePower = 0.0f;
        if(averageSpeed > 0.0f) {
            // Average power is 2.8 times the cube of average speed: 2.0 gives 22.4.
            averagePower = (float) (2.8 * averageSpeed * averageSpeed * averageSpeed);
        }
        mCurrentStroke.averagePower = averagePower;

        Timber.d("average speed:" + averageSpeed + " , speed: " + speed);

        mCurrentStroke.averageCalories = CalorieCalculator.calculateCaloriesPerHour(mCurrentStroke.averagePower);

        // ****************************************************************************
        // Coachobjekt in Stroke speichern und Stroke in Cache einfügen
        // ****************************************************************************
        if(cache!= null ) {
            // Coach values and cache insertion need a cache. Without one the stroke is computed
            // but not kept.
            createCoachValues(cache);
            cache.addStroke(mCurrentStroke);
        }
    }

    /**
     * A halt drops power collected so far, so the first stroke afterwards averages only new
     * samples.
     */
    @Override
    protected void resetTransientStateForHalt(){
        super.resetTransientStateForHalt();
        mPowerAccumulator = 0;
        powerCounter = 0;
    }

    /**
     * Prüft ob der Weg zum Startpunkt lang genug war
     */
    @Override
    protected boolean checkReturnPathMinLength(RowerSample rowerSample, Stroke currentStroke) {
        // Needs mLastRowerSample set. The handle must have moved back more than 0.75 * 0.312 =
        // 0.234 from the finish.
        if (currentStroke.finishHandlePosition - mLastRowerSample.handlePosition >
                0.75f * this.getMinimumTravelDistance_m()) {
            Timber.v("Handle moved min distance back");
            return true;
        }
        return false;
    }

    /**
     * Die Erholungsphase gilt als beendet, wenn die Geschwindigkeit des Griffs
     * den negativen Schwellwert erreicht.
     *
     * @param rowerSample Ein Ausschnitt der gesammelten RowerData
     * @return True, wenn die Erholungsphase beendet ist, ansonsten false
     */
    @Override
    protected boolean isReceoveryCompletedCondition(RowerSample rowerSample) {
        // Together with isPullCompletedCondition() this forms a symmetric dead band. Handle speeds
        // strictly between the two thresholds trigger neither.
        return rowerSample.handleSpeed <= -0.03141593f;
    }

    /**
     * Ein Zug des Ruder-Ergömeters gilt als gestartet, wenn das Seil sich mit einer
     * Geschwindigkeit über dem Schwellwert bewegt.
     *
     * @param rowerSample Ein Ausschnitt der gesammelten RowerData
     * @return True, wenn der Zug begonnen hat, ansonsten false
     */
    @Override
    protected boolean isPullCompletedCondition(RowerSample rowerSample) {

        return rowerSample.handleSpeed > 0.03141593f;
    }

    /**
     * Gibt den Namen des Detectors zurück
     *
     * @return Name als String
     */
    @Override
    public String getName() {
        return super.getName() + "Eleven";
    }

    /**
     * Minimale Strecke, die der Griff zurücklegen muss
     * @return Entfernung in m
     */
    @Override
    protected float getMinimumTravelDistance_m() {
        return 0.312f;
    }

    /**
     * Sammelt die Flywheel-Leistung aus Hardware-Samples mit hoher Frequenz.
     */
    @Override
    protected void processHWSample1(HardwareSample.FreqLvl1 hardwareSample) {

        // Only Eleven samples carry flywheel power. Other samples neither add power nor count.
        if(hardwareSample instanceof HardwareSample.FreqLvl1Eleven) {
            HardwareSample.FreqLvl1Eleven freqSample = (HardwareSample.FreqLvl1Eleven) hardwareSample;
            mPowerAccumulator += clampPower(freqSample.flywheelPower);
            powerCounter++;
        }
    }

    /**
     * Negative Leistungswerte werden auf 0 begrenzt
     */
    private static float clampPower(float power) {
        // Negative readings still count toward the mean, as 0: 100 and -20 average to 50.
        if(power < 0)
            return 0.0f;
        return power;
    }
}
