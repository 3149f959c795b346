/*
 * Acts as an STK500v2 bootloader. write collects bytes until a whole message with a matching XOR
 * checksum is in. answer acts on the message body against the 256 KiB flash array and queues a
 * framed reply in mOut. Tests set the signature and a count of corrupted page writes, then read
 * back flash, the page write count and whether programming mode was left. Page writes and reads
 * use the address loaded last, so each page needs its own address message first.
 */
package de.zalnenia.backend.hardware.usb.mega2560flasher;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Host-side stand-in for an ATmega2560 board in its STK500v2 bootloader, reached through the
 * uploader's serial port.
 */
class StandInStk500v2Board extends StandInSerialBoard {
    /**
     * Starts erased, all 0xFF, so bytes never written read back as 0xFF.
     */
    final byte[] flash = new byte[256 * 1024];
    /**
     * Returned one byte per request, indexed by the fifth byte of the request body.
     */
    byte[] signature = {0x1e, (byte) 0x98, 0x01};
    /** Number of page writes whose first byte is corrupted. */
    int corruptWrites = 0;
    /**
     * pageWrites counts every page write, corrupted or not; leftProgMode turns true on command
     * 0x11.
     */
    int pageWrites = 0;
    boolean leftProgMode = false;

    private final ByteArrayOutputStream mIn = new ByteArrayOutputStream();
    private int mAddress;

    StandInStk500v2Board() {
        Arrays.fill(flash, (byte) 0xff);
    }

    @Override
    public synchronized int write(byte[] buf, int numBytes) {
        mIn.write(buf, 0, numBytes);
        byte[] in = mIn.toByteArray();
        if (in.length >= 5) {
            // Body size is big-endian in bytes 2 and 3; a whole message is 5 header bytes, the
            // body and one checksum byte, hence size + 6.
            int size = ((in[2] & 0xff) << 8) | (in[3] & 0xff);
            if (in.length >= size + 6) {
                mIn.reset();
                byte sum = 0;
                for (int i = 0; i < size + 5; i++) sum ^= in[i];
                // A message whose XOR over all bytes before the last differs from that last byte
                // gets no reply, since the buffer is already reset.
                if (sum == in[size + 5]) answer(in[1], Arrays.copyOfRange(in, 5, 5 + size));
            }
        }
        return numBytes;
    }

    private void answer(byte seq, byte[] body) {
        byte cmd = body[0];
        byte[] reply;
        switch (cmd) {
            case 0x01: reply = new byte[]{cmd, 0, 8, 'A', 'V', 'R', 'I', 'S', 'P', '_', '2'}; break;
            case 0x10: case 0x12: reply = new byte[]{cmd, 0}; break;
            case 0x11: leftProgMode = true; reply = new byte[]{cmd, 0}; break;
            case 0x1B: reply = new byte[]{cmd, 0, signature[body[4]], 0}; break;
            case 0x06:
                // Turns a word address into a byte address: the top bit of the 32-bit value is
                // masked off and the rest doubled, so 0x8100 becomes 0x10200.
                mAddress = (((body[1] & 0x7f) << 24) | ((body[2] & 0xff) << 16) | ((body[3] & 0xff) << 8) | (body[4] & 0xff)) * 2;
                reply = new byte[]{cmd, 0};
                break;
            case 0x13: {
                int len = ((body[1] & 0xff) << 8) | (body[2] & 0xff);
                // The length is in body[1..2] and the data start at body[10]; mAddress is not
                // advanced, so a following write without a new address load lands on the same
                // place.
                System.arraycopy(body, 10, flash, mAddress, len);
                if (corruptWrites > 0) {
                    corruptWrites--;
                    // Flips bits of the page's first byte so the read-back differs, once per
                    // remaining count.
                    flash[mAddress] ^= 0x55;
                }
                pageWrites++;
                reply = new byte[]{cmd, 0};
                break;
            }
            case 0x14: {
                int len = ((body[1] & 0xff) << 8) | (body[2] & 0xff);
                // The reply holds the command, status 0, len flash bytes from the loaded address
                // and a trailing 0.
                reply = new byte[len + 3];
                reply[0] = cmd;
                System.arraycopy(flash, mAddress, reply, 2, len);
                break;
            }
            // Unknown commands get a nonzero status byte.
            default: reply = new byte[]{cmd, (byte) 0xC0};
        }
        // Frame layout: start byte, echoed sequence number, big-endian body length, token byte,
        // body, and the XOR of all preceding bytes.
        byte[] msg = new byte[reply.length + 6];
        msg[0] = 0x1B;
        msg[1] = seq;
        msg[2] = (byte) (reply.length >> 8);
        msg[3] = (byte) reply.length;
        msg[4] = 0x0E;
        System.arraycopy(reply, 0, msg, 5, reply.length);
        byte sum = 0;
        for (int i = 0; i < msg.length - 1; i++) sum ^= msg[i];
        msg[msg.length - 1] = sum;
        for (byte b : msg) mOut.add(b);
    }

    /**
     * A DTR/RTS change drops pending replies and any partial message, as a board reset would.
     */
    @Override public synchronized boolean setDtrRts(boolean dtr, boolean rts) { mOut.clear(); mIn.reset(); return true; }
    @Override public synchronized void clearBuffer() { mOut.clear(); }
}
