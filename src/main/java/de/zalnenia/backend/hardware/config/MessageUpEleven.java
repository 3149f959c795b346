/*
 * Gives the byte size of each upstream message kind for this device, and a getMessage override
 * that passes the code straight to the parent wrapper. convert finds the enum entry by its
 * position in declaration order, so reordering or inserting entries changes which numeric code
 * means which message.
 */
package de.zalnenia.backend.hardware.config;

public class MessageUpEleven extends MessageUpWrapper {

    public enum LocalMessageUpEleven {
        RFID(15),
        SampleFreqLvl1(90),
        SampleFreqLvl2(37),
        SampleFreqLvl3(8),
        SampleFreqLvl4(13),
        DebugData(37),
        Ping(1+5),
        VersionNumber(5),
        Remote(1),
        MessageConfirmation(2),
        Error(2),
        None(0),
        RebootEventMessage(1+4*3),
        USBChargeControlMessage(2),
        SyncFeedback(2),
        SampleFreqLvl1S(40),
        ExtendedError(6),
        MotorTest(9),
        TMAGMessage(26),
        MotorTestResult(22),
        MotorRuntimeData(21),
        MotorERuntimeData(25);

        private static LocalMessageUpEleven[] arrBuf;
        public final int size;
        LocalMessageUpEleven(int size){
            this.size = size;
        }

        /**
         * values() is called once and its array kept for later calls; any index outside 0..21
         * throws ArrayIndexOutOfBoundsException.
         */
        public static LocalMessageUpEleven convert(int i) {
            if(arrBuf == null){
                arrBuf = values();
            }
            return arrBuf[i];
        }
    }

    @Override
    public MessageUp getMessage(final int i) {
        return super.getMessage(i);
    }
}
