/*
 * Checks both card parsers in RFID. An RDM6300 frame is accepted only with its start and end
 * markers and a matching XOR checksum, and a PN532 message becomes a hex ID string.
 */
package de.zalnenia.backend.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * H8: login cards read by the board's RFID readers.
 */
public class RFIDTest {

    /**
     * Builds a 15-byte frame: byte 0 stays zero, byte 1 is the start marker, bytes 2 to 13 hold
     * the twelve ASCII characters and byte 14 is the end marker.
     */
    private static ByteBuffer rdm6300(String ascii, int start, int end) {
        byte[] text = ascii.getBytes(StandardCharsets.US_ASCII);
        byte[] msg = new byte[15];
        msg[1] = (byte) start;
        System.arraycopy(text, 0, msg, 2, 12);
        msg[14] = (byte) end;
        return ByteBuffer.wrap(msg);
    }

    @Test
    public void rdm6300CardIdIsCheckedAgainstItsXorChecksum() {
        // 0x1A ^ 0x2B ^ 0x3C ^ 0x4D ^ 0x5E = 0x1E
        assertEquals("1a2b3c4d5e", RFID.parseRDM6300Format(rdm6300("1A2B3C4D5E1E", 0x02, 0x03)).getID());
        // A wrong checksum still yields a parsed object with a null ID, while wrong markers yield
        // null itself.
        assertNull(RFID.parseRDM6300Format(rdm6300("1A2B3C4D5E1F", 0x02, 0x03)).getID());
        assertNull(RFID.parseRDM6300Format(rdm6300("1A2B3C4D5E1E", 0x05, 0x03)));
        assertNull(RFID.parseRDM6300Format(rdm6300("1A2B3C4D5E1E", 0x02, 0x04)));
    }

    @Test
    public void pn532PlateIdIsLengthAndPayloadInHex() {
        ByteBuffer msg = ByteBuffer.wrap(new byte[]{9, 0x1F, 4, 0x01, (byte) 0xAB, 0x03, 0x04, 0x77});
        // Byte 2 is the length 4 and is followed by four payload bytes; bytes 0 and 1 and the
        // trailing 0x77 are not part of the ID.
        assertEquals("0x0401ab0304", RFID.parsePN5322PrototypePlate(msg).getID());
    }
}
