package de.zalnenia.backend.workout;

public enum WorkoutIntervalStatus {
    /// The status before the interval start.
    PreStart,
    /// The status during the interval lasts.
    Workout,
    /**
     * Halts the interval clock only when the config supports pausing.
     */
    Pause,
    /// Final status once the interval is finished.
    Finished,
    Timeout
}
