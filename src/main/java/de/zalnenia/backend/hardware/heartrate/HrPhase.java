package de.zalnenia.backend.hardware.heartrate;

/**
 * Reported through HrSourceSink.onSourcePhase. STALE means the source is still connected but has
 * no fresh value.
 */
public enum HrPhase {
    // Quelle getrennt, keine Verbindung
    DISCONNECTED,
    // Verbindungsaufbau läuft
    CONNECTING,
    // Verbunden
    CONNECTED,
    // Verbunden, aber länger kein aktueller Wert
    STALE,
    // Fehlerzustand
    ERROR
}
