/*
 * Owns three resistance controllers created through abstract factory methods and decides which one
 * is active. step() is meant to run periodically and sends the active controller's command to the
 * hardware only when it differs from the last one sent. Public actions such as discrete steps,
 * debug pushes and calibration start or cancel first call ensureController to switch, then act on
 * the matching controller. A calibration start timestamp of -1 means no calibration is running.
 * When the calibration controller reports finished, step verifies the result through the subclass,
 * returns to discrete control and logs the elapsed time.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.Hardware;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.resistance.testing.RangeTestManager;
import de.zalnenia.backend.workout.SampleCache;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutInterval;

import timber.log.Timber;

/**
 * Central instance of the "resistance" application layer which represents
 * the abstract model of the "resistance" of the rowing machine.
 */
public abstract class Authority {
    public static final String TAG = "ICVTAuthority";
    /**
     * Pause between step events [ms]
     */
    public static final long STEP_INTERVAL = 20;

    public enum ResistanceControllerType {
        Calibration,
        Debug,
        Discrete
    }

    protected final Hardware mHardware;

    protected final CalibrationController mCalibrationController;
    protected final DebugController mDebugController;
    protected final DiscreteController mDiscreteController;

    protected ResistanceControllerBase mActiveController;
    protected ResistanceControllerType mCurrentControllerType;

    protected ControllerCommand mCurrentCommand;

    /**
     * -1 means no calibration in progress; isInCalibrationProcess reads only this value.
     */
    private long calibrationStartTimestamp = -1;

    /**
     * Created lazily by the first continuousRangeTest call.
     */
    RangeTestManager mTestManager;

    /**
     * New class instance.
     *
     * @param hardware Hardware instance
     */
    public Authority(Hardware hardware) {
        mHardware = hardware;

        // These factory methods run inside the base constructor, so subclass implementations must
        // not rely on the subclass's own fields being initialised yet.
        mCalibrationController = initCalibrationController();
        mDebugController = initDebugController();
        // All three controllers must exist before the initial switch to Discrete, because
        // ensureController chooses among these fields.
        mDiscreteController = initDiscreteController();

        // set initial ICVTController type for new connection
        ensureController(ResistanceControllerType.Discrete);
    }

    /**
     * Central step function.
     * Should be called at a regular interval.
     */
    public void step() {
        // Null only if the factory method for the chosen type returned null.
        if (mActiveController == null) {
            Timber.d("No ICVTController active");
            return;
        }

        // This check runs before onActiveStep, so a calibration that finishes during a tick is
        // handled on the next call to step.
        if (mCalibrationController == mActiveController && mCalibrationController.isFinished()) {
            // calibration has finished, verify its result
            onCalibrationVerification();

            // hand control back to discrete controller
            ensureController(ResistanceControllerType.Discrete);
            // Logs the time elapsed since startCalibration and resets the stamp to -1; the value
            // means little if the calibration controller was entered through ensureController
            // directly, because the stamp is then still -1.
            onCalibrationCompleted();
        }

        // Read again because the calibration branch may have just switched to the discrete
        // controller.
        if (mActiveController != null) {
            // make sure that the time-based controllers are updated
            mActiveController.onActiveStep();

            ControllerCommand command = mActiveController.getCurrentCommand();
            if (command == null) {
                // no command to execute
                return;
            }

            // check whether command is different from previous one
            if (mCurrentCommand == null || !mCurrentCommand.equals(command)) {
                mCurrentCommand = command;
                // The controller's command is cleared only after a send; an unchanged command
                // stays pending and is compared again on the next step.
                mHardware.executeCommand(command);

                // notify controller that the change was done
                mActiveController.clearCurrentCommand();
            }
        }
    }

    /**
     * On calibration complete
     */
    private void onCalibrationCompleted() {
        long processTime = System.currentTimeMillis() - calibrationStartTimestamp;
        Timber.tag("CALI").w("Calibration Process completed after %d ms", processTime);
        calibrationStartTimestamp = -1;
    }

    public void startCalibration() {
        // Switching clears the hardware calibration first; if calibration is already active,
        // ensureController does nothing, but the start stamp is still reset to now.
        ensureController(ResistanceControllerType.Calibration);
        onCalibrationStart();
    }

    private void onCalibrationStart() {
        Timber.tag("CALI").w("Calibration Process started");
        calibrationStartTimestamp = System.currentTimeMillis();
    }

    public void cancelCalibration() {
        // Acts only while calibration is active; otherwise the start stamp is left as it is.
        if (mActiveController != mCalibrationController) {
            // nothing to do
            return;
        }

        // hand control back to discrete controller
        ensureController(ResistanceControllerType.Discrete);
        calibrationStartTimestamp = -1;
    }

    /* Marks the calibration as finished without running it, using the stepper encoder position of the
       latest available sample, or 0 if there is none.
       */
    public void fakeCalibration() {
        Workout workout = ErgoApplication.getWorkout();
        if (workout != null && workout.getCurrentInterval() != null) {
            SampleCache<HardwareSample.FreqLvl1> sampleCache = workout
                    .getCurrentInterval()
                    .getCache()
                    .getHardwareSampleFreqLvl1Cache();
            if (sampleCache.getNumSamples() > 0) {
                mHardware.setCalibrationByStepperEncoderMinPosition(sampleCache.getLastSample().stepperEncoderPosition);
                ErgoApplication.getHardware().setCalibrationLoaded(true);
                // Setting the finished flag makes the next step() run verification and hand
                // control back to discrete, but only while the calibration controller is the
                // active one.
                ErgoApplication.getHardware().getResistanceAuthority().getCalibrationController().setmFinished(true);
                return;
            }
        }
        mHardware.setCalibrationByStepperEncoderMinPosition(0);
        ErgoApplication.getHardware().setCalibrationLoaded(true);
        ErgoApplication.getHardware().getResistanceAuthority().getCalibrationController().setmFinished(true);
    }

