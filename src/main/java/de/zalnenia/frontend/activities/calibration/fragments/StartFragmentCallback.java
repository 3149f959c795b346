/*
 * Lets start-flow fragments report a finished step's outcome and ask to keep the screen on.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import de.zalnenia.frontend.activities.calibration.InitState;

public interface StartFragmentCallback {

	void onStepCompletion(boolean didSucceed, InitState state);

	void onKeepScreenOnRequested(boolean shouldBeKept);
}
