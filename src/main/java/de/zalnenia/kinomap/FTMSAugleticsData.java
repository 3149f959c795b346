/*
 * Turns rowing workout callbacks into FTMS-style packets for a Bluetooth relay. Sample callbacks
 * round or clamp incoming figures into byte and short fields and raise a change flag per packet
 * kind. getMessages then builds one packet per raised flag and clears those flags, so each change
 * is sent once. The training state is held in mStateMemory, which the workout lifecycle callbacks
 * and the handler's enable path set. asMessage and asRowerData build full snapshots of the same
 * fields, and hardware samples keep the advertising state that the handler polls.
 */
package de.zalnenia.kinomap;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.backend.workout.WorkoutIntervalStatus;
import de.zalnenia.backend.workout.WorkoutLifecycleListener;
import de.zalnenia.backend.workout.WorkoutMonitor;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FTMSAugleticsData extends SimpleWorkoutSampleListener implements WorkoutLifecycleListener {

    private int testCounter = 0;
    private int mLastPingIndex = 0;

    /**
     * Training state set by the lifecycle callbacks and by the handler; a status packet goes out
     * once per real change, because hasUpdate clears its flag when read.
     */
    private FTMSTrainingStatus mStateMemory = new FTMSTrainingStatus();

    byte stroke_rate;

    short stroke_count;

    byte avg_stroke_rate;

    short instantaneous_pace;

    short average_pace;

    short instantaneous_power;

    short average_power;

    short elapsed_time;

    short status;

    /**
     * Change flags are set by the sample callbacks and cleared by getMessages, so each packet kind
     * is sent only after its values changed since the previous drain.
     */
    boolean strokeUpdated = false;
    boolean paceUpdated = false;
    boolean powerUpdated = false;
    boolean useSimulation  = false;
    boolean distanceUpdated = false;
    int distance = 0;

    /**
     * Raised on every stroke and whenever the interval's active state flips, so a time packet can
     * follow even between strokes.
     */
    boolean timeStateUpdate = false;

    boolean externalAdvertisementState = false;

    /**
     * The last checkIntervalStatus result seen by onMonitorSampleFreqLvl2, kept so that only flips
     * are reported.
     */
    boolean lastKnownActiveState = false;

    public FTMSAugleticsData(){ }
    public FTMSAugleticsData(boolean simulate){
        this();
        useSimulation = simulate;
    }

    public MessageDown.FTMSPacket asMessage(){

        if(useSimulation){
            // Simulation sends fixed figures, a counter in the stroke-count slot that rises by one
            // per call, and whole seconds since this object was built; for example, 65 400 ms
            // later the time field is 65.
            mLastPingIndex = (int)((System.currentTimeMillis() - startTime)/1000);
            return new MessageDown.FTMSPacket(
                    (byte) 20,
                    (short) testCounter++,
                    (byte) 20,
                    (short) 21,
                    (short) 22,
                    (short) 100,
                    (short) 100,
                    (short) mLastPingIndex,
                    (short) 0
            );
        }else{
            // Elapsed time is read again here instead of reusing the value from the last stroke,
            // so the full packet carries the interval's current seconds.
            this.elapsed_time = getElapsedTime();
            return new MessageDown.FTMSPacket(
                    this.stroke_rate,
                    this.stroke_count,
                    this.avg_stroke_rate,
                    this.instantaneous_pace,
                    this.average_pace,
                    this.instantaneous_power,
                    this.average_power,
                    this.elapsed_time,
                    this.trainingStatusMessage()
            );
        }
    }

    /**
     * Collects the packets for the values that changed since the last call.
     */
    public MessageDown[] getMessages(){
        // The order of the checks fixes the packet order: stroke, pace, power, status, time,
        // distance; when nothing changed, an empty array is returned.
        List<MessageDown> messagesList = new ArrayList<>();

        if(strokeUpdated){
            messagesList.add(
                 new MessageDown.FTMSPacket_Stroke(
                     this.stroke_rate,
                     this.stroke_count,
                     this.avg_stroke_rate
                 )
            );
            strokeUpdated = false;
        }

        if(paceUpdated){
            messagesList.add(
                    new MessageDown.FTMSPacket_Pace(
                        this.instantaneous_pace,
                        this.average_pace
                    )
            );
            paceUpdated = false;
        }

        if(powerUpdated){
            messagesList.add(
                    new MessageDown.FTMSPacket_Power(
                        this.instantaneous_power,
                        this.average_power
                    )
            );
            powerUpdated = false;
        }

        //if new ftms status
        if(mStateMemory.hasUpdate()){
            // hasUpdate clears the pending flag, so a second drain with no new setState produces
            // no status packet.
            MessageDown.FTMSPacket_Status statusPacket = new MessageDown.FTMSPacket_Status(
                    this.mStateMemory.asShort()
            );
            messagesList.add(statusPacket);
        }

        if(timeStateUpdate){
            timeStateUpdate = false;
            // The flag is true only while the current interval's status is Workout; the time is
            // the current interval's whole seconds, clamped to the short range.
            if(checkIntervalStatus()){
                messagesList.add(new MessageDown.FTMS_TimePacket(this.getElapsedTime(), true));
            }else{
                messagesList.add(new MessageDown.FTMS_TimePacket(this.getElapsedTime(), false));
            }
        }

        if(distanceUpdated){
            distanceUpdated = false;
            messagesList.add(new MessageDown.FTMS_Distance(distance));
        }

        return messagesList.toArray(new MessageDown[0]);
    }

    public short trainingStatusMessage(){
        return this.mStateMemory.asShort();
    }

    /* ====================================
     * WorkoutSample Listener implementation
     *
     */

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 s) {
        // The advertising state is stored before the early return, so isAdvertising stays current
        // after the name is configured.
        externalAdvertisementState = s.isAdvertising;
        if(this.isNameConfigured)
            return;

        // The name is written at most once per instance: setConfigured(true) runs even when no
        // hardware was present to rename, so later samples skip this block.
        if(!s.isBLENameSet){
            Timber.w("Device'S BLE  name is not set. Setting it now...");
            FTMSRelayedHandler.setAdvertisementName(ErgoApplication.getErgoID());
            this.setConfigured(true);
        }
        externalAdvertisementState = s.isAdvertising;

    }

    @Override
    public void onBoatSample(BoatSample s) {
        // Distance is compared after rounding to a whole number; for example, readings of 1233.6
        // and 1234.4 both give 1234, and a move between them raises no update.
        int potentialNewDistance = Math.round(s.distance);

        if(potentialNewDistance != this.distance) {
            this.distance = potentialNewDistance;
            distanceUpdated = true;
        };
    }

    @Override
    public void onStroke(Stroke s) {
        // Every stroke marks the stroke and time packets as pending; pace and power are flagged
        // only when their converted values differ from the stored ones.
        strokeUpdated = true;

        this.stroke_rate = floatToByte(s.strokeRate);
        this.stroke_count = floatToShort(s.strokeNumber);

        //in milliseconds to seconds
        short currentTime =  getElapsedTime();
        this.elapsed_time = getElapsedTime();

        // Before the first whole second there is no time base, so the instantaneous rate stands in
        // for the average instead of dividing by zero elapsed time.
        if(currentTime > 0){
            this.avg_stroke_rate = calculateAverageStrokeRate(s.strokeNumber, currentTime);
        }else{
            avg_stroke_rate = this.stroke_rate;
        }

        short avg_pow_calc = floatToShort(s.averagePower);
        short avg_pace_calc = floatToShort(calculatePace(s.averageSpeed));



        if(avg_pow_calc != this.average_power) {
            powerUpdated = true;
            this.average_power = avg_pow_calc;
        };

        short inst_calc =  floatToShort(s.power);

        if(inst_calc != this.instantaneous_power){
            powerUpdated = true;
            this.instantaneous_power = inst_calc;
        }

        if(avg_pace_calc != this.average_pace) {
            paceUpdated = true;
            this.average_pace = avg_pace_calc;
        };

        // Speed is turned into seconds per 500 by calculatePace; a speed of 0 gives Infinity,
        // which floatToShort clamps to 32767.
        inst_calc =  floatToShort(calculatePace((float) s.speed));
        if(inst_calc != this.instantaneous_pace){
            paceUpdated = true;
            this.instantaneous_pace = inst_calc;
        }

        this.timeStateUpdate = true;
    }

    private byte floatToByte(float value) {
        // Rounds to the nearest whole number; for example, 23.6 gives 24.
        return (byte) Math.round(value);
    }

    private short floatToShort(float value) {
        float min = (float) Short.MIN_VALUE;
        float max = (float) Short.MAX_VALUE;
        // Clamps to the short range, then truncates toward zero; for example, 40000.0 gives 32767,
        // 12.7 gives 12, and NaN becomes 0.
        return (short)  Math.min(Math.max(value, min), max);
    }

    private short longToShort(long value) {
        long min = (long) Short.MIN_VALUE;
        long max = (long) Short.MAX_VALUE;
        // Applies the same clamp to longs, so elapsed seconds above 32767 stay at 32767.
        return (short)  Math.min(Math.max(value, min), max);
    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 s) {

    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 s) {
        // Only a change in active state raises the time flag, so the new flag value goes out
        // without waiting for the next stroke.
        if(this.checkIntervalStatus() != this.lastKnownActiveState){
            this.timeStateUpdate = true;
            this.lastKnownActiveState = this.checkIntervalStatus();
        };
    }

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 s) {

    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 s) {

    }

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 s) {

    }

    @Override
    public void onRowerSample(RowerSample s) {

    }

    @Override
    public void onCatch() {

    }

    /*===============================+
     * Lifecycle Listener Implementation
     *
     */

    @Override
    public void onWorkoutStarted(Workout w) {
        //TODO check if there is at least one effective interval and not only dummy intervals
        boolean isRealWorkout = true;

        // A single Dummy interval is enough to mark the whole workout as not real, which leaves
        // the state at idle.
        for(WorkoutInterval i : w.getIntervals()){
            WorkoutIntervalConfig intervalConfig = i.getConfig();
            if(intervalConfig.getType() == WorkoutIntervalConfig.Type.Dummy)
                isRealWorkout = false;
        }

        if(isRealWorkout){
            mStateMemory.setState(FTMSTrainingStatus.FTMT_STATE_T.FTMS_TRAINING_WORKOUT);
        }else{
            mStateMemory.setState(FTMSTrainingStatus.FTMT_STATE_T.FTMS_TRAINING_IDLE);
        }

    }

    @Override
    public void onWorkoutOver(Workout w) {
        // The state is set to idle at the end of every workout; setState flags a status packet
        // only if the state was different before.
        mStateMemory.setState(FTMSTrainingStatus.FTMT_STATE_T.FTMS_TRAINING_IDLE);
    }

    /* Measuring part */
    long startTime = System.currentTimeMillis();


    private boolean isNameConfigured = false;

    public boolean checkIntervalStatus(){
        //TODO make sure we are in the functionality of the handler
        boolean outcome = false;
        try {
            // Any failure in this lookup chain, such as there being no current workout, is logged
            // and treated as not active.
            WorkoutIntervalStatus currentStatus = ErgoApplication.getWorkout().getCurrentInterval().getStatus();

            switch (currentStatus){
                case Workout:
                    outcome = true;
                    break;
                default:
                    break;
            }

        }catch (Exception e){
            Timber.w("error retreiving interval status!");
        }

        return outcome;
    }

    @Override
    public String toString() {
        return "FTMSAugleticsData{" +
                "mStateMemory=" + mStateMemory +
                ", stroke_rate=" + stroke_rate +
                ", stroke_count=" + stroke_count +
                ", avg_stroke_rate=" + avg_stroke_rate +
                ", instantaneous_pace=" + instantaneous_pace +
                ", average_pace=" + average_pace +
                ", instantaneous_power=" + instantaneous_power +
                ", average_power=" + average_power +
                ", elapsed_time=" + elapsed_time +
                ", status=" + status +
                '}';
    }

    public void setTrainingStatus(){
        this.mStateMemory.setState(FTMSTrainingStatus.FTMT_STATE_T.FTMS_TRAINING_WORKOUT);
    }

    public void setTrainingStatusDisabled(){
        this.mStateMemory.setState(FTMSTrainingStatus.FTMT_STATE_T.FTMS_TRAINING_IDLE);
    }

    private short getElapsedTime() {
        try {
            // Converts the current interval's milliseconds to whole seconds; for example, 95 800
            // ms gives 95, and any failure while reading gives 0.
            return longToShort(ErgoApplication.getWorkout().getCurrentInterval().getCurrentMillis() / 1000);
        }catch (Exception e){
            return 0; // Return the default value in case of an exception
        }
    }

    public void setConfigured(boolean b) {
        this.isNameConfigured = b;
    }

    public AugleticsRowerData asRowerData() {

        AugleticsRowerData rowerData = new AugleticsRowerData();

        // Builds a snapshot of the stored values; elapsed_time is whatever the last stroke or
        // asMessage call stored.
        rowerData.timestamp = System.currentTimeMillis();
        rowerData.hasHeartrateMonitor = false;
        rowerData.averagePower =  average_power;

        rowerData.currentPower =  instantaneous_power;
        rowerData.strokeRate =  stroke_rate;
        rowerData.strokeCount =  stroke_count;
        rowerData.elapsedTime = elapsed_time;
        rowerData.pace = instantaneous_pace;

        rowerData.totalDistance = distance;

        // The flag is set only for a positive reading, so a heart rate of 0 leaves
        // hasHeartrateMonitor false.
        if(ErgoApplication.getHeartRateMonitor() !=null) {
            int  lastHrSample = ErgoApplication.getHeartRateMonitor().getHeartRate();
            if ( lastHrSample > 0){
                rowerData.hasHeartrateMonitor = true;
                rowerData.heartRate =  lastHrSample;
            }
        }



        // If the resistance lookup fails, currentResistanceLevel keeps its default value.
        try{
            rowerData.currentResistanceLevel = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();
        }catch (Exception e){

        }

        return rowerData;
    }

    /* ===============================
     * STATIC utilities
     *
     */

    public static byte calculateAverageStrokeRate(int totalStrokes, short elapsedTimeInSeconds) {
        // Strokes per minute from the running total, truncated to a byte; for example, 120 strokes
        // over 300 s is 5 minutes and gives 24.
        double elapsedTimeInMinutes = elapsedTimeInSeconds / 60.0;
        double average = (double) totalStrokes / elapsedTimeInMinutes;

        // Cast the result to a byte and return
        return (byte) average;
    }

    /**
     * Seconds per 500 from the value passed in; for example, 4.0 gives 125.0.
     */
    private static float calculatePace(float currentPower) {
        // Calculate the pace (time in seconds per 500 meters)
        return 500 / currentPower;
    }

    @Override
    public String getName() {
        return "FTMSAugleticsData";
    }

    public boolean isAdvertising() {
        // Returns the advertising state from the latest hardware sample; the handler's retry check
        // reads it.
        return externalAdvertisementState;
    }
}
