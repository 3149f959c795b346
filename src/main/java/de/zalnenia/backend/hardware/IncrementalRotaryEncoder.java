package de.zalnenia.backend.hardware;

/**
 * Calculates speed and acceleration based on an incremental positional sensor.
 * Positions are provided in the form of index offsets, store samples and buffers.
 * The counter is assumed to only increase within sensible acceleration ranges.
 * This should guarantee zero overflows at maximum sensor resolution and at operational angular speed.
 */
public class IncrementalRotaryEncoder {
    public static final String TAG = "IncrementalRota...";
    private static final long ANGULAR_SPEED_MARCHBACK_MICROS = 80000L; //the higher the more stable
    private static final long ANGULAR_ACCEL_MARCHBACK_MICROS = 80000L; //the higher the more stable
    /**
     * 200000 µs: after 200 ms without a counter change, speed and acceleration drop to zero.
     */
    private static final long COOLDOWN_TIMEOUT_MICROS = 20000L*10;
    private boolean mHavePrevious;
    private int mPreviousCounter;
    private float mSpeed;
    private float mAccel;
    MarchBackBuffer<MarchBackSample> mMarchBackBuffer = new MarchBackBuffer<>(20);

    /**
     * Hardware and system timestamps must share one microsecond time base, since staleness is
     * their difference. The first call only records the counter and stores no sample.
     */
    public void update(int updatedCounter, long hardwareMicros, long currentSysMicros) {
        // Compare timestamps
        boolean isTimeout = currentSysMicros - hardwareMicros > COOLDOWN_TIMEOUT_MICROS;
        // Detect change in counter
        if (updatedCounter == mPreviousCounter || !mHavePrevious) {

            // If there's no motion for some time, set to zero
            if (isTimeout) {
                mSpeed = 0;
                mAccel = 0;
            }

        } else {
            final MarchBackSample newSample = new MarchBackSample();
            newSample.timestamp = hardwareMicros;
            newSample.stepPosition = updatedCounter;
            mMarchBackBuffer.add(newSample);
            mSpeed = calcSpeed();

            // Store the speed in the sample so acceleration can be derived from it
            mMarchBackBuffer.getCurrentSample().speed  = mSpeed;

            // Must follow the speed write above, because calcAccel reads the newest sample's
            // speed.
            mAccel = calcAccel();
        }

        // Required for average acceleration
        mPreviousCounter = updatedCounter;
        mHavePrevious = true;
    }

    private float calcSpeed() {
        final MarchBackSample newest = mMarchBackBuffer.getCurrentSample();
        // With fewer than three samples, marchBack returns the newest sample, so speed stays 0
        // until the third stored sample.
        final MarchBackSample oldest = mMarchBackBuffer.marchBack(ANGULAR_SPEED_MARCHBACK_MICROS);
        // Check for steps in time
        if (newest.timestamp - oldest.timestamp <= 0) {
            // Invalid value
            return 0;
        }
        // Steps per second: delta*10000/(dt/100) = delta*1e6/dt, e.g. 40 steps over 80000 µs gives
        // 400000/800 = 500. The product is int, so deltas above 214748 overflow.
        float deltaPos = (newest.stepPosition - oldest.stepPosition) * 10000;
        // Conversion from length-time format to workout format
        deltaPos /= (newest.timestamp - oldest.timestamp) / 100f;
        return (deltaPos != 0) ? deltaPos : 0f;
    }

    private float calcAccel() {
        final MarchBackSample newest = mMarchBackBuffer.getCurrentSample();
        final MarchBackSample oldest = mMarchBackBuffer.marchBack(ANGULAR_ACCEL_MARCHBACK_MICROS);
        // Check for steps in time
        if (newest.timestamp - oldest.timestamp <= 0) {
            return 0;
        }
        float deltaSpeed = (newest.speed - oldest.speed) * 10000;
        // Conversion from length-time format to workout format
        deltaSpeed /= (newest.timestamp - oldest.timestamp) / 100f;
        return (deltaSpeed != 0) ? deltaSpeed : 0f;
    }

    public float getAccel() {
        return mAccel;
    }

    public float getSpeed() {
        return mSpeed;
    }

    private class MarchBackSample extends MarchBackSampleBase {
        int stepPosition;
        float speed;
    }
}
