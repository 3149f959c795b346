package de.zalnenia.frontend.activities.calibration.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import de.zalnenia.backend.network.DefaultExecutorSupplier;

/**
 * Base of the first-start screens. A host that implements StartFragmentCallback (CalibrationActivity,
 * StartMenu) is told through {@link #mCallback} when a step ends.
 */
public abstract class StartFragment extends Fragment {

	protected StartFragmentCallback mCallback;
	/** Periodic screen update of a step, posted on {@link #mUIHandler}. */
	protected Runnable uiRunnable;
	/** Runs on the main thread. */
	protected final Handler mUIHandler = new Handler(Looper.getMainLooper());
	/** Runs on a background thread, for waiting and shell work. */
	protected final Handler mTaskHandler = DefaultExecutorSupplier.getInstance()
			.newBackgroundHandler("StartFragment-" + getClass().getSimpleName());

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof StartFragmentCallback) {
			mCallback = (StartFragmentCallback) context;
		}
	}

	@Override
	public void onDestroy() {
		mUIHandler.removeCallbacksAndMessages(null);
		mTaskHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
