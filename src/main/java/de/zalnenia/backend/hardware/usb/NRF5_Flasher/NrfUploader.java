/*
 * Flashes a zipped firmware package to a board over a serial link with DfuProtocol2. The
 * path-based run opens the archive, parses the entry matching "manifest" as JSON into Manifest
 * with Gson, and passes both to the second run, closing the archive afterwards. That run checks
 * the board's protocol, opens the SerialCommunicator, and loads the manifest's bin and dat entries
 * into binFile and datFile. It then takes the protocol through open, enable, initialize and
 * signature check before sending the init packet and the image. Failures are reported as
 * UploadErrors codes through the optional callback with a false result; mProg, binFile and datFile
 * carry state from run to the Send methods.
 */
package de.zalnenia.backend.hardware.usb.NRF5_Flasher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalnenia.backend.hardware.usb.mega2560flasher.Boards;
import de.zalnenia.backend.hardware.usb.mega2560flasher.SerialCommunicator;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadCallback;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadErrors;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

public class NrfUploader{
    private static final String TAG = "Flash:AvrUploader";
    private final Timber.Tree log;
    private final boolean loggingEnabled;
    private static final boolean DEBUG_SHOW_HEXDUMP = false;
    private SerialCommunicator mComm;
    private File mIntelHex;
    private byte[] binFile;
    private byte[] datFile;
    private DfuProtocol2 mProg;

    public NrfUploader(SerialCommunicator comm, boolean logging){
        this.mComm = comm;
        this.loggingEnabled = logging;
        this.log = Timber.tag(TAG);
    }

