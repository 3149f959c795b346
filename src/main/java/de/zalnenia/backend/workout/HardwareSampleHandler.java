/*
 * Receives hardware samples on the hardware-sample looper from DefaultExecutorSupplier and routes
 * each one, by its frequency level, to one of four abstract hooks that subclasses implement. A
 * message carries either a SampleRelay, which is drained back into this handler acting as its
 * Sink, or a single sample. The package-level fields hold state from the last processed level-1
 * sample, which subclasses read for time and position deltas and update afterwards.
 */
package de.zalnenia.backend.workout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.SampleRelay;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.network.DefaultExecutorSupplier;

import timber.log.Timber;

public abstract class HardwareSampleHandler extends Handler
        implements SampleRelay.Sink {

    public static final String TAG = "HardwareSampleHandler";
    WorkoutInterval mWorkoutInterval;

    /**
     * Previous-sample state used by subclasses. mHavePrevious stays false until the first level-1
     * sample has been fully processed.
     */
    long mPreviousMicros;
    float mPreviousUncorrectedHandlePosition;
    RowerSample mLastRowerSample;
    boolean mHavePrevious;
    HardwareSample.FreqLvl1 mLastHardwareSampleFreqLvl1;

    private HardwareSampleHandler(Looper looper, WorkoutInterval workoutInterval) {
        super(looper);
        mWorkoutInterval = workoutInterval;
    }

    HardwareSampleHandler(WorkoutInterval workoutInterval) {
        this(DefaultExecutorSupplier.getInstance().getHardwareSampleLooper(), workoutInterval);
    }


    @Override
    public void handleMessage(Message msg) {
        // A null message is reported as a non-fatal exception and dropped.
        if (msg == null) {
            Crashlytics.logException(new RuntimeException("hardware sample handler message is null"));
            return;
        }
        Object o = msg.obj;

        if (o instanceof SampleRelay) {
            SampleRelay sampleRelay = (SampleRelay)o;
            // Passes this handler as the Sink, so queued samples come back through
            // onRelayedSample.
            sampleRelay.drainTo(this);
        } else if (o instanceof HardwareSample.SampleBase) {
            onRelayedSample(o);
        } else {
            Timber.e("Unexpected hardware sample message obj: %s", o);
        }
    }

    @Override
    public void onRelayedSample(Object sample) {

        // Any exception from a level hook is logged and swallowed instead of leaving
        // handleMessage. That includes a ClassCastException when freqLvl does not match the
        // sample's class.
        try {
            HardwareSample.SampleBase sampleBase = (HardwareSample.SampleBase) sample;
            // freqLvl 1 to 4 selects the hook. Any other value is only logged.
            switch (sampleBase.freqLvl ) {
                case 1:
                    handleSampleFreqLvl1((HardwareSample.FreqLvl1)sampleBase);
                    break;
                case 2:
                    handleSampleFreqLvl2((HardwareSample.FreqLvl2)sampleBase);
                    break;
                case 3:
                    handleSampleFreqLvl3((HardwareSample.FreqLvl3)sampleBase);
                    break;
                case 4:
                    handleSampleFreqLvl4((HardwareSample.FreqLvl4)sampleBase);
                    break;
                default:
                    Timber.e("Invalid Sample Freq Lvl %d", sampleBase.freqLvl);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public abstract void handleSampleFreqLvl1(HardwareSample.FreqLvl1 freqLvl1)  ;
    public abstract void handleSampleFreqLvl2(HardwareSample.FreqLvl2 freqLvl2) ;
    public abstract void handleSampleFreqLvl3(HardwareSample.FreqLvl3 freqLvl3) ;
    public abstract void handleSampleFreqLvl4(HardwareSample.FreqLvl4 freqLvl4) ;
}
