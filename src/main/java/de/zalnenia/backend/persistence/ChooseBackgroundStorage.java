/*
 * Remembers the chosen background as three drawable resource IDs (full, blurred and small), each
 * under its own key, with the blue set as the default when nothing is stored.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.R;

import timber.log.Timber;

/**
 * <p> Helper to store and retrieve what background over styling the user has chosen</p>
 *
 */

public class ChooseBackgroundStorage extends PrefStorage {

    /*
    * Choose Resource storage
    * */

    public static void setBackgroundResourcesID(int selectedBackgroundResource) {
        // The three IDs are stored independently, so setting only one leaves the other two on
        // their earlier or default drawables.
        putInt("background_resource_id", selectedBackgroundResource);
    }

    public static void setBackgroundBlurredResourcesID(int imageBlurredResourceId) {
        putInt("background_blurred_resource_id", imageBlurredResourceId);
    }

    public static void setBackgroundSmallResourcesID(int smallImageId) {
        putInt("background_small_resource_id", smallImageId);
    }

    public static int getBackgroundResourcesID() {
        int selectedKey = getInt("background_resource_id",R.drawable.background_blue);
        Timber.d("selected key is %s",selectedKey);
        return selectedKey;
    }

    public static int getBackgroundBlurredResourcesID() {
        return getInt("background_blurred_resource_id",R.drawable.background_blue_gauss2);
    }

    public static int getBackgroundSmallResourcesID() {
        return getInt("background_small_resource_id",R.drawable.background_blue_small);
    }
}
