/*
 * Watches resistance values (desired and actual ICVT, step) and the stepper encoder position for
 * sudden jumps, and reports them through Crashlytics, analytics and the event logger. Instance
 * methods skip repeated values on the caller's thread, then post each value to a private
 * HandlerThread. On that thread a one-per-second throttle applies and a DataAggregator compares
 * the value with earlier ones. A change past a tracker's threshold records an error message, sets
 * the report flag and may call sendReport. A report is flushed by an edge, by every sixth catch or
 * by the idle TimeoutWatcher, and endCycle then clears all trackers; trackers record nothing until
 * start() is called. Static methods keep a separate per-stroke check of the encoder position and
 * read-and-reset speed maxima.
 */
package de.zalnenia.backend.logging;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import de.zalnenia.ErgoApplication;
import de.zalnenia.SimpleUncaughtExceptionHandler;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.resistance.ICVTDropException;
import de.zalnenia.backend.network.DefaultExecutorSupplier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings("SpellCheckingInspection")
public class Debugger {

    private static final String TAG = "Debugger";

    private static final float mDesiredICVT = 0.00f;

    /**
     * Three minutes in milliseconds (180000); the TimeoutWatcher is posted this long plus 100 ms
     * after a catch.
     */
    private static final long TIMEOUT_TIME_MS = 3 * 60 * 1000 ;

    /**
     * Encoder position saved at the previous stroke; null means there is no baseline, so the next
     * onStroke only stores one.
     */
    private static Integer savedStepperEncoderPosition;

    private static float currentICT = 0;

    private static int lastStepperPosition;

    /**
     * Running maxima since the last getter call; handleSampleLvl1 raises them and the getters read
     * them and reset them to 0.
     */
    static float lastMaxFlywheel = 0;
    static float lastMaxHandle = 0;

    /**
     * mThreadedHandler runs on the private HandlerThread and serialises all tracker work;
     * mTaskHandler runs on the looper of the thread that built this object and carries the delayed
     * plotter creation and the TimeoutWatcher.
     */
    private final Handler mThreadedHandler;
    private final Handler mTaskHandler;

    private final DataAggregator<Float> desiredICVTTracker;
    private final DataAggregator<Float> actualICVTTracker;
    private final DataAggregator<Integer> stepTracker;
    private final DataAggregator<Long> deltaStepperTracker;

    private long desiredICVTTimestamp = 0;
    private long actualICVTTimestamp = 0;
    private long stepTimestamp = 0;

    private ICVTPlotter plotter;

    private final int lastStep = 1;
    private float lastDesiredICVT = 0;
    private int strokeCounter = 0;
    /**
     * Set by the edge callbacks of the step and ICVT trackers; the posted report task does nothing
     * while it is false, and endCycle clears it.
     */
    private boolean report = false;
    private final ArrayList<String> errorMessages;

    private long lastStrokeTimestamp;

    private boolean timeoutWatcherIsRunning = false;

    /**
     * Last values seen on the caller's thread, used to skip repeats before anything is posted.
     */
    private float previousDesiredICVT = 0;
    private float previousActualICVT = 0;
    private int previousStep;

