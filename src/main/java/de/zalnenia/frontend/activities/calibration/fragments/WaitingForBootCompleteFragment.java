/*
 * Holds the user on a progress screen until enough time has passed since device boot, then
 * restarts the app. The wait threshold is a static constant chosen per hardware model. A UI
 * runnable fills the progress bar from the seconds since boot, while a task runnable restarts the
 * app once the remaining delay runs out.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;

public class WaitingForBootCompleteFragment extends StartFragment {
	/**
	 * Minimum time since device boot before the hardware is expected to be ready
	 */
	private final static long MIN_BOOT_WAIT_TIME = (ErgoApplication.is12VTablet()) ? 10000L : ((ErgoApplication.isEightPro2019() || (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getBackgroundThread() != null && ErgoApplication.getHardware().getBackgroundThread().isV5())) ? 15000L : (60000L + 2000L));
	private ProgressBar mBar;

	/**
	 * Has enough time passed since device boot?
	 */
	public static boolean hasBootCompleted() {
		if (ErgoApplication.is12VTablet()) {
			// elapsedRealtime counts milliseconds since boot, including deep sleep, so this
			// compares the device's uptime.
			return SystemClock.elapsedRealtime() > MIN_BOOT_WAIT_TIME;
		} else if (ErgoApplication.isAndroid9()) {
			// Android 9 only needs half the threshold; for example, 62000 / 2 gives 31000 ms of
			// uptime.
			return SystemClock.elapsedRealtime() > MIN_BOOT_WAIT_TIME / 2;
		} else {
			return SystemClock.elapsedRealtime() > MIN_BOOT_WAIT_TIME;
		}
	}

	private final Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			final int curTime = (int) (SystemClock.elapsedRealtime() / 1000L);
			// Seconds since boot, clamped to the bar maximum; at 62000 ms the bar stops at 62. The
			// runnable reposts itself every 200 ms.
			mBar.setProgress(Math.min(curTime, (int) (MIN_BOOT_WAIT_TIME / 1000L)));
			mUIHandler.postDelayed(this, 200);
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_waiting_for_device_boot_complete, container, false);
		mBar = (ProgressBar) v.findViewById(R.id.indeterminateBar);
		// The cast applies before the division, which gives the same whole seconds, for example
		// 62000 becomes 62.
		mBar.setMax((int) MIN_BOOT_WAIT_TIME / 1000);

		ErgoApplication.clearCalibrationData("Workout start", false);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		final long minDelay_ms = getDelay_ms();
		mUIHandler.postDelayed(mProgressUpdater, 100);
		mTaskHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Restarting the app ends this waiting step, rather than a step-completion
				// callback.
				ErgoApplication.restartApp("Booting");
			}
		}, minDelay_ms);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * How much time is left?
	 *
	 * @return delay in ms before the app is restarted
	 */
	public long getDelay_ms() {
		final long elapsed = SystemClock.elapsedRealtime();
		final long remain = MIN_BOOT_WAIT_TIME;
		if (elapsed < remain) {
			// For example, 40000 ms of uptime against a 62000 ms threshold gives 22000 ms left.
			return remain - elapsed;
		}
		else {
			// Once the threshold has passed, the restart is scheduled almost at once.
			return 10;
		}
	}
}
