/*
 * Firestore-mapped user totals: update time, stroke count, duration in milliseconds, distance,
 * calories, workout count and a nested Coach. Firestore fills it through the empty constructor and
 * setters, ignoring unknown stored fields; Coach and its CoachMetrics are mapped the same way.
 */
package de.zalnenia.model;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.Date;

@IgnoreExtraProperties
public class UserStatsData {
    /**
     * Firestore maps a stored timestamp into a Date; the field stays null when the document lacks
     * it.
     */
    private Date updatedAt;
    /**
     * Long holds totals beyond int's 2,147,483,647; for durationMs that limit would be about 24.8
     * days.
     */
    private long strokes, durationMs;
    private double distanceMeters, caloriesKCal;
    private int workoutCount;
    /**
     * Null when the document has no coach entry, so check before calling getCoach's getters.
     */
    private Coach coach;

    public UserStatsData() {}

    public double getCaloriesKCal() {
        return caloriesKCal;
    }

    public Coach getCoach() {
        return coach;
    }

    public double getDistanceMeters() {
        return distanceMeters;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getStrokes() {
        return strokes;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public int getWorkoutCount() {
        return workoutCount;
    }

    public void setCaloriesKCal(double caloriesKCal) {
        this.caloriesKCal = caloriesKCal;
    }

    public void setCoach(Coach coach) {
        this.coach = coach;
    }

    public void setDistanceMeters(double distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setStrokes(long strokes) {
        this.strokes = strokes;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setWorkoutCount(int workoutCount) {
        this.workoutCount = workoutCount;
    }
}
