package de.zalnenia.backend.logging;

import timber.log.Timber;

/**
 * No-op logging sentinel
 *
 * Hook points: strokeDriveToRecoveryTransition, sessionEnd.
 */
public final class FlywheelDecayMonitor {

    private FlywheelDecayMonitor() {
        // Utility class - prevent instantiation
    }

    /**
     * Stub - only logs a verbose marker for the drive-to-recovery transition.
     */
    public static void onStrokeDriveToRecoveryTransition() {
        // Logs at verbose level only, so visibility depends on the planted Timber trees. These
        // methods have no other effect.
        Timber.tag("FlywheelDecay").v("stub: drive->recovery transition (firmware boundary not yet resolved)");
    }

    /**
     * Stub - only logs a verbose marker for the session end.
     */
    public static void onSessionEnd() {
        Timber.tag("FlywheelDecay").v("stub: session end (firmware boundary not yet resolved)");
    }
}
