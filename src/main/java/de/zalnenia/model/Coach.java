/*
 * Firestore-mapped coaching summary holding best values for easy and hard, a CoachMetrics set for
 * each of those two, and a workout count. Firestore builds it through the public empty constructor
 * and the setter pairs, and @IgnoreExtraProperties makes it skip stored fields that have no
 * matching property.
 */
package de.zalnenia.model;

import com.google.firebase.firestore.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Coach {
    private double bestValueEasy, bestValueHard;
    /**
     * Stay null when the stored document has no such field, so callers must check before reading
     * their metrics.
     */
    private CoachMetrics easy, hard;
    private int workouts;

    public Coach() {}

    public double getBestValueEasy() {
        return bestValueEasy;
    }

    public double getBestValueHard() {
        return bestValueHard;
    }

    public CoachMetrics getEasy() {
        return easy;
    }

    public CoachMetrics getHard() {
        return hard;
    }

    public int getWorkouts() {
        return workouts;
    }

    public void setBestValueEasy(double bestValueEasy) {
        this.bestValueEasy = bestValueEasy;
    }

    public void setBestValueHard(double bestValueHard) {
        this.bestValueHard = bestValueHard;
    }

    public void setEasy(CoachMetrics easy) {
        this.easy = easy;
    }

    public void setHard(CoachMetrics hard) {
        this.hard = hard;
    }

    public void setWorkouts(int workouts) {
        this.workouts = workouts;
    }
}
