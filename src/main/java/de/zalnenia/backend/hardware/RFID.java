/*
 * Holds a card ID string and builds it from raw reader packets in two formats: a length-prefixed
 * byte dump rendered as hex, and a framed ASCII-hex message whose five data bytes are checked
 * against an XOR checksum. Both parsers read the buffer's backing array from index 0. They return
 * null instead of throwing on malformed frames, while a checksum mismatch yields an RFID whose ID
 * is null.
 */
package de.zalnenia.backend.hardware;

import android.util.Log;

import java.nio.ByteBuffer;

import timber.log.Timber;

public class RFID {

    private static final String TAG = "RFID";
    private final String uuid;

    public RFID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The result is "0x" followed by the length byte and that many payload bytes in two-digit hex,
     * e.g. [id, flags, 0x02, 0xAB, 0x01] gives "0x02ab01"; the valid bit is only logged, and a
     * too-short array ends in the catch and returns null.
     */
    public static RFID parsePN5322PrototypePlate(ByteBuffer buffer) {
        try {
            Timber.d("Parsing RFID packet ");
            byte[] data = buffer.array();
            StringBuilder parsedPlate = new StringBuilder();
            parsedPlate.append("0x");
            Timber.d("Found msg ID : " + data[0]);
            Timber.d("Message is valid ? : " + ((data[1] & 0x1F) == 0x1F));
            Timber.d("Found msg length : " + data[2]);
            parsedPlate.append(String.format("%02x", data[2]));
            // data[2] is a signed byte, so a length above 127 reads as negative and no payload
            // bytes are appended.
            for (int i = 3; i < data[2] + 3; i++) {
                parsedPlate.append(String.format("%02x", data[i]));
            }
            Timber.d("Found " + parsedPlate.toString());
            Timber.d("Got uuid ! Populating card.");
            return new RFID(parsedPlate.toString());
        } catch (Exception ex) {
            Timber.d(Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Expects a start marker 0x02 at index 1, twelve ASCII characters at indices 2 to 13 and an
     * end marker 0x03 at index 14; anything else returns null.
     */
    public static RFID parseRDM6300Format(final ByteBuffer buffer)  {
        try {
            byte data[] = buffer.array();
            byte msg[] = new byte[12];
            if (data[1] == 0x02) {
                for (int i = 0; i < 12; i++) msg[i] = data[i + 2];  //skip marker and device id
                if (data[14] == 0x03) {
                    Timber.d("MSG is valid");
                    // combineData returns null on a checksum mismatch, so the RFID is then created
                    // with a null ID.
                    String res = combineData(msg);
                    return new RFID(res);
                }
                Timber.d("Invalid RFID MSG");
            } else {
                Timber.d("Invalid RFID MSG");
            }
        } catch (Exception ex) {
            Timber.d(Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Maps uppercase A to F to lowercase and digits to themselves; any other byte, lowercase hex
     * letters included, becomes "0".
     */
    private static String parseASCII(final byte input) {
        String result;
        switch (input) {
            case (byte) 'A':
                result = "a";
                break;
            case (byte) 'B':
                result = "b";
                break;
            case (byte) 'C':
                result = "c";
                break;
            case (byte) 'D':
                result = "d";
                break;
            case (byte) 'E':
                result = "e";
                break;
            case (byte) 'F':
                result = "f";
                break;
            default:
                if (input > '/' && input < ':') {
                    result = "" + (input - 0x30);
                } else {
                    result = "0";
                }
                break;
        }
        return result;
    }

    private static String parsePair(final byte msb, final byte lsb) {
        return parseASCII(msb) + parseASCII(lsb);
    }

    private static String combineData(byte[] data) {
        StringBuilder res = new StringBuilder();
        int checksum = 0;
        // i runs 0, 2, 4, 6, 8, so five character pairs form the ten-character ID, and each pair
        // is XORed into the checksum as a hex value, e.g. "3A" contributes 0x3a.
        for (int i = 0; i < 9; i += 2) {
            String tmp = parsePair(data[i], data[i + 1]);
            res.append(tmp);
            checksum ^= Integer.parseInt(tmp, 16);
        }
        // Characters 10 and 11 hold the expected checksum; the ID is returned only if it equals
        // the XOR of the five pairs.
        int savedChecksum = Integer.parseInt(parsePair(data[10], data[11]), 16);
        if (checksum == savedChecksum) {
            Timber.d("CHECKSUM OK");
            return res.toString();
        } else {
            Timber.d("CHECKSUM FALSE");
            return null;
        }
    }


    public String getID() {
        return uuid;
    }

    public enum RFIDErrror {
        NONE, RFID_NETWORK, RFID_UNREGISTERED, QUICK_NETWORK, QUICK_UNREGISTERED
    }


}
