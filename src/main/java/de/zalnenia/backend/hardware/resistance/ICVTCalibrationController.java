/*
 * Calibrates the stepper by driving it down, tracking the lowest encoder position it reaches, and
 * waiting until that position has held while the flywheel spins fast enough. The flywheel must
 * spin at least 4π rad/s for a total of 2.5 s, counted only after the unblock count has risen in
 * the current period. The unblock count comes from a level-2 sample listener registered in the
 * constructor and is read by the level-1 sample handler. Once the position is accepted it becomes
 * the zero point for the measured ratio, and the stepper is halted. Shutdown halts the stepper,
 * waits for the encoder to stop changing, and then stores the measured ratio.
 */
package de.zalnenia.backend.hardware.resistance;

import android.os.AsyncTask;
import android.os.Handler;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareLib;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.config.MotorDirection;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.CalibrationStorage;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.frontend.activities.calibration.CalibrationActivity;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class ICVTCalibrationController extends CalibrationController {
  public static final String TAG = "ICVTCalibrationContr...";
  
  /**
   * Flywheel speeds below this pause the settle timer instead of advancing it.
   */
  private static final float MIN_FLYWHEEL_CALIBRATION_SPEED = (float) Math.PI * 4; // 4*pi rad/s, i.e. 120 rpm
  /**
   * Total milliseconds the current minimum must hold, with the flywheel fast enough, before it is
   * accepted; this is also the denominator of getProgress.
   */
  private static final long STEPPER_ENCODER_SETTLED_DURATION = 2500;
  private static final long SHUTDOWN_STEPPER_HALTED_DURATION = 750;
  /**
   * Encoder steps below the current minimum that are only logged and do not restart the
   * calibration period.
   */
  private static final int STEPPER_HALTED_TOLERANCE = 2;

  /**
   * Time of the last wtf log in onHardwareSample4, used to limit that message to one per 15 s.
   */
  private long wtfLoggingTimestamp = 0;

  private final Handler mHw2SampleListener = DefaultExecutorSupplier.getInstance().newBackgroundHandler(getClass().getSimpleName() + "+listener");

  private int mStepperEncoderPosition;
  private int mLastStepperEncoderPosition;
  private int mMinStepperEncoderPosition;
  private boolean mMinStepperEncoderPositionValid;
  private int mCalibrationMinStepperEncoderPosition;
  private int mNumStepperUnblocks;

  private float mBaseProgress;

  private int mCurrentPeriodBeginNumStepperUnblocks;
  private long mStepperEncoderSettledAndFwSpinningBegin;
  private long mStepperEncoderSettledAndFwSpinningAccumulator;

  private int mShutdownStepperHaltedEncoderPosition;
  private long mShutdownStepperHaltedBeginMillis;
  private boolean mShutdownStarted;

  public ICVTCalibrationController() {
    // Mirrors the unblock count from level-2 samples into mNumStepperUnblocks, so that
    // onHardwareSample can compare it against the period baseline.
    ErgoApplication.addWorkoutSampleListener(new SimpleWorkoutSampleListener() {
      @Override
      public String getName() {
        return ICVTCalibrationController.this.getClass().getSimpleName();
      }

      @Override
      public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
       mNumStepperUnblocks = sample.icvtNumUnblocks;
      }

      @Override
      public void onCatch() {
      }
    });
  }

  /**
   * Animates mBaseProgress by 0.01 every 10 ms, 100 times (about 1 s), and then sets full progress
   * and the finished flag on the UI thread; the weak reference means nothing happens if the
   * controller has been collected.
   */
  private static final class AsyncCalibrationSimulation extends AsyncTask<Void, Void, Void> {
    private final WeakReference<ICVTCalibrationController> reference;
    private final boolean targetValue;

    /**
     * Constructor.
     *
     * @param ref Target reference.
     * @param target Target value.
     */
    public AsyncCalibrationSimulation(final ICVTCalibrationController ref, final boolean target) {
      reference = new WeakReference<>(ref);
      targetValue = target;
    }

    
    @Override
    protected void onPostExecute(Void result) {
      final ICVTCalibrationController instance =
          reference.get();

      if (instance == null) {
        return;
      }

      instance.mBaseProgress = 1.0f;
      instance.mFinished = targetValue;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
      final ICVTCalibrationController instance =
          reference.get();
      
      if (instance != null) {
        for (int i = 0; i < 100; i++) {
          instance.mBaseProgress += 0.01f;
          
          try {
            Thread.sleep(10);
          } catch (Exception ignore) {
            Timber.e(ignore);
          }
        }
      }

      return null;
    }
  }

  // On the calibration screen the progress is animated up to full before the finished state is set.
  @Override public void setmFinished(final boolean mFinished) {
    // Progress is animated only while a CalibrationActivity is current; with no activity or any
    // other activity, progress and the finished flag are set at once.
    if (ErgoApplication.getCurrentActivity() == null) {
      mBaseProgress = 1.0f;
      this.mFinished = mFinished;
    } else if (ErgoApplication.getCurrentActivity() instanceof CalibrationActivity) {
      new AsyncCalibrationSimulation(this, mFinished).execute();
    } else {
      mBaseProgress = 1.0f;
      this.mFinished = mFinished;
    }
  }

  @Override
  public void onControlAcquired() {
    Timber.w("Starting calibration...");
    mFinished = false;
    // MAX_VALUE makes the first valid sample fall more than 2 below the minimum, so that sample
    // becomes the first minimum and starts a fresh period.
    mCalibrationMinStepperEncoderPosition = Integer.MAX_VALUE;
    mBaseProgress = 0.0F;

    mStepperEncoderSettledAndFwSpinningBegin = 0;
    mStepperEncoderSettledAndFwSpinningAccumulator = 0;

    startNewCalibrationPeriod();
    // Calibration starts by driving the stepper down; onHardwareSample later switches the command
    // to Halt once a point is accepted.
    mCurrentCommand = ICVTControllerCommand.byStepperDirection(MotorDirection.Down);
  }

  @Override
  public void onControlReleased() {
    super.onControlReleased();
    Timber.w("Ending calibration lifecycle controller...");
  }

  @Override
  public float getProgress() {
    // Progress is the settled time (the accumulator plus any running span) over 2500 ms, scaled
    // into what remains above the base; for example, base 0.4 with 1000 + 250 ms gives 0.5, so the
    // result is 0.4 + 0.5 × 0.6 = 0.7.
    long totalMillis = mStepperEncoderSettledAndFwSpinningAccumulator;
    if (mStepperEncoderSettledAndFwSpinningBegin != 0) {
      totalMillis += System.currentTimeMillis() - mStepperEncoderSettledAndFwSpinningBegin;
    }

    long clampedTotalMillis = Math.max(0, totalMillis);
    float progress = (float) clampedTotalMillis / STEPPER_ENCODER_SETTLED_DURATION;
    progress = Math.min(Math.max(0, progress), 1.0f);

    return mBaseProgress + progress * (1f - mBaseProgress);
  }
  
  @Override
  public void onHardwareSample4(final HardwareSample.FreqLvl4 sample) {
    if (ErgoApplication.getInstance() == null || ErgoApplication.getHardware() == null) {
      Timber.e("No instance no hardware");
      return;
    }
    
    // The stored ratio is restored only when the device reports no encoder minimum and the stored
    // calibration timestamp is not valid; the accepted range includes ICVT_RATIO_MIN but excludes
    // ICVT_RATIO_MAX.
    if (!sample.stepperEncoderMinSet) {
      final float lastValue = CalibrationStorage.getLastICVTValue();

      if (!CalibrationStorage.isValidCalibrationTimestamp(CalibrationStorage.getICVTCalibrationTimestamp())) {
        if (lastValue >= HardwareConfig.ICVT_RATIO_MIN && lastValue < HardwareConfig.ICVT_RATIO_MAX) {
          Timber.w("ICVT Ratio " + lastValue + "loaded");
          ErgoApplication.getHardware().setCalibrationByLinearICVT(lastValue, null);
          ErgoApplication.getHardware().setCalibrationLoaded(true);
          ErgoApplication.getHardware().setNoBluetoothProblems(true);
        } else  if (System.currentTimeMillis() - wtfLoggingTimestamp > 15000) {
          Timber.wtf("No restoring options works. Sorry cvt:%f", lastValue);
          wtfLoggingTimestamp = System.currentTimeMillis();
        }
      }
    }
  }

  @Override
  public void onHardwareSample(HardwareSample.FreqLvl1 sample) {
    if (sample == null) {
      Timber.e("Invalid sample received");
      return;
    }

    mStepperEncoderPosition = sample.stepperEncoderPosition;

    // The ratio is derived from the encoder delta above the accepted minimum; it keeps updating
    // after calibration finishes, because this happens before the finished or inactive return.
    if (mMinStepperEncoderPositionValid) {
      mMeasuredICVT = HardwareLib.stepperEncoderDeltaToRatio(
          sample.stepperEncoderPosition - mMinStepperEncoderPosition);
    } else {
      mMeasuredICVT = 0.0f;
    }

    if (mFinished || !mActive) {
      Timber.e("mFinished is true or mActive is false ! ") ;
      return;
    }

    if (sample.stepperEncoderPosition != mLastStepperEncoderPosition) {
      // Samples 1 or 2 steps below the minimum are only logged; for example, with a minimum of
      // 100, a sample of 98 or 99 lands here.
      if (sample.stepperEncoderPosition < mCalibrationMinStepperEncoderPosition &&
          sample.stepperEncoderPosition + STEPPER_HALTED_TOLERANCE >= mCalibrationMinStepperEncoderPosition) {
        Timber.w("Stepper moved further down within tolerance %d", sample.stepperEncoderPosition);
      }
    }
    mLastStepperEncoderPosition = sample.stepperEncoderPosition;

    // A drop of more than 2 steps sets a new minimum and restarts the period; for example, with a
    // minimum of 100, a sample of 97 gives 99 < 100, while 98 gives 100 and does not.
    if (sample.stepperEncoderPosition + 2 < mCalibrationMinStepperEncoderPosition) {
      Timber.w("Stepper went further down to %d", sample.stepperEncoderPosition);
      mCalibrationMinStepperEncoderPosition = sample.stepperEncoderPosition;
      startNewCalibrationPeriod();
      return;
    }

    if (sample.stepperEncoderPosition - mCalibrationMinStepperEncoderPosition > 100) {
      Timber.w("Stepper went up noticeably, this shouldn't happen.");
    }

    // A slow flywheel folds the running span into the accumulator and stops the timer, so settled
    // time survives pauses and is lost only when a new minimum starts a new period.
    if (sample.flywheelAngularSpeed < MIN_FLYWHEEL_CALIBRATION_SPEED) {
      if (mStepperEncoderSettledAndFwSpinningBegin != 0) {
        mStepperEncoderSettledAndFwSpinningAccumulator += System.currentTimeMillis() - mStepperEncoderSettledAndFwSpinningBegin;
        Timber.w("Flywheel  too slow... (" + sample.flywheelAngularSpeed + ", " +
            "Accumulator: " + mStepperEncoderSettledAndFwSpinningAccumulator + ")");
      }
      mStepperEncoderSettledAndFwSpinningBegin = 0;
    } else if (mNumStepperUnblocks > mCurrentPeriodBeginNumStepperUnblocks &&
        mStepperEncoderSettledAndFwSpinningBegin == 0) {
      Timber.w("Flywheel fast enough, waiting a while for Stepper to stay " +
          "blocked");
      mStepperEncoderSettledAndFwSpinningBegin = System.currentTimeMillis();
    }

    if (mStepperEncoderSettledAndFwSpinningBegin == 0) {
      return;
    }

    long currentPeriodMillis = System.currentTimeMillis() - mStepperEncoderSettledAndFwSpinningBegin;
    // A point is accepted when accumulated plus running time exceeds 2500 ms; for example, 1800 ms
    // accumulated plus 750 ms running gives 2550 ms, so it passes.
    if (mStepperEncoderSettledAndFwSpinningAccumulator + currentPeriodMillis > STEPPER_ENCODER_SETTLED_DURATION) {
      Timber.w("Successfully acquired calibration point: " + mCalibrationMinStepperEncoderPosition +
          " (Current Period: " + currentPeriodMillis + ", Accumulator: " + mStepperEncoderSettledAndFwSpinningAccumulator + ")");
      // Take measurement

      // From now on, the measured ICVT is interpreted relative to this point.
      mMinStepperEncoderPosition = mCalibrationMinStepperEncoderPosition;
      mMinStepperEncoderPositionValid = true;

      mCurrentCommand = ICVTControllerCommand.byStepperDirection(MotorDirection.Halt);
      mFinished = true;
      ErgoApplication.getHardware().setCalibrationLoaded(true);
    }
  }

  /**
   * Called repeatedly until it returns true; the first call sends Halt, and any change in encoder
   * position restarts the 750 ms stillness timer.
   */
  @Override
  public boolean shutdown() {
    if (!mShutdownStarted) {
      Timber.w("Starting shutdown, halting Stepper");
      mCurrentCommand = ICVTControllerCommand.byStepperDirection(MotorDirection.Halt);
      mShutdownStarted = true;
    }

    if (mShutdownStepperHaltedEncoderPosition == 0 ||
        mShutdownStepperHaltedEncoderPosition != mStepperEncoderPosition) {
      Timber.w("Shutting down, Stepper still moving");
      mShutdownStepperHaltedEncoderPosition = mStepperEncoderPosition;
      mShutdownStepperHaltedBeginMillis = System.currentTimeMillis();
    }

    if (mShutdownStepperHaltedBeginMillis != 0) {
      if (System.currentTimeMillis() - mShutdownStepperHaltedBeginMillis > SHUTDOWN_STEPPER_HALTED_DURATION) {
        Timber.w("Shutting down, Stepper halted, saving ICVT=%f", mMeasuredICVT);
        // The ratio is stored only if it lies within ICVT_RATIO_MIN to ICVT_RATIO_MAX, both ends
        // included; otherwise shutdown still completes without storing it.
        if (HardwareConfig.ICVT_RATIO_MIN <= mMeasuredICVT && mMeasuredICVT <= HardwareConfig.ICVT_RATIO_MAX) {
        ErgoApplication.storeICVT(mMeasuredICVT) ;
        }
        return true;
      }
    }

    return false;
  }

  @Override
  public void onHardwareReset() {
    super.onHardwareReset();
    mFinished = false;
    mCurrentCommand = ICVTControllerCommand.byStepperDirection(MotorDirection.Halt);
  }

  private void startNewCalibrationPeriod() {
    Timber.w("Starting new calibration cycle !");
    // The current progress must be frozen into the base before the timer fields are cleared below;
    // otherwise the progress bar would drop back when a new minimum appears.
    mBaseProgress = getProgress();
    // This becomes the baseline that the unblock count must exceed before the settle timer can
    // start.
    mCurrentPeriodBeginNumStepperUnblocks = mNumStepperUnblocks;
    mStepperEncoderSettledAndFwSpinningBegin = 0;
    mStepperEncoderSettledAndFwSpinningAccumulator = 0;
  }

  public int getMinStepperEncoderPosition() {
    return mMinStepperEncoderPosition;
  }

  public boolean isMinStepperEncoderPositionValid() {
    return mMinStepperEncoderPositionValid;
  }

}
