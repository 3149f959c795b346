/*
 * Callbacks for an interval's start and end, each passed the WorkoutInterval concerned.
 */
package de.zalnenia.backend.workout;

public interface WorkoutIntervalLifecycleListener {
    void onWorkoutIntervalOver(WorkoutInterval finalWorkoutInterval);
    void onWorkoutIntervalStarted(WorkoutInterval workoutInterval);
}
