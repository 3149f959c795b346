package de.zalnenia.backend.hardware.heartrate;

/** Triggers that may cause the controller to start a connect/reconnect sequence. */
public enum HrConnectTrigger {
    /** User pressed the connect button. */
    USER_BUTTON_CONNECT,
    /**
     * Fired by HeartRateMonitor.onAppBootedWithUser after the user is passed to the controller.
     */
    BOOT_WITH_USER,
    /**
     * Fired on screen-on and by onScreenUnlock.
     */
    SCREEN_UNLOCK,
    USER_SIGN_IN,
    /** The source reports that it is ready. */
    SOURCE_SELF_READY,
    /** A live link dropped unintentionally. */
    CONNECTION_LOST
}
