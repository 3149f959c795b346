package de.zalnenia.backend.workout;

import com.google.gson.annotations.Expose;

import de.zalnenia.common.SampleBase;

import java.io.Serializable;

/**
 * Sample of the rower's handle, seat, force and energy values that can be
 * summed up and averaged.
 */
public abstract class RowerSample extends SampleBase implements Serializable,
        Avererageable<RowerSample> {

    /**
     * Changing the serialized fields of this class calls for raising this value, or older streams
     * will fail to read back.
     */
    public static final long serialVersionUID = 4L;

    /**
     * Corrected position of the handle.
     */
    public float correctedHandlePosition;

    /**
     * Raw position of the handle.
     */
    public float handlePosition;

    /**
     * Speed of the handle.
     */
    public float handleSpeed;

    /**
     * Acceleration of the handle.
     */
    public float handleAccel;

    /**
     * Timestamp of the handle measurement in microseconds.
     */
    public long handleMicros;

    /**
     * Timestamp of the hardware sample in microseconds.
     */
    public long hardwareMicros;

    /**
     * The position reported by the sliding seat.
     */
    public float seatPosition;

    /**
     * The speed of the sliding seat.
     */
    public float seatSpeed;

    /**
     * The acceleration of the sliding seat.
     */
    public float seatAccel;

    /**
     * Timestamp of the seat measurement in microseconds.
     */
    public long seatMicros;

    /**
     * Instantaneous force at the handle.
     */
    public float force;

    /**
     * Reference force.
     */
    public float referenceForce;

    /**
     * Timestamp of the force measurement in microseconds.
     */
    public long forceMicros;

    /**
     * Total energy since the last reset.
     */
    @Expose
    public float energy;

    /**
     * Instantaneous power.
     */
    @Expose
    public float power;

    /**
     * Total number of calories since last reset.
     */
    @Expose
    public float totalCalories;

    /**
     * Heart rate.
     */
    @Expose
    public float heartRate;

    public RowerSample() {

    }

    /**
     * Always builds a new RowerSampleEight, whatever the runtime type of either operand, so fields
     * added by subclasses such as RowerSampleEleven never reach a sum. Neither operand is
     * modified.
     */
    @Override
    public RowerSample add(RowerSample s) {
        RowerSampleEight sn = new RowerSampleEight();
        sn.totalCalories = this.totalCalories + s.totalCalories;
        sn.correctedHandlePosition = this.correctedHandlePosition + s.correctedHandlePosition;
        sn.handlePosition = this.handlePosition + s.handlePosition;
        sn.handleSpeed = this.handleSpeed + s.handleSpeed;
        sn.handleAccel = this.handleAccel + s.handleAccel;
        // Timestamps are summed like the other values so that a later divideBy yields their mean.
        sn.handleMicros = this.handleMicros + s.handleMicros;
        sn.hardwareMicros = this.hardwareMicros + s.hardwareMicros;
        sn.seatPosition = this.seatPosition + s.seatPosition;
        sn.seatSpeed = this.seatSpeed + s.seatSpeed;
        sn.seatAccel = this.seatAccel + s.seatAccel;
        sn.seatMicros = this.seatMicros + s.seatMicros;
        sn.force = this.force + s.force;
        sn.referenceForce = this.referenceForce + s.referenceForce;
        sn.forceMicros = this.forceMicros + s.forceMicros;
        sn.energy = this.energy + s.energy;
        sn.power = this.power + s.power;
        sn.heartRate = this.heartRate + s.heartRate;
        return sn;
    }

    /**
     * A divisor of zero returns this very sample rather than a new RowerSampleEight. With a
     * non-zero divisor the result is again always a RowerSampleEight.
     */
    @Override
    public RowerSample divideBy(int i) {
        RowerSampleEight sn = new RowerSampleEight();
        if (i == 0) {
            return this;
        }
        sn.totalCalories = this.totalCalories / i;
        sn.correctedHandlePosition = this.correctedHandlePosition / i;
        sn.handlePosition = this.handlePosition / i;
        sn.handleSpeed = this.handleSpeed / i;
        sn.handleAccel = this.handleAccel / i;
        // The micros fields are longs, so division truncates. For example, 1,000,005 / 2 gives
        // 500,002.
        sn.handleMicros = this.handleMicros / i;
        sn.hardwareMicros = this.hardwareMicros / i;
        sn.seatPosition = this.seatPosition / i;
        sn.seatSpeed = this.seatSpeed / i;
        sn.seatAccel = this.seatAccel / i;
        sn.seatMicros = this.seatMicros / i;
        sn.force = this.force / i;
        sn.referenceForce = this.referenceForce / i;
        sn.forceMicros = this.forceMicros / i;
        sn.energy = this.energy / i;
        sn.power = this.power / i;
        sn.heartRate = this.heartRate / i;
        return sn;
    }

    /**
     * Clears the fields in place, including referenceForce; add and divideBy instead build new
     * objects.
     */
    @Override
    public void reset() {
        this.correctedHandlePosition = 0;
        this.handlePosition = 0;
        this.handleSpeed = 0;
        this.handleAccel = 0;
        this.handleMicros = 0;
        this.hardwareMicros = 0;
        this.seatPosition = 0;
        this.seatSpeed = 0;
        this.seatAccel = 0;
        this.seatMicros = 0;
        this.force = 0;
        this.referenceForce = 0;
        this.forceMicros = 0;
        this.energy = 0;
        this.power = 0;
        this.totalCalories = 0;
        this.heartRate = 0;
    }

}
