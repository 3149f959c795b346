/*
 * Keeps the hardware thread waiting without touching any hardware: each step only shows a
 * connecting state labelled "sleeping" and sleeps half a second, and the thread repeats it every
 * 500 ms.
 */
package de.zalnenia.backend.hardware.controllers;

import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareThread;

import timber.log.Timber;

public class HardwareControllerConnectingIdle extends HardwareController {

    public static final String TAG = "HardwareControllerCo...";

    public HardwareControllerConnectingIdle(HardwareThread aThread) {
        super(aThread);
    }

    @Override
    public void step() {
        mThread.notifyHardwareDisplayState(new HardwareDisplayState.Connecting("sleeping"));

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // An interrupt is only logged; the step ends normally either way.
            Timber.e(e);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public long getInterval() {
        return 500L;
    }
}
