/*
 * Flashes an Intel HEX image to an AVR board over a serial link using an Stk500 or Stk500V2
 * protocol object. The path-based run opens the file as a stream, delegates to the stream run and
 * closes the stream afterwards. The stream run picks the protocol from board.uploadProtocol, opens
 * the SerialCommunicator, builds AvrConf and AVRMem from the board, and parses the HEX data into
 * mAVRMem.buf. It then resets, enables, initializes and signature-checks the target before a
 * write-and-verify loop. Failures report an UploadErrors code through the optional callback and
 * return false.
 */
package de.zalnenia.backend.hardware.usb.mega2560flasher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class AvrUploader{
    private static final String TAG = "Flash:AvrUploader";
    private final Timber.Tree log;
    private final boolean loggingEnabled;
    private static final boolean DEBUG_SHOW_HEXDUMP = false;
    private SerialCommunicator mComm;
    private IntelHexFileToBuf mIntelHex;
    private AvrConf mAVRConf;
    private AVRMem mAVRMem;
    private UploadProtocol mProg;

    /**
     * The logging flag only reaches the Stk500V2 protocol; the log tree is created regardless.
     */
    public AvrUploader(SerialCommunicator comm, boolean logging){
        this.mComm = comm;
        this.loggingEnabled = logging;
        this.log = Timber.tag(TAG);
    }

    /**
     * A null, missing, non-regular or unreadable path, or a stream that cannot be opened, is
     * reported as FILE_OPEN before any port access.
     */
    public boolean run(String hexFileName, Boards board, UploadCallback callback){
        if (hexFileName == null) {
            if (callback != null)
                callback.onError(UploadErrors.FILE_OPEN);
            return false;
        }

        File hexFile = new File(hexFileName);

        if (!hexFile.exists() || !hexFile.isFile() || !hexFile.canRead()){
            if (callback != null)
                callback.onError(UploadErrors.FILE_OPEN);

            return false;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(hexFileName);
        } catch (Exception e) {
            if (callback != null)
                callback.onError(UploadErrors.FILE_OPEN);
            return false;
        }

        try {
            return run(in, board, callback);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to do with the stream
            }
        }
    }

    /**
     * The order is fixed: setConfig creates mAVRMem before getFileToBuf fills its buffer, and
     * mProg needs both before open resets the target. Returns true once the write loop ends with a
     * passed (or skipped) verify, false after every verify has failed.
     */
    public boolean run(InputStream hexFile, Boards board, UploadCallback callback) {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 2);

        if (board == null) {
            if (callback != null)
                callback.onError(UploadErrors.AVR_CHIPTYPE);
            return false;
        }

        // Protocol 1 selects Stk500 and 2 selects Stk500V2; other values are rejected as
        // AVR_CHIPTYPE.
        if (board.uploadProtocol == 1){
            mProg = new Stk500();
        }
        else if (board.uploadProtocol == 2){
            mProg = new Stk500V2(loggingEnabled);
        }
        else {
            if (callback != null)
                callback.onError(UploadErrors.AVR_CHIPTYPE);
            return false;
        }

        // A failed port open returns false without an onError call.
        if (!mComm.open()) {
            return false;
        }

        mProg.setSerial(mComm);
        mProg.setCallback(callback);

        try{
            // Any exception while building the board configuration is reported as AVR_CHIPTYPE.
            setConfig(board);
        }catch(Exception e){

            if (callback != null)
                callback.onError(UploadErrors.AVR_CHIPTYPE);

            return false;
        }

        //get the file into memory
        try{
            getFileToBuf(hexFile);
        }catch (Exception e) {
            mIntelHex = null;
            if (callback != null)
                callback.onError(UploadErrors.HEX_FILE_OPEN);
            return false;
        }

        mProg.setConfig(mAVRConf,mAVRMem);

        if(mProg.open() == -1)
        {
            log.d("Failed to reset target µC");
            return false;
        }

        mProg.enable();
        int sig;
        if ((sig = mProg.initialize()) < 0) {
            log.e("initialization failed ("+sig+")");
            if (callback != null)
                callback.onError(UploadErrors.CHIP_INIT);
            return false;
        }
        log.v("AVR device initialized and ready to accept instructions");

        sig = mProg.check_sig_bytes();

        if (sig != 0) {
            log.e("check signature failed ("+sig+")");
            if (callback != null)
                callback.onError(UploadErrors.SIGNATURE);
            return false;
        }


        int page_total = 0;

        int pageWrite;

        boolean verifyOk = false;
        // Allows at most 8 write passes. For example, if verify fails twice and then passes, the
        // image is written three times and true is returned; eight failed verifies bring
        // flash_retry to 0 and end the loop with verifyOk false.
        int flash_retry= 8;
        while(flash_retry > 0) {
            log.d("Device signarute is %s", Integer.toHexString(sig));

            // A result of 0 ends the run with false and no callback, and a negative value is a
            // PAGE_WRITE error; in both cases disable is not sent. A positive result is passed to
            // verify as page_total.
            if ((pageWrite = mProg.paged_write()) == 0)
                return false;
            else if (pageWrite < 0) {
                log.e("paged write failed (" + pageWrite + ")");
                if (callback != null)
                    callback.onError(UploadErrors.PAGE_WRITE);
                return false;
            }

            page_total = pageWrite;
            // The callback decides whether page_total bytes are read back and compared.
            if(mProg.callback.doVerify()) {
                Timber.w("Verifiying %d bytes of FLASH Memory", page_total);
                Timber.i("Verifiying %d bytes of FLASH Memory", page_total);

                if (!mProg.verify(page_total))
                {
                    verifyOk = false;
                    Timber.e("Verification error ! Retrying.....");
                    flash_retry--;
                    continue;
                } else {
                    verifyOk = true;

                    Timber.i("Verified flash - all ok ! ");
                    Timber.w("Verified flash - all ok ! ");
                    break;
                }
            }
            else {
                // no verification requested, the write counts as successful
                verifyOk = true;
                break;
            }
        }

        if(verifyOk == false) {//verification failed on every retry

            Timber.e("Flashing completed with errors");

            Timber.w("Performing manual chip erase ");


            // A chip erase runs only when every verify has failed; disable is sent afterwards
            // either way.
            mProg.chipErase();

        }

        Timber.i("Completed - sending disable signal!");
        // disable interface to target
        mProg.disable();
        return verifyOk;
    }

    /**
     * AVRMem is built from the AvrConf just created, so both describe the same board.
     */
    private void setConfig(Boards board) throws InterruptedException {

        mAVRConf = new AvrConf(board);

        mAVRMem = new AVRMem(mAVRConf);

    }

    /**
     * Parse exceptions propagate to run, which reports them as HEX_FILE_OPEN. The buffer is sized
     * from the parser's byte length cast to int and then filled, and the parser reference is
     * dropped afterwards.
     */
    private void getFileToBuf(InputStream hexfile) throws FileNotFoundException, IOException, Exception {
        mIntelHex = new IntelHexFileToBuf();
        mIntelHex.parse(hexfile);

        long byteLength = mIntelHex.getByteLength();
        mAVRMem.buf = new byte[(int)byteLength];
        mIntelHex.getHexData(mAVRMem.buf);

        mIntelHex = null;
    }

    public void setLogging(boolean enabled) {
    }

    /**
     * Sets the Flasher to a serial communication device
     * @param serial The Serial device
     */
    public void setSerial(SerialCommunicator serial){
        this.mComm = serial;
    }


}
