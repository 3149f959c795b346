package de.zalnenia.backend.hardware.usb.mega2560flasher;

import timber.log.Timber;

/**
 * A bootloader protocol. The uploader calls, in order: setSerial, setCallback, setConfig, open
 * (resets the target), enable, initialize, check_sig_bytes, paged_write, verify, disable.
 */
public abstract class UploadProtocol {

    protected final boolean mLogging;
    protected SerialCommunicator mSerial;
    protected AvrConf mConf;
    protected AVRMem mMem;
    public UploadCallback callback;

    public UploadProtocol(boolean logging) {
        mLogging = logging;
    }

    public void setSerial(SerialCommunicator serial) {
        mSerial = serial;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void setConfig(AvrConf conf, AVRMem mem) {
        mConf = conf;
        mMem = mem;
    }

    /**
     * Resets the target into its bootloader and synchronises with it.
     *
     * @return 0 on success, -1 if the bootloader does not answer
     */
    public abstract int open();

    public void close() {
    }

    public void enable() {
    }

    public abstract void disable();

    /**
     * @return negative on failure
     */
    public abstract int initialize();

    /**
     * @return 0 if the chip's signature matches the configured one
     */
    public int check_sig_bytes() {
        int sig = readSignature();
        int expected = ((mConf.signature[0] & 0xff) << 16) | ((mConf.signature[1] & 0xff) << 8) | (mConf.signature[2] & 0xff);
        if (sig == expected) return 0;
        Timber.e("Signature %06X, expected %06X", sig, expected);
        return -1;
    }

    /**
     * @return the chip's 3-byte signature, 0 if it could not be read
     */
    public int readSignature() {
        return 0;
    }

    /**
     * @return the number of bytes written, negative on failure
     */
    public abstract int paged_write();

    /**
     * Reads back the first size bytes of flash and compares them with the image.
     */
    public abstract boolean verify(int size);

    public boolean chipErase() {
        return false;
    }

    /**
     * Pulses DTR/RTS, which resets the target into its bootloader, and drops pending input.
     */
    protected void resetTarget() {
        mSerial.setDtrRts(false, false);
        sleep(50);
        mSerial.setDtrRts(true, true);
        sleep(50);
        mSerial.clearBuffer();
    }

    /**
     * Reads exactly len bytes into dest unless timeoutMillis pass first.
     *
     * @return the number of bytes read
     */
    protected int readFully(byte[] dest, int len, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        byte[] tmp = new byte[len];
        int got = 0;
        while (got < len && System.currentTimeMillis() < deadline && !Thread.currentThread().isInterrupted()) {
            int n = mSerial.read(tmp, len - got);
            if (n > 0) {
                System.arraycopy(tmp, 0, dest, got, n);
                got += n;
            } else {
                sleep(1);
            }
        }
        return got;
    }

    protected boolean writeAll(byte[] data) {
        return mSerial.write(data, data.length) == data.length;
    }

    protected void progress(int done, int total) {
        if (callback != null && total > 0) callback.onUploading(done * 100 / total);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
