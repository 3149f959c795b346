/*
 * Waits for the hardware controller to be ready before the start flow moves on. A UI runnable
 * polls every 500 ms for verified firmware, a finished boot and a live connection, and then
 * reports the WaitingForHardware step as done. Meanwhile a background timer counts one or two
 * minutes. If it finishes, a main-thread runnable reveals a "not starting" button that opens
 * NotConnectingOptionsFragment. The timer thread, the flag showingNotStartingBtn and the button
 * views are shared between onResume, onDestroyView and the two nested runnables.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.Hardware;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.calibration.InitState;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class WaitingForHardwareFragment extends StartFragment {

	public static final String TAG = "WaitingForHardware";
	/**
	 * Main-looper handler used only by the timer's result. onDestroyView clears it, so a pending
	 * button reveal is dropped once the views are gone.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	NotConnectingOptionsFragment notConnectingFragment;
	Hardware hardware;
	Button notStartingBtn;
	TextView notStartingTv;

	/**
	 * True once the button has been revealed; while set, onResume neither hides the button nor
	 * restarts the timer.
	 */
	boolean showingNotStartingBtn;
	Thread timethread;
	Runnable runnable;
	private Context mContext;
	private final Runnable mWaitingRunnable = new Runnable() {
		@Override
		public void run() {
			//Check if hardware is running now
			if (getActivity() == null || getActivity().getApplication() == null) {
				return;
			}
			// A null activity or application ends polling for good, because the runnable is not
			// reposted.
			final ErgoApplication app = ((ErgoApplication) getActivity().getApplication());

			final boolean verified = app.getHardwareLive().isFirmwareUpToDate();
			final boolean booted = app.isBootingLive();
			final boolean connected = isConnected();
			if (verified && !booted && connected) {
				// On success, the timer thread is interrupted and given up to 100 ms to finish, so
				// the options button cannot appear later.
				mCallback.onStepCompletion(true, InitState.WaitingForHardware);
				if (timethread != null && timethread.isAlive()) {
					try {
						timethread.interrupt();
						timethread.join(100);
					} catch (Exception ex) {
						Timber.e(ex);
					}
				}
				return;
			}
			// Eight Pro 2019 has a second success route through the controller's isConnected(3).
			// This route does not stop the timer.
			if (ErgoApplication.isEightPro2019() && ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getBackgroundThread() != null && ErgoApplication.getHardware().getBackgroundThread().getRunningController() != null && ErgoApplication.getHardware().getBackgroundThread().getRunningController().isConnected(3)) {
				mCallback.onStepCompletion(true, InitState.WaitingForHardware);
			} else {
				// Polling continues every 500 ms until one of the success conditions holds.
				mUIHandler.postDelayed(this, 500);
			}

		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	/**
	 * On models other than Eight Eleven this equals isConnected. Eight Eleven also needs the
	 * hardware to report a stable system, and returns false when the hardware is null.
	 */
	public static boolean isConnectedAndStable() {
		if (!ErgoApplication.isEightEleven()) {
			return isConnected();
		} else {
			if (!isConnected()) {
				return false;
			}
			if (ErgoApplication.getHardware() == null) {
				return false;
			}
			Timber.d("Waiting for stable state");

			if (ErgoApplication.getHardware().isSystemConsideredStable()) {
				Timber.i("Stable condition reached!");
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks hardware, then background thread, then running controller. A null at any level, or any
	 * exception, yields false.
	 */
	public static boolean isConnected() {
		try {
			if (ErgoApplication.getHardware() == null) {
				Timber.e("No hardware found !!!!");
				return false;
			} else {
				if (ErgoApplication.getHardware().getBackgroundThread() == null) {
					Timber.e("Hardware seems to be inccorect! No Thread assigned!");
					return false;
				}
				if (ErgoApplication.getHardware().getBackgroundThread().getRunningController() == null) {
					Timber.e("Hardware seems to be inccorect! No running controller available!");
					return false;
				} else {
					return ErgoApplication.getHardware().getBackgroundThread().getRunningController().isConnected();
				}
			}
		} catch (Exception ex) {
			Timber.e(ex, "isConnected will fail with false");
			return false;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_waiting_for_hardware, container, false);
		notStartingBtn = (Button) v.findViewById(R.id.wont_start_btn);
		notStartingTv = (TextView) v.findViewById(R.id.wont_start_info);
		showingNotStartingBtn = false;
		notStartingBtn.setVisibility(View.GONE);
		notStartingTv.setVisibility(View.GONE);
		notStartingBtn.setOnClickListener(new ErgoOnClickListener("not_starting_button-waiting-hardware") {
			@Override
			public void onClickEvent(View v) {
				openNotConnectingOptionsFragment();

			}
		});

		return v;
	}

	public void openNotConnectingOptionsFragment() {

		LogCatcher.dropBreadCrump("ergo-not-starting");
		try {
			FragmentManager fm = getFragmentManager();
			// An earlier options fragment still attached is removed first, so only one is on
			// screen.
			if (notConnectingFragment != null && notConnectingFragment.isAdded() && fm != null) {
				fm.beginTransaction().remove(notConnectingFragment).commit();
			}
			notConnectingFragment = new NotConnectingOptionsFragment();
			// Without a fragment manager, the new instance is created but never shown.
			if (fm == null) {
				return;
			}
			FragmentTransaction ft = fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Overlays the options on the activity content with a fade, on the back stack so Back
			// closes it.
			ft.add(android.R.id.content, notConnectingFragment).addToBackStack(null).commit();
		} catch (Exception ex) {
			Timber.w(ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EventLogger.setCurrentScreen(getActivity(), "Waiting for Hardware Fragment", null);
		EventLogger.logView(getActivity(), getClass().getSimpleName());
		hardware = ErgoApplication.getHardware();
		// Polling starts after 200 ms, on every resume.
		mUIHandler.postDelayed(mWaitingRunnable, 200);

		// A hardware state of RUNNING, CONNECTED or VERIFYING counts as progress: the timer is
		// stopped and the button may be hidden again.
		if (ErgoApplication.getHardwareState() != HardwareState.NONE && (ErgoApplication.getHardwareState() == HardwareState.RUNNING || ErgoApplication.getHardwareState() == HardwareState.CONNECTED || ErgoApplication.getHardwareState() == HardwareState.VERIFYING)) {
			if (timethread != null && timethread.isAlive()) {
				timethread.interrupt();
			}
			showingNotStartingBtn = false;
		}
		if (notStartingBtn != null && !showingNotStartingBtn) {
			notStartingBtn.setVisibility(View.GONE);
		}
		if (notStartingTv != null && !showingNotStartingBtn) {
			notStartingTv.setVisibility(View.GONE);
		}

		// A new timer starts only if none is alive and the button is not already shown, so
		// repeated resumes don't stack threads.
		if ((timethread == null || !timethread.isAlive()) && !showingNotStartingBtn) {
			final int startTimeMin;
			if (ErgoApplication.isEightEleven()) {
				// Eight Eleven waits one minute before offering options; other models wait two,
				// which is 120 seconds.
				startTimeMin = 1;
			} else {
				startTimeMin = 2;
			}
			runnable = new WaitNMinutes(startTimeMin, this);
			Timber.d("counting to twenty...");
			timethread = DefaultExecutorSupplier.getInstance().newThreadWithPool("WaitingHW", runnable);
			timethread.setName("WaitingForHWTimer");
			timethread.setPriority(Thread.NORM_PRIORITY - 1);
			timethread.start();
		}

		// When a system restart is required, the options open at once instead of waiting for the
		// timer.
		if (ErgoApplication.isSystemRestartRequired()) {
			openNotConnectingOptionsFragment();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timethread != null) {
			timethread.interrupt();
		}

	}

	protected void showOptionsBtn() {
		notStartingBtn.setVisibility(View.VISIBLE);
		notStartingTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		hardware = null;
		notStartingBtn = null;
		notStartingTv = null;

		// The outer catch also covers getActivity returning null in the inner block.
		try {
			if (notConnectingFragment != null) {
				try {
					FragmentManager manager = getActivity().getSupportFragmentManager();
					manager.beginTransaction().remove(notConnectingFragment).commit();
				} catch (Exception ex) {
					Timber.e(ex);
				}
			}
		} catch (Exception ex) {
			Timber.e(ex, "Failed to remove not connecting fragment");
		}
		notConnectingFragment = null;
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
		}
		// The timer gets at most 50 ms to exit after the interrupt.
		if (timethread != null && timethread.isAlive()) {
			try {
				timethread.interrupt();
				timethread.join(50);
			} catch (Exception ex) {
				Timber.e(ex, "failed to stop timer :");
			}
		}
		if (runnable != null) {
			runnable = null;
		}

		super.onDestroyView();
	}


	/**
	 * Background countdown that reveals the options button after whole seconds of sleep. It holds
	 * the fragment only weakly, so a waiting thread does not keep the fragment alive.
	 */
	private static class WaitNMinutes implements Runnable {
		/**
		 * seconds per minute of waiting before the not starting button is displayed
		 */
		private static final int WAIT_TIME_ONE_MINUTE = 60;
		private int waitTime;

		private final WeakReference<WaitingForHardwareFragment> ref;

		WaitNMinutes(int min, WaitingForHardwareFragment frag) {
			this(frag);
			// For example, min 2 gives 120 one-second iterations.
			waitTime = min * WAIT_TIME_ONE_MINUTE;
		}

		/**
		 * @param frag fragment to display not starting button in
		 */
		WaitNMinutes(WaitingForHardwareFragment frag) {
			waitTime = WAIT_TIME_ONE_MINUTE;
			ref = new WeakReference<>(frag);
		}

		@Override
		public void run() {
			int i = 0;
			// only seconds that were fully slept are counted
			while (!Thread.currentThread().isInterrupted() && i < waitTime) {
				try {
					Thread.sleep(1000);
					i++;
				} catch (InterruptedException e) {
					// Re-setting the interrupt flag makes the loop condition end the wait at once.
					Thread.currentThread().interrupt();
				} catch (Exception ex) {
					//ignore
				}
			}
			// Only a full, uninterrupted count reaches the fragment; an interrupted timer posts
			// nothing.
			if (i >= waitTime) {
				WaitingForHardwareFragment frag = ref.get();
				if (frag == null) {
					return;
				}

				Runnable r = new ShowNotStartingButtonRunnable(frag);
				// The views can only be changed on the main thread, so the reveal is posted there.
				frag.mainHandler.post(r);

			}

		}
	}

	/**
	 * Main-thread step that marks the button as shown and makes the button and its info text
	 * visible, provided the fragment is still reachable.
	 */
	private static class ShowNotStartingButtonRunnable implements Runnable {

		private final WeakReference<WaitingForHardwareFragment> ref;

		ShowNotStartingButtonRunnable(WaitingForHardwareFragment frag) {
			ref = new WeakReference<>(frag);
		}

		@Override
		public void run() {
			WaitingForHardwareFragment frag = ref.get();
			if (frag == null) {
				return;
			}

			Timber.d("showing options button...");
			frag.showingNotStartingBtn = true;
			frag.notStartingBtn.setVisibility(View.VISIBLE);
			frag.notStartingTv.setVisibility(View.VISIBLE);
		}
	}
}
