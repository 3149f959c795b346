/*
 * Feeds the V6 DFU zip found in src/main/assets/nrfDfu through UsbFlasher into a
 * StandInNrfDfuBoard, then checks that the board holds the zip's app.dat as its init packet and
 * app.bin as its image. Each flash call opens the package again. It wires in an UploadCallback
 * that logs lifecycle and error events into events and keeps the last progress value, and it
 * returns the flasher's result. The cases cover a clean upload, a board that already holds part of
 * the init packet, a transfer whose write bytes arrive altered, and DfuProtocol's select call used
 * on its own.
 */
package de.zalnenia.backend.hardware.usb.NRF5_Flasher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.zalnenia.backend.hardware.usb.mega2560flasher.Boards;
import de.zalnenia.backend.hardware.usb.mega2560flasher.StandInSerialBoard;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadCallback;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadErrors;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UsbFlasher;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * H5: the V6 board's DFU package from the assets goes to the stand-in nRF bootloader the way the
 * USB host flashing controller sends it (UsbFlasher with the board from the accessory's revision).
 */
public class NrfUploaderTest {
    /** The package HardwareControllerFlashing picks for the V6 board. */
    private static final String PACKAGE = new File("src/main/assets/nrfDfu").listFiles((dir, name) -> name.endsWith("_FWv6_ble.zip"))[0].getPath();

    /**
     * Per-test state: JUnit makes a new instance for each test method, so events starts empty in
     * every test and progress stays -1 unless onUploading is called.
     */
    private final List<String> events = new ArrayList<>();
    private int progress = -1;

    private boolean flash(StandInNrfDfuBoard board) throws Exception {
        UploadCallback cb = new UploadCallback() {
            @Override public void onPreUpload() { events.add("pre"); }
            @Override public void onUploading(int value) { progress = value; }
            @Override public void onPostUpload(boolean success) { events.add("post " + success); }
            @Override public void onCancel() { events.add("cancel"); }
            @Override public void onError(UploadErrors err) { events.add(err.name()); }
            @Override public boolean doVerify() { return true; }
        };
        try (InputStream firmware = new FileInputStream(PACKAGE)) {
            // Try-with-resources closes the firmware stream whether upload returns or throws.
            return new UsbFlasher(false).upload(firmware, Boards.AUG_ROW_M_v6, board, cb);
        }
    }

    private static byte[] entry(String name) throws Exception {
        try (ZipFile zip = new ZipFile(PACKAGE)) {
            // Reads one package entry fully; the zip is reopened on every call and closed before
            // returning.
            return zip.getInputStream(zip.getEntry(name)).readAllBytes();
        }
    }

    @Test
    public void flashesDfuPackageFromAssets() throws Exception {
        StandInNrfDfuBoard board = new StandInNrfDfuBoard();

        assertTrue(flash(board));

        assertEquals(List.of("pre", "post true"), events);
        assertEquals(100, progress);
        assertArrayEquals(entry("app.dat"), board.initPacket);
        assertArrayEquals(entry("app.bin"), board.image.toByteArray());
        // 256 bytes in objects of at most 100
        assertEquals(3, board.executedDataObjects);
    }

    @Test
    public void initPacketCutOffEarlierIsResumed() throws Exception {
        StandInNrfDfuBoard board = new StandInNrfDfuBoard();
        // Five bytes already sit in the board's command object, so its select reply for type 1
        // reports offset 5 and the CRC of those bytes; the asserts below only require the full
        // init packet and image to end up on the board.
        board.holdsInitPacketStart(Arrays.copyOf(entry("app.dat"), 5));

        assertTrue(flash(board));

        assertArrayEquals(entry("app.dat"), board.initPacket);
        assertArrayEquals(entry("app.bin"), board.image.toByteArray());
    }

    @Test
    public void corruptedTransferIsReportedAsFailure() throws Exception {
        // A byte of every written packet arrives changed, so the board's CRC differs.
        StandInNrfDfuBoard board = new StandInNrfDfuBoard() {
            @Override
            public synchronized int write(byte[] buf, int numBytes) {
                byte[] sent = Arrays.copyOf(buf, numBytes);
                // Only write calls whose buffer starts with the write op code are changed: bit 0
                // of the first payload byte is flipped unless that byte lies in 0xC0 to 0xDF,
                // because flipping 0xC0/0xC1 or 0xDA/0xDB would make or break a SLIP end or escape
                // byte and alter the framing instead of the data.
                if (sent[0] == 0x08 && numBytes > 2 && (sent[1] & 0xE0) != 0xC0) sent[1] ^= 0x01;
                return super.write(sent, numBytes);
            }
        };

        assertFalse(flash(board));

        // No error name is logged between pre and post; the mismatch ends the upload with post
        // false only.
        assertEquals(List.of("pre", "post false"), events);
    }

    @Test
    public void dfuProtocolSelectReadsTheBoardsReplyAndFailsWithoutOne() {
        DfuProtocol dfu = new DfuProtocol();
        DfuProtocol.DfuResponseCrc selected = dfu.new DfuResponseCrc();
        dfu.setSerial(new StandInNrfDfuBoard());
        // The call returns 0 once a reply is read and fills max_size from it; for object type 1
        // the board reports 512.
        assertEquals(0, dfu.dfu_serial_select_obj((byte) 1, selected));
        assertEquals(512, selected.max_size);

        // The board takes the select and never answers.
        dfu.setSerial(new StandInSerialBoard() {
            @Override public int write(byte[] buf, int numBytes) { return numBytes; }
        });
        // With nothing queued in mOut the call has to come back with a nonzero code instead of
        // waiting, or the test would hang.
        assertNotEquals(0, dfu.dfu_serial_select_obj((byte) 1, dfu.new DfuResponseCrc()));
    }
}
