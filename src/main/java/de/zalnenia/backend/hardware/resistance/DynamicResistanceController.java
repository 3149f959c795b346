/*
 * Runs heart-rate-driven resistance stepping for the subclasses, which add hardware-specific
 * stroke handling, and keeps the stepping flags and heart-rate aim in
 * DynamicResistanceControllerStorage. Call intializeHeartrateStepController first, because it
 * zeroes the counters and loads the aim. After that, each handleHeartRateUpdate call adds the
 * sample to a sliding window of at most 20 values and counts the values that fall outside aim ±5.
 * When a count crosses its limit, the method asks the caller's HeartRateResistanceCallbacks for
 * one resistance step up or down. A heart rate of zero or below is treated as a lost signal, and
 * after a minute without samples the resistance is stepped down gradually.
 */
package de.zalnenia.backend.hardware.resistance;

import android.content.Context;
import android.os.Handler;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.DynamicResistanceControllerStorage;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;

import java.util.LinkedList;

import timber.log.Timber;

/**
 * Provides methods for dynamic resistance, like automatic resistance or heart tracking
 */
public abstract class DynamicResistanceController extends SimpleWorkoutSampleListener {

    public static final int HEART_RATE_STEPPING_AIM_DEF_VALUE = 140;
    public static final String HEARTRATE_AUTO_AIM = "heartrate_auto_aim";
    public static final String HEARTRATE_RESISTANCE_ENABLED = "heartrate_resistance_enabled";
    public static final String HEARTRATE_RESISTANCE_TESTING_ENABLED = "heartrate_resistance_testing_enabled";

    /**
     * A sample is off-target only when it differs from the aim by more than these margins; with
     * aim 140, 134 counts as too low and 135 counts as ok.
     */
    private static final int HEARTRATE_THRESHOLD_LOW = 5;
    private static final int HEARTRATE_THRESHOLD_HIGH = 5;
    /**
     * The counts must exceed these limits, so a step up needs 9 low samples in the window and a
     * step down needs 6 high ones.
     */
    private static final int HEARTRATE_COUNT_THRESHOLD_LOW = 8;
    private static final int HEARTRATE_COUNT_THRESHOLD_HIGH = 5;
    private static final int HEARTRATE_NUMBER_STROKES = 20;
    DynamicResistanceController() {
        // Each subclass gets its own background handler, named after its concrete class.
        mTaskHandler = DefaultExecutorSupplier
                .getInstance()
                .newBackgroundHandler(getClass().getSimpleName());
    }

    private boolean mHeartrateResistanceStepping;
    /**
     * Sliding window of the most recent valid heart rates; heartratesTooHigh and heartratesTooLow
     * always count the off-target entries inside it.
     */
    private final LinkedList<Integer> resistanceHeartRates = new LinkedList<>();
    private int heartratesTooHigh;
    private int heartratesTooLow;
    private int heartrateAutoAim;
    /**
     * Stays 0 until the first valid sample, so if none has arrived, the lost-signal branch treats
     * the gap as very long and steps down right away.
     */
    long lastHeartRateSample;
    /**
     * Time of the last step-down caused by a lost signal; it limits how fast the next decay step
     * can follow.
     */
    long lastHeartRateDINStep;
    Float previousICVTOffset;


    public interface HeartRateResistanceCallbacks {
        void onResistanceIncrementRequest();

        void onResistanceDecrementRequest();
    }

    protected final Handler mTaskHandler;

    abstract public boolean isAutomaticResistanceSteppingOptionAvailable();

    protected boolean mAutomaticResistanceStepping;

    public void setAutomaticResistanceStepping(boolean enabled) {
        // Logs only when the value actually changes, but the assignment always runs.
        if (enabled != mAutomaticResistanceStepping) {
            Timber.i("Auto Resistance Stepping is now %s", enabled ? " enabled " : " disabled ");
        }
        mAutomaticResistanceStepping = enabled;
    }

    public boolean isHeartrateResistanceSteppingOptionEnabled() {
        // the option is always available; only the cached flag is refreshed from storage
        mHeartrateResistanceStepping = DynamicResistanceControllerStorage.getHeartResistanceTesting();
        return true;
    }

    public void setHeartrateResistanceSteppingOption(boolean enabled) {
        Timber.d("setting heartrateresistanceoption to %b", enabled);
        mHeartrateResistanceStepping = enabled;
        DynamicResistanceControllerStorage.setHeartResistanceTesting(enabled);
    }

    /**
     * Reads the stored setting on every call, so a change saved through the setter takes effect on
     * the next heart-rate update.
     */
    public boolean isHeartrateResistanceSteppingEnabled() {
        mHeartrateResistanceStepping = DynamicResistanceControllerStorage.getHeartResistance();
        return mHeartrateResistanceStepping;
    }

    public void setHeartrateResistanceStepping(boolean enabled) {
        mHeartrateResistanceStepping = enabled;
        DynamicResistanceControllerStorage.setHeartResistance(enabled);
    }

