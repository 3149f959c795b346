/*
 * Gives manual stepper control for debugging. Each step action sends a microstep move of one
 * twelfth of a revolution at the current rpm, and the long variants send the same amount. The rpm
 * moves in steps of 1 and is clamped to the configured minimum and maximum. Noisy stepping
 * alternates Down and Up commands, one every 40 to 59 ms, for 2 s, advanced by onActiveStep, and
 * then halts.
 */
package de.zalnenia.backend.hardware.resistance;

import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.config.MotorDirection;

import java.util.concurrent.ThreadLocalRandom;

import timber.log.Timber;

public class ICVTDebugController extends DebugController {
  public static final String TAG = "ICVTDebugController";

  private final float STEPPER_MICROSTEPS_PER_ROUND = HardwareConfig.sInstance.STEPPER_MICROSTEPS_PER_ROUND;

  private final int STEPPER_RPM_MAX = HardwareConfig.sInstance.STEPPER_RPM_MAX;
  private final int STEPPER_RPM_MIN = HardwareConfig.sInstance.STEPPER_RPM_MIN;
  private float mStepperRpm = HardwareConfig.sInstance.STEPPER_DEFAULT_RPM;

  public static long NOISY_STEPPING_MILLIS = 2000L;
  public static long NOISY_STEPPING_INTERVAL_MIN_MILLIS = 40L;
  public static long NOISY_STEPPING_INTERVAL_MAX_MILLIS = 60L;

  private boolean mNoisySteppingActive;
  private long mNoisySteppingBegin;
  private long mNoisySteppingIntervalBegin;
  private long mNoisySteppingIntervalMillis;
  private MotorDirection mNoisySteppingIntervalDirection;

  @Override
  public void stepUp() {
    Timber.d("Step Up");
    // The cast truncates toward zero; for example, 3200 microsteps per round would give 266, and
    // the negative form in the step-down actions would give -266.
    setMicroSteps((int) (STEPPER_MICROSTEPS_PER_ROUND / 12f));
  }

  @Override
  public void stepUpLong() {
    Timber.d("Step Up Long");
    setMicroSteps((int) (STEPPER_MICROSTEPS_PER_ROUND / 12f));
  }

  @Override
  public void stepDown() {
    Timber.d("Step Down");
    setMicroSteps((int) (-STEPPER_MICROSTEPS_PER_ROUND / 12f));
  }

  @Override
  public void stepDownLong() {
    Timber.d("Step Down Long");
    setMicroSteps((int) (-STEPPER_MICROSTEPS_PER_ROUND / 12f));
  }

  @Override
  public void stepNoisy() {
    // Starts with Down; startNewNoisySteppingInterval sends it and then flips the direction for
    // the next interval.
    mNoisySteppingActive = true;
    mNoisySteppingBegin = System.currentTimeMillis();
    mNoisySteppingIntervalDirection = MotorDirection.Down;

    startNewNoisySteppingInterval();
  }

  private void startNewNoisySteppingInterval() {
    mNoisySteppingIntervalBegin = System.currentTimeMillis();
    // The upper bound of nextLong is exclusive, so intervals run from 40 to 59 ms.
    mNoisySteppingIntervalMillis =
        ThreadLocalRandom.current().nextLong(NOISY_STEPPING_INTERVAL_MIN_MILLIS,
            NOISY_STEPPING_INTERVAL_MAX_MILLIS);

    mCurrentCommand = ICVTControllerCommand.byStepperDirection(
        mNoisySteppingIntervalDirection, mStepperRpm);

    // The direction is flipped only after the command is built, so each interval sends the
    // direction chosen by the previous one.
    if (mNoisySteppingIntervalDirection == MotorDirection.Down) {
      mNoisySteppingIntervalDirection = MotorDirection.Up;
    } else {
      mNoisySteppingIntervalDirection = MotorDirection.Down;
    }
  }

  private void setMicroSteps(int steps) {
    mCurrentCommand = ICVTControllerCommand.byMicroSteps(steps, mStepperRpm);
  }

  @Override
  public void stepperRpmUp() {
    setStepperRpm(mStepperRpm + 1.0f);
  }

  @Override
  public void stepperRpmDown() {
    setStepperRpm(mStepperRpm - 1.0f);
  }

  @Override
  public void setStepperRpm(float rpm) {
    mStepperRpm = rpm;
    // For example, an rpm above STEPPER_RPM_MAX is stored as STEPPER_RPM_MAX, so stepperRpmUp
    // stops having any effect at the limit.
    mStepperRpm = Math.min(STEPPER_RPM_MAX, Math.max(STEPPER_RPM_MIN, rpm));
  }

  @Override
  public void onActiveStep() {
    if (mNoisySteppingActive) {
      // After 2 s the noise ends with an explicit Halt; otherwise the last Up or Down command
      // would remain current.
      if (System.currentTimeMillis() - mNoisySteppingBegin > NOISY_STEPPING_MILLIS) {
        mNoisySteppingActive = false;
        mCurrentCommand = ICVTControllerCommand.byStepperDirection(MotorDirection.Halt);
        return;
      }

      if (System.currentTimeMillis() - mNoisySteppingIntervalBegin > mNoisySteppingIntervalMillis) {
        startNewNoisySteppingInterval();
      }
    }
  }

  @Override
  public float getStepperRpm() {
    return mStepperRpm;
  }

  @Override
  public void onControlAcquired() {
    // Clearing the flag stops onActiveStep from issuing further noisy commands after control is
    // regained.
    mNoisySteppingActive = false;
  }
}
