package de.zalnenia.backend.hardware.simulation;

import android.os.SystemClock;

/**
 * A clock that counts microseconds relative to its last restart.
 * You can use a SimulationClock simple to reference events in RelativeTime to the start of an Simulation.
 *
 * You can also use this to calculate RELATIVE Times (for example Stroke-Interval) between two events on a
 * device.
 */
public class ArduinoClock {
    /**
     * A value of -1 means no zero point is set, and both getters return 0.
     */
    private long mSimulationBeginClockRef = -1; // micros()-Value that marks the zero-point for the Class
    /**
     * Starts as true, so start() on its own does nothing. Only restart() sets a zero point.
     */
    boolean started = true;

    ArduinoClock(){
    }

    /**
     * Sets the zero point to now, unless the clock is already started.
     */
    private void start() {
        if (started) return;
        mSimulationBeginClockRef = elapsedRealtimeMicros();
        started = true;
    }

    /**
     * stop() clears the started flag first. Without it, start() would return early and keep the
     * old reference.
     */
    public void restart(){
        stop();
        start();
    }

    private long elapsedRealtimeMicros(){
        // Based on elapsedRealtime, which is monotonic and counts deep sleep, so readings never go
        // backwards.
        return SystemClock.elapsedRealtimeNanos()/1000;
    }

    /**
     * @return Computes relative time between the last restart and now in ms, or 0 if not started.
     */
    public long getMillis() {
        if(mSimulationBeginClockRef==-1) return 0;

        // For example, 2,500,000 µs since restart gives 2500 ms.
        return getMicros()/1000;
    }

    /**
     * @return Computes relative time between the last restart and now in microseconds, or 0 if not started.
     */
    public long getMicros() {
        if(mSimulationBeginClockRef==-1) return 0;

        return elapsedRealtimeMicros() - mSimulationBeginClockRef;
    }

    /**
     * Resets the clock reference and marks the clock as stopped.
     */
    private void stop() {
        if(started) {
            mSimulationBeginClockRef = -1;
        }
        started = false;
    }
}
