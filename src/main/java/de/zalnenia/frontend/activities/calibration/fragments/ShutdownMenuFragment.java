/*
 * Builds the shutdown screen: a table of bubbles plus instruction texts and a model-specific
 * arrow. On Eight Pro devices, a shutdown bubble is shown first, and the instructions stay hidden
 * until that bubble fails to shut the app down. On other devices, the instructions and arrow are
 * visible from the start. A back bubble is always added, and it reports the ShuttingDown step as
 * not succeeded through mCallback.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.UpdaterApkException;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.calibration.InitState;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

public class ShutdownMenuFragment extends StartFragment {

	/**
	 * Arrow image for the Eight model; its visibility is switched only by showArrow and hideArrow.
	 */
	private ImageView arrowEight;
	private ImageView arrowEightPro;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_shutdown_menu, container, false);
		final MultiLineBubbleTable table = view.findViewById(R.id.bubbleHolder);

		final TextView etTitle = view.findViewById(R.id.tvShutdownTitle);
		final TextView etAction = view.findViewById(R.id.tvShutdownAction);
		arrowEight = view.findViewById(R.id.shutdownArrow_eight);
		arrowEightPro = view.findViewById(R.id.shutdownArrow_eightpro);

		final Bubble shutdownBubble = new Bubble(getActivity(), getString(R.string.shutdown_label), R.drawable.icon_standby);
		// Only Eight Pro gets a shutdown bubble; every other model goes straight to the manual
		// instructions in the else branch.
		if (ErgoApplication.isEightPro()) {
			shutdownBubble.setOnClickListener(new ErgoOnClickListener("shutdown-bubble") {
				@Override
				public void onClickEvent(final View v) {

					try {
						// The launch intent only tests whether the updater package is installed;
						// it is never started.
						Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("tools.augletics.ergoupdater");
						if (launchIntent != null) {
							if (ErgoApplication.getInstance() != null) {
								// With the updater present, the app shuts itself down and the
								// return skips the fallback below.
								ErgoApplication.getInstance().shutdown();
							}
							return;
						} else {
							// A missing updater is logged, and control falls through to the manual
							// instructions.
							Crashlytics.logException(new UpdaterApkException());
						}
					} catch (Exception e) {
						//ignore
					}
					// Reached when the updater is missing or the lookup threw; the bubble is
					// swapped for the text and arrow.
					shutdownBubble.setVisibility(View.GONE);
					etTitle.setVisibility(View.VISIBLE);
					etAction.setVisibility(View.VISIBLE);
					showArrow();
				}
			});
			table.addBubble(shutdownBubble);
			table.setVisibility(View.VISIBLE);
			// The instructions start hidden on Eight Pro, so the user sees the shutdown bubble
			// first.
			etTitle.setVisibility(View.GONE);
			etAction.setVisibility(View.GONE);
			hideArrow();
		} else {
			etTitle.setVisibility(View.VISIBLE);
			etAction.setVisibility(View.VISIBLE);
			showArrow();
		}

		final Bubble abortBubble = new Bubble(getActivity(), getString(R.string.back), R.drawable.close_inverted);
		abortBubble.setOnClickListener(new ErgoOnClickListener("return-bubble") {
			@Override
			public void onClickEvent(final View v) {
				// Backing out reports the ShuttingDown step with didSucceed false.
				mCallback.onStepCompletion(false, InitState.ShuttingDown);
			}
		});
		table.addBubble(abortBubble);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		EventLogger.setCurrentScreen(getActivity(), "ShutdownMenu Fragment", null);
		EventLogger.logView(getActivity(), getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Picks the arrow for the current model; a model that is neither Eight Pro nor Eight gets no
	 * arrow.
	 */
	private void showArrow() {
		if (ErgoApplication.isEightPro()) {
			arrowEight.setVisibility(View.GONE);
			arrowEightPro.setVisibility(View.VISIBLE);
		} else if (ErgoApplication.isEight()) {
			arrowEight.setVisibility(View.VISIBLE);
			arrowEightPro.setVisibility(View.GONE);
		} else {
			arrowEight.setVisibility(View.GONE);
			arrowEightPro.setVisibility(View.GONE);
		}
	}

	private void hideArrow() {
		arrowEight.setVisibility(View.GONE);
		arrowEightPro.setVisibility(View.GONE);
	}

}
