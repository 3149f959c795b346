/*
 * Firestore-mapped score set for one difficulty: five component values, a total and a workout
 * count. Coach holds one instance for easy and one for hard. As with Coach, the empty constructor
 * and setters drive the mapping and unknown stored fields are ignored.
 */
package de.zalnenia.model;

import com.google.firebase.firestore.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CoachMetrics {
    /**
     * Missing fields keep Java's default of 0.0, so a stored zero cannot be told apart from an
     * absent field.
     */
    private double constancy, movement, recovery, rhythm, strokeLength, total;
    private int workouts;

    public CoachMetrics() {}

    public double getConstancy() {
        return constancy;
    }

    public double getMovement() {
        return movement;
    }

    public double getRecovery() {
        return recovery;
    }

    public double getRhythm() {
        return rhythm;
    }

    public double getStrokeLength() {
        return strokeLength;
    }

    /**
     * Returned as read from storage; nothing here derives it from the other five values.
     */
    public double getTotal() {
        return total;
    }

    public int getWorkouts() {
        return workouts;
    }

    public void setConstancy(double constancy) {
        this.constancy = constancy;
    }

    public void setMovement(double movement) {
        this.movement = movement;
    }

    public void setRecovery(double recovery) {
        this.recovery = recovery;
    }

    public void setRhythm(double rhythm) {
        this.rhythm = rhythm;
    }

    public void setStrokeLength(double strokeLength) {
        this.strokeLength = strokeLength;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setWorkouts(int workouts) {
        this.workouts = workouts;
    }
}
