package de.zalnenia.backend.hardware.heartrate;

/**
 * Backoff schedule for controller-driven HR reconnect attempts.
 *
 * <p>Each call to {@link #nextDelayMs()} returns the delay (in ms) before the caller should
 * fire its next reconnect attempt, or {@code -1} when the schedule is exhausted.
 *
 * <p>Schedule: 1s, 2s, 5s, 10s, 15s. The last step is used {@link #CAP_HITS} time(s);
 * after that the schedule is exhausted and the next call returns {@code -1}.
 *
 * <p>Not thread-safe; callers must serialize access.
 */
final class HrBackoff {

    /** How many times the cap step (15s) is used before giving up. */
    private static final int CAP_HITS = 1;

    /**
     * With CAP_HITS = 1, successive calls return 1000, 2000, 5000, 10000 and 15000, then -1. That
     * is 33 s of total waiting.
     */
    private static final long[] STEPS_MS = {1_000, 2_000, 5_000, 10_000, 15_000};

    private int stepIndex = 0;         // next step to consider as a delay
    private int hitsAtCap = 0;         // how many calls have already used the last step
    private boolean exhausted = false;

    /**
     * @return the delay in ms to wait before the next attempt, or {@code -1} when the
     *         schedule is exhausted and the caller should stop retrying.
     */
    long nextDelayMs() {
        if (exhausted) return -1;

        // Clamps the index so the cap step repeats while hitsAtCap is below CAP_HITS.
        final long delay = STEPS_MS[Math.min(stepIndex, STEPS_MS.length - 1)];

        if (stepIndex < STEPS_MS.length - 1) {
            stepIndex++;
        } else {
            hitsAtCap++;
            if (hitsAtCap >= CAP_HITS) {
                exhausted = true;
            }
        }
        return delay;
    }

    boolean isExhausted() { return exhausted; }

    /** Reset to initial state. */
    void reset() {
        stepIndex = 0;
        hitsAtCap = 0;
        exhausted = false;
    }
}
