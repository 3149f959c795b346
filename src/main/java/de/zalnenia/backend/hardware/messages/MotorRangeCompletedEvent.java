/*
 * Event that carries whether a motor range run was a full test; the no-argument form means not
 * full and logs that data collection completed.
 */
package de.zalnenia.backend.hardware.messages;

import timber.log.Timber;

public class MotorRangeCompletedEvent {

    private boolean wasFullTest;

    public MotorRangeCompletedEvent() {
        wasFullTest = false;
        Timber.i("Data collection completed!");
    }

    public MotorRangeCompletedEvent(boolean wasFullTest) {
        this.wasFullTest = wasFullTest;
    }

    public boolean isWasFullTest() {
        return wasFullTest;
    }
}
