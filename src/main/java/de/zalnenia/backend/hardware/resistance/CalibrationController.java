/*
 * Base for calibration controllers. Subclasses consume level-1 and level-4 samples, record a
 * measured ICVT and set mFinished, which Authority.step polls to end calibration. Progress is
 * fixed at 1 unless a subclass overrides it, and setmFinished lets outside code mark the
 * calibration done.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.backend.hardware.HardwareSample;

import timber.log.Timber;

/**
 * Base class for calibration controllers
 */
public abstract class CalibrationController extends ResistanceControllerBase {
    public static final String TAG = "CalibrationController";

    protected float mMeasuredICVT;
    /**
     * Only setmFinished changes this flag in this class; once it is true, the authority's next
     * step ends calibration.
     */
    protected boolean mFinished = false;

    @Override
    public void onControlAcquired() {
        Timber.i("Starting calibration...");
    }

    @Override
    public void onControlReleased() {
        super.onControlReleased();
        Timber.i("Ending calibration lifecycle controller...");
    }

    public void onHardwareReset() {
        Timber.w("Resistance Controller resetting");
    }

    public abstract void onHardwareSample(HardwareSample.FreqLvl1 sample);

    public abstract void onHardwareSample4(HardwareSample.FreqLvl4 sample);

    public float getMeasuredICVT() {
        return mMeasuredICVT;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public float getProgress() {
        return 1;
    }

    public abstract boolean shutdown();

    public void setmFinished(final boolean mFinished) {
        this.mFinished = mFinished;
    }
}
