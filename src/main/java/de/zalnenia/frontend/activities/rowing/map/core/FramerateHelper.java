package de.zalnenia.frontend.activities.rowing.map.core;

import timber.log.Timber;

/**
 * Framerate helper for map rendering
 * Updates the set basic framerate to deliver comparable results
 *
 * Counter tries to offset any lags coming from performance issues
 */
public class FramerateHelper {

    private final long baseFramerate, baseSleepTime;

    private long accumulatorMicros;

    private int len;

    private long adjustment;

    public FramerateHelper(long base_frameRate) {

        accumulatorMicros = 0;

        len = 0;
        Timber.i("Using %d fps", base_frameRate);

        baseFramerate = base_frameRate;

        // Milliseconds per frame with integer division: 30 fps gives 33. A frame rate of 0 throws
        // ArithmeticException.
        baseSleepTime = 1000/baseFramerate;
    }

    public void update(long runtimeMicros) {
        // Collects baseFramerate samples before each evaluation.
        if(len < baseFramerate) {
            accumulatorMicros += runtimeMicros;
            ++len;
            return;
        }

        // Average frame time in milliseconds: 30 frames totalling 600000 micros give 20.
        final long averageNS = accumulatorMicros/(len*1000L); // len * ms

        if(averageNS > baseSleepTime) {
            Timber.w("Frame errors ! ");
        }

        adjustment = averageNS;

        len = 0;
        accumulatorMicros = 0;
    }

    /**
     * Gives renderer direct access to the new sleep rate (based on errors )
     */
    public long getSleepRate() {
        // Sleep shrinks by the measured frame time, never below 10 ms: 33 - 20 = 13.
        return Math.max(baseSleepTime - adjustment,10);
    }



    /**
     * Gives calling class full access to any frame errors >> only triggered every n renders (when done computing)
     */
    public long getFrameError() {
        return adjustment;
    }
}
