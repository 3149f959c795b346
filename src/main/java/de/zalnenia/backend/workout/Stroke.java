/*
 * Holds the measured and scored values of one rowing stroke and lets a series of strokes be folded
 * into one by calling add repeatedly and then divideBy with the count. add builds a new Stroke
 * with most numbers summed, while peak and floor fields keep the maximum or minimum. divideBy then
 * turns the sums into means and leaves those extremes untouched. Coaching ratings exist at the top
 * level and again in two CoachWrapper instances. sanitize rewrites the rating, speed, power and
 * drag values in place through FirebaseRTDBSanitizer.
 */
package de.zalnenia.backend.workout;

import com.google.gson.annotations.Expose;

import de.zalnenia.common.SampleBase;

import java.io.Serializable;

/**
 * Values derived from a single stroke.
 */
public class Stroke extends SampleBase implements Serializable, Avererageable<Stroke> {
    /**
     * Java serialization version; a serialized stroke written with a different value fails to
     * deserialize.
     */
    public static final long serialVersionUID = 4L;

    /**
     * Stroke rate.
     */
    @Expose
    public float strokeRate;

    /**
     * Stroke duration in microseconds.
     */
    public long strokeDurationMicros;

    /**
     * Speed for this stroke.
     */
    @Expose
    public double speed;

    /**
     * Recovery duration of the stroke.
     */
    public long recoveryDuration;

    /**
     * Drive duration of the stroke.
     */
    public long driveDuration;

    /**
     * Summed by add and divided by divideBy like the other timestamps, so an averaged stroke holds
     * a mean begin time.
     */
    public long beginMillis;

    /**
     * Timestamp of the catch in milliseconds.
     */
    public long catchMillis;

    /**
     * Averaged like the other positions, and printed by toString alongside catchMillis.
     */
    public float catchHandlePosition;

    /**
     * Timestamp of the finish in milliseconds.
     */
    public long finishMillis;

    /**
     * Seat position at the beginning of the stroke.
     */
    public float beginSeatPosition;

    public float catchSeatPosition;

    /**
     * Unlike maxForce, which add keeps as the larger value, this position is summed and later
     * divided, so a combined stroke reports a mean position rather than the position of the peak.
     */
    public float maxForcePosition;

    public float finishSeatPosition;

    /**
     * Handle position at the finish.
     */
    public float finishHandlePosition;

    /**
     * Handle position at the beginning of the stroke.
     */
    public float beginHandlePosition;

    /**
     * Boat distance at the finish.
     */
    public float finishBoatDistance;

    /**
     * Minimum handle position.
     */
    public float minHandlePos;

    /**
     * Starts at 0; add and divideBy treat it as an ordinary summed-then-averaged value.
     */
    public float recovery10cmThreshold = 0;

    /**
     * Minimum seat speed.
     */
    public float minSeatSpeed;

    /**
     * Minimum seat speed in the second half.
     */
    public float minSeatSpeedSecondHalf;

    /**
     * Average seat speed during the recovery.
     */
    public float averageRecoverySeatSpeed;

    /**
     * Average seat speed in the second half of the recovery.
     */
    public float averageRecoverySeatSpeedecondHalfx;

    /**
     * Not combined in add: the result copies the left-hand stroke's flag and ignores the
     * argument's, and divideBy carries it over unchanged.
     */
    public boolean proper;

    @Expose
    public float averageSpeed;

    /**
     * Both this field and averageCalories are exposed to Gson, but add and divideBy never copy
     * them, so combined strokes carry 0 here; averageSpeed, by contrast, is summed and divided.
     */
    @Expose
    public float averagePower;

    @Expose
    public float averageCalories;

    /**
     * Max drive force {@link RowerSample#force}
     */
    @Expose
    public float maxForce;

    /**
     * The calculated drag factor
     */
    public double dragValue;

    /**
     * Power of the stroke.
     */
    @Expose
    public float power;

    @Expose
    public float caloriesPerHour;

    @Expose
    public float meterPerStroke;

    /**
     * Stroke constancy score.
     */
    @Expose
    public float constancyRating;

    /**
     * Stroke rhythm score.
     */
    @Expose
    public float rhythmRating;

    /**
     * Recovery score.
     */
    @Expose
    public float recoveryRating;

    /**
     * Stroke length score.
     */
    @Expose
    public float strokeLengthRating;

    /**
     * Order of movement score.
     */
    @Expose
    public float orderOfMovementRating;

    /**
     * Overall stroke coaching score.
     */
    @Expose
    public float averageRating;

    /**
     * Number of this stroke.
     */
    @Expose
    public int strokeNumber;

    /**
     * Coaching ratings for one coaching setting.
     */
    public static class CoachWrapper {

        /**
         * Stroke constancy score.
         */
        public float constancyRating;

        /**
         * Stroke rhythm score.
         */
        public float rhythmRating;

        /**
         * Recovery score.
         */
        public float recoveryRating;

        /**
         * Stroke length score.
         */
        public float strokeLengthRating;

        /**
         * Order of movement score.
         */
        public float orderOfMovementRating;

