/*
 * Relays workout data from the main loop. While enabled, onLoop drains changed-value packets from
 * one FTMSAugleticsData into the outgoing queue, at most every half second. Enabling switches
 * board Bluetooth on, registers the data object for workout samples and lifecycle events, and
 * schedules a check. That check re-sends the Bluetooth command with growing delays while the board
 * reports no advertising. Flags stored in FtmsStorage decide whether the handler starts enabled
 * and whether disable is refused, and they record that the advertised name has been set.
 */
package de.zalnenia.kinomap;

import android.content.Context;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.MessageDownQueue;
import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.persistence.FtmsStorage;

import timber.log.Timber;

public class FTMSRelayedHandler {
    private int retryCount = 0;
    private boolean isEnabled = false;
    /**
     * Deadline in epoch milliseconds for the next advertising check; -1 means no check is
     * scheduled.
     */
    private long advertisingControlInterval = -1;

    private final FTMSAugleticsData mActiveData;
    private final long startTime = System.currentTimeMillis();
    /**
     * The first drain can only happen after this time plus 500 ms, so packets start at least about
     * 30 s after construction.
     */
    private long lastFTMSMessageMillis = startTime + 30 * 1000;

    public FTMSRelayedHandler() {
        this.mActiveData = new FTMSAugleticsData();
        if (isFTMSPermanentModeEnabled()) {
            Timber.w("AUTO START BLE ADV");
            enable();
        }

        // A name already stored as set stops the data object from renaming the board when hardware
        // samples arrive.
        if(isNameSet()){
            mActiveData.setConfigured(true);
        }
    }

    public void onLoop(MessageDownQueue mActiveQueue) {
        // Unless this application check passes, nothing here runs, not even the advertising check.
        if(!ErgoApplication.isEightEleven() ){
            return;
        }

        if (this.advertisingControlInterval != -1 && System.currentTimeMillis() > this.advertisingControlInterval) {
            Timber.w("ADV need checking!");

            boolean advertising = mActiveData.isAdvertising();

            if (this.isEnabled && !advertising) {
                Timber.w("BLE ADV malconfigured! ");

                if (retryCount < 5) {
                    if (ErgoApplication.getHardware() != null)
                        ErgoApplication.getHardware().controlBoardBluetooth(true);

                    retryCount += 1;
                    // The delay doubles with each retry: 10 s after the first, then 20, 40, 80 and
                    // 160 s; after the fifth retry, the next failing check stops scheduling.
                    this.advertisingControlInterval = System.currentTimeMillis() + (1L << retryCount) * 5000L;  // Exponential backoff
                } else {
                    Timber.w("Maximum retry attempts reached, stopping retries.");
                    this.advertisingControlInterval = -1;
                }
            } else {
                Timber.w("ADV check loop end!");
                // The check ends once advertising is seen or the handler is disabled; retryCount
                // keeps its value for later checks in this instance.
                this.advertisingControlInterval = -1;
            }
        }

        if (!this.isEnabled)
            return;

        // Packets are drained at most once per 500 ms; several changes in between collapse into
        // one packet per kind.
        if (System.currentTimeMillis() > this.lastFTMSMessageMillis + 500) {
            for (MessageDown m : mActiveData.getMessages()) {
                mActiveQueue.add(m);
                Timber.d("Added FTMS message for delivery %s", m.toString());
            }

            this.lastFTMSMessageMillis = System.currentTimeMillis();
        }
    }

    /**
     * Enabling BLE requires changing the Board state.
     * As there is no feedback about it, a check of the advertising state is scheduled.
     */
    public void enable() {

        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().controlBoardBluetooth(true);
        } else {
            Timber.e("Hardware not ready for BLE ADV ");
        }

        // An already scheduled check is kept, so repeated enable calls do not push its deadline
        // further out.
        if (this.advertisingControlInterval == -1) {
            //reinitialize
            this.advertisingControlInterval = System.currentTimeMillis() + 5000;
            Timber.w("Scheduled ADV BLE Check in 5s");
        } else {
            Timber.w("ADV BLE check already configured to run in %d ms", this.advertisingControlInterval - System.currentTimeMillis());
        }

        this.isEnabled = true;

        ErgoApplication.addWorkoutSampleListener(mActiveData);
        ErgoApplication.addWorkoutLifecycleListener(mActiveData);
        // Setting the workout state here leaves a status packet pending from the start.
        mActiveData.setTrainingStatus();

        logFTMS(true);
    }

    private void logFTMS(boolean state) {
        try {
            Crashlytics.setString("FTMS", state ? "ON" : "OFF");
        } catch (Exception e) {
        }

    }

    public void disable() {
        // Permanent mode overrides disable; setFTMSPermamentModeEnabled stores false before
        // calling disable, so its own call goes through.
        if (isFTMSPermanentModeEnabled()) {
            Timber.i("Not disabling FTMS as permanent mode is active");
            return;
        }

        if (this.isEnabled) {
            if (ErgoApplication.getHardware() != null)
                ErgoApplication.getHardware().controlBoardBluetooth(false);
            this.isEnabled = false;
            logFTMS(false);

            ErgoApplication.removeWorkoutSampleListener(mActiveData);
            ErgoApplication.removeWorkoutLifecycleListener(mActiveData);
        }
    }

    public static void setAdvertisementName(String bluetoothName) {
        if (bluetoothName == null || bluetoothName.isEmpty()) {
            Timber.e("Trying to set invalid name");
            return;
        }

        // The name is marked as set only when the rename command could be sent.
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().renameBoardBluetooth(bluetoothName);
            setIsNameSet(true);
        }
    }

    public static void setIsNameSet(boolean value) {
        if ((ErgoApplication.getInstance() == null)) {
            return;
        }
        FtmsStorage.setIsNameSet(value);
    }

    public static boolean isNameSet() {
        if ((ErgoApplication.getInstance() == null)) {
            return false;
        }
        return FtmsStorage.getIsNameSet();
    }

    public static boolean isFTMSPermanentModeEnabled() {
        return FtmsStorage.isFtmsEnabled();
    }

    public static void setFTMSPermamentModeEnabled(boolean enable) {
        Context c = null;
        if ((ErgoApplication.getInstance() != null)) {
            c = ErgoApplication.getInstance().getApplicationContext();
        }
        // Storage and the live handler change only when an application context exists; once the
        // flag is stored, failures in reaching the handler are ignored.
        if (c != null) {
            FtmsStorage.setFtmsEnabled(enable);

            try {
                if (enable)
                    ErgoApplication.getHardware().getFTMSHandler().enable();
                else
                    ErgoApplication.getHardware().getFTMSHandler().disable();
            } catch (Exception e) {
            }
        }
    }
}