    @SuppressWarnings("unchecked")
    public Debugger() {

        // The thread is registered with the executor supplier and given an uncaught-exception
        // handler before start, so both apply from its first message.
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        DefaultExecutorSupplier.getInstance().registerHandlerThread(thread);
        thread.setUncaughtExceptionHandler(new SimpleUncaughtExceptionHandler());
        thread.start();

        mThreadedHandler = new Handler(thread.getLooper());
        // A Handler built without a looper binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, such as the main thread.
        mTaskHandler = new Handler();

        errorMessages = new ArrayList<>();

        // Each delta is previous value minus new value, so this tracker fires when the step falls
        // by 5 or more, e.g. 9 then 4 gives 5.
        stepTracker = new DataAggregator<>(new AggregatorInterface<Integer>(){

            @Override
            public boolean valueHasPeaked(Integer value) {
                return value >= 5 ;
            }

            @Override
            public void onEdgeDetected() {
                addErrorMessage("Set step Sprung um 5 !");
                report = true;
            }
        },"steptracker");


        // Fires on a drop of more than 0.4 between accepted values, e.g. 1.0 then 0.5 gives 0.5; a
        // rise gives a negative delta and never fires.
        desiredICVTTracker = new DataAggregator<>(new AggregatorInterface<Float>(){

            @Override
            public boolean valueHasPeaked(Float value) {
                return value > 0.4f;
            }

            @Override
            public void onEdgeDetected() {
                Timber.d("Edge detected !");
                addErrorMessage("Desired ICVT drop um 0.4f !");
                // Takes the same lock sendReport holds while it reads the delta list.
                synchronized (desiredICVTTracker) {
                    StringBuilder builder = new StringBuilder();
                    for(float delta : desiredICVTTracker.getDeltas()){
                        builder.append(delta);
                        builder.append(",");
                    }
                    for(String errorMessage : errorMessages){
                        Crashlytics.log(errorMessage);
                    }
                    Crashlytics.log(builder.toString());
                }

                Crashlytics.log("System time is : " + new SimpleDateFormat("dd.MM.yy HH:mm:ss", Locale.GERMANY).format(new Date()));
                Crashlytics.logException(new IllegalStateException("ICVT dropped by 0.5 within 1s"));

                // The flag is set before sendReport because the posted report task checks it later
                // on the same thread.
                report = true;
                sendReport();
            }
        },"desiredICVT");

        actualICVTTracker = new DataAggregator<>(new AggregatorInterface<Float>(){

            @Override
            public boolean valueHasPeaked(Float value) {
                // Uses the absolute difference, so a rise or fall of more than 0.5 fires, e.g. 2.0
                // then 2.6 gives -0.6.
                return  Math.abs(value) > 0.5f;
            }

            @Override
            public void onEdgeDetected() {
                addErrorMessage("Actual ICVT changed by 0.5f");
                report = true;
                sendReport();
            }
        },"actualICVT");

        deltaStepperTracker = new DataAggregator<>(new AggregatorInterface<Long>(){

            @Override
            public boolean valueHasPeaked(Long value) {
                return value > 800;
            }

            @Override
            public void onEdgeDetected() {
            }
        },"stepperDelta");

        // The plotter is built 10 ms later on mTaskHandler's thread, so getPlotter returns null
        // until then.
        mTaskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                plotter = new ICVTPlotter();
            }
        }, 10L);
    }

    /**
     * Called per hardware sample; keeps the latest encoder position for onStroke and widens the
     * two maxima.
     */
    public static void handleSampleLvl1(HardwareSample.FreqLvl1 sample){
        lastStepperPosition = sample.stepperEncoderPosition;
        lastMaxFlywheel = Math.max(sample.flywheelAngularSpeed, lastMaxFlywheel);
        lastMaxHandle = Math.max(sample.handleSpeed, lastMaxHandle);
    }

    /**
     * Compares the encoder position now with the one saved at the previous stroke. A move of more
     * than 250 counts is logged as an ICVTDropException only while automatic stepping is off and a
     * calibration is loaded. For example, saved 1000 and current 1300 gives diff 300, which is
     * reported, while 1200 gives 200, which is not.
     */
    public static void onStroke(){
        Timber.d("OnStroke");
        notifyPlotter();
        if(savedStepperEncoderPosition != null){
            // The Integer is unboxed here, so this compares values.
            if(savedStepperEncoderPosition != lastStepperPosition){
                int diff = lastStepperPosition - savedStepperEncoderPosition;
                Timber.d("Found diff of %d",diff);
                boolean auto = ErgoApplication.getDynamicResistanceController().isAutomaticResistanceSteppingEnabled();
                boolean isCalibrated = ErgoApplication.getHardware().isCalibrationLoaded();
                if(Math.abs(diff) > 250) {
                    Timber.e("Possible drop detected !! auto : %b  calibrated : %b ",auto,isCalibrated);
                    if(!auto && isCalibrated) {
                        Timber.e("This must be a drop. Reporting.....");
                        Crashlytics.logException(new ICVTDropException(diff));
                    }
                }
            }
        }
        // The current position becomes the baseline for the next stroke whether or not a report
        // was made.
        savedStepperEncoderPosition = lastStepperPosition;
    }

    private static void notifyPlotter(){
    }

    public static void onCatchCompleted(){
    }

    /**
     * Drops the baseline so the next stroke does not compare against a position from before the UI
     * interaction.
     */
    public static void onUIInteraction(){
        savedStepperEncoderPosition = null;
    }

    public void start(){
        deltaStepperTracker.start();
        desiredICVTTracker.start();
        stepTracker.start();
        actualICVTTracker.start();
    }

    /**
     * Stopping also cancels a pending TimeoutWatcher and plotter creation on mTaskHandler, and
     * clears the running flag so the next catch schedules a new watcher.
     */
    public void stop(){
        deltaStepperTracker.stop();
        desiredICVTTracker.stop();
        stepTracker.stop();
        actualICVTTracker.stop();
        mTaskHandler.removeCallbacksAndMessages(null);
        timeoutWatcherIsRunning = false;
    }


    /**
     * Skips a repeat of the last value on the caller's thread, then posts it; the timestamp and
     * tracker are read and written only on the background thread.
     */
    public void addDesiredICVT(final float value){
        if(value == previousDesiredICVT){
            return;
        }
        previousDesiredICVT = value;

        mThreadedHandler.post(new Runnable() {
            @Override
            public void run() {
                // Accepts at most one value per second. A value dropped here resets
                // previousDesiredICVT so the next call offers it again.
                if((desiredICVTTimestamp + 1000) > System.currentTimeMillis()){
                    previousDesiredICVT = Float.NaN;
                    return; // do not read more than once per second
                }
                lastDesiredICVT = value;
                Timber.d(" new desired icvt %f",value);
                desiredICVTTimestamp = System.currentTimeMillis();
                // The delta is 0 until the tracker holds at least three values, or while it is
                // stopped, so those values never fire the edge callback.
                Number delta = desiredICVTTracker.addValue(value);
                desiredICVTTracker.addDelta(delta.floatValue());
            }
        });

    }

    /**
     * Same pattern as addDesiredICVT, but a value rejected by the throttle leaves
     * previousActualICVT set, so that same value is skipped until a different one arrives.
     */
    public void addActualICVT(final float value){
        if(value == previousActualICVT){
            return;
        }
        previousActualICVT = value;
        mThreadedHandler.post(new Runnable() {
            @Override
            public void run() {
                if((actualICVTTimestamp + 1000) > System.currentTimeMillis()){
                    return;
                }
                actualICVTTimestamp = System.currentTimeMillis();
                Number delta = actualICVTTracker.addValue(value);
                actualICVTTracker.addDelta(delta.floatValue());
            }
        });
    }

    public void addStep(final int step){
        if(step == previousStep){
            return;
        }
        previousStep = step;
        mThreadedHandler.post(new Runnable() {
            @Override
            public void run() {
                if((stepTimestamp + 1000) > System.currentTimeMillis()){
                    return;
                }
                // lastStep is fixed at 1, so this logs whenever the accepted step is not 1.
                if(lastStep != step){
                    Crashlytics.log("Step changed from " + lastStep + " to " + step);
                }
                stepTimestamp = System.currentTimeMillis();
                Number delta = stepTracker.addValue(step);
                stepTracker.addDelta(delta.intValue());
            }
        });
    }

    public void addStepperDelta(final long diff){
        mThreadedHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Runs on the background thread. Every sixth catch resets the counter and calls sendReport,
     * which only sends if a tracker has set the report flag. Each catch time is stored for the
     * TimeoutWatcher.
     */
    public void onCatch(){
        mThreadedHandler.post(new Runnable() {
            @Override
            public void run() {
                strokeCounter++;
                Timber.d("stroke completed");
                if(strokeCounter >= 6){
                    strokeCounter = 0;
                    sendReport();
                }
                lastStrokeTimestamp = System.currentTimeMillis();
                if(!timeoutWatcherIsRunning){
                    // The watcher's constructor sets timeoutWatcherIsRunning at once on this
                    // thread, so catches before it runs do not schedule another.
                    mTaskHandler.postDelayed(new TimeoutWatcher(), TIMEOUT_TIME_MS + 100);
                }
            }
        });
    }

    /**
     * Posting keeps the report on the tracker thread after any work already queued there; the flag
     * is read when the task runs, not when sendReport is called.
     */
    private void sendReport() {

        mThreadedHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                if(report){
                    for(String errorMessage : errorMessages){
                        Crashlytics.log(errorMessage);
                    }
                    Bundle data = new Bundle();
                    data.putStringArrayList("Errors",errorMessages);
                    synchronized (desiredICVTTracker) {
                        ArrayList<String> deltas = new ArrayList<>(desiredICVTTracker.getDeltas().size());
                        for (float delta : desiredICVTTracker.getDeltas()) {
                            deltas.add("" + delta);
                        }
                        data.putStringArrayList("ICVT desired", deltas);
                    }

                    Crashlytics.log(compileMessage());
                    if(SafeAnalytics.get() != null) {
                        SafeAnalytics.get().log(AnalyticsEvent.DEBUGGER_DUMP, data);
                    }
                    EventLogger.logError(ErgoApplication.getInstance(),"config_errors",data);

                    // endCycle runs before the exception is logged, so trackers and messages start
                    // empty for the next cycle whichever exception is chosen.
                    endCycle();

                    // calibratedForAtLeast(10) only chooses which of two exception messages is
                    // logged.
                    if(ErgoApplication.getHardware().calibratedForAtLeast(10)) {
                        Crashlytics.logException(new RuntimeException("ICVTDropError"));
                    }else{
                        Crashlytics.logException(new RuntimeException("ICVTError.NotCalibrated"));
                    }
                }
            }
        });

    }

    /**
     * Reads the live step and ICVT from the hardware's discrete controller, the reset and boot
     * flags, and the last accepted desired ICVT; only the header is followed by a line separator.
     */
    public String compileMessage(){

        StringBuilder sb = new StringBuilder();
        sb.append("Current settings are ");
        sb.append(System.getProperty("line.separator"));
        sb.append("Step : ").append(ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());
        sb.append("ICVT : ").append(ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentICVT());
        sb.append("Resetting : ").append(ErgoApplication.isBoardResetting());
        sb.append("BoardBooting : ").append(ErgoApplication.isBooting());
        sb.append("lastDesiredICVT : ").append(lastDesiredICVT);
        return sb.toString();
    }

    /**
     * Runs on the tracker thread like the rest of the tracker state; empties all four trackers and
     * the message list and clears the report flag.
     */
    private void endCycle(){
        desiredICVTTracker.clear();
        actualICVTTracker.clear();
        stepTracker.clear();
        deltaStepperTracker.clear();
        errorMessages.clear();
        report = false;
    }

    private void addErrorMessage(String msg){
        Timber.d(msg);
        errorMessages.add(msg);
    }


    public void onDestroy() {
        mTaskHandler.removeCallbacksAndMessages(null);
        mThreadedHandler.removeCallbacksAndMessages(null);
    }

    private interface AggregatorInterface<T>{
        boolean valueHasPeaked(T value);
        void onEdgeDetected();
    }

    /**
     * Keeps a trimmed history of values and a list of deltas for one tracker; peak checks go
     * through the AggregatorInterface given at construction.
     */
    private class DataAggregator<T>{

        /**
         * Values are trimmed to this count before each append, so the list holds at most 51.
         */
        private static final int MAX_ITEMS = 50;
        private final ArrayList<T> values;
        private final ArrayList<T> deltaValues;
        private final AggregatorInterface<T> mInterface;
        private final String trackerName;
        private boolean started = false;

        @SuppressWarnings("unchecked")
        DataAggregator(AggregatorInterface<T> iface, String trackerName){
            values = new ArrayList(MAX_ITEMS);
            deltaValues = new ArrayList(MAX_ITEMS);
            this.mInterface = iface;
            this.trackerName = trackerName;
        }

        /**
         *
         * @param target : the value
         * @return the previous value minus this one, or 0 if there is not enough history
         */
        Number addValue(T target){
            if(!started) return 0;
            while(values.size() > MAX_ITEMS){
                try {
                    values.remove(0);
                }catch(Exception ex){
                    Timber.d("Failed to clear list");
                    break;
                }
            }
            synchronized (values) {
                int lastItemIndex = values.size() - 1;
                if(lastItemIndex > 1) {
                    if (target instanceof Float) {
                        Float lastItem = (Float) values.get(lastItemIndex);
                        Float f = (Float) target;
                        values.add(target);
                        return lastItem - f;
                    } else if (target instanceof Long) {
                        Long lastItem = (Long) values.get(lastItemIndex);
                        Long f = (Long) target;
                        values.add(target);
                        return lastItem - f;
                    } else if (target instanceof Integer) {
                        Integer lastItem = (Integer) values.get(lastItemIndex);
                        Integer f = (Integer) target;
                        values.add(target);
                        return lastItem - f;
                    }
                }
            }
            values.add(target);
            return 0;
        }

        /**
         * Records the delta and asks the interface whether it is a peak; on a peak, onEdgeDetected
         * runs synchronously on the caller's thread before true is returned. deltaValues is
         * emptied only by clear.
         */
        boolean addDelta(T target){
            if(!started)  return false;
            while(values.size() > MAX_ITEMS){
                try {
                    values.remove(0);
                }catch(Exception ex){
                    Timber.d("Failed to clear list");
                    break;
                }
            }
            deltaValues.add(target);
            Timber.tag(TAG + trackerName).d("new delta %s", target.toString());
            if(mInterface.valueHasPeaked(target)){
                mInterface.onEdgeDetected();
                Timber.tag(TAG + trackerName).d("new delta %s is a peak", target.toString());
                return true;
            }else{
                Timber.tag(TAG + trackerName).d("delta in range");
                return false;
            }
        }

        public void clear() {
            synchronized (values) {
                values.clear();
            }
            synchronized (deltaValues){
                deltaValues.clear();
            }
        }

        /**
         * Returns the live list; callers in this class iterate it inside synchronized on the
         * tracker.
         */
        ArrayList<T> getDeltas() {
            return deltaValues;
        }

        public void start() {
            this.started = true;
        }

        public void stop() {
            this.started = false;
        }
    }

    /**
     * Scheduled from onCatch when no watcher is pending; if a catch happened within the timeout
     * when it runs, it only clears the running flag.
     */
    private class TimeoutWatcher implements Runnable {

        private final long startTimestamp;

        TimeoutWatcher(){
            startTimestamp = System.currentTimeMillis();
            timeoutWatcherIsRunning = true;
            Timber.i("TimeoutWatcher went active");
        }

        @Override
        public void run() {
            // Runs about 180100 ms after creation. A report is sent when no catch came within
            // the last 180000 ms.
            if((lastStrokeTimestamp + TIMEOUT_TIME_MS) <= System.currentTimeMillis()){
                Timber.i("Debugger timed out");
                sendReport();
                // endCycle is queued behind sendReport's task on the same thread, so it runs after
                // the report and clears the collected data even when no report was sent.
                mThreadedHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endCycle();
                    }
                });
            }else{
                Timber.i("Timeout not triggered");
            }
            // Cleared on mTaskHandler's thread, while onCatch reads it on the tracker thread.
            timeoutWatcherIsRunning = false;


        }
    }
    
    /**
     * Returns the value last passed to reportActualICVT.
     */
    public static float getDesiredICVT(){
    	return currentICT;
    }
   

	/**
	 * Each call returns the maximum since the previous call and restarts it at 0.
	 */
	public static float getLastMaxHandle() {
		float max = lastMaxHandle;
		lastMaxHandle = 0;
		return max;
	}

	public static float getMaxFlywheelSpeed() {
		float max = lastMaxFlywheel;
		lastMaxFlywheel = 0;
		return max;
	}

	public ICVTPlotter getPlotter() {
		return plotter;
	}

    public static void reportActualICVT(float ict){
        currentICT = ict;
    }

    public static void reportDesiredICVT(float ict){
    }

}
