package de.zalnenia.backend.hardware;

import de.zalnenia.backend.hardware.config.HardwareConfig;

import timber.log.Timber;

/**
 * Calculates acceleration and force values
 */
public class ForceCalculation{
    public static final String TAG = "ForceCalculation";

    private long lastDebugMessageTimestamp = 0L;
    private static final long DEBUG_MESSAGE_DELAY = 1000L; // 1 second

    public static final float MAX_FORCE_THRESHOLD = 5000.0f;

    // Deceleration coefficients per speed interval
    private final float[] mIntercepts;
    private final float[] mSlopes;

    // Cache the remote hardware configuration values during construction
    private static float FORCE_STATIC_TRANSMISSION_FACTOR;

    /**
     * These fields are static, so every construction overwrites them for all instances.
     */
    private static float FORCE_J;

    // Speeds at or below this value use the first interval
    private static float FLYWHEEL_DECELERATION_LOW_PASS;

    // Speeds at or above this value use the last interval
    private static float FLYWHEEL_DECELERATION_HIGH_PASS;

    // Number of intervals corresponding to a particular (b0, b1) friction coefficient
    private static int FLYWHEEL_DECELERATION_NUM_INTERVALS;

    // Width of one speed interval
    private static float FLYWHEEL_DECELERATION_INTERVAL_RANGE;

    /**
     * Stays 0 until setICVT is called, which makes calcForce return 0.
     */
    private float mICVT;

    /**
     * Creates a ForceCalculation instance
     */
    public ForceCalculation(){
        FORCE_J = HardwareConfig.sInstance.FORCE_J;
        FORCE_STATIC_TRANSMISSION_FACTOR = HardwareConfig.sInstance.FORCE_STATIC_TRANSMISSION_FACTOR;
        FLYWHEEL_DECELERATION_LOW_PASS = HardwareConfig.sInstance.FLYWHEEL_DECELERATION_LOW_PASS;
        FLYWHEEL_DECELERATION_INTERVAL_RANGE = HardwareConfig.sInstance.FLYWHEEL_DECELERATION_INTERVAL_RANGE;
        FLYWHEEL_DECELERATION_HIGH_PASS = HardwareConfig.sInstance.FLYWHEEL_DECELERATION_HIGH_PASS;
        FLYWHEEL_DECELERATION_NUM_INTERVALS = HardwareConfig.sInstance.FLYWHEEL_DECELERATION_NUM_INTERVALS;

        // FLYWHEEL_DECELERATION_NUM_INTERVALS must be at least 10. The defaults below write
        // indices 0 to 9, and a smaller array throws here.
        mIntercepts = new float[FLYWHEEL_DECELERATION_NUM_INTERVALS];
        mSlopes = new float[FLYWHEEL_DECELERATION_NUM_INTERVALS];

        //Default deceleration coefficients
        mIntercepts[0] = -1.261423f;
        mIntercepts[1] = -0.810776f;
        mIntercepts[2] = -0.807138f;
        mIntercepts[3] = -0.820648f;
        mIntercepts[4] = -0.820124f;
        mIntercepts[5] = -0.895966f;
        mIntercepts[6] = -0.807247f;
        mIntercepts[7] = -1.028313f;
        mIntercepts[8] = -0.927885f;
        mIntercepts[9] = -0.927885f;

        mSlopes[0] = 0.04073f;
        mSlopes[1] = 0.002627f;
        mSlopes[2] = 0.003467f;
        mSlopes[3] = 0.003787f;
        mSlopes[4] = 0.003734f;
        mSlopes[5] = 0.004707f;
        mSlopes[6] = 0.003463f;
        mSlopes[7] = 0.005442f;
        mSlopes[8] = 0.004331f;
        mSlopes[9] = 0.004331f;
    }

