/*
 * Lists the analytics events the app can report. Each constant carries the snake-case name sent as
 * the event name and a flag marking debug-only events.
 */
package de.zalnenia.backend.logging;

public enum AnalyticsEvent {
    BUBBLE_CLICKED("bubble_clicked"),
    LOGIN("login"),
    SIGN_UP("sign_up"),
    PAIRING("pairing"),
    SCREEN_VIEW("screen_view"),
    INTERVAL_START("interval_start"),
    INTERVAL_END("interval_end"),
    SELECT_CONTENT("select_content"),
    HR_MONITOR_PAIR("hr_monitor_pair"),
    WORKOUT_STARTED("workout_started"),
    WORKOUT_COMPLETED("workout_completed"),
    WORKOUT_ABANDONED("workout_abandoned"),

    RESISTANCE_CHANGED("resistance_changed"),
    RESISTANCE_ERROR("resistance_error"),
    MODE_SELECTED("mode_selected"),

    // ── Interval-workout telemetry ──
    INTERVAL_STEP_COMPLETED("interval_step_completed"),
    INTERVAL_ABANDONED("interval_abandoned"),

    // ── Firmware / HW anomaly telemetry ──
    HW_LOOP_ANOMALY("hw_loop_anomaly"),
    FLYWHEEL_DECAY_SAMPLE("flywheel_decay_sample"),
    MOTOR_TELEMETRY_SAMPLE("motor_telemetry_sample"),

    // ── BT reconnect ──
    BT_RECONNECT_NO_ICVT("bt_reconnect_no_icvt"),
    BT_RECONNECT_WITH_ICVT("bt_reconnect_with_icvt"),

    // ── Debug-only ──
    FAKE_CALIBRATION("fake_calibration", /* debugOnly = */ true),
    FAKE_ICVT_DROP("fake_icvt_drop", /* debugOnly = */ true),
    DEBUG_OVERLAY_REBOOT("debug_overlay_reboot", /* debugOnly = */ true),
    DEBUGGER_DUMP("debugger_dump", /* debugOnly = */ true);

    /**
     * The wire name of the event, kept apart from the constant's name(); in every current constant
     * it is the lowercase form of that name.
     */
    public final String eventName;
    public final boolean debugOnly;

    AnalyticsEvent(String eventName) {
        this(eventName, /* debugOnly = */ false);
    }

    AnalyticsEvent(String eventName, boolean debugOnly) {
        this.eventName = eventName;
        this.debugOnly = debugOnly;
    }
}
