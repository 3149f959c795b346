/*
 * Supplies a SimulationLifecycle whose hooks only log the config name, ignore progress, add no
 * abort condition and give no execution handler. Its constructor leaves the base callback unset,
 * so SimulationRunnable.run calls these hooks only after setCallback is given this or another
 * instance.
 */
package de.zalnenia.backend.hardware.simulation;

import android.os.Handler;

import timber.log.Timber;

public class SimpleSimulationRunnable extends SimulationRunnable implements SimulationLifecycle {
    public SimpleSimulationRunnable(SimulationConfig config) {
        super(config);
        Timber.d("Created a new instance of a simple simulation runnable");
    }

    @Override
    public void prepare() {
        Timber.i("Simulation of %s is starting", mConfig.getName());
    }

    @Override
    public void loop() {
        Timber.i("Simulation loop execution of %s ", mConfig.getName());
    }

    @Override
    public void exit(boolean aborting) {
        Timber.i("Simulation of %s is ending. Aborted = %b", mConfig.getName(), aborting);
    }

    @Override
    public void onProgress(long total, long done) {
        // nothing
    }

    @Override
    public void onProgress(int percentage){
        // nothing
    }

    @Override
    public boolean checkSpecialAbortCondition() {
        // Returning false leaves stopping to the config limit and abort().
        return false;
    }

    @Override
    public Handler getExecutionHandler(){
        return null;
    }
}
