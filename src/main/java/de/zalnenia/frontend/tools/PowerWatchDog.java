package de.zalnenia.frontend.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.persistence.DisplayStorage;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.utils.LocaleHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Manages adjustments to the device's display settings based on sensor power modes.
 *
 * This class operates on the following principles:
 * 1.  It does NOT react to every sensor update, but only to a change in the power mode state,
 * and only on the 12V tablet model.
 * 2.  When entering a low power mode, it sets the device's screen brightness to a fixed
 * low value (25 of 255), unless the display default is in use or that value is already stored.
 * 3.  When returning to high power mode, the brightness stored in DisplayStorage is applied
 * if it lies within the expected range (>10 and <=100).
 * 4. If the brightness was adjusted while not in low power mode, a notification is shown once
 * on entering low power mode.
 *
 */

public class PowerWatchDog {

    // A single-threaded executor to ensure settings are applied in a background thread,
    // preventing any blocking of the main UI thread.
    private volatile ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Taken once from the constructor's context. All brightness writes go through it on the
     * executor thread.
     */
    private final ContentResolver contentResolver;

    // Caches the last known power mode state (true for High, false for Low) to detect changes.
    private volatile Boolean lastKnownHighPowerMode = null;

    /**
     * Constructor.
     */
    public PowerWatchDog(Context context) {
        // Get a ContentResolver to write to system settings.
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Added in start() and removed in stop(). Only the level-4 hardware sample callback is
     * overridden here.
     */
    private final SimpleWorkoutSampleListener mSampleListener = new SimpleWorkoutSampleListener() {
        @Override
        public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 hardwareSample) {
            PowerWatchDog.this.onHardwareSample(hardwareSample);
        }

        @Override
        public String getName() {
            return "PowerWatchDog";
        }
    };

    /**
     * Handles new hardware sensor records, triggering settings adjustments ONLY when the
     * power mode state changes.
     */
    public void onHardwareSample(HardwareSample.FreqLvl4 hardwareSample) {

        // Early exit if settings should not be managed (only the 12V tablet model is managed)
        // or if the sample is invalid.
        if (!ErgoApplication.is12VTablet() || hardwareSample == null) {
            return;
        }

        // Copied into a final local so the queued task applies the mode of this sample, not the
        // field, which may change before the task runs.
        final boolean isInHighPowerMode = hardwareSample.isInHighPowerMode;

        // This is the core logic: Only run the settings function if the power mode has actually changed.
        if (lastKnownHighPowerMode == null || lastKnownHighPowerMode != isInHighPowerMode) {
            // Update the cached state to the new power mode.
            lastKnownHighPowerMode = isInHighPowerMode;
            // The cached mode is updated before the task is queued, so later samples in the same
            // mode queue nothing.
            Timber.d("Power mode state changed to: %s. Scheduling update.", isInHighPowerMode ? "HIGH" : "LOW");

            // Submit the action to the background thread.
            executor.submit(() -> {
                // The single thread runs tasks one at a time in submission order, so the latest
                // mode change is applied last.
                if (isInHighPowerMode) {
                    onEnterHighPowerMode();
                } else {
                    onEnterLowPowerMode();
                }
            });
        }
    }

    /**
     * Executes the actions required when switching to a HIGH power mode.
     * It restores the stored display brightness if it lies within the expected range.
     */
    private void onEnterHighPowerMode() {
        // The stored value is a percentage. Only 11..100 is written, scaled to 0..255 and
        // truncated: 50 gives 127, 100 gives 255, 11 gives 28. Values of 10 or less, or above 100,
        // leave the screen unchanged.
        try {
            // Get the stored display brightness (percent).
            int sensorBrightness = DisplayStorage.getDisplayBrightness();

            // catch weird values: the expected values are between >10 and <=100
            if (sensorBrightness > 10 && sensorBrightness <= 100) {
                // Set the brightness, converting it to the 0-255 Android range.
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, (int) ((sensorBrightness / 100f) * 255));
                DisplayStorage.setStoredBrightness((int) ((sensorBrightness / 100f) * 255));
                Timber.i("High Power Mode: Restored user brightness to %d%%", sensorBrightness);
            }

        } catch (Exception e) {
            // A failure, such as a SecurityException without write-settings permission, is only
            // logged. The cached mode stays updated, so nothing is retried until the mode flips
            // again.
            Timber.w(e, "Failed to write settings on entering high power mode.");
        }
    }

    /**
     * Executes the actions required when switching to a LOW power mode.
     */
    private void onEnterLowPowerMode() {
        try {
            boolean defaultValueDisplayUsed = DisplayStorage.getDefaultBoolValDisplay();
            // 25 of 255 is the low-power brightness. Checking the stored value keeps this write to
            // once while it stays 25.
            int currentBrightness = DisplayStorage.getStoredBrightness();
            // Only act if the display default is not used
            // (prevent more than once)
            if (!defaultValueDisplayUsed && currentBrightness != 25) {
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 25);
                DisplayStorage.setStoredBrightness(25);
                Timber.i("Low Power Mode: Set brightness to 10%%");
            }
            // True marks that brightness was adjusted outside low power. It is reset to false
            // below, so the notification shows once per such adjustment.
            boolean changeInBrightnessInLowPower = DisplayStorage.getPowerMode();
            int brightnessStored = DisplayStorage.getDisplayBrightness();
            // if the brightness was changed, show an info to the user
            if (ErgoApplication.getInstance() != null) {
                if (changeInBrightnessInLowPower && brightnessStored > 10) {
                    // This replaces the 25 written above with 38 of 255, while the stored
                    // brightness stays 25.
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 38);
                    // show a notification to the user
                    SettingsNotification.makeText(
                            ErgoApplication.getInstance(),
                            LocaleHelper.getString(R.string.not_connected),
                            LocaleHelper.getString(R.string.brightness_applied_after),
                            25000L);
                    DisplayStorage.setPowerMode(false);
                    Timber.i("Low Power Mode: Brightness was adjusted while in high power. Showing notification.");
                }
            }
        } catch (Exception e) {
            Timber.w(e, "Failed to write settings on entering low power mode.");
        }
    }

    /**
     * Returns true if the device is currently in a high-power sensor mode.
     */
    public boolean isInHighPowerMode() {
        // False until the first valid sample is handled, because the cached mode starts as null.
        return lastKnownHighPowerMode != null && lastKnownHighPowerMode;
    }


    /**
     * Starts the manager's lifecycle by adding listeners. Call this when the app becomes active.
     */
    public void start() {
        Timber.d("PowerModeManager started.");
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        ErgoApplication.addWorkoutSampleListener(mSampleListener);
    }

    /**
     * Stops the manager's lifecycle by removing listeners and releasing resources.
     */
    public void stop() {
        Timber.d("PowerModeManager stopped.");
        ErgoApplication.removeWorkoutSampleListener(mSampleListener);
        // A shut-down executor accepts no new tasks. If this instance is started again, start()
        // creates a new executor.
        executor.shutdown();
    }
}
