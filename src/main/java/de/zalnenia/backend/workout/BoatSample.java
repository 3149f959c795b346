/*
 * Holds one boat state reading (distance, speed, acceleration) and supports averaging by summing
 * readings with add and then dividing the sum by the count with divideBy.
 */
package de.zalnenia.backend.workout;

import com.google.gson.annotations.Expose;

import de.zalnenia.common.SampleBase;

public class BoatSample extends SampleBase implements Avererageable<BoatSample> {
    public static final long serialVersionUID = 4;
    @Expose
    public float distance; // distance over course (m)
    @Expose
    public float speed; // current boat speed (m/s)
    public float acceleration;

    @Override
    public BoatSample add(BoatSample other) {
        // Only the three boat fields are summed into the fresh sample; inherited SampleBase fields
        // are not set here.
        BoatSample result = new BoatSample();
        result.distance = this.distance + other.distance;
        result.speed = this.speed + other.speed;
        result.acceleration = this.acceleration + other.acceleration;
        return result;
    }

    @Override
    public BoatSample divideBy(int number) {
        BoatSample result = new BoatSample();
        if (number == 0) { // avoid divide-by-zero
            // With a divider of zero the receiver itself is returned, not a new instance.
            return this;
        }
        result.acceleration = this.acceleration / number;
        result.speed = this.speed / number;
        result.distance = this.distance / number;
        return result;
    }

    @Override
    public void reset() {
        // Clears the inherited state first, then zeroes the three boat fields so a pooled sample
        // can be reused.
        super.reset();
        distance = 0.0f;
        speed = 0.0f;
        acceleration = 0;
    }
}
