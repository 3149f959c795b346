/*
 * A MessageUpWrapper whose getMessage only delegates to the superclass. The private enum repeats
 * the first fourteen MessageUp constants, in the same order and with the same sizes.
 */
package de.zalnenia.backend.hardware.config;

public class MessageUpEight extends MessageUpWrapper {
    @Override
    public MessageUp getMessage(int id) {
        return super.getMessage(id);
    }

    private enum LocalMessageUpEight {
        RFID(15),
        SampleFreqLvl1(27),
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
        USBChargeControlMessage(2);

        public final int size;

        LocalMessageUpEight(int size) {
            this.size = size;
        }

        /**
         * Looks up a constant by ordinal and throws ArrayIndexOutOfBoundsException past the
         * fourteenth entry.
         */
        public static LocalMessageUpEight convert(int ordinal) {
            return values()[ordinal];
        }
    }
}
