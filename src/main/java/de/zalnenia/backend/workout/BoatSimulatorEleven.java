package de.zalnenia.backend.workout;

import android.content.Context;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.persistence.SimulatorStorage;
import de.zalnenia.backend.workout.common.CircularBoatSamplePool;
import de.zalnenia.common.MovingAverage;

import timber.log.Timber;

/**
 * Boat simulator deriving the boat speed from the averaged reference power of the rower.
 */
public class BoatSimulatorEleven extends BoatSimulator {

    /**
     * If the user may not change the factor, this key is removed on construction.
     */
    public final static String PREF_KEY_BOAT_SPEEDFACTOR = "de.zalnenia.eleven.boatSpeedFactor";
    public static float DEFAULT_BOAT_SPEED_FACTOR = 1.1F;
    protected static final int N_ROWERS_PULLING = 8;
    protected static final int N_PHYSICAL_ROWERS = 4;
    protected static double MIN_SPEED_RESET_TRESHOLD_ELEVEN = 0.8;
    protected static final float BOAT_MASS = 96; // boat mass estimate (kg)
    protected static final float SAMPLE_RATE = 200; // boat sample rate (Hz)
    protected final float RELATION_IN_OUT = 0.5f; // ratio of length_in/length.out
    float lastPos = 0;
    double lastVel;
    long count = 0;
    /**
     * 1200 power values, about 6 s at SAMPLE_RATE.
     */
    private final MovingAverage movingAverage = new MovingAverage(1200);

    public BoatSimulatorEleven(WorkoutInterval interval) {
        super(interval);
        if (ErgoApplication.getUserManager()!= null && !ErgoApplication.getUserManager().canChangeBoatSpeedFactor())
            SimulatorStorage.removeKey(PREF_KEY_BOAT_SPEEDFACTOR);
    }

    /**
     * See {@link #calculateDragCoeff(float)}
     *
     * @param boat_vel Boat velocity (in m/s)
     * @return Drag force
     */
    double calculateDragForce(float boat_vel) {
        return calculateDragCoeff(boat_vel) * boat_vel * boat_vel;
    }

    /**
     * The oars act as a simple lever. All forces in Newton
     *
     * @param handle_force Newton
     * @param oar_angle    relative handle position used as angle in degrees
     * @return double Newton
     */
    double calculateOarForce(double handle_force, float oar_angle) {
        // Discard implausibly high forces
        if (Math.abs(handle_force) > 2000) {
            handle_force = 0;
        }
        // Full lever force at oar_angle 60. For example, 400 N at 60 gives 0.5 × 400 × cos 0 = 200
        // N.
        double oar_force = RELATION_IN_OUT * Math.abs(handle_force) * Math.cos(Math.toRadians(100 - oar_angle - 40));

        return oar_force;

    }

    /**
     * Calculates the boat acceleration from oar, drag and rower forces
     *
     * @param oar_force  Newton
     * @param drag_force Newton
     * @param acc        acceleration (in m/s^2)
     * @return double
     */
    double calculateBoatAcc(double oar_force, double drag_force, float acc) {
        // Denominator is 4 × 80 + 96 = 416 kg.
        double boat_acc = ((oar_force * N_ROWERS_PULLING) - drag_force - (acc * N_PHYSICAL_ROWERS * ROWER_MASS)) / ((N_PHYSICAL_ROWERS * ROWER_MASS) + BOAT_MASS);
        return boat_acc;
    }

    /**
     * Does not account for multiple rowers
     *
     * @param boat_acc The current acceleration (in m/s^2)
     * @return The boat velocity (in m/s)
     */
    double calculateBoatVel(double boat_acc) {
        double boat_vel = lastVel + (boat_acc / SAMPLE_RATE);
        return boat_vel;
    }

