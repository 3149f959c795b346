/*
 * Switches collection of workout data for the Kinomap interface on and off. enable registers one
 * FTMSAugleticsData instance with ErgoApplication as both a workout sample listener and a
 * lifecycle listener, then sets its training status. disable removes both listeners and marks the
 * status as disabled. A boolean flag guards both methods, so a repeated call only logs a warning;
 * the same flag drives getTrainingStatus.
 */
package de.zalnenia.kinomap;

import de.zalnenia.ErgoApplication;

import timber.log.Timber;

public class EmbeddedDataCollector {
    private boolean isDataCollectionEnabled = false;
    /**
     * A single instance is created per collector and reused across every enable and disable cycle.
     */
    private final FTMSAugleticsData mActiveData;

    /**
     * Object to callect all rower data
     */
    public EmbeddedDataCollector() {
        mActiveData = new FTMSAugleticsData();
    }

    public void enable() {
        if (isDataCollectionEnabled) {
            Timber.w("Trying to re-enable kinomap collector. This should not happen!");
            return;
        }
        Timber.i("Enabling data collection for Kinomap Interface");
        // The flag is set before the listeners are added, so isEnabled is already true while
        // registration runs.
        isDataCollectionEnabled = true;
        ErgoApplication.addWorkoutSampleListener(mActiveData);
        ErgoApplication.addWorkoutLifecycleListener(mActiveData);
        mActiveData.setTrainingStatus();

        Timber.i("ENABLED data collection for Kinomap Interface");
    }

    public void disable() {
        if (isDataCollectionEnabled) {
            Timber.i("Disabling data collection for Kinomap Interface");
            isDataCollectionEnabled = false;
            ErgoApplication.removeWorkoutSampleListener(mActiveData);
            ErgoApplication.removeWorkoutLifecycleListener(mActiveData);
            mActiveData.setTrainingStatusDisabled();
            Timber.i("DISABLED data collection for Kinomap Interface");
        } else {
            Timber.w("Trying to disable kinomap collector that is not enabled. This should not happen!");
        }
    }

    public AugleticsRowerData asRowerData() {
        // Delegates to the shared data object whether or not collection is enabled.
        return mActiveData.asRowerData();
    }

    public int getTrainingStatus() {
        //not a datum but informative for it: 2 while collecting, 0 otherwise.
        if (isDataCollectionEnabled) {
            return 2;
        } else {
            return 0;
        }


    }

    public boolean isEnabled() {
        return isDataCollectionEnabled;
    }
}
