/*
 * Detects a loose stepper by summing stepper encoder movement within 60 s windows measured in
 * sample time. When the net drift in a window exceeds 150% of the ICVT range, it raises a
 * StepperLoose hardware error on the UI thread, logs the event and resets the sum. Per-sample
 * jumps larger than 20% of the range are dropped. Tracking continues while disabled, so
 * re-enabling resumes with current sums. The watchdog starts disabled on EightEleven, and destroy
 * cancels a pending re-enable.
 */
package de.zalnenia.backend.hardware.watchdogs;

import android.os.Handler;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareErrorState;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.workout.AdvancedWorkoutSampleListener;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.WorkoutMonitor;

import timber.log.Timber;

public class StepperLooseWatchdog implements AdvancedWorkoutSampleListener {
	public static final long INTERVAL = 60 * 1000;
	// Allowed net stepper encoder drift within one interval (150% of the ICVT range)
	public static final int LENIENT_ICVT_RANGE_IN_STEPPER_ENCODER_STEPS = (int)(HardwareConfig.sInstance.ICVT_RANGE_IN_STEPPER_ENCODER_STEPS * 1.5f);
	// Deltas between two samples larger than this (20% of the ICVT range) are ignored.
	public static final int MAX_ALLOWED_STEPPER_ENCODER_STEP =
		(int)(HardwareConfig.sInstance.ICVT_RANGE_IN_STEPPER_ENCODER_STEPS * 0.2);
	public static final String TAG = "StepperLooseWatchdog";
	/**
	 * 0 means no sample yet. It is also the start of the current window in sample milliseconds.
	 */
	private long mCurrentIntervalBegin;
	private int mCurrentIntervalRelativeStepperEncoderPosition;
	private final Handler mTaskHandler =
		DefaultExecutorSupplier.getInstance().newBackgroundHandler(getClass().getSimpleName());
	private int mCurrentPosition;
    private int mLastStepperEncoderPosition;
	private boolean disabled;

	public StepperLooseWatchdog() {
		ErgoApplication.addWorkoutSampleListener(this);
		disabled = ErgoApplication.isEightEleven();
	}

	public void temporarilyDisable() {
		disabled = true;
		// Restores the EightEleven setting from the constructor after 5 s.
		mTaskHandler.postDelayed(() -> disabled = ErgoApplication.isEightEleven(), 5000);
	}

	@Override
	public void onBoatSample(BoatSample data) {

    }

	@Override
	public void onCatch() {

    }

	@Override
	public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 data) {
		if(data == null) return;
		mCurrentPosition = data.stepperEncoderPosition;
		// The first sample seeds the last position, so its delta is 0.
		if(mCurrentIntervalBegin == 0) {
			startNewInterval(data.getMillis());
			mLastStepperEncoderPosition = data.stepperEncoderPosition;
		}
		// Example: a window begun at 1000 ms and a sample at 61001 ms give 60001 > 60000, so the
		// sum resets. This sample's delta then opens the new window.
		if((data.getMillis() - mCurrentIntervalBegin) > INTERVAL) {
			startNewInterval(data.getMillis());
		}
		int delta = data.stepperEncoderPosition - mLastStepperEncoderPosition;
		// Throw away deltas that are too big
		if(Math.abs(delta) > MAX_ALLOWED_STEPPER_ENCODER_STEP) {
			delta = 0;
		}
		mCurrentIntervalRelativeStepperEncoderPosition += delta;
		mLastStepperEncoderPosition = data.stepperEncoderPosition;
		// Checked after the bookkeeping, so position and sum stay current while disabled.
		if (disabled)
			return;

		if(Math.abs(mCurrentIntervalRelativeStepperEncoderPosition)
			> LENIENT_ICVT_RANGE_IN_STEPPER_ENCODER_STEPS) {
			Timber.tag("HWError").e("Loose Stepper detected");

            try {
                // Any exception from reaching the activity is logged, and the event and crash
                // logging below still run.
                ErgoApplication.getCurrentActivity().runOnUiThread(() -> ErgoApplication.onHardwareError(HardwareErrorState.Type.StepperLoose));
            } catch (Exception e)
            {
                Timber.e(e);
            }

			EventLogger.logCustomEvent(ErgoApplication.getInstance(), "stepper_loose");
			Crashlytics.logException(new RuntimeException("Stepper Loose"));
			// Reset so the next report needs another full excess drift within the window.
			mCurrentIntervalRelativeStepperEncoderPosition = 0;
		}
	}

	@Override
	public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 data) {

	}

	@Override
	public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 data) {

	}

	@Override
	public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 data) {

	}

	@Override
	public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 data) {

	}

	@Override
	public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 data) {

	}

	@Override
	public void onRowerSample(RowerSample data) {

	}

	@Override
	public void onStroke(Stroke stroke) {

	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	public void destroy() {
		// Drops a pending re-enable from temporarilyDisable.
		if (mTaskHandler != null) {
			mTaskHandler.removeCallbacksAndMessages(null);
		}
	}

    private void startNewInterval(long millis) {
		mCurrentIntervalBegin = millis;
		mCurrentIntervalRelativeStepperEncoderPosition = 0;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}
}
