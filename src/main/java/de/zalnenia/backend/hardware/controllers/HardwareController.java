package de.zalnenia.backend.hardware.controllers;

import de.zalnenia.backend.hardware.HardwareThread;

/**
 * Subclasses supply step, getInterval and onDestroy; the control hooks default to doing nothing.
 */
public abstract class HardwareController {

    protected HardwareThread mThread;

    /**
     * Set before subclass field initializers run, so those may use mThread.
     */
    protected HardwareController(final HardwareThread pThreadHolder) {
        mThread = pThreadHolder;
    }

    /**
     * Calls for your update step
     */
    public abstract void step();

    /**
     * Here you can track when / how often your control will be processed.
     *
     * @return the interval between steps
     */
    public abstract long getInterval();

    public HardwareThread getThread() {
        return mThread;
    }

    public abstract void onDestroy();

    public void onControlAcquired(){
        // stub
    }

    public void onControlReleased(){
        // stub
    }
}