        /**
         * Overall stroke coaching score.
         */
        public float averageRating;

    }

    /**
     * Wrapper for coaching values using the lowest setting
     */
    public CoachWrapper easyCoachValues = new CoachWrapper();

    /**
     * Wrapper for coaching values using the hardest setting
     */
    public CoachWrapper hardCoachValues = new CoachWrapper();

    /**
     * All numbers start at 0, proper is false and both coach wrappers are fresh zero-filled
     * instances.
     */
    public Stroke() {

    }

    /**
     * Prints eight timing and position fields for logging; ratings, force and power are left out.
     */
    @Override
    public String toString() {
        return "StrokeRate: " + strokeRate + "; " +
                "Speed: " + speed + "; " +
                "RecoverDuration: " + recoveryDuration + "; " +
                "DriveDuration: " + driveDuration + "; " +
                "CatchMillis: " + catchMillis + "; " +
                "CatchHandlePosition: " + catchHandlePosition + "; " +
                "FinishMillis: " + finishMillis + "; " +
                "FinishHandlePosition: " + finishHandlePosition;
    }

    /**
     * Returns a new Stroke and modifies neither operand. Fields not assigned here, such as
     * averagePower, averageCalories and the coach wrappers, keep their defaults in the result, so
     * per-setting coaching values don't survive combining.
     */
    @Override
    public Stroke add(Stroke s) {
        Stroke sn = new Stroke();

        sn.averageRating = s.averageRating + this.averageRating;
        sn.averageRecoverySeatSpeed = s.averageRecoverySeatSpeed + this.averageRecoverySeatSpeed;
        sn.averageRecoverySeatSpeedecondHalfx = this.averageRecoverySeatSpeedecondHalfx + s.averageRecoverySeatSpeedecondHalfx;
        sn.averageSpeed = this.averageSpeed + s.averageSpeed;
        sn.beginHandlePosition = this.beginHandlePosition + s.beginHandlePosition;
        sn.beginMillis = this.beginMillis + s.beginMillis;
        sn.beginSeatPosition = this.beginSeatPosition + s.beginSeatPosition;
        sn.caloriesPerHour = this.caloriesPerHour + s.caloriesPerHour;
        sn.catchHandlePosition = this.catchHandlePosition + s.catchHandlePosition;
        sn.catchMillis = this.catchMillis + s.catchMillis;
        sn.catchSeatPosition = this.catchSeatPosition + s.catchSeatPosition;
        sn.constancyRating = this.constancyRating + s.constancyRating;
        sn.dragValue = this.dragValue + s.dragValue;
        sn.driveDuration = this.driveDuration + s.driveDuration;
        sn.finishBoatDistance = this.finishBoatDistance + s.finishBoatDistance;
        sn.finishHandlePosition = this.finishHandlePosition + s.finishHandlePosition;
        sn.finishMillis = this.finishMillis + s.finishMillis;
        sn.finishSeatPosition = this.finishSeatPosition + s.finishSeatPosition;
        // Peak across both strokes: 300 and 350 give 350, and divideBy leaves it at 350.
        sn.maxForce = Math.max(s.maxForce, this.maxForce);
        sn.maxForcePosition = this.maxForcePosition + s.maxForcePosition;
        sn.meterPerStroke = this.meterPerStroke + s.meterPerStroke;
        // Floors keep the lower value, e.g. -0.4 and -0.2 give -0.4, and divideBy copies it
        // unchanged.
        sn.minSeatSpeed = Math.min(this.minSeatSpeed, s.minSeatSpeed);
        sn.minSeatSpeedSecondHalf = Math.min(this.minSeatSpeedSecondHalf, s.minSeatSpeedSecondHalf);
        sn.orderOfMovementRating = this.orderOfMovementRating + s.orderOfMovementRating;
        sn.power = this.power + s.power;
        sn.proper = this.proper;
        sn.recovery10cmThreshold = this.recovery10cmThreshold + s.recovery10cmThreshold;
        sn.recoveryDuration = this.recoveryDuration + s.recoveryDuration;
        sn.recoveryRating = this.recoveryRating + s.recoveryRating;
        sn.rhythmRating = this.rhythmRating + s.rhythmRating;
        sn.speed = this.speed + s.speed;
        sn.strokeDurationMicros = this.strokeDurationMicros + s.strokeDurationMicros;
        sn.strokeLengthRating = this.strokeLengthRating + s.strokeLengthRating;
        // The combined stroke carries the highest stroke number among its inputs.
        sn.strokeNumber = Math.max(this.strokeNumber, s.strokeNumber);
        sn.strokeRate = this.strokeRate + s.strokeRate;

        return sn;
    }

