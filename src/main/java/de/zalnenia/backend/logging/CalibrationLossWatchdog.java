/*
 * Handles lost calibration and board reboots from hardware samples, and clears stale calibration
 * after a power loss. FreqLvl4 samples drive two trackers: one for the encoder-minimum flag and
 * one for board reboots. A reboot that interrupts a running calibration cancels it and restarts it
 * shortly after. A task that reposts itself on its own handler clears calibration once power has
 * stayed off for five minutes outside the rowing screen. terminate stops that task and any pending
 * restart.
 */
package de.zalnenia.backend.logging;

import android.os.Handler;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.resistance.Authority;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.CalibrationStorage;
import de.zalnenia.backend.workout.AdvancedWorkoutSampleListener;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.WorkoutMonitor;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.utils.ErrorLogStorage;

import java.util.Date;

import timber.log.Timber;

/**
 * - If the user lost power we will clear calibration settings when the ergopad returns to idle state and the charge cable
 * stays disconnected for some time.
 */
public class CalibrationLossWatchdog implements AdvancedWorkoutSampleListener, Runnable {
    /**
     * Starts at 0, so the first steady uncalibrated sample already counts as more than an hour
     * old.
     */
    private volatile long lastCalibrated;
    private volatile boolean prevState = false;
    /**
     * The initial -1 means that if power is off and no disconnect was ever reported, the
     * five-minute delay counts as already elapsed.
     */
    private long disconnectTimestamp = -1;
    private int boardRestartedCounter = 0;
    private boolean receivedBoardReboot = false;
    private final Handler mTaskHandler;
    private static final long HOUR = 60 * 60 * 1000;
    private static final long TASK_DELAY_MS = 3000;
    private static final long CLEAR_CALIBRATION_DELAY = 5 * 60 * 1000; // 5 minutes


    public CalibrationLossWatchdog(){
        mTaskHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler(this.getClass().getSimpleName());
        mTaskHandler.postDelayed(this, TASK_DELAY_MS);
    }

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
        // A flip of the flag only updates prevState. The timing branches below run only while the
        // flag is unchanged.
        if(prevState != sample.stepperEncoderMinSet){
            prevState = sample.stepperEncoderMinSet;
            if(!prevState){
                if(!ErgoApplication.isBoardResetting()) {
                    Timber.tag("CalibrationLossWatchdog").d("Calibration lost");
                }
            }
        }else if(sample.stepperEncoderMinSet){
            lastCalibrated = System.currentTimeMillis();
        }else if(System.currentTimeMillis() > lastCalibrated + HOUR){
            EventLogger.logCustomEvent(ErgoApplication.getInstance(), "");
            lastCalibrated = System.currentTimeMillis();
        }

        detectBoardReboot(sample);
    }

    /**
     * The flag is checked before it is set, so completion fires on the first sample without
     * boardRebooted that follows one with it. Example: for true, true, false the first sets the
     * flag, the second logs, and the third fires the completion.
     */
    private void detectBoardReboot(final HardwareSample.FreqLvl4 sample) {
        if(receivedBoardReboot){
            if(sample.boardRebooted){
                Timber.tag("CALI").w("Board is rebooting booting");
            }else {
                receivedBoardReboot = false;
                onBoardRebootCompletedEvent();
            }
        }

        if(sample.boardRebooted){
            receivedBoardReboot = true;
        }
    }

    private void onBoardRebootCompletedEvent() {
        final Timber.Tree log = Timber.tag("CALI");
        log.w("Board sucessfully rebooted");
        // Post-increment, so the first completed reboot is logged as #0.
        ErrorLogStorage.w(new Date().toString() + " Board has completed booting #" + boardRestartedCounter++);
        final Authority authority = ErgoApplication.getHardware() != null ? ErgoApplication.getHardware().getResistanceAuthority() : null;
        if(authority == null){
            log.wtf("Runtime is down");
            return;
        }
        if(authority.isInCalibrationProcess()){
            log.w("Reboot during calibration process....restarting......");
            authority.cancelCalibration();
            log.w("Calibration process should have been canceled");
            // 4*10 gives a 40 ms gap between cancel and restart. The restart is posted on
            // mTaskHandler, so terminate drops it if it is still pending.
            final long delay = 4*10;
            log.w("Calibration restart scheduled in %d ms", delay);
            mTaskHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log.w("Calibration restarting!");
                    authority.startCalibration();
                    log.w("Calibration process restarted......");
                }
            }, delay);
        }
    }

    /**
     * Only FreqLvl4 samples are used; this and the sample callbacks below do nothing.
     */
    @Override
    public void onRowerSample(RowerSample rowerSample) {

    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {

    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {

    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {

    }

    @Override
    public void onStroke(Stroke stroke) {

    }

    @Override
    public void onCatch() {

    }

    @Override
    public void onBoatSample(final BoatSample boatSample) {

    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {

    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {

    }

    public void updatePowerConnectionState(boolean isConnected) {
        if(!isConnected){
            disconnectTimestamp = System.currentTimeMillis();
        }
    }

    public void terminate() {
        mTaskHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void run() {
        // Returns without reposting, which ends the periodic task.
        if(ErgoApplication.getInstance() == null){
            return;
        }
        // Extra delay added to TASK_DELAY_MS: 0 gives a 3 s cycle, and 60 s when auto-clear is
        // disabled gives 63 s.
        long taskDelay = 0l;
        // While the Rowing activity is current, the checks are skipped and the task only
        // reschedules itself.
        if(ErgoApplication.getCurrentActivity() == null || !(ErgoApplication.getCurrentActivity() instanceof Rowing)) {
            if (!CalibrationStorage.autoClearCalibrationEnabled()) {
                Timber.d("Function is disabled. Reducing task delay");
                taskDelay = 60 * 1000;
            } else {
                if (!ErgoApplication.isPowerConnected()) {
                    Timber.d("Power not connected");
                    if (System.currentTimeMillis() > disconnectTimestamp + CLEAR_CALIBRATION_DELAY) {
                        Timber.d("Timeout");
                        if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().isCalibrationLoaded()) {
                            ErgoApplication.clearCalibrationData("Power disconnectByUsersDesire timeout", false);
                        } else {
                            Timber.d("Tried to clean up. But there is no calibration anyway");
                        }
                    }
                } else {
                    Timber.d("Power is still connected");
                }
            }
        }
        // On this branch the task is not reposted, so this run is the last.
        if(ErgoApplication.isEightEleven()){
            Timber.i("Calibration watchdog is not required at all - stopping!");
        }else{
            mTaskHandler.postDelayed(this, taskDelay + TASK_DELAY_MS);
        }
    }

    @Override
    public String getName(){
        return this.getClass().getSimpleName();
    }
}
