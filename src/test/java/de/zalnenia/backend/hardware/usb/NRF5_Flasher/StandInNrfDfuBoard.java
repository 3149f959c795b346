/*
 * Acts as the nRF serial DFU bootloader byte by byte. write decodes SLIP frames into mFrame, and
 * each frame end hands the request to answer. answer updates the held objects and queues a
 * SLIP-encoded reply in the inherited mOut for the uploader's reads. Executed command objects
 * (type 1) become initPacket, and other executed objects are appended to image, so state can
 * report offset and CRC-32 the way the uploader checks them. mType and mObject carry over between
 * frames, so a select or create has to come before writes and an execute after them.
 */
package de.zalnenia.backend.hardware.usb.NRF5_Flasher;

import de.zalnenia.backend.hardware.usb.mega2560flasher.StandInSerialBoard;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

/**
 * Host-side stand-in for an nRF board in its serial DFU bootloader: SLIP frames, command object
 * (init packet) and data objects (image), CRC-32 over what it holds.
 */
class StandInNrfDfuBoard extends StandInSerialBoard {
    /**
     * MTU is sent as a 2-byte little-endian value in reply to the MTU request; DATA_MAX_SIZE is
     * the maximum size reported for data objects on select.
     */
    static final int MTU = 131;
    static final int DATA_MAX_SIZE = 100;

    byte[] initPacket;
    final ByteArrayOutputStream image = new ByteArrayOutputStream();
    int executedDataObjects = 0;

    /**
     * Decoder state kept across write calls, so one frame may arrive split over several writes;
     * mEsc marks that the previous byte was the SLIP escape 0xDB.
     */
    private final ByteArrayOutputStream mFrame = new ByteArrayOutputStream();
    private boolean mEsc;
    private int mType;
    /**
     * Bytes of the current object not yet executed: create clears them, and execute moves them to
     * initPacket or image.
     */
    private final ByteArrayOutputStream mObject = new ByteArrayOutputStream();

    /** A transfer was cut off while the init packet was being written: the board holds its start. */
    void holdsInitPacketStart(byte[] start) {
        // Leaves the board as if type 1 had been selected and these bytes written, so the next
        // select for it reports their length and CRC.
        mType = 1;
        mObject.write(start, 0, start.length);
    }

    @Override
    public synchronized int write(byte[] buf, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            byte b = buf[i];
            // 0xC0 ends a frame: the decoded bytes go to answer and the buffer starts over.
            if (b == (byte) 0xC0) {
                answer(mFrame.toByteArray());
                mFrame.reset();
            } else if (mEsc) {
                // After an escape, 0xDC stands for 0xC0 and any other byte is taken as 0xDB.
                mFrame.write(b == (byte) 0xDC ? 0xC0 : 0xDB);
                mEsc = false;
            } else if (b == (byte) 0xDB) {
                mEsc = true;
            } else {
                mFrame.write(b);
            }
        }
        return numBytes;
    }

    /** CRC and offset of what the selected type holds: the data type counts the whole image. */
    private long[] state() {
        // For type 2 the already executed image counts in: for example, 200 executed bytes plus 56
        // in the open object give offset 256 and the CRC over all 256.
        ByteArrayOutputStream held = new ByteArrayOutputStream();
        if (mType == 2) held.write(image.toByteArray(), 0, image.size());
        held.write(mObject.toByteArray(), 0, mObject.size());
        CRC32 crc = new CRC32();
        crc.update(held.toByteArray());
        return new long[]{held.size(), crc.getValue()};
    }

    private void answer(byte[] req) {
        byte op = req[0];
        ByteArrayOutputStream rsp = new ByteArrayOutputStream();
        // Reply header: response marker, echoed op code and result 1; the default case rewrites
        // the result to 2.
        rsp.write(0x60);
        rsp.write(op);
        rsp.write(1);
        switch (op) {
            case 0x02: break;                                     // receipt notification off
            case 0x07: le(rsp, MTU, 2); break;                    // MTU
            case 0x06:                                            // select
                mType = req[1];
                long[] s = state();
                // Command objects may be up to 512 bytes, data objects up to DATA_MAX_SIZE.
                le(rsp, mType == 1 ? 512 : DATA_MAX_SIZE, 4);
                le(rsp, s[0], 4);
                le(rsp, s[1], 4);
                break;
            case 0x01:                                            // create
                // Create drops whatever the object held, including bytes placed by
                // holdsInitPacketStart.
                mType = req[1];
                mObject.reset();
                break;
            case 0x08:                                            // write, no reply
                mObject.write(req, 1, req.length - 1);
                // Writes return before any reply is encoded, so nothing is queued for them and the
                // uploader learns what arrived only from a CRC or select reply.
                return;
            case 0x03: {                                          // CRC
                long[] c = state();
                le(rsp, c[0], 4);
                le(rsp, c[1], 4);
                break;
            }
            case 0x04:                                            // execute
                if (mType == 1) {
                    // An executed command object replaces initPacket; any other type is appended
                    // to image and counted.
                    initPacket = mObject.toByteArray();
                } else {
                    image.write(mObject.toByteArray(), 0, mObject.size());
                    executedDataObjects++;
                }
                mObject.reset();
                break;
            default:
                rsp.reset();
                rsp.write(0x60);
                rsp.write(op);
                rsp.write(2);                                     // op code not supported
        }
        // SLIP-encodes the reply: 0xC0 and 0xDB inside it become 0xDB 0xDC and 0xDB 0xDD, then
        // 0xC0 closes the frame.
        for (byte b : rsp.toByteArray()) {
            if (b == (byte) 0xC0) { mOut.add((byte) 0xDB); mOut.add((byte) 0xDC); }
            else if (b == (byte) 0xDB) { mOut.add((byte) 0xDB); mOut.add((byte) 0xDD); }
            else mOut.add(b);
        }
        mOut.add((byte) 0xC0);
    }

    private static void le(ByteArrayOutputStream out, long v, int n) {
        // Writes the n low bytes of v, lowest first; for example, 131 with n = 2 gives 0x83, 0x00.
        for (int i = 0; i < n; i++) out.write((int) (v >> (8 * i)));
    }
}
