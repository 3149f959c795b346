/*
 * Gives each AdvancedWorkoutSampleListener callback it overrides an empty body, so a subclass
 * implements only the events it reacts to: catch, stroke, two monitor levels, rower, four hardware
 * levels or boat samples. Events the subclass doesn't override are simply dropped; the class holds
 * no state and needs no call order.
 */
package de.zalnenia.backend.workout;

import de.zalnenia.backend.hardware.HardwareSample;

/**
 * No-op implementation of {@link AdvancedWorkoutSampleListener}, so that only
 * the needed callbacks have to be overridden.
 */
public abstract class SimpleWorkoutSampleListener implements AdvancedWorkoutSampleListener {

    @Override
    public void onCatch() {

    }

    @Override
    public void onStroke(Stroke sample) {

    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {

    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {

    }

    @Override
    public void onRowerSample(RowerSample sample) {

    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 hardwareSample) {

    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 hardwareSample) {

    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 hardwareSample) {

    }

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 hardwareSample) {

    }

    @Override
    public void onBoatSample(BoatSample boatSample) {

    }

}
