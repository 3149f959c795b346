package de.zalnenia.frontend.activities.calibration;

/**
 * Describes the current initialization state. Is used to inform the main activity of the
 * current state in the init progress
 *
 */
public enum InitState {
    /**
     * CalibrationFragment reports Calibrating through onStepCompletion once calibration is loaded,
     * restored or finished.
     */
    DeviceSelection,
    QueryingKeyCodeForDeviceBonding,
    WaitingForHardware,
    Calibrating,
    Done,
    NoPower,
    Restarting,
    ShuttingDown,
    AskPermissions,
    /* Machine locked for Payment */
    LockedForPayment,
    ChooseLanguage;
}
