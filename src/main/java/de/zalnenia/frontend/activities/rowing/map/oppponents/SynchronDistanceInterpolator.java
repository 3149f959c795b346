/*
 * Keeps one correction factor, smoothed as an exponential moving average, that scales how far a
 * projected distance may run past the last received one. Callers set the delta, the actual
 * distance and the projected distance, then call process to update the factor. apply then uses
 * that factor on each projected distance.
 */
package de.zalnenia.frontend.activities.rowing.map.oppponents;

import timber.log.Timber;

/**
 * Interpolates received distance updates with the locally projected distance
 */
public class SynchronDistanceInterpolator {
    /**
     * Weight of the newest sample in the moving average; the previous factor keeps 0.9.
     */
    public static final float alpha = 0.1f;

    private final Timber.Tree log;
    private final double currentCorrectionFactor = 1;
    private float distanceDelta = 0;
    private float lastKnownRelativeDistance;
    private float lastProjectedDistance;
    private double lastCorrectionFactor = 1;
    private long lastDeltaTime=0;

    public SynchronDistanceInterpolator() {
        log = Timber.tag("HackathonDelight");
    }

    public void setDistanceDelta(float distanceDelta) {
        // A zero delta is ignored, so the previous non-zero delta stays in effect.
        if (distanceDelta == 0) return;

        this.distanceDelta = distanceDelta;
        log.d("setting distance delta to %f", distanceDelta);
    }

    public void process() {
        log.d("Processing data should only run every 2s ! ");
        // With delta 10, projected 105 and known 100, diff is 15 and the raw factor 10/15 is about
        // 0.667; starting from 1 the average becomes 0.9 + 0.0667 ≈ 0.967.
        float diff = (lastProjectedDistance - lastKnownRelativeDistance) + getDistanceDelta();
        float correctionF = getDistanceDelta() / diff;
        // When diff is zero the division yields NaN or infinity, so the last factor is reused and
        // the average stays unchanged.
        if (Float.isNaN(correctionF) || Float.isInfinite(correctionF))
            correctionF = (float) lastCorrectionFactor;

        // exponential moving average of the correction factor
        float avgCorrectionFactor = ((float) lastCorrectionFactor * (1f - alpha)) + (alpha * correctionF);
        log.d("estimated diff %f = correctionF = %f , avgCorrection = %f, lastCorrection = %f", diff, correctionF, avgCorrectionFactor, lastCorrectionFactor);
        setLastCorrectionFactor(avgCorrectionFactor);
    }

    public float apply(float distance) {
        // Only the part beyond the last known distance is scaled: known 100, input 110 and factor
        // 0.967 give about 109.67.
        float diff = (distance - lastKnownRelativeDistance);
        double correctedDiff = diff * getLastCorrectionFactor();

        float cordDistance = (float) (lastKnownRelativeDistance + correctedDiff);

        return cordDistance;

    }

    public float getDistanceDelta() {
        return distanceDelta;
    }

    public double getLastCorrectionFactor() {
        return lastCorrectionFactor;
    }

    public long getLastDeltaTime() {
        return lastDeltaTime;
    }

    public void setActualDistance(float newDistance) {
        this.lastKnownRelativeDistance = newDistance;
    }

    public void setLastCorrectionFactor(double lastCorrectionFactor) {
        this.lastCorrectionFactor = lastCorrectionFactor;
    }

    //getters and setters
    public void setLastDeltaTime(long lastDeltaTime) {
        this.lastDeltaTime = lastDeltaTime;
    }

    public void setLastProjectedDistance(float lastProjectedDistance) {
        this.lastProjectedDistance = lastProjectedDistance;
    }
}
