package de.zalnenia.frontend.activities.settings;

import de.zalnenia.frontend.activities.ErgoDialogFragment;

/**
 * This adds nothing to ErgoDialogFragment.
 */
public class WifiSettings extends ErgoDialogFragment {

}
