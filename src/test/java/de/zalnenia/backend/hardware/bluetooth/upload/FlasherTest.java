/*
 * Runs Flasher end to end against StandInNano, which answers its commands through in-memory
 * streams and records the flash contents, the page writes and whether programming mode was left.
 * hexOf encodes a 300-byte pattern as Intel HEX records. The first test checks that the bytes land
 * from address 0 in three page writes; the second checks that a zero signature stops every page
 * write.
 */
package de.zalnenia.backend.hardware.bluetooth.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * H5 over Bluetooth: the Flasher writes an Intel HEX image with STK500 to a stand-in Nano 328
 * bootloader at the other end of the serial link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlasherTest {

    /** ATmega328P bootloader speaking STK500 (version 1). */
    static class StandInNano {
        /**
         * The constructor fills this 32 KiB array with 0xff, so any byte never written reads 0xff.
         */
        final byte[] flash = new byte[32 * 1024];
        /**
         * toHost holds reply bytes waiting for the flasher, and fromHost buffers incoming bytes
         * until a whole command has arrived; both streams lock the StandInNano instance while they
         * touch them.
         */
        final ArrayDeque<Byte> toHost = new ArrayDeque<>();
        final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
        int address;
        int pageWrites;
        boolean leftProgMode;
        byte[] signature = {(byte) 0x1e, (byte) 0x95, (byte) 0x0f};

        StandInNano() {
            Arrays.fill(flash, (byte) 0xff);
        }

        final InputStream input = new InputStream() {
            // Single-byte reads throw, so only block reads work against this stream.
            @Override public int read() { throw new UnsupportedOperationException(); }

            @Override public int read(byte[] b, int off, int len) {
                synchronized (StandInNano.this) {
                    int n = 0;
                    while (n < len && !toHost.isEmpty()) b[off + n++] = toHost.poll();
                    // Returns 0 rather than -1 when no reply is queued, so an empty queue means no
                    // data yet instead of end of stream.
                    return n;
                }
            }
        };

        final OutputStream output = new OutputStream() {
            // The single byte is routed through the array write so both paths feed the same
            // command parser.
            @Override public void write(int b) { write(new byte[]{(byte) b}, 0, 1); }

            @Override public void write(byte[] b, int off, int len) {
                synchronized (StandInNano.this) {
                    fromHost.write(b, off, len);
                    // Loops until command() finds no complete command, so one write that holds
                    // several commands gets every one answered, and a partial command waits for
                    // the next write.
                    while (command()) { }
                }
            }
        };

        /**
         * Every reply is framed by a leading 0x14 and a trailing 0x10 byte; reply() with no data
         * sends just those two.
         */
        private void reply(byte... data) {
            toHost.add((byte) 0x14);
            for (byte d : data) toHost.add(d);
            toHost.add((byte) 0x10);
        }

        /** Handles one complete command from the buffer, if there is one. */
        private boolean command() {
            byte[] in = fromHost.toByteArray();
            if (in.length == 0) return false;
            int len;
            switch (in[0]) {
                case 0x55: len = 4; break;
                // A 0x64 command is 5 bytes plus the big-endian count in bytes 1 and 2; for
                // example, a count of 128 gives 133 bytes. Until those two bytes arrive, MAX_VALUE
                // keeps the command waiting.
                case 0x64: len = in.length >= 3 ? 5 + (((in[1] & 0xff) << 8) | (in[2] & 0xff)) : Integer.MAX_VALUE; break;
                case 0x74: len = 5; break;
                default: len = 2;
            }
            if (in.length < len) return false;
            fromHost.reset();
            // Any bytes after this command are kept for the next round of the loop.
            fromHost.write(in, len, in.length - len);
            switch (in[0]) {
                case 0x75: reply(signature); break;
                // The 16-bit value arrives low byte first and is doubled: bytes 0x40 and 0x00 give
                // 64, stored as address 128.
                case 0x55: address = (((in[2] & 0xff) << 8) | (in[1] & 0xff)) * 2; reply(); break;
                case 0x64: {
                    int n = ((in[1] & 0xff) << 8) | (in[2] & 0xff);
                    // The payload starts at index 4 and is copied to flash at the address loaded
                    // last.
                    System.arraycopy(in, 4, flash, address, n);
                    pageWrites++;
                    reply();
                    break;
                }
                case 0x51: leftProgMode = true; reply(); break;
                default: reply();
            }
            return true;
        }
    }

    private static byte[] image() {
        byte[] image = new byte[300];
        // The multiplier is kept to the low byte, so i = 37 gives 259, stored as 3.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        return image;
    }

    private static InputStream hexOf(byte[] image) {
        StringBuilder hex = new StringBuilder();
        for (int offset = 0; offset < image.length; offset += 16) {
            int n = Math.min(16, image.length - offset);
            // The checksum sums the count, both address bytes and the data; record type 0 adds
            // nothing. The total is then negated and masked to one byte. The last record has
            // offset 288 and n = 12, so it starts from 12 + 1 + 32.
            int sum = n + (offset >> 8) + (offset & 0xff);
            hex.append(String.format(":%02X%04X00", n, offset));
            for (int i = 0; i < n; i++) {
                hex.append(String.format("%02X", image[offset + i] & 0xff));
                sum += image[offset + i] & 0xff;
            }
            hex.append(String.format("%02X\n", (-sum) & 0xff));
        }
        // This is the end-of-file record, which ends the image.
        hex.append(":00000001FF\n");
        return new ByteArrayInputStream(hex.toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void hexImageIsWrittenToTheNano() throws Exception {
        byte[] image = image();
        StandInNano nano = new StandInNano();
        Flasher flasher = new Flasher(hexOf(image), Boards.ARDUINO_NANO_328, nano.input, nano.output);
        flasher.flash();
        flasher.close();

        assertArrayEquals(image, Arrays.copyOfRange(nano.flash, 0, image.length));
        // 300 bytes split over 128-byte pages need three writes: 128, 128 and 44 bytes.
        assertEquals("three 128-byte pages", 3, nano.pageWrites);
        assertEquals(true, nano.leftProgMode);
    }

    @Test
    public void boardAnsweringAZeroSignatureIsNotWritten() throws Exception {
        StandInNano nano = new StandInNano();
        // Three zero bytes replace the default signature the bootloader answers with.
        nano.signature = new byte[3];
        Flasher flasher = new Flasher(hexOf(image()), Boards.ARDUINO_NANO_328, nano.input, nano.output);
        flasher.flash();
        flasher.close();

        assertEquals("no page of the unverified board is written", 0, nano.pageWrites);
        // The first flash byte still holds the 0xff the constructor filled in.
        assertEquals((byte) 0xff, nano.flash[0]);
    }
}
