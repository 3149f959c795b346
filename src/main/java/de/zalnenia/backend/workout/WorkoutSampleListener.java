package de.zalnenia.backend.workout;

import de.zalnenia.backend.hardware.HardwareSample;

/**
 * Listener interface for real-time workout data events.
 *
 * <p>Listeners are notified at different frequency levels depending on which data they need.
 *
 * <p>Implementations must be non-blocking and return quickly, as callbacks are
 * dispatched synchronously.
 */
public interface WorkoutSampleListener
{
    //------------------------------------------------------------------------
    // Frequency Level Callbacks
    //------------------------------------------------------------------------

    /**
     * Called for each monitor sample of frequency level 1.
     */
    void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 monitorSample);

    /**
     * Called for each monitor sample of frequency level 2.
     */
    void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 monitorSample);

    /**
     * Called for each hardware sample of frequency level 1.
     */
    void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 hardwareSample);

    /**
     * Called for each hardware sample of frequency level 2.
     */
    void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 hardwareSample);

    /**
     * Called for each hardware sample of frequency level 3.
     */
    void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 hardwareSample);

    /**
     * Called for each hardware sample of frequency level 4.
     */
    void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 hardwareSample);

    //------------------------------------------------------------------------
    // Aggregate Data Callbacks
    //------------------------------------------------------------------------

    /**
     * Called for each BoatSample.
     */
    void onBoatSample(BoatSample boatSample);

    /**
     * Called for each RowerSample.
     */
    void onRowerSample(RowerSample rowerSample);

    //------------------------------------------------------------------------
    // Domain Event Callbacks
    //------------------------------------------------------------------------

    /**
     * Called when a complete stroke is detected.
     */
    void onStroke(Stroke stroke);

    /**
     * Called when the catch is detected.
     */
    void onCatch();

}