    /**
     * Must run before updates, because a stale aim or old counters would make stepping fire at the
     * wrong heart rates.
     */
    public void intializeHeartrateStepController(Context context) {
        heartratesTooHigh = 0;
        heartratesTooLow = 0;

        heartrateAutoAim = DynamicResistanceControllerStorage.getHeartAutoAim();
    }

    public void handleHeartRateUpdate(int heartRate, HeartRateResistanceCallbacks callbacks) {
        if (!isHeartrateResistanceSteppingEnabled()) {
            Timber.d("heartrate stepping disabled");
            return;
        }

        if (heartRate > 0) {
            Timber.d("processing hr %d",heartRate );
            lastHeartRateSample = System.currentTimeMillis();
            // Example with aim 140: 150 gives 140-150=-10, which is below -5, so it counts as too
            // high.
            resistanceHeartRates.addLast(heartRate);
            if (heartrateAutoAim - heartRate > HEARTRATE_THRESHOLD_LOW) {
                heartratesTooLow++;
                Timber.d("heartrate auto: heartrate too low");
            } else if (heartrateAutoAim - heartRate < -HEARTRATE_THRESHOLD_HIGH) {
                Timber.d("heartrate auto: heartrate too high");
                heartratesTooHigh++;
            } else {
                Timber.d("heartrate auto: heartrate ok");
            }
            // On the 21st sample the oldest entry is dropped and its count is undone, so the
            // counters describe only the last 20 samples.
            if (resistanceHeartRates.size() > HEARTRATE_NUMBER_STROKES) {
                int oldestHeartRate = resistanceHeartRates.removeFirst();
                Timber.i("Dropped oldest heart rate: %d", oldestHeartRate);

                if (heartrateAutoAim - oldestHeartRate > HEARTRATE_THRESHOLD_LOW) {
                    heartratesTooLow--;
                } else if (heartrateAutoAim - oldestHeartRate < -HEARTRATE_THRESHOLD_HIGH) {
                    heartratesTooHigh--;
                }
            }
            Timber.d("Hearrate highCount %d, lowCount %d", heartratesTooHigh, heartratesTooLow);

            // After a trigger the window and counters are cleared, so the next step needs a fresh
            // run of samples; the request is skipped at the lower bound of step 1.
            if (heartratesTooHigh >  HEARTRATE_COUNT_THRESHOLD_HIGH) {
                Timber.i("Reducing resistance. heart rate %s", heartratesTooHigh);
                heartratesTooHigh = 0;
                heartratesTooLow = 0;
                resistanceHeartRates.clear();
                if (ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep() > 1) {
                    Timber.d("heartrate auto: reducing resistance");
                    callbacks.onResistanceDecrementRequest();
                }
            } else if (heartratesTooLow > HEARTRATE_COUNT_THRESHOLD_LOW) {
                Timber.i("Increasing resistance, heart rate %s ", heartratesTooLow);
                heartratesTooHigh = 0;
                heartratesTooLow = 0;
                resistanceHeartRates.clear();
                // Step 10 is the upper bound for increases here.
                if (ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep() < 10) {
                    Timber.d("heartrate auto: increasing resistance");
                    callbacks.onResistanceIncrementRequest();
                }
            }
        } else {
            //if no heart rate sample received, start being safe.
            Timber.d("Signal seems lost - stepping slowly down...");
            // Every lost-signal call also clears the window, so counting starts over when the
            // signal returns.
            heartratesTooLow = 0;
            heartratesTooHigh = 0;
            resistanceHeartRates.clear();

            long msSinceLastSample =  System.currentTimeMillis() - lastHeartRateSample;
            if (msSinceLastSample > 60000) {

                int currentStep = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();
                // Example: at step 8 with 20000 ms past the later of the one-minute mark and the
                // last decay step, the exponent is 1 and 8*0.9=7.2 rounds to 7, so a step-down is
                // requested; after only 10000 ms the result is 8*0.949≈7.59, which rounds to 8, so
                // no step is taken. The result never goes below 1.
                int targetStep = (int) Math.max(Math.round(currentStep * Math.pow(0.9, Math.min(msSinceLastSample-60000, System.currentTimeMillis() - lastHeartRateDINStep)*5e-5)), 1);

                Timber.i("Calculating target resistance. Current: %d, Target: %d", currentStep, targetStep);

                // Only one decrement is requested per call, however far the target is below the
                // current step.
                if (targetStep < currentStep) {
                    callbacks.onResistanceDecrementRequest();
                    lastHeartRateDINStep = System.currentTimeMillis();
                }
            }
        }
    }

    public void setHeartrateAutoAim(int heartRate) {
        heartrateAutoAim = heartRate;
        DynamicResistanceControllerStorage.setHeartAutoAim(heartrateAutoAim);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    public abstract void destroy();

    public boolean isAutomaticResistanceSteppingEnabled() {
        return mAutomaticResistanceStepping;
    }

    /**
     * Clears the counts but leaves the window in place.
     */
    public void resetHeartrateCounters() {
        heartratesTooHigh = 0;
        heartratesTooLow = 0;
    }
}
