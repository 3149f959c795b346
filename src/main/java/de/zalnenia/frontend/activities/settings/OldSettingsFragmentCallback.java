package de.zalnenia.frontend.activities.settings;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Callback interface for handling events from fragments in the settings flow.
 */
public interface OldSettingsFragmentCallback {
    /**
     * Called when the user clicks on the close button in the fragment.
     *
     * @param currentFragmentTag tag of the current fragment
     */
    void onCloseClick(String currentFragmentTag);

    /**
     * Handles a click that triggers no action.
     *
     * @param view view object
     */
    void doNothingClick(View view);

    /**
     * call for subfragment requests
     *
     * @param subFragment fragment object
     */

    void onOpenSubFragmentRequest(Fragment subFragment);

    /**
     * Sets the password.
     *
     * @param password string type
     */
    void setPassword(String password);

}
