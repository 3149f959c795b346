/*
 * Collects fixed settings for live summaries: default time and backup intervals, a distance
 * interval derived from a top speed, and two lookup tables filled by static blocks when the class
 * loads.
 */
package de.zalnenia.backend.workout;

import android.util.SparseIntArray;
import android.util.SparseLongArray;

/**
 * Class holds configs for live-summary mechanism
 */
public final class SummaryConfig {

    static final long DEFAULT_BACKUP_TIME = 30000;

    /**
     * DEFAULT_TIME_INTERVAL: Default summary time interval (5 s).
     */
    static final long DEFAULT_TIME_INTERVAL = 5000;

    /**
     * 30 km/h divided by 3.6 gives the 8.33 m/s in MAX_SPEED_M_S.
     */
    private static final double ESTIMATED_MAX_SPEED_KM_H = 30.0;

    /**
     * Maximum speed in m/s (30 km/h)
     */
    private static final double MAX_SPEED_M_S = 8.333333554091283;

    private static final double SECONDS_PER_M = 0.11999999682108561;

    /**
     * 0.12 s/m is the inverse of 8.33 m/s; times 1000 it rounds to 120, and halving gives 60 for
     * DEFAULT_DISTANCE_INTERVAL.
     */
    private static final long SAMPLE_TIME_MS = Math.round(SECONDS_PER_M * 1000);

    /**
     * NYQUIST_TIME_MS: half of the sample time.
     */
    private static final long NQUIST_TIME_MS = SAMPLE_TIME_MS / 2;

    /**
     * DEFAULT_DISTANCE_INTERVAL: Default summary distance interval.
     */
    static final int DEFAULT_DISTANCE_INTERVAL = (int) NQUIST_TIME_MS;

    /**
     * Public and not final, so other code can read or change entries; keys 0 to 4 all map to 1000.
     */
    public static SparseLongArray timeIntervalSettings = new SparseLongArray();
    static {
        timeIntervalSettings.put(0, 1000);
        timeIntervalSettings.put(1, 1000);
        timeIntervalSettings.put(2, 1000);
        timeIntervalSettings.put(3, 1000);
        timeIntervalSettings.put(4, 1000);
    }

    public static SparseIntArray distanceIntervalSettings = new SparseIntArray();
    static {
        distanceIntervalSettings.put(0, 100);
        distanceIntervalSettings.put(1, 500);
        distanceIntervalSettings.put(2, 1000);
    }
}
