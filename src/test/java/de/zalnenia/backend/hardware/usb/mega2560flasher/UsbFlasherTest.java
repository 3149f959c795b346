/*
 * Builds Intel HEX text in memory with record and runs it through UsbFlasher against a
 * StandInStk500v2Board. Each case then checks the board's flash array, its page write count and
 * the callback's event log. The cases cover a two-block image using an extended linear address, a
 * page that verifies wrong once, a page that verifies wrong on every pass, a record with a bad
 * checksum, and a board that reports another signature.
 */
package de.zalnenia.backend.hardware.usb.mega2560flasher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * H5: an Intel HEX image is written to the stand-in STK500v2 board the way the USB flashing
 * controllers do it (UsbFlasher with the Mega 2560 board).
 */
public class UsbFlasherTest {

    /** Builds one Intel HEX record with its checksum. */
    static String record(int type, int offset, byte[] data) {
        // Record bytes: data length, 16-bit big-endian offset, record type, then the data.
        byte[] r = new byte[data.length + 4];
        r[0] = (byte) data.length;
        r[1] = (byte) (offset >> 8);
        r[2] = (byte) offset;
        r[3] = (byte) type;
        System.arraycopy(data, 0, r, 4, data.length);
        int sum = 0;
        StringBuilder sb = new StringBuilder(":");
        for (byte b : r) {
            sum += b & 0xff;
            sb.append(String.format("%02X", b & 0xff));
        }
        // The checksum is the two's complement of the low 8 bits of the byte sum; for example,
        // type 1 with no data sums to 1, which gives :00000001FF.
        return sb.append(String.format("%02X", (-sum) & 0xff)).append("\n").toString();
    }

    static byte[] bytes(int from, int count) {
        byte[] b = new byte[count];
        // Values wrap at 256, so bytes(0, 300) runs 0 to 255 and then 0 to 43.
        for (int i = 0; i < count; i++) b[i] = (byte) (from + i);
        return b;
    }

    /**
     * Logs lifecycle calls and error names in call order; lastProgress keeps only the latest value
     * and stays -1 if none came.
     */
    static class Callback implements UploadCallback {
        final List<String> events = new ArrayList<>();
        int lastProgress = -1;
        @Override public void onPreUpload() { events.add("pre"); }
        @Override public void onUploading(int value) { lastProgress = value; }
        @Override public void onPostUpload(boolean success) { events.add("post " + success); }
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onError(UploadErrors err) { events.add(err.name()); }
        @Override public boolean doVerify() { return true; }
    }

    private static ByteArrayInputStream hex(String s) {
        // Intel HEX is plain ASCII text.
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void flashesHexImageAndVerifies() {
        // 300 bytes at 0 (two pages), a gap, and 16 bytes at 0x10200 via an extended linear address
        String image = record(0, 0, bytes(0, 150)) + record(0, 150, bytes(150, 150))
                + record(4, 0, new byte[]{0, 1}) + record(0, 0x0200, bytes(7, 16)) + record(1, 0, new byte[0]);
        StandInStk500v2Board board = new StandInStk500v2Board();
        Callback cb = new Callback();

        assertTrue(new UsbFlasher(false).upload(hex(image), Boards.ARDUINO_MEGA_2560_ADK, board, cb));

        assertEquals(Arrays.asList("pre", "post true"), cb.events);
        assertEquals(100, cb.lastProgress);
        assertArrayEquals(bytes(0, 300), Arrays.copyOfRange(board.flash, 0, 300));
        // 0x1000 lies in the gap between the two blocks and must stay erased.
        assertEquals((byte) 0xff, board.flash[0x1000]);
        // The type 4 record sets the upper address bits to 0x0001, so offset 0x0200 lands at
        // 0x10000 + 0x0200 = 0x10200.
        assertArrayEquals(bytes(7, 16), Arrays.copyOfRange(board.flash, 0x10200, 0x10210));
        // The upload has to end by leaving programming mode.
        assertTrue(board.leftProgMode);
    }

    @Test
    public void failedVerifyRewritesImage() {
        String image = record(0, 0, bytes(0, 100)) + record(1, 0, new byte[0]);
        StandInStk500v2Board board = new StandInStk500v2Board();
        // Only the first page write is corrupted: the read-back differs, the page is written again
        // and then matches, which gives two page writes.
        board.corruptWrites = 1;

        assertTrue(new UsbFlasher(false).upload(hex(image), Boards.ARDUINO_MEGA_2560_ADK, board, new Callback()));

        assertEquals(2, board.pageWrites);
        assertArrayEquals(bytes(0, 100), Arrays.copyOfRange(board.flash, 0, 100));
    }

    @Test
    public void verifyFailingOnEveryPassIsReportedAsFailure() {
        String image = record(0, 0, bytes(0, 100)) + record(1, 0, new byte[0]);
        StandInStk500v2Board board = new StandInStk500v2Board();
        // Every pass is corrupted; the test expects the flasher to stop after eight page writes
        // and report failure without an error name.
        board.corruptWrites = 8;
        Callback cb = new Callback();

        assertFalse(new UsbFlasher(false).upload(hex(image), Boards.ARDUINO_MEGA_2560_ADK, board, cb));

        assertEquals(8, board.pageWrites);
        assertEquals(Arrays.asList("pre", "post false"), cb.events);
    }

    @Test
    public void badChecksumAndWrongSignatureAreReported() {
        String image = record(0, 0, bytes(0, 16));
        // Replaces the checksum with 00; the right value is 0x78, because length 0x10 plus data
        // 0..15 (0x78) sums to 0x88, whose complement is 0x78.
        String broken = image.substring(0, image.length() - 3) + "00\n";
        StandInStk500v2Board board = new StandInStk500v2Board();
        Callback cb = new Callback();
        assertFalse(new UsbFlasher(false).upload(hex(broken), Boards.ARDUINO_MEGA_2560_ADK, board, cb));
        assertEquals(Arrays.asList("pre", "HEX_FILE_OPEN", "post false"), cb.events);

        // The same board object is reused for a second upload, now answering with a signature
        // other than its default one.
        board.signature = new byte[]{0x1e, (byte) 0x95, 0x0f};
        cb = new Callback();
        assertFalse(new UsbFlasher(false).upload(hex(image), Boards.ARDUINO_MEGA_2560_ADK, board, cb));
        assertEquals(Arrays.asList("pre", "SIGNATURE", "post false"), cb.events);
        // No page was written in either upload, so both failures are caught before any flash
        // write.
        assertEquals(0, board.pageWrites);
    }
}
