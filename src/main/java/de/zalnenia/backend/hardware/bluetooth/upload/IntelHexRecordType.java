/*
 * Maps Intel Hex record type codes to constants and back through toInt().
 */
package de.zalnenia.backend.hardware.bluetooth.upload;

public enum IntelHexRecordType {

    DATA(0),
    EOF(1),
    EXT_SEG(2),
    START_SEG(3),
    EXT_LIN(4),
    START_LIN(5),
    UNKNOWN(0xFF);

    int id;

    private IntelHexRecordType(int id) {
        this.id = id;
    }

    /**
     * Scans all constants linearly; any unlisted code, such as 6, yields UNKNOWN.
     */
    public static IntelHexRecordType fromInt(int id) {

        for (IntelHexRecordType type : IntelHexRecordType.values()) {
            if (type.id == id)
                return type;
        }

        return UNKNOWN;

    }

    public int toInt() {
        return id;
    }
}
