package de.zalnenia.backend.hardware.heartrate;

/**
 * Gründe, warum ein Discovery-Vorgang endete:
 * »Error« = Fehler, »Timeout« = Scanfenster abgelaufen, »Connecting« = Verbindungsaufbau begonnen.
 */
public enum ScanOverReason {
    /**
     * These names are mixed case, unlike HrPhase, and valueOf and name() use this exact spelling.
     */
    Error,
    Timeout,
    Connecting,
}
