package de.zalnenia.backend.logging;

import android.content.Context;

import de.zalnenia.backend.server.RemoteConfigManager;

import java.io.File;

/**
 * Single source of truth for the automatic-diag-upload policy.
 *
 * <p>Pre-release builds always upload. Otherwise an upload happens on a
 * remote-config force OR a recent crash-loop snapshot from
 * {@link CrashLoopDetector#persistDiagRingSnapshot}.</p>
 */
public final class AutoDiagPolicy {

    /** Crash-loop snapshots younger than this count as "recent". */
    private static final long RECENT_SNAPSHOT_WINDOW_MS = 24L * 60L * 60L * 1000L;

    /**
     * Static methods only; never instantiated.
     */
    private AutoDiagPolicy() {}

    /** Remote-config force flag, false if it cannot be read. */
    public static boolean isRemoteForceEnabled() {
        // Any Throwable, including one from getInstance, counts as "not forced".
        try {
            return RemoteConfigManager.getInstance().isAutoDiagForce();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True only when there's a pending {@link CrashLoopDetector}
     * snapshot younger than {@link #RECENT_SNAPSHOT_WINDOW_MS}.
     */
    public static boolean hasRecentCrashSnapshot(Context context) {
        if (context == null) return false;
        try {
            long now = System.currentTimeMillis();
            for (File snap : CrashLoopDetector.getPendingSnapshots(context)) {
                // The age comes from the file's lastModified. Example: a snapshot written 23 h ago
                // counts, one written 25 h ago does not.
                if (now - snap.lastModified() <= RECENT_SNAPSHOT_WINDOW_MS) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean shouldAutoUpload(Context context) {
        // With isPreReleaseBuild returning true, this method always returns true and the later
        // checks are not reached.
        if (isPreReleaseBuild()) return true;
        if (isRemoteForceEnabled()) return true;
        return hasRecentCrashSnapshot(context);
    }

    /**
     * True when the running build is treated as pre-release; currently
     * always the case.
     */
    public static boolean isPreReleaseBuild() {
        return true;
    }
}
