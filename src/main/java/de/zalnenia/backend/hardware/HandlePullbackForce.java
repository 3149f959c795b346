package de.zalnenia.backend.hardware;

import android.os.Handler;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;

import timber.log.Timber;

/**
 * Pullback force in newtons, based on handle speed and how far the handle is above the lowest
 * position seen so far.
 */
public class HandlePullbackForce {

    public static final String TAG = HandlePullbackForce.class.getSimpleName();


    /** Force in newtons when at max displacement. */
    public static float PULLBACK_FORCE_AT_MAX_POSITION = 45;
    /** Minimum force in newtons that is always applied at position greater than 0. */
    public static float PULLBACK_FORCE_AT_MIN_POSITION = 25;

    /** In the range of PULLBACK_FORCE_AT_MIN_POSITION - PULLBACK_FORCE_AT_MAX_POSITION
     * the pullback force increases linearly with the system position.
     * This is the position at which the force has reached PULLBACK_FORCE_AT_MAX_POSITION. */
    public static float PULLBACK_FORCE_MAX_POSITION = 2;

    /** If the handle is moving less than this, the system is assumed
     * to be stationary and zero force is applied. */
    public static float MIN_HANDLE_SPEED = 0.003f;

    /** Current minimum.
     * It is only ever set to smaller values. */
    private volatile float mHandleMinPosition = Float.MAX_VALUE;

    private final Handler mTaskHandler;

    public HandlePullbackForce() {
        Timber.i("Creating " + TAG);
        mTaskHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler(TAG);
        ErgoApplication.addWorkoutSampleListener(new SimpleWorkoutSampleListener() {
            @Override
            public void onRowerSample(RowerSample rowerSample) {
                // The minimum never rises for the life of this object.
                if (rowerSample.handlePosition < mHandleMinPosition) {
                    mHandleMinPosition = rowerSample.handlePosition;
                }
            }

            @Override
            public String getName() {
                return HandlePullbackForce.this.getClass().getSimpleName();
            }

            @Override
            public void onCatch() {

            }
        });
    }

    /** Get the pullback force in newtons, given the handle speed and at the current handle position.
     * @param handleSpeed in meters per second.
     * @param handlePosition in meters.
     */
    public float getForce(float handleSpeed, float handlePosition) {

        // Nothing moves no force
        if (handleSpeed < MIN_HANDLE_SPEED)
            return 0;

        // Displacement above the minimum, scaled so PULLBACK_FORCE_MAX_POSITION maps to 1. Before
        // any rower sample the minimum is MAX_VALUE, so this is 0.
        float displacement = Math.max(handlePosition - mHandleMinPosition, 0) / PULLBACK_FORCE_MAX_POSITION;

        // With the defaults, 1 m above the minimum gives 0.5, so 25 + 0.5 * 20 = 35 N. There is no
        // upper clamp: 3 m gives 1.5, so 55 N.
        return PULLBACK_FORCE_AT_MIN_POSITION + displacement * (PULLBACK_FORCE_AT_MAX_POSITION - PULLBACK_FORCE_AT_MIN_POSITION);
    }
}
