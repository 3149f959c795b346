package de.zalnenia.backend.hardware;

import de.zalnenia.backend.hardware.config.HardwareConfig;

/**
 * Performs calculations based on incoming Flywheel data (angular speed, angular accel, etc...)
 */
public class Flywheel
{
    public static final String TAG = "Flywheel";

    //March-back distances
    public static final int ANGULAR_SPEED_MARCHBACK_COUNTER = 20;
    /**
     * Both march-backs share one buffer of ANGULAR_SPEED_MARCHBACK_COUNTER samples, so the counter
     * walk can reach back at most that many entries.
     */
    public static final int ANGULAR_ACCEL_MARCHBACK_COUNTER = 25;

    //March-back times
    public static final long ANGULAR_SPEED_MARCHBACK_MICROS = 150_000L;
    public static final long ANGULAR_ACCEL_MARCHBACK_MICROS = 30_000L;


    // Time without a new counter after which the flywheel is considered stopped
    public static final long COOLDOWN_TIMEOUT_MICROS = 200_000L;

    private final int toothCount;

    /**
     * timestamp comes from MarchBackSampleBase. angularSpeed is filled in after calcAngularSpeed.
     */
    class MarchBackSample extends MarchBackSampleBase {
        public long counter;
        public float angularSpeed;
    }

    class FlywheelMarchBackBuffer extends MarchBackBuffer<MarchBackSample>
    {
        public FlywheelMarchBackBuffer(int numSamples)
        {
            super(numSamples);
        }

        /**
         * Use this function to combine the march back queries. It will first marchback by
         * the time period provided, call the result mark1. Then it will back up by X number of samples
         * where X is calculated by the second input parameter. This will be mark2. If mark2's
         * timestamp > mark1's timestamp, return mark2, else mark1.
         * @param timePeriod the time period in microseconds for the time period
         * @param counterSpacing the counter spacing
         * @return the mark
         */
        MarchBackSample combinedMarchBack(long timePeriod, int counterSpacing)
        {
            MarchBackSample marchBackTimePeriod = marchBack(timePeriod);

            // Walks backwards from the newest sample, wrapping from index 0 to the end. It takes
            // at most size - 1 steps, so it never lands back on the newest sample.
            int previousIndex = this.mCurrentIndex;
            int i;
            for (i = 0; i < mBuffer.size() - 1; i++)
            {
                if (previousIndex == 0) previousIndex = mBuffer.size();
                previousIndex--;

                // Stops at the first sample whose counter is at least counterSpacing below the
                // newest. If none qualifies, the walk ends at the oldest sample.
                if (mBuffer.get(this.mCurrentIndex).counter - mBuffer.get(previousIndex).counter >= counterSpacing) break;
            }

            MarchBackSample marchBackCounterSpacing = mBuffer.get(previousIndex);

            // The more recent mark wins, so whichever window is shorter is used.
            if (marchBackCounterSpacing.timestamp > marchBackTimePeriod.timestamp)
            {
                return marchBackCounterSpacing;
            }
            else
            {
                return marchBackTimePeriod;
            }
        }
    }

    // Circular buffer for past motion samples
    private final FlywheelMarchBackBuffer mMarchBackBuffer;

    // Previous sample. Used when the latest sample carries no new flywheel counter
    private HardwareSample.FreqLvl1 mPreviousSample;

    /**
     * Accumulated flywheel counter as a long.
     */
    private long mPreviousInflatedCounter;

    /**
     * The last deflated counter received. See {@link #mPreviousInflatedCounter}.
     */
    private int mPreviousDeflatedCounter;

    /**
     * Initializes the MarchBackBuffer
     */
    public Flywheel(){
        // The buffer size limits how far back either march-back can look.
        this.mMarchBackBuffer = new FlywheelMarchBackBuffer(ANGULAR_SPEED_MARCHBACK_COUNTER);
        toothCount = HardwareConfig.sInstance.FLYWHEEL_TOOTH_COUNT;
    }