    /**
     * Divides each summed field by i to form means: a strokeRate sum of 44 over 2 strokes gives
     * 22. Long durations use integer division, so a driveDuration of 1001 over 2 becomes 500.
     */
    @Override
    public Stroke divideBy(int i) {
        Stroke sn = new Stroke();

        // A zero count returns this instance itself rather than a new Stroke, so the caller then
        // shares it with whoever holds the original.
        if (i == 0) {
            return this;
        }

        sn.averageRating = this.averageRating / i;
        sn.averageRecoverySeatSpeed = this.averageRecoverySeatSpeed / i;
        sn.averageRecoverySeatSpeedecondHalfx = this.averageRecoverySeatSpeedecondHalfx / i;
        sn.averageSpeed = this.averageSpeed / i;
        sn.beginHandlePosition = this.beginHandlePosition / i;
        sn.beginMillis = this.beginMillis / i;
        sn.beginSeatPosition = this.beginSeatPosition / i;
        sn.caloriesPerHour = this.caloriesPerHour / i;
        sn.catchHandlePosition = this.catchHandlePosition / i;
        sn.catchMillis = this.catchMillis / i;
        sn.catchSeatPosition = this.catchSeatPosition / i;
        sn.constancyRating = this.constancyRating / i;
        sn.dragValue = this.dragValue / i;
        sn.driveDuration = this.driveDuration / i;
        sn.finishBoatDistance = this.finishBoatDistance / i;
        sn.finishHandlePosition = this.finishHandlePosition / i;
        sn.finishMillis = this.finishMillis / i;
        sn.finishSeatPosition = this.finishSeatPosition / i;
        // Extremes and the stroke number were never summed, so they are copied instead of divided.
        sn.maxForce = this.maxForce;
        sn.maxForcePosition = this.maxForcePosition / i;
        sn.meterPerStroke = this.meterPerStroke / i;
        sn.minSeatSpeed = this.minSeatSpeed;
        sn.minSeatSpeedSecondHalf = this.minSeatSpeedSecondHalf;
        sn.orderOfMovementRating = this.orderOfMovementRating / i;
        sn.power = this.power / i;
        sn.proper = this.proper;
        sn.recovery10cmThreshold = this.recovery10cmThreshold / i;
        sn.recoveryDuration = this.recoveryDuration / i;
        sn.recoveryRating = this.recoveryRating / i;
        sn.rhythmRating = this.rhythmRating / i;
        sn.speed = this.speed / i;
        sn.strokeDurationMicros = this.strokeDurationMicros / i;
        sn.strokeLengthRating = this.strokeLengthRating / i;
        sn.strokeNumber = this.strokeNumber;
        sn.strokeRate = this.strokeRate / i;

        return sn;
    }

    /**
     * Sanitizes all float/double values to be safe for Firebase RTDB.
     */
    public void sanitize() {
        // Each value is replaced by what FirebaseRTDBSanitizer returns. Every exposed float and
        // double is passed, plus dragValue; position, duration and seat-speed fields are left as
        // they are.
        strokeRate = FirebaseRTDBSanitizer.cleanFloat(strokeRate);
        speed = FirebaseRTDBSanitizer.cleanDouble(speed);
        averageSpeed = FirebaseRTDBSanitizer.cleanFloat(averageSpeed);
        averagePower = FirebaseRTDBSanitizer.cleanFloat(averagePower);
        averageCalories = FirebaseRTDBSanitizer.cleanFloat(averageCalories);
        power = FirebaseRTDBSanitizer.cleanFloat(power);
        caloriesPerHour = FirebaseRTDBSanitizer.cleanFloat(caloriesPerHour);
        maxForce = FirebaseRTDBSanitizer.cleanFloat(maxForce);
        meterPerStroke = FirebaseRTDBSanitizer.cleanFloat(meterPerStroke);
        constancyRating = FirebaseRTDBSanitizer.cleanFloat(constancyRating);
        rhythmRating = FirebaseRTDBSanitizer.cleanFloat(rhythmRating);
        recoveryRating = FirebaseRTDBSanitizer.cleanFloat(recoveryRating);
        strokeLengthRating = FirebaseRTDBSanitizer.cleanFloat(strokeLengthRating);
        orderOfMovementRating = FirebaseRTDBSanitizer.cleanFloat(orderOfMovementRating);
        averageRating = FirebaseRTDBSanitizer.cleanFloat(averageRating);
        dragValue = FirebaseRTDBSanitizer.cleanDouble(dragValue);
        
        // Also sanitize nested CoachWrapper values
        if (hardCoachValues != null) {
            sanitizeCoachWrapper(hardCoachValues);
        }
        if (easyCoachValues != null) {
            sanitizeCoachWrapper(easyCoachValues);
        }
    }
    
    /**
     * Rewrites the six ratings of one wrapper in place; the caller must pass a non-null wrapper.
     */
    private void sanitizeCoachWrapper(CoachWrapper coach) {
        coach.constancyRating = FirebaseRTDBSanitizer.cleanFloat(coach.constancyRating);
        coach.rhythmRating = FirebaseRTDBSanitizer.cleanFloat(coach.rhythmRating);
        coach.recoveryRating = FirebaseRTDBSanitizer.cleanFloat(coach.recoveryRating);
        coach.strokeLengthRating = FirebaseRTDBSanitizer.cleanFloat(coach.strokeLengthRating);
        coach.orderOfMovementRating = FirebaseRTDBSanitizer.cleanFloat(coach.orderOfMovementRating);
        coach.averageRating = FirebaseRTDBSanitizer.cleanFloat(coach.averageRating);
    }
}