    public void discreteStepUp() {
        // The logged value is the current step plus one before clamping, so at step 15 it logs 16
        // while setStep keeps 15.
        Timber.d("setting resistance to %d", ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep() + 1);
        // Switching to Discrete runs onControlAcquired, which may first restore the stored step;
        // the +1 is then applied to that restored step.
        ensureController(ResistanceControllerType.Discrete);
        mDiscreteController.stepUp();
    }

    public void discreteStepDown() {
        Timber.d("setting resistance to %d", ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep() - 1);
        ensureController(ResistanceControllerType.Discrete);
        mDiscreteController.stepDown();
    }

    public int getDiscreteStep() {
        return mDiscreteController.getCurrentStep();
    }

    /**
     * The value is clamped to 1..15 inside DiscreteController.setStep.
     */
    public void setDiscreteStep(int step) {
        Timber.i("setting resistance to %d", step);
        ensureController(ResistanceControllerType.Discrete);
        mDiscreteController.setStep(step);
    }

    public void continuousStepUp() {
        ensureController(ResistanceControllerType.Debug);
        mDebugController.stepUp();
    }

    public void continuousStepUpLong() {
        ensureController(ResistanceControllerType.Debug);
        mDebugController.stepUpLong();
    }

    public void continuousStepDown() {
        ensureController(ResistanceControllerType.Debug);
        mDebugController.stepDown();
    }

    public void continuousStepDownLong() {
        ensureController(ResistanceControllerType.Debug);
        mDebugController.stepDownLong();
    }

    public void noisyStepping() {
        ensureController(ResistanceControllerType.Debug);
        mDebugController.stepNoisy();
    }

    /**
     * Unlike the other debug actions, the RPM changes do not switch controllers and act on the
     * debug controller even while it is inactive.
     */
    public void debugStepperRpmUp() {
        mDebugController.stepperRpmUp();
    }

    public void debugStepperRpmDown() {
        mDebugController.stepperRpmDown();
    }

    /**
     * Toggles the test: the first call creates and starts it, and the next call stops it.
     */
    public void continuousRangeTest() {
        if (mTestManager == null) {
            mTestManager = new RangeTestManager();
        }
        if (mTestManager.isRunning()) {
            mTestManager.stopRangeTest();
        } else {
            mTestManager.startRangeTest();
        }
    }

    public void ensureController(ResistanceControllerType controllerType) {
        // Same-type calls do nothing, so no release or acquire hooks run; the constructor's first
        // call always switches because the type starts as null.
        if (controllerType == mCurrentControllerType) {
            return;
        }

        ResistanceControllerBase newController;

        switch (controllerType) {
            case Calibration:
                // Entering calibration clears the hardware calibration before the old controller
                // releases control.
                newController = mCalibrationController;
                // discard current calibration immediately
                mHardware.clearCalibration("Calibration started", false);
                break;
            case Debug:
                newController = mDebugController;
                break;
            case Discrete:
                newController = mDiscreteController;
                break;
            default:
                Timber.e("Unknown controller type. This should not happen.");
                return;
        }

        Timber.d("Switching ICVTController " + mCurrentControllerType + " -> " + controllerType);
        // The type is updated before the release and acquire hooks run.
        mCurrentControllerType = controllerType;

        // The old controller is released before the new one acquires, so for example the discrete
        // controller saves its step before calibration starts.
        if (mActiveController != null) {
            // Release control from current controller
            mActiveController.onControlReleased();
            mActiveController.setActive(false);
        }

        mActiveController = newController;

        if (mActiveController != null) {
            newController.setActive(true);
            mActiveController.onControlAcquired();
        }
    }

    /**
     * The calibration controller is always reset; the cache of the current interval is reset only
     * when both a workout and an interval exist.
     */
    public void onHardwareReset() {
        mCalibrationController.onHardwareReset();
        Workout workout = ErgoApplication.getWorkout();
        if (workout == null) return;
        WorkoutInterval workoutInterval = workout.getCurrentInterval();
        if (workoutInterval == null) return;
        workoutInterval.getCache().reset();
    }

    // Factory for ResistanceControllers
    protected abstract CalibrationController initCalibrationController();

    protected abstract DebugController initDebugController();

    protected abstract DiscreteController initDiscreteController();

    protected abstract void onCalibrationVerification();

    public CalibrationController getCalibrationController() {
        return mCalibrationController;
    }

    /**
     * True from startCalibration until the calibration completes or is cancelled.
     */
    public boolean isInCalibrationProcess() {
        return calibrationStartTimestamp != -1;
    }

    public ResistanceControllerType getCurrentControllerType() {
        return mCurrentControllerType;
    }

    public DebugController getDebugController() {
        return mDebugController;
    }

    public DiscreteController getDiscreteController() {
        return mDiscreteController;
    }

}
