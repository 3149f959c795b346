package de.zalnenia.backend.logging;

import android.content.Context;

import de.zalnenia.backend.logging.diag.DiagRing;
import de.zalnenia.backend.persistence.PrefStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * CrashLoopDetector keeps track of recent crashes + cold app-starts and reports
 * "we're crash-looping" once the count in the last 60 s exceeds a threshold.
 *
 * <h2>Why timestamps and not a counter</h2>
 *
 * <p>A simple counter cannot expire: a single bad session 3 days ago would still
 * count toward the threshold. Timestamps + windowMs naturally age out.</p>
 *
 * <h2>Persistence</h2>
 *
 * <p>Backed by {@link PrefStorage} so timestamps survive process death and
 * cold starts. The encoded string is a comma-separated list of epoch-ms values.
 * Pruning is performed on every record call so growth is bounded.</p>
 */
public final class CrashLoopDetector {

    /** "We're crash-looping" once more than this many events fall inside {@link #WINDOW_MS}. */
    public static final int LOOP_THRESHOLD = 3;

    /** 60 s sliding window for the loop-threshold computation. */
    public static final long WINDOW_MS = 60_000L;

    /** Pre-crash snapshots older than this (7 days) are purged. */
    private static final long SNAPSHOT_MAX_AGE_MS = 7L * 24L * 60L * 60L * 1000L;

    /** Hard cap on timestamps stored per category to bound shared-prefs growth. */
    private static final int MAX_TIMESTAMPS = 16;

    /**
     * Changing these keys drops the stored history, and counting restarts from zero.
     */
    private static final String PREF_KEY_CRASH_TIMESTAMPS = "diag.crash_timestamps_csv";
    private static final String PREF_KEY_RESTART_TIMESTAMPS = "diag.restart_timestamps_csv";

    /** Pre-crash snapshot location: <files>/diag/pre-crash-<epoch>.jsonl */
    private static final String DIR_NAME = "diag";
    private static final String SNAPSHOT_PREFIX = "pre-crash-";
    private static final String SNAPSHOT_SUFFIX = ".jsonl";

    /**
     * Static methods only; never instantiated.
     */
    private CrashLoopDetector() {}

    /**
     * Records a crash event. Returns the number of crash events now inside
     * the window.
     */
    public static int recordCrash() {
        return recordEvent(PREF_KEY_CRASH_TIMESTAMPS);
    }

    /**
     * Records a cold app-start. Returns the number of start events now inside
     * the window.
     */
    public static int recordAppStart() {
        return recordEvent(PREF_KEY_RESTART_TIMESTAMPS);
    }

    /**
     * Keeps only tokens at most WINDOW_MS old, silently skipping unparseable ones. It then appends
     * now, keeps the newest MAX_TIMESTAMPS and writes the list back. Example: stored "1000,50000"
     * at now = 65000 leaves "50000,65000" and returns 2. Any failure returns 0, which isLoop reads
     * as no loop.
     */
    private static int recordEvent(String prefKey) {
        long now = System.currentTimeMillis();
        try {
            String csv = PrefStorage.getString(prefKey, "");
            List<Long> timestamps = new ArrayList<>();
            if (csv != null && !csv.isEmpty()) {
                for (String token : csv.split(",")) {
                    try {
                        long t = Long.parseLong(token.trim());
                        // A timestamp later than now, e.g. after the clock was set back, has a
                        // negative age and is kept.
                        if (now - t <= WINDOW_MS) {
                            timestamps.add(t);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            timestamps.add(now);
            // hard cap
            int drop = timestamps.size() - MAX_TIMESTAMPS;
            if (drop > 0) {
                timestamps = new ArrayList<>(timestamps.subList(drop, timestamps.size()));
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < timestamps.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(timestamps.get(i));
            }
            PrefStorage.putString(prefKey, sb.toString());
            return timestamps.size();
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Dumps the live {@link DiagRing} content to a fresh file under
     * {@code <files>/diag/pre-crash-<epoch>.jsonl}. Returns the absolute path
     * on success, {@code null} otherwise.
     */
    public static String persistDiagRingSnapshot(Context context) {
        if (context == null) return null;
        try {
            String jsonl = DiagRing.dump();
            // An empty ring produces no file.
            if (jsonl == null || jsonl.isEmpty()) return null;
            File dir = new File(context.getFilesDir(), DIR_NAME);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // The name carries the millisecond time, so two snapshots in the same millisecond
            // share a file and the later overwrites the earlier.
            File out = new File(dir, SNAPSHOT_PREFIX + System.currentTimeMillis() + SNAPSHOT_SUFFIX);
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(jsonl.getBytes(StandardCharsets.UTF_8));
                fos.flush();
                // Forces the bytes to storage before returning, so the snapshot survives an
                // immediate process death.
                fos.getFD().sync();
            }
            return out.getAbsolutePath();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns the pre-crash snapshot files currently stored.
     */
    public static List<File> getPendingSnapshots(Context context) {
        List<File> out = new ArrayList<>();
        if (context == null) return out;
        try {
            File dir = new File(context.getFilesDir(), DIR_NAME);
            if (!dir.exists() || !dir.isDirectory()) return out;
            // Only files matching prefix and suffix count; anything else in diag is ignored.
            File[] files = dir.listFiles((d, name) -> name != null
                    && name.startsWith(SNAPSHOT_PREFIX)
                    && name.endsWith(SNAPSHOT_SUFFIX));
            if (files == null) return out;
            for (File f : files) out.add(f);
        } catch (Throwable ignored) {
        }
        return out;
    }

    /**
     * Removes snapshots older than {@link #SNAPSHOT_MAX_AGE_MS}.
     */
    public static void purgeOldSnapshots(Context context) {
        try {
            long now = System.currentTimeMillis();
            List<File> files = getPendingSnapshots(context);
            for (File f : files) {
                // The delete result is ignored. A file that fails to delete is simply retried on
                // the next purge.
                if (now - f.lastModified() > SNAPSHOT_MAX_AGE_MS) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * True iff the given event-count-in-window exceeds the loop threshold.
     */
    public static boolean isLoop(int eventsInWindow) {
        // Strictly greater: 4 events in the window is a loop, 3 is not.
        return eventsInWindow > LOOP_THRESHOLD;
    }
}