    /**
     * Every failure to find, open or parse the archive or its manifest is reported as FILE_OPEN.
     */
    public boolean run(String zipFileName, Boards board, UploadCallback callback){
        if (zipFileName == null) {
            if (callback != null)
                callback.onError(UploadErrors.FILE_OPEN);
            return false;
        }

        File zipFile = new File(zipFileName);

        if (!zipFile.exists() || !zipFile.isFile() || !zipFile.canRead()){
            if (callback != null)
                callback.onError(UploadErrors.FILE_OPEN);

            return false;
        }

        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile,ZipFile.OPEN_READ);
        } catch (IOException e) {
            Timber.e(e);
            if (callback != null)
                callback.onError(UploadErrors.FILE_OPEN);
            return false;
        }

        // The manifest is the first entry, in archive order, whose name contains "manifest", e.g.
        // "manifest.json".
        InputStream inStream = getFileFromZip(zip, "manifest");
        Manifest manifest = null;
        if(inStream != null){
            Gson gson = new GsonBuilder().create();
            try {
                BufferedReader breader = new BufferedReader(new InputStreamReader(inStream));
                // A malformed JSON document throws into the catch below; a null result is rejected
                // by the inner run as AVR_CHIPTYPE.
                manifest = gson.fromJson(breader, Manifest.class);
            }
            catch(Exception ex){
                closeZip(zip);
                if (callback != null)
                    callback.onError(UploadErrors.FILE_OPEN);

                return false;
            }
        }
        else{
            closeZip(zip);
            if (callback != null)
                callback.onError(UploadErrors.FILE_OPEN);
            return false;
        }


        try {
            // The zip has to stay open until the inner run has read the firmware entries, so it is
            // closed only here, even if that run throws.
            return run(zip, manifest, board, callback);
        } finally {
            closeZip(zip);
        }
    }

    private void closeZip(ZipFile zip) {
        try {
            zip.close();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * The steps run in this order: choose the protocol, open the serial port, load the files,
     * reset the target, enable, initialize, check the signature, send init packet and image
     * (erasing if that fails), then disable. A null board, zip or manifest reports AVR_CHIPTYPE.
     */
    public boolean run(ZipFile zip, Manifest manifest, Boards board, UploadCallback callback) {
        // Sets the calling thread to priority 7 (NORM_PRIORITY 5 plus 2); nothing here restores
        // it.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 2);

        if (board == null || zip == null || manifest == null) {
            if (callback != null)
                callback.onError(UploadErrors.AVR_CHIPTYPE);
            return false;
        }

        // Only protocol value 71 is accepted, and this check happens before the port is touched.
        if (board.uploadProtocol == 71){
            mProg = new DfuProtocol2();
        }
        else {
            if (callback != null)
                callback.onError(UploadErrors.AVR_CHIPTYPE);
            return false;
        }

        // A port that fails to open, like a failed reset below, ends the run with false but no
        // onError call.
        if (!mComm.open()) {
            return false;
        }

        mProg.setSerial(mComm);
        mProg.setCallback(callback);

        //get the files into memory
        try{
            // A manifest without an application section throws here and is reported as
            // HEX_FILE_OPEN.
            binFile = getFileToBuf(zip, manifest.application.bin_file);
            datFile = getFileToBuf(zip, manifest.application.dat_file);
            // getFileToBuf returns null on a read error, so null is turned into an exception here;
            // the catch clears both fields so no bytes from an earlier run remain.
            if (binFile == null || datFile == null)
                throw new IOException("Firmware entry could not be read");
        }catch (Exception e) {
            binFile = null;
            datFile = null;
            if (callback != null)
                callback.onError(UploadErrors.HEX_FILE_OPEN);
            return false;
        }

        if (mProg.open() == -1) {
            log.d("Failed to reset target");
            return false;
        }

        mProg.enable();
        int sig;
        if ((sig = mProg.initialize()) < 0) {
            log.e("Flash initialization failed (" + sig + ")");
            if (callback != null)
                callback.onError(UploadErrors.CHIP_INIT);
            return false;
        }
        log.v("Flash AVR device initialized and ready to accept instructions");

        sig = mProg.check_sig_bytes();

        if (sig != 0) {
            log.e("Flash check signature failed ("+sig+")");
            if (callback != null)
                callback.onError(UploadErrors.SIGNATURE);
            return false;
        }

        // A failed transfer triggers a chip erase and a false result; disable is sent in both
        // outcomes.
        int res = SendFwImage();
        if (res != 0) {
            Timber.e("Flashing completed with errors");

            Timber.w("Performing manual chip erase ");


            mProg.chipErase();
        }

        Timber.i("Completed - sending disable signal!");
        // disable interface to target
        mProg.disable();
        return res == 0;
    }

    /**
     * Returns the entry's bytes. An IOException while reading is logged and swallowed (the result
     * is then null). An entry that is absent or has an unknown size throws an unchecked exception,
     * which the caller reports as HEX_FILE_OPEN.
     */
    private byte[] getFileToBuf(ZipFile zip, String filename) throws FileNotFoundException, IOException, Exception {

        try (InputStream in = getFileFromZip(zip, filename)) {
            // The size comes from a second scan with the same substring rule, so it belongs to the
            // same entry; getSize returns -1 when the size is unknown, which makes the allocation
            // throw.
            int sizeOfFileInZip = (int) getSizeOfFileInZip(zip, filename);
            byte[] buffer = new byte[sizeOfFileInZip];
            // readFully throws EOFException if the entry ends early; that is logged below and null
            // is returned.
            new DataInputStream(in).readFully(buffer);
            return buffer;
        }
        catch (IOException ex) {
            Timber.e(ex);
        }
        return null;
    }

    public InputStream getFileFromZip(ZipFile zipFile, String fileName) {
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while(entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Substring match: "app.bin" also matches "old_app.bin". The first match in entry
            // order wins, and null means none matched or its stream failed to open.
            if(entry.getName().indexOf(fileName)>-1)
                try {
                    return zipFile.getInputStream(entry);
                } catch (Exception e) {
                    return null;
                }
        }
        return null;
    }

    public long getSizeOfFileInZip(ZipFile zipFile, String fileName) {
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while(entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if(entry.getName().indexOf(fileName)>-1)
                try {
                    return entry.getSize();
                } catch (Exception e) {
                    return 0;
                }
        }
        return 0;
    }

    /**
     * @return 0 when the init packet and then the image were accepted
     */
    private int SendFwImage() {
        // The init packet goes first; the firmware is sent only if that returned 0, so the first
        // non-zero code is returned.
        int res = SendInitialPackage();

        if (res == 0) {
            res = SendFirmware();
        }
        return res;
    }

    private int SendInitialPackage() {
        // Needs run to have loaded datFile and binFile; the whole array length is sent.
        return mProg.dfu_serial_send_init_packet(datFile, datFile.length);
    }

    private int SendFirmware() {
        return mProg.dfu_serial_send_firmware(binFile, binFile.length);
    }

    private void dfu_serial_select_obj() {

    }

    /**
     * Sets the Firmware updater to a serial communication device
     * @param serial The Serial device
     */
    public void setSerial(SerialCommunicator serial){
        this.mComm = serial;
    }

    /**
     * Gson fills application from the JSON key of the same name, whose bin_file and dat_file name
     * the archive entries.
     */
    public class Manifest{
        Application application;

    }


    public class Application {
        public String bin_file;
        public String dat_file;
    }

}
