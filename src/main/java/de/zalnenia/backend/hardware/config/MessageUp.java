/*
 * Message types received from the device, each with its size in bytes, looked up by ordinal
 * through convert.
 */
package de.zalnenia.backend.hardware.config;

public enum MessageUp {
    RFID(15),
    SampleFreqLvl1(27), // eight
    SampleFreqLvl2(8),
    SampleFreqLvl3(8),
    SampleFreqLvl4(13),
    DebugData(37),
    Ping(6),
    VersionNumber(5),
    Remote(1),
    MessageConfirmation(2),
    Error(2),
    None(0),
    RebootEventMessage(13),
    USBChargeControlMessage(2),

    // pro messages
    SyncFeedback(1),
    SampleFreqLvl1S(40), // eight pro
    ExtendedError(6),

    // tmag test
    MotorTest(9),
    TMAGMessage(26),
    MotorTestResult(22),
    MotorRuntimeData(21),
    MotorERuntimeData(25),
    ;

    /**
     * Filled from values() on the first convert call and reused afterwards.
     */
    private static MessageUp[] arrHolder;

    public int size;

    MessageUp(int size) {
        this.size = size;
    }

    public static MessageUp convert(int ordinal) {
        // cache values() to avoid copying the array on every lookup
        if (arrHolder == null) {
            arrHolder = values();
        }
        return arrHolder[ordinal];
    }

    /**
     * size is not final, so a change here is seen by every user of that shared enum constant.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