    /**
     * Calculates angular speed and angular acceleration
     *
     * @param sample Latest sample Acts as an inout paramter.
     */
    public void onHardwareSample(HardwareSample.FreqLvl1 sample)
    {
        // On the first call the sample is compared with itself, so it counts as having no new
        // counter.
        if (mPreviousSample == null)
        {
            // Set initial values on first execution
            mPreviousSample = sample;
        }

        //Check if the flywheel has stopped
        boolean flywheelHasNewCounter = sample.flywheelCounter != mPreviousSample.flywheelCounter;
        // Measured from the last counter change to the current hardware time. The flywheel counts
        // as stopped after 200,000 µs (200 ms) without a new counter.
        boolean flywheelIsTimedOut = sample.hardwareMicros - sample.flywheelCounterTimestampMicros > COOLDOWN_TIMEOUT_MICROS;

        if (!flywheelHasNewCounter)
        {
            //Zero out the speed and accel values
            if (flywheelIsTimedOut)
            {
                sample.flywheelAngularSpeed = 0.0f;
                sample.flywheelAngularAccel = 0.0f;
            }
            else  //use previous values here
            {
                // Between counter changes the last computed values are carried forward.
                sample.flywheelAngularSpeed = mPreviousSample.flywheelAngularSpeed;
                sample.flywheelAngularAccel = mPreviousSample.flywheelAngularAccel;
            }
        }
        else
        {
            //Add the sample to the march-back buffer (but only if there is a new counter)
            MarchBackSample currentMarchBackSample = new MarchBackSample();
            currentMarchBackSample.counter = sample.flywheelCounter;
            currentMarchBackSample.timestamp = sample.flywheelCounterTimestampMicros;
            mMarchBackBuffer.add(currentMarchBackSample);

            calcAngularSpeed(sample);

            // Update the marchback's angular speed after we calculate it.
            mMarchBackBuffer.getCurrentSample().angularSpeed = sample.flywheelAngularSpeed;

            // Must run after calcAngularSpeed and after the buffer update, because it reads the
            // new speed from the sample.
            calcAngularAccel(sample);
        }

        //Remember this sample for the next execution
        mPreviousSample = sample;
    }

    /**
     * Calculates angular speed
     *
     * @param sample the latest sample. Acts as an inout paramter.
     */
    private void calcAngularSpeed(HardwareSample.FreqLvl1 sample)
    {
        MarchBackSample marchBack = mMarchBackBuffer.combinedMarchBack(ANGULAR_SPEED_MARCHBACK_MICROS,
                                                                       ANGULAR_SPEED_MARCHBACK_COUNTER);

        // Both deltas are taken against the same march-back mark.
        long deltaCounter = sample.flywheelCounter - marchBack.counter;
        long deltaTimestamp = sample.flywheelCounterTimestampMicros - marchBack.timestamp;

        // Scaling factor for the calculation
        final long TIME_FRACTION = 10_000L;
        // Result is in rad/s: deltaCounter * 2π / toothCount divided by seconds. TIME_FRACTION /
        // (deltaTimestamp / 100) equals 1e6 / deltaTimestamp. Example: 10 counts in 100,000 µs
        // with 20 teeth gives about 31.4 rad/s.
        long flywheelSpeedFactor = deltaCounter * TIME_FRACTION;

        // If the time delta is insufficient to perform the calculation, zero out the flywheel speed
        if (deltaTimestamp < 100)
        {
            // Deltas under 100 µs, including zero or negative ones, give 0 instead of dividing by
            // a near-zero time.
            sample.flywheelAngularSpeed = 0;
        }
        else
        {
            sample.flywheelAngularSpeed =
                (float)(flywheelSpeedFactor * (Math.PI * 2)) / (toothCount * (deltaTimestamp / 100.0f));
        }
    }

    /**
     * Calculates angular acceleration
     *
     * @param sample the latest sample. Acts as an inout paramter.
     */
    private void calcAngularAccel(HardwareSample.FreqLvl1 sample)
    {
        // Scaling factor for the calculation
        final long TIME_FRACTION = 10_000L;

        MarchBackSample marchBack = mMarchBackBuffer.combinedMarchBack(Flywheel.ANGULAR_ACCEL_MARCHBACK_MICROS,
                                                                       Flywheel.ANGULAR_ACCEL_MARCHBACK_COUNTER);

        long deltaTimestamp = sample.flywheelCounterTimestampMicros - marchBack.timestamp;
        float angularSpeedDelta = sample.flywheelAngularSpeed - marchBack.angularSpeed;

        if (deltaTimestamp < 100)
        {
            sample.flywheelAngularAccel = 0;
        }
        else
        {
            // In rad/s², since 10,000 / (dt / 100) equals 1e6 / dt. Example: +5 rad/s over 50,000
            // µs gives 100 rad/s².
            sample.flywheelAngularAccel = (angularSpeedDelta * TIME_FRACTION) / (deltaTimestamp / 100.0f);
        }
    }

    /**
     * Adds the difference to the previous deflated counter to the accumulated counter.
     *
     * @param deflatedCounter The deflated counter value
     * @return The inflated counter value
     */

    public long inflateCounter(int deflatedCounter)
    {
        // The int subtraction wraps, so a 32-bit rollover of the counter still adds a small
        // positive step. The previous value starts at 0, so the first result equals the first
        // counter.
        int diff = deflatedCounter - mPreviousDeflatedCounter;
        mPreviousInflatedCounter = mPreviousInflatedCounter + diff;
        mPreviousDeflatedCounter = deflatedCounter;

        return mPreviousInflatedCounter;
    }
}