    /**
     * Calculate a force value based on the latest sample and merge the resulting force value
     * into the latest sample
     * @param sample Latest sample Acts as an inout parameter.
     */
    public void onHardwareSample(HardwareSample.FreqLvl1 sample){
        // Eleven samples carry a hardware force, so no calculation is done. Other samples are
        // computed only while handleSpeed > 0 and otherwise keep their incoming force. Either way
        // the result is clamped to at least 0.
        if (sample instanceof HardwareSample.FreqLvl1Eleven){
            //use the force reported by the hardware
            sample.force = ((HardwareSample.FreqLvl1Eleven) sample).forceData;
        } else {
            //Calculate force based on the latest sample
            if (sample.handleSpeed > 0.0f) //Only calculate for speed > 0
                sample.force = calcForce(sample.flywheelAngularSpeed, sample.flywheelAngularAccel);
        }

        //ensure we don't have force < 0
        sample.force = Math.max(sample.force, 0.0f);
    }

    /**
     * Calculates a force value based on the passed parameters
     */
    float calcForce(float flywheelAngularSpeed, float flywheelAngularAccel){
        float flywheelDeceleration = calcFlywheelDeceleration(flywheelAngularSpeed);
        // The deceleration is subtracted. With the default coefficients it is negative at moderate
        // speeds, so the term raises the force.
        float force = FORCE_STATIC_TRANSMISSION_FACTOR * FORCE_J * (flywheelAngularAccel - flywheelDeceleration) * mICVT * getMagicForceMultiplier();

        // Prevent obvious cases where we would output clearly invalid data
        if (force > MAX_FORCE_THRESHOLD){
            // Logged at most about once per second. A force above 5000 is replaced by 0, not
            // capped at 5000.
            if (lastDebugMessageTimestamp + DEBUG_MESSAGE_DELAY < System.currentTimeMillis()){
                Timber.tag(TAG).e("Invalid force: Accel=" + flywheelAngularAccel + "; Decel=" + flywheelDeceleration + "; ICVT=" + mICVT);
                lastDebugMessageTimestamp = System.currentTimeMillis();
            }
            force = 0.0f;
        }

        return force;
    }

    /**
     * Computes the flywheel deceleration for a particular flywheel angular speed using
     * pre-calculated slopes and intercepts.
     *
     * @param flywheelAngularSpeed the current flywheel angular speed
     * @return the flywheel deceleration
     */
    float calcFlywheelDeceleration(float flywheelAngularSpeed){
        int i;
        if (flywheelAngularSpeed >= FLYWHEEL_DECELERATION_HIGH_PASS){
            i = FLYWHEEL_DECELERATION_NUM_INTERVALS - 1;
        } else if (flywheelAngularSpeed <= FLYWHEEL_DECELERATION_LOW_PASS){
            i = 0;
        } else{
            // Example: low pass 20, interval range 10 and speed 45 give interval 2. The clamp
            // keeps rounding at the edges inside the arrays.
            i = (int) ((flywheelAngularSpeed - FLYWHEEL_DECELERATION_LOW_PASS) / FLYWHEEL_DECELERATION_INTERVAL_RANGE);
            i = Math.min(FLYWHEEL_DECELERATION_NUM_INTERVALS - 1, Math.max(i, 0));
        }

        // Quadratic in speed, (b0 + b1·w)·w. Example: interval 1 at w = 100 gives (-0.810776 +
        // 0.2627) * 100, about -54.8.
        return (mIntercepts[i] + mSlopes[i] * flywheelAngularSpeed) * flywheelAngularSpeed;
    }

    /**
     * interval must lie in 0..FLYWHEEL_DECELERATION_NUM_INTERVALS-1. It is not checked here.
     */
    public void setFlywheelDeceleration(int interval, float intercept, float slope){
        mIntercepts[interval] = intercept;
        mSlopes[interval] = slope;
    }

    /**
     * Returns a force correction factor depending on the ICVT
     */
    float getMagicForceMultiplier(){
        // An ICVT of exactly 0 counts as unset.
        if (mICVT == 0.0f){
            return 1.0f;
        }

        // The minimum is 0.82 at ICVT 1.3. ICVT 2.3 gives 0.8² + 0.82 = 1.46.
        final float offset = (mICVT - 1.3f) * 0.8f;

        return (offset * offset) + 0.82f;
    }

    /**
     * Set the internal ICVT value
     *
     * @param icvt the ICVT
     */
    public void setICVT(float icvt){
        this.mICVT = icvt;
    }
}