    float calculateBoatPos(float boat_vel) {
        // Negative speeds add no distance. For example, 4 m/s adds 0.02 m per sample.
        boat_vel = (boat_vel / SAMPLE_RATE) < 0 ? 0 : (boat_vel / SAMPLE_RATE);
        lastPos += boat_vel;
        return lastPos;
    }

    /**
     * @param current_boat_vel Boat velocity (in m/s)
     * @return boat_drag_coeff
     */
    double calculateDragCoeff(float current_boat_vel) {
        // At 4 m/s this gives 3.2 − 14.4 + 29 = 17.8. The minimum is at 9 m/s.
        return 0.2 * current_boat_vel * current_boat_vel - 3.6 * current_boat_vel + 29;
    }

    @Override
    public void onCatch() {
        Timber.d("Catch completed");
    }

    @Override
    public void addDistance(double dist) {

        // Distance here comes only from lastPos, so added distance is dropped.
        Timber.d("Ignoring externally added dist %.2f", dist);
    }

    public static void updateBoatSpeedFactor(Context c, float factor) {
        // Zero is accepted; only negative, NaN and infinite values are rejected.
        if (factor < 0 || Float.isNaN(factor) || Float.isInfinite(factor))
            throw new IllegalArgumentException("Factor must be greater than 0 and not inf or NaN");
        SimulatorStorage.setBoatSpeedFactor(factor);
    }

    public static float getBoatSpeedFactor(Context c) {
        return SimulatorStorage.getBoatSpeedFactor();
    }

    private float getBoatSpeedFactor() {
        return SimulatorStorage.getBoatSpeedFactor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processRowerSample(RowerSample currentSampleIN, RowerSample prevSample) {
        final RowerSampleEleven cs;
        // For other sample types cs is null, so reading its force throws. The exception is logged
        // and no sample is cached.
        if (currentSampleIN instanceof RowerSampleEleven)
            cs = (RowerSampleEleven) currentSampleIN;
        else
            cs = null;
        try {
            if (this.boardRebooted){
                return;
            }
            //Calculate physics for next phase of this stroke
            BoatSample res = CircularBoatSamplePool.getInstance().acquire();

            count++;

            float force = mWorkoutInterval.isHalted() ? 0 : cs.force;
            float power = Math.max(0, cs.referencePower);
            // Equals factor × (avgPower / 2.8)^(1/3). For example, 224 W gives 80^(1/3) ≈ 4.31,
            // times 1.1 ≈ 4.74 m/s. A zero average yields 0 m/s.
            double boatSpeed = (1.0 / Math.pow(2.8F / movingAverage.step(power), 1.f / 3)) * getBoatSpeedFactor();

            final double boatAcc;
            // With no previous sample, acceleration assumes a start from rest over one period. For
            // example, 4.74 m/s gives 948 m/s².
            if (prevSample == null) // For the first sample
                boatAcc = boatSpeed / (1.f / SAMPLE_RATE);
            else
                boatAcc = (boatSpeed - lastVel) / Math.max(((cs.getClockMillis() - prevSample.getClockMillis()) / 1000.f), 1.f / SAMPLE_RATE);
            // Keeps the unclamped speed for the next acceleration.
            lastVel = boatSpeed;

            // Reset low-speed jitter; negative numbers make no sense
            float speed = (float) boatSpeed;
            float clampedSpeed = Math.max(speed < MIN_SPEED_RESET_TRESHOLD_ELEVEN ? 0 : speed, 0.0f);
            if (!Double.isNaN(clampedSpeed) && !Double.isInfinite(clampedSpeed))
                mCurrentSpeed = clampedSpeed;
            // Continues from lastPos, not from mCurrentDistance, so onNewInterval's reset is
            // overwritten here.
            mCurrentDistance = calculateBoatPos(mCurrentSpeed);

            res.acceleration = (float) boatAcc;
            res.speed = mCurrentSpeed;
            res.distance = mCurrentDistance;
            // add sample to stroke cache
            mWorkoutInterval.getCache().addBoatSample(res);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
