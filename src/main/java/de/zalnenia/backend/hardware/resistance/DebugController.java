package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.backend.hardware.config.MotorDirection;

public abstract class DebugController extends ResistanceControllerBase {
    public static final String TAG = "DebugController";

    // Noisy stepping related members
    protected MotorDirection mNoisySteppingIntervalDirection;

    /**
     * Apply a small push up
     */
    public abstract void stepUp();

    /**
     * Apply a bigger push up
     */
    public abstract void stepUpLong();

    /**
     * Apply a small push down
     */
    public abstract void stepDown();

    /**
     * Apply a bigger push down
     */
    public abstract void stepDownLong();

    /**
     * Move the stepper motor in a noisy way.
     */
    public abstract void stepNoisy();

    public abstract void setStepperRpm(float rpm);

    public abstract float getStepperRpm();

    public abstract void stepperRpmUp();

    public abstract void stepperRpmDown();

}
