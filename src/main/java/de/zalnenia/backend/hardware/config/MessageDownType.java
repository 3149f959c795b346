/*
 * Every message the app can send down to the device, each with whether it needs a confirmation and
 * its payload length in bytes. convert maps a number to a type by ordinal position, so inserting,
 * removing or reordering entries changes the number of every later type.
 */
package de.zalnenia.backend.hardware.config;

public enum MessageDownType {
    /**
     * Message types sent down to the device
     */
    VersionNumber(false, 0),
    Ping(false, 3),
    HandleSpeed(true, 2),
    ICVT(true, 8),
    StepperDirection(true, 5),
    StepperMicroSteps(true, 8),
    ICVTCalibration(true, 5),
    /**
     * Three 4-byte floats, matching the three putFloat calls in DynamicIcvtOffsetParams.
     */
    DynamicIcvtOffsetParams(true, 4 + 4 + 4),
    HandleCounterMinimum(true, 4),
    ResetCommand(false, 1),
    USBChargeControlCommand(false, 1),
    ForceStepperUpCommand(false, 0),
    ForceStepperDownCommand(false, 0),
    EraseCommand(false, 0),
    ConfigureCommand(false, 3),
    ArrayUpdate(true, 50),
    DiscreteResistanceControl(true, 1),
    SyncMode(false, 3),
    ResInRange(false,1),
    StartMotorsTest(false,1),
    PID_ACCEL_FILT(false,9),
    PID_MOTOR_UPDATE(false,12),
    FTMS(false,19), // Workout summary and training state
    FTMS_Status(false,2), // Workout status
    FTMS_Stroke(false,4), // Basic stroke data
    FTMS_InstantDataPace(false,4),
    FTMS_InstantDataPower(false,4),

    // --- EMPTY --- //
    EMPTY(false, 0),
    /**
     * These entries hold ordinal slots of their own, so dropping one would shift the number of
     * every type after it; EMPTY_5 is not declared, so EMPTY_6 follows EMPTY_4 directly.
     */
    EMPTY_1(false, 4),
    EMPTY_2(false, 3),
    EMPTY_3(false, 2),
    EMPTY_4(false, 1),
    EMPTY_6(false, 5),
    EMPTY_7(false, 6),

    FTMS_CONFIGURE_BLE_STATE_ONOFF(false,1),
    FTMS_CONFIGURE_BLE_NAME(false,5),
    FTMS_Time(false,3),
    FTMS_Distance(false,4),

    SOF_Ping(false, 0),

    CALIBRATION_MODE(false, 2 + 8), // bool, float, float -> so 2 + 8 bytes

    SPEED_TEST_CONTROL(false, 7),

    /**
     * Five 4-byte values plus 2 bytes, 22 bytes in all.
     */
    SPEED_PID_ADJUSTMENT(false, 5 * 4 + 2),
    RESET_IMMEDIATE(false, 1);

    public final boolean requiresConfirmation;
    /**
     * Specifies how many bytes the payload of the corresponding message requires
     */
    public final int payloadSize;

    MessageDownType(boolean requiresConfirmation, int payloadSize) {
        this.requiresConfirmation = requiresConfirmation;
        this.payloadSize = payloadSize;
    }

    /**
     * Unlike MessageUp.convert, this calls values() on each lookup, which returns a new array copy
     * every time.
     */
    public static MessageDownType convert(int ordinal) {
        return values()[ordinal];
    }
}
