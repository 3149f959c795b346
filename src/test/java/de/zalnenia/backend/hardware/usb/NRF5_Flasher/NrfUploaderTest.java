package de.zalnenia.backend.hardware.usb.NRF5_Flasher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalnenia.backend.hardware.usb.mega2560flasher.Boards;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadCallback;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadErrors;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UsbFlasher;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * H5: the V6 board's DFU package from the assets goes to the stand-in nRF bootloader the way the
 * USB host flashing controller sends it (UsbFlasher with the board from the accessory's revision).
 */
public class NrfUploaderTest {
    private static final String PACKAGE = "src/main/assets/nrfDfu/augletics_FWv6_ble.zip";

    @Test
    public void flashesDfuPackageFromAssets() throws Exception {
        StandInNrfDfuBoard board = new StandInNrfDfuBoard();
        List<String> events = new ArrayList<>();
        int[] progress = {-1};
        UploadCallback cb = new UploadCallback() {
            @Override public void onPreUpload() { events.add("pre"); }
            @Override public void onUploading(int value) { progress[0] = value; }
            @Override public void onPostUpload(boolean success) { events.add("post " + success); }
            @Override public void onCancel() { events.add("cancel"); }
            @Override public void onError(UploadErrors err) { events.add(err.name()); }
            @Override public boolean doVerify() { return true; }
        };

        boolean result;
        try (InputStream firmware = new FileInputStream(PACKAGE)) {
            result = new UsbFlasher(false).upload(firmware, Boards.AUG_ROW_M_v6, board, cb);
        }

        assertTrue(result);
        assertEquals(List.of("pre", "post true"), events);
        assertEquals(100, progress[0]);
        try (ZipFile zip = new ZipFile(PACKAGE)) {
            assertArrayEquals(zip.getInputStream(zip.getEntry("app.dat")).readAllBytes(), board.initPacket);
            assertArrayEquals(zip.getInputStream(zip.getEntry("app.bin")).readAllBytes(), board.image.toByteArray());
        }
        // 256 bytes in objects of at most 100
        assertEquals(3, board.executedDataObjects);
    }
}
