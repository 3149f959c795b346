package de.zalnenia.backend.logging;

import timber.log.Timber;

/**
 * Motor telemetry hooks. Both methods are currently stubs that only write a
 * verbose trace log; nothing is sent to Firebase.
 */
public final class MotorTelemetryMonitor {

    private MotorTelemetryMonitor() {
        // No instances.
    }

    /**
     * Stub for a motor phase switch. Only writes a trace log.
     */
    public static void onPhaseSwitch() {
        Timber.tag("MotorTelemetry").v(
                "stub: phase switch (firmware boundary not yet resolved)");
    }

    /**
     * Stub for a resistance change. Only writes a trace log with the
     * commanded and actual level.
     */
    public static void onResistanceChange(int commandedLevel, int actualLevel) {
        // Both levels are logged exactly as passed, with no range check and no delta.
        Timber.tag("MotorTelemetry").v(
                "stub: resistance change cmd=%d actual=%d",
                commandedLevel, actualLevel);
    }
}
