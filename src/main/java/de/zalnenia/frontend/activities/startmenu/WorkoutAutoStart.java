package de.zalnenia.frontend.activities.startmenu;

import android.os.Handler;
import android.os.Looper;

import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.workout.AdvancedWorkoutSampleListener;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.RowerSampleEleven;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.backend.workout.WorkoutMonitor;

import timber.log.Timber;

/**
 * Requests a workout start through either of two paths. One is enough proper strokes close
 * together. The other is a handle-speed dip followed by a sustained pull. Only one request is made
 * per restart.
 */
public abstract class WorkoutAutoStart implements AdvancedWorkoutSampleListener {
    /** The number of strokes to check before starting the workout */
    public final static int NUM_STROKES_FOR_AUTO_START = 2;
    public final static String TAG = "WorkoutAutoStart";

    /** The handle speed that must be reached for 500ms in the pull to automatically start */
    public static final float HANDLE_SPEED_FOR_PULL = 0.4f;

    /** The handle speed that must be below for automatic start */
    public static final float HANDLE_SPEED_FOR_DIP = 0.1f;

    /** The handle speed that eleven should hit before counting a dip */
    public static final float HANDLE_SPEED_FOR_ELEVEN = 0.2f;

    /** The pull duration for auto start */
    public static final long PULL_DURATION_FOR_AUTO_START = 500;

    /** The timeout after which to reset the stroke counter for auto start */
    public static final long STROKE_COUNT_RESET_TIMEOUT = 3 * 1000;

    /** Flag for the routine is finished */
    private volatile boolean mFinished;

    /** If the current stroke had a dip in the handle speed */
    private boolean mHadDip;

    /** Counter for number of strokes */
    private int mNumStrokes;

    /** Time stamp when the pull started and the handle speed is above a threshold */
    private long mPullStarted;

    /** Last time stamp when a stroke was performed */
    private long mLastStrokeMillis;
    private volatile boolean lockDown = false;

    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {}

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {}

    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {}

    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {}

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sample) {}

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sample) {}

    @Override
    public void onCatch() {}

    @Override
    public void onStroke(Stroke stroke) {
        if (mFinished) return;
        if (!stroke.proper) return;
        // Reset when too long since the last stroke
        if (System.currentTimeMillis()-mLastStrokeMillis> STROKE_COUNT_RESET_TIMEOUT) {
            Timber.i("Too long since last stroke, resetting stroke count");
            mNumStrokes = 0;
        }
        // Strokes at 0 ms and 2500 ms reach the count of 2 and start. Strokes at 0 ms and 4000 ms
        // reset the count, so the second stroke counts as 1.
        mLastStrokeMillis = System.currentTimeMillis();
        // Count strokes and perform auto start
        mNumStrokes++;
        Timber.i("Strokes for auto start: " + mNumStrokes + "/" + NUM_STROKES_FOR_AUTO_START);
        if (mNumStrokes >= NUM_STROKES_FOR_AUTO_START) {
            performAutoStart();
        }
    }

    @Override
    public void onRowerSample(RowerSample rowerSample) {
        if (mFinished) return;
        // Detect a dip below the threshold, as soon as we have one we have started the auto start
        // routine
        if (!mHadDip) {
            // Eleven samples accept a higher handle speed (0.2 instead of 0.1) as a dip.
            boolean isEleven = rowerSample instanceof RowerSampleEleven;
            float threshold = isEleven ? HANDLE_SPEED_FOR_ELEVEN : HANDLE_SPEED_FOR_DIP;

            if (rowerSample.handleSpeed <= threshold) {
                Timber.d("Handle speed dipped");
                // Once set, the dip flag stays true until restart(), even across failed pulls.
                mHadDip = true;
            }
        }
        // Return if still no dip detected
        if (!mHadDip) return;
        // Wait for handle speed to be above a threshold for a specific duration
        if (rowerSample.handleSpeed >= HANDLE_SPEED_FOR_PULL) {
            // Only the first sample above the pull speed sets the timestamp. Any slower sample
            // clears it, so the 500 ms must be continuous.
            if (mPullStarted == 0) {
                mPullStarted = System.currentTimeMillis();
            }
        } else {
            mPullStarted = 0;
        }
        // Start a new workout if the routine was performed successfully
        if (mPullStarted != 0 && System.currentTimeMillis() - mPullStarted >= PULL_DURATION_FOR_AUTO_START) {
            performAutoStart();
        }
    }

    @Override
    public void onBoatSample(BoatSample boatSample) {}

    private void performAutoStart() {
        // While locked, mFinished stays false. Detection keeps running, and the next qualifying
        // sample after unlock() starts the workout.
        if (lockDown) {
            return;
        }
        Timber.i("Performing auto start of workout");
        // Set before posting so every later sample and stroke is ignored until restart().
        mFinished = true;
        // Posted to the main looper so onAutoStartRequest runs on the UI thread, whichever thread
        // delivered the sample.
        new Handler(Looper.getMainLooper()).post(()->onAutoStartRequest(new Workout(new WorkoutIntervalConfig.Standard(), "")));
    }

    /**
     * Check if the auto start routine is finished, i.e., an automatic start has been requested
     */
    public boolean isFinished() {
        return mFinished;
    }

    /**
     * @param workout The workout to start
     */
    public abstract void onAutoStartRequest(Workout workout);

    /**
     * Restart the auto start routine without notification
     */
    public void restart() {
        // Clears all detection state so the routine starts over. The last-stroke time is kept.
        mPullStarted = 0;
        mHadDip = false;
        mFinished = false;
        mNumStrokes = 0;
    }

    public void lock() {
        lockDown = true;
    }

    public void unlock() {
        lockDown = false;
    }

}
