package de.zalnenia.backend.hardware.heartrate;

/**
 * Phase error codes for {@link HrPhase#ERROR}.
 */
public enum HrError {
        /** No user signed in. */
        USER_NOT_SIGNED_IN,
        /** A source is missing a prerequisite. For generic offline states
         *  the phase is {@link HrPhase#DISCONNECTED}, not this. */
        SOURCE_NOT_CONFIGURED,
        /** Connected state but no data arrived in a timeout window. */
        STALE_DATA,
        /** BLE adapter unavailable or off. */
        BLE_ADAPTER_UNAVAILABLE,
        /** Timeout. */
        TIMEOUT,
        /** Unspecified — sentinel for source-internal exceptions. */
        UNKNOWN
}
