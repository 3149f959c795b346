package de.zalnenia.backend.hardware.usb.mega2560flasher;

import de.zalnenia.backend.hardware.usb.NRF5_Flasher.NrfUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Uploads a firmware image to a board with the uploader its protocol needs. Runs synchronously.
 */
public class UsbFlasher {

    private final boolean mLogging;

    public UsbFlasher(boolean logging) {
        mLogging = logging;
    }

    /**
     * @param firmware Intel HEX for AVR boards, a DFU zip for nRF boards
     */
    public boolean upload(InputStream firmware, Boards board, SerialCommunicator serial, UploadCallback callback) {
        if (firmware == null) {
            if (callback != null) callback.onError(UploadErrors.FILE_OPEN);
            return false;
        }
        if (callback != null) callback.onPreUpload();
        boolean result;
        if (board.uploadProtocol == 71) {
            // the nRF uploader reads the package as a zip file
            File zip = null;
            try {
                zip = File.createTempFile("firmware", ".zip");
                try (OutputStream out = new FileOutputStream(zip)) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = firmware.read(buf)) > 0) out.write(buf, 0, n);
                }
                result = new NrfUploader(serial, mLogging).run(zip.getAbsolutePath(), board, callback);
            } catch (Exception e) {
                Timber.e(e, "Failed to copy firmware package");
                if (callback != null) callback.onError(UploadErrors.FILE_OPEN);
                result = false;
            } finally {
                if (zip != null && !zip.delete()) Timber.w("Could not delete %s", zip);
            }
        } else {
            result = new AvrUploader(serial, mLogging).run(firmware, board, callback);
        }
        if (callback != null) callback.onPostUpload(result);
        return result;
    }
}
