package de.zalnenia.backend.logging;

/**
 * Structured Firebase Analytics event parameter keys. Every key is
 * lowercase {@code snake_case} and at most 40 characters.
 */
public enum Param
{
	/** Ergo identifier. */
	ERGO_ID("ergo_id"),

	/** Hardware generation tag. */
	HW_GENERATION("hw_generation"),

	/** App version. */
	APP_VERSION("app_version"),

	/** Workout mode. */
	MODE("mode"),

	/** Event/session duration in seconds. */
	DURATION_SEC("duration_sec"),

	/** Stroke count. */
	STROKE_COUNT("stroke_count"),

	/** Average strokes-per-minute. */
	AVG_SPM("avg_spm"),

	/** Distance in metres. */
	DISTANCE_M("distance_m"),

	/** Resistance levels used. */
	LEVELS_USED("levels_used"),

	/** Reason. */
	REASON("reason"),

	/** Last screen. */
	LAST_SCREEN("last_screen"),

	/** Resistance level before a change. */
	FROM_LEVEL("from_level"),

	/** Resistance level after a change. */
	TO_LEVEL("to_level"),

	/** Change direction. */
	DIRECTION("direction"),

	/** Input source. */
	SOURCE("source"),

	/** Commanded resistance level. */
	COMMANDED_LEVEL("commanded_level"),

	/** Actual resistance level. */
	ACTUAL_LEVEL("actual_level"),

	/** Difference between actual and commanded level. */
	DELTA("delta"),

	/** Motor type. */
	MOTOR_TYPE("motor_type"),

	/** Session duration in seconds. */
	SESSION_DURATION_SEC("session_duration_sec"),

	/** Program identifier. */
	PROGRAM_ID("program_id"),

	/** Step index. */
	STEP_INDEX("step_index"),

	/** Step target resistance level. */
	STEP_TARGET_LEVEL("step_target_level"),

	/** Number of steps completed. */
	STEPS_COMPLETED("steps_completed"),

	/** Total number of steps. */
	STEPS_TOTAL("steps_total"),

	/** Last step index. */
	LAST_STEP_INDEX("last_step_index"),

	/** Bubble label. */
	BUBBLE_LABEL("bubble_label"),

	/** Screen name. */
	SCREEN_NAME("screen_name"),

	/** Screen action. */
	SCREEN_ACTION("screen_action"),

	/** Free-form event detail. */
	EVENT_DETAIL("event_detail"),

	/**
	 * Hardware loop frequency in Hz. Logged on the
	 * {@code HW_LOOP_ANOMALY} event when the state is degraded.
	 */
	HW_LOOP_FREQ_HZ("hw_loop_freq_hz"),

	/**
	 * Hardware loop classification state: {@code normal} / {@code degraded}
	 * / {@code ftms_reduced} / {@code idle} / {@code unknown}. See
	 * {@link HwLoopFreqMonitor} for the per-generation degraded thresholds.
	 */
	HW_LOOP_STATE("hw_loop_state");

	/**
	 * Wire name sent with the event. SafeAnalytics drops the whole event if a key exceeds 40
	 * characters, so new keys must stay within that limit.
	 */
	public final String key;

	/**
	 * Keys are not checked against a pattern, only by length, so stay with lowercase snake_case by
	 * hand.
	 */
	Param(String key)
	{
		this.key = key;
	}
}
