package de.zalnenia.backend.tools;

import java.io.ByteArrayOutputStream;

/**
 * Encodes Bytes using HDLC (with CRC16 checksum)
 * See HDLCBase for details on format
 *
 */
public class HDLCEncoder extends HDLCBase {

    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    public HDLCEncoder() {
    }

    private void insertByte(final byte data) {
        if (data == FRAME_BOUNDARY_OCTET || data == CONTROL_ESCAPE_OCTET) {
            stream.write(CONTROL_ESCAPE_OCTET);
            stream.write(data ^ INVERT_OCTET);
        } else {
            stream.write(data);
        }
    }

    public byte[] encode(final byte[] payload) {
        stream.reset();
        final short checksum = CRC.crcCCITTCompute(payload);

        stream.write(FRAME_BOUNDARY_OCTET);//header

        for (final byte b : payload) {
            insertByte(b);
        }

        // We send the Checksum reversed (low byte first, then high byte)
        insertByte((byte) (checksum & 0x00ff));// low byte
        insertByte((byte) ((checksum & 0xffff) >> 8));// high byte

        stream.write(FRAME_BOUNDARY_OCTET);//footer

        return stream.toByteArray();
    }
}
