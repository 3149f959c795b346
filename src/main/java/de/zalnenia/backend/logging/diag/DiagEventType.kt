/*
 * Names the diagnostic event categories; DiagRing rate-limits each constant separately and stores
 * its name as the JSON "type", adding "_RATE_LIMITED" for drop summaries.
 */
package de.zalnenia.backend.logging.diag

/**
 * Standardisierte Event-Typen fuer den DiagRing.
 */
enum class DiagEventType {
    APP_CREATE,
    APP_FOREGROUND,
    APP_BACKGROUND,
    APP_TERMINATE,
    BLE_CONNECT,
    BLE_DISCONNECT,
    BLE_ERROR,
    DISPLAY_ON,
    DISPLAY_OFF,
    RENDER_FLICKER,
    RENDER_DEGRADED,
    RENDER_STALL,
    RENDER_TRANSITION,
    MEMORY_LOW,
    ANR_DETECTED,
    GMS_DEGRADED,
    GMS_TIMEOUT,
    CRASH_UNCAUGHT,
    CRASH_JVM,
    AUTH_STATE_CHANGED,
    TOKEN_REFRESH_RESULT,
    GMS_CHECK,
    LISTENER_REGISTERED,
    LISTENER_REMOVED,
    STORAGE_UPLOAD_START,
    STORAGE_UPLOAD_RESULT,
    ACTIVITY_LIFECYCLE,
    /**
     * These generic levels share no limit; each is capped on its own.
     */
    ERROR,
    WARN,
    INFO,
}
