/*
 * Adds a name getter to the workout sample listener contract; BoatSimulator answers with its TAG.
 */
package de.zalnenia.backend.workout;

public interface AdvancedWorkoutSampleListener extends WorkoutSampleListener {
    public String getName();
}
