package de.zalnenia.backend.workout;

/**
 * Current workout status.
 */
public enum WorkoutStatus
{
    /** Workout has not started yet. */
    PreStart,
    /** Workout is in progress. */
    Workout,
    /** Workout has finished normally. */
    Finished,
    /**
     * A separate constant from Finished; a check for Finished alone does not match it.
     */
    Timeout
}
