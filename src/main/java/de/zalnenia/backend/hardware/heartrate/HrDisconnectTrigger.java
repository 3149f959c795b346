package de.zalnenia.backend.hardware.heartrate;

/**
 * Disconnect triggers for the {@link HrConnectionController}.
 *
 * <ul>
 *   <li>{@link #USER_BUTTON_DISCONNECT} — manual OFF; locks
 *       auto-reconnect of the disconnected source until the next manual
 *       connect.</li>
 *   <li>{@link #USER_SIGN_OUT} — disconnect as part of user sign-out.</li>
 *   <li>{@link #GATE_FLIPPED_OFF} — disconnect when the auto-connect gate
 *       is turned off.</li>
 * </ul>
 *
 * @see HrConnectTrigger
 */
public enum HrDisconnectTrigger {
    /**
     * Only this value makes the controller cancel backoff, lock the source and clear the active
     * source.
     */
    USER_BUTTON_DISCONNECT,
    USER_SIGN_OUT,
    GATE_FLIPPED_OFF
}
