/*
 * Callbacks run when a workout starts and when it ends.
 */
package de.zalnenia.backend.workout;

public interface WorkoutLifecycleListener {
    void onWorkoutStarted(Workout workout);
    void onWorkoutOver(Workout workout);
}
