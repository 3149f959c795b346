/*
 * Buffers manual step requests so that a burst of presses becomes one net movement command. Each
 * press adds to a running total and restarts a 300 ms timer on a background handler. When the
 * timer fires, any non-zero total is turned into a bySteps command.
 */
package de.zalnenia.backend.hardware.resistance;

import android.os.Handler;

import de.zalnenia.backend.network.DefaultExecutorSupplier;

import timber.log.Timber;

class MagPosDebugController extends DebugController {

    private static final long DISCRETE_STEP_CMD_BUF_TIME = 300;

    private final Handler mTaskHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("DISCRETE_CMD_BUFFER");

    /**
     * Net signed steps gathered since the last flush. It is guarded by this object's monitor,
     * which the posted task also takes.
     */
    private int stepsToMove = 0;

    public MagPosDebugController() {

    }

    @Override
    public void stepUp() {
        issueMoveCmd(4);
    }

    public void stepUpLong() {
        issueMoveCmd(30);
    }

    @Override
    public void stepDown() {
        issueMoveCmd(-4);
    }

    public void stepDownLong() {
        issueMoveCmd(-30);
    }

    private synchronized void issueMoveCmd(final int argument) {
        // Cancels the pending flush so the timer restarts. Example: stepUp, stepUp and stepDown
        // within 300 ms send one command of +4, while stepUpLong followed by stepDownLong sends
        // nothing.
        mTaskHandler.removeCallbacksAndMessages(null);
        Timber.d("Requested to move by %d", argument);
        stepsToMove += argument;
        mTaskHandler.postDelayed(() -> { synchronized (this) {
            if(stepsToMove != 0) {
                mCurrentCommand = MagPosControllerCommand.bySteps(stepsToMove);
                Timber.d("Actually sent move by %d", stepsToMove);
            } else {
                Timber.i("Commands result in 0 movement");
            }
            // Reset after each flush, so later presses start from zero.
            stepsToMove = 0;
        } }, DISCRETE_STEP_CMD_BUF_TIME);
    }

    @Override
    public void stepNoisy() {
        Timber.e("Not implemented");
    }

    @Override
    public void stepperRpmUp() {
        Timber.e("Not implemented");
    }

    @Override
    public void stepperRpmDown() {
        Timber.e("Not implemented");
    }

    @Override
    public void setStepperRpm(float rpm) {
        Timber.e("Not implemented");
    }

    @Override
    public float getStepperRpm() {
        // Fixed value; setStepperRpm does not change it.
        return 40.0f;
    }


}
